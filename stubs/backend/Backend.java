/*
 * Stand-in for the shop's backend (the real server can't be had here): a small working HTTP server
 * on loopback, its state in memory, loaded from data.json beside this file and changed by the
 * app's calls. Every answer is computed from that state and the request. It
 * uses the app's own cipher (com.quavoto.common.DES with http.Key.KEY) for idtoken
 * and the encrypted fields. Each SMS code it "sends" goes to its log instead of a phone.
 */
package backend;

import com.evritec.mallorder.http.Key;
import com.quavoto.common.DES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    /** The request as a call sees it: query and form parameters, and the raw body. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "";

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** One call of the backend: answers a JSONObject (JSON), a String (an HTML page) or bytes (a file). */
    public interface Call {
        Object answer(Request request) throws Exception;
    }

    /** Thrown by {@link #store(Request)} for a missing or stale idtoken. */
    public static class StaleLogin extends Exception {
    }

    private final HttpServer server;
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Random random = new SecureRandom();
    /** The data, as loaded from data.json and changed since. */
    public JSONObject state;
    /** phone -> the last code "sent" to it, and each SMS in order. */
    final Map<String, String> codes = new HashMap<>();
    public final List<String> smsLog = new ArrayList<>();
    /** Phones whose code d_checkCode accepted: each may reset its password once. */
    final Set<String> checked = new HashSet<>();
    /** The query string of each request since the last reset, as its URL carried it. */
    public final List<String> queries = new ArrayList<>();

    private Backend(HttpServer server) throws Exception {
        this.server = server;
        reset();
        AccountCalls.register(this);
        OrderCalls.register(this);
        FinishCalls.register(this);
        GoodsCalls.register(this);
        CommentCalls.register(this);
        FinanceCalls.register(this);
        StoreCalls.register(this);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the backend on a free loopback port. */
    public static Backend start() throws Exception {
        return start(0);
    }

    public static Backend start(int port) throws Exception {
        return new Backend(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** The base URL that the app's Urls.BASE takes. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every change: the data is read again from data.json. */
    public synchronized void reset() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        codes.clear();
        smsLog.clear();
        checked.clear();
        queries.clear();
    }

    /** The code last sent to this phone, as a test reads it from the SMS log. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    void on(String name, Call call) {
        calls.put(name, call);
    }

    // ---------------------------------------------------------------- answers

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("error", "").put("data", data == null ? "" : data);
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("error", message).put("data", "");
    }

    // ---------------------------------------------------------------- state helpers

    String encrypt(String text) throws Exception {
        return new DES(Key.KEY).encrypt(text);
    }

    String decrypt(String text) throws Exception {
        return new DES(Key.KEY).decrypt(text);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    JSONArray list(String name) throws Exception {
        return state.getJSONArray(name);
    }

    /** The first record of the list whose field has this value, or null. */
    JSONObject find(String list, String field, String value) throws Exception {
        JSONArray array = list(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** The next free id of a list, one above the largest. */
    String nextId(String list) throws Exception {
        JSONArray array = list(list);
        long max = 0;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Long.parseLong(array.getJSONObject(i).getString("id")));
        }
        return String.valueOf(max + 1);
    }

    /** The store that the request's idtoken ("storeId|token", encrypted) logs in. */
    JSONObject store(Request request) throws Exception {
        String[] idToken;
        try {
            idToken = decrypt(request.get("idtoken")).split("\\|");
        } catch (Exception e) {
            throw new StaleLogin();
        }
        JSONObject store = idToken.length == 2 ? find("stores", "id", idToken[0]) : null;
        if (store == null || store.getString("token").length() == 0 || !store.getString("token").equals(idToken[1])) {
            throw new StaleLogin();
        }
        return store;
    }

    /** Logs a store in: a new token, and the idToken ("storeId|token") that the app keeps. */
    public synchronized String login(JSONObject store) throws Exception {
        store.put("token", newToken());
        return store.getString("id") + "|" + store.getString("token");
    }

    /** The record's fields that a comma-separated ret names (all of them when ret is empty). */
    static JSONObject fields(JSONObject record, String ret) throws Exception {
        if (ret.trim().length() == 0) {
            return new JSONObject(record.toString());
        }
        JSONObject out = new JSONObject();
        for (String field : ret.split(",")) {
            out.put(field.trim(), record.optString(field.trim()));
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/index.php/") ? path.substring("/index.php/".length()) : path.substring(1);
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            request.body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            request.contentType = type == null ? "" : type;
            if (request.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            Call call = calls.get(name);
            if (call == null && name.startsWith("img/")) {
                call = calls.get("img/");
                request.params.put("path", name);
            }
            if (call == null) {
                reply(exchange, 404, "text/plain", ("no call " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (this) {
                queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                try {
                    answer = call.answer(request);
                } catch (StaleLogin e) {
                    answer = error(10002, "登录已过期,请重新登录");
                }
            }
            if (answer instanceof byte[]) {
                reply(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                reply(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            e.printStackTrace(new java.io.PrintStream(text, true, StandardCharsets.UTF_8));
            reply(exchange, 500, "text/plain", text.toByteArray());
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the backend alone: java backend.Backend [port] */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + backend.base());
    }
}
