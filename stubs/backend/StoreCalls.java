package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The backend stand-in's calls for store info, duty, store settings and the store picture. */
class StoreCalls {
    /** d_updateStoreMessage's parameters and the store fields they change. */
    private static final Map<String, String> MESSAGE_FIELDS = new LinkedHashMap<>();

    static {
        MESSAGE_FIELDS.put("store_position", "store_location");
        MESSAGE_FIELDS.put("store_phone", "store_phone1");
        MESSAGE_FIELDS.put("store_doc", "notice");
        MESSAGE_FIELDS.put("store_qs", "store_qs");
        MESSAGE_FIELDS.put("store_open_time", "store_open_time");
    }

    static void register(Backend b) {
        int[] uploads = {0};

        b.on("d_getmemberinfo", r -> {
            JSONObject store = b.store(r);
            JSONObject info = Backend.fields(store, "agency_phone,store_phone1,store_name,store_location,notice,open,"
                    + "store_open_time,d_margin,store_qs");
            String img = store.getString("store_img");
            info.put("store_img", img.length() == 0 ? "" : b.base() + img);
            // score is the sum of the comments' grades, pinglunNum their number: the app shows score / pinglunNum
            double score = 0;
            int count = 0;
            JSONArray comments = b.list("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.getString("store_id").equals(store.getString("id"))) {
                    score += Double.parseDouble(comment.getString("grade"));
                    count++;
                }
            }
            info.put("score", String.valueOf(score)).put("pinglunNum", String.valueOf(count));
            return Backend.ok(info);
        });

        b.on("d_updateWorking", r -> {
            JSONObject store = b.store(r);
            String working = r.get("working");
            if (!working.equals("0") && !working.equals("1")) {
                return Backend.error(1, "营业状态不正确");
            }
            store.put("working", working);
            return Backend.ok(null);
        });

        b.on("d_updateStoreMessage", r -> {
            JSONObject store = b.store(r);
            for (Map.Entry<String, String> field : MESSAGE_FIELDS.entrySet()) {
                if (!r.params.containsKey(field.getKey())) {
                    continue;
                }
                String value = r.get(field.getKey()).trim();
                if (value.length() == 0 && !field.getKey().equals("store_doc")) {
                    return Backend.error(1, "修改内容不能为空");
                }
                if (field.getKey().equals("store_qs") && !value.matches("\\d+(\\.\\d{1,2})?")) {
                    return Backend.error(1, "起送金额格式不正确");
                }
                if (field.getKey().equals("store_open_time") && !value.matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}")) {
                    return Backend.error(1, "营业时间格式不正确");
                }
                store.put(field.getValue(), value);
                return Backend.ok(null);
            }
            return Backend.error(1, "没有要修改的内容");
        });

        // the store picture: the uploaded file becomes the store's picture, served under img/
        b.on("d_updateImg", r -> {
            JSONObject store = b.store(r);
            byte[] picture = filePart(r);
            if (picture == null || picture.length == 0) {
                return "0";
            }
            uploads[0]++;
            String path = "img/store" + store.getString("id") + "_" + uploads[0] + ".jpg";
            b.on(path, image -> picture);
            store.put("store_img", path);
            return "1";
        });
    }

    /** The bytes of the multipart body's file part, or null. */
    private static byte[] filePart(Backend.Request r) {
        int at = r.contentType.indexOf("boundary=");
        if (!r.contentType.startsWith("multipart/form-data") || at < 0) {
            return null;
        }
        byte[] boundary = ("\r\n--" + r.contentType.substring(at + "boundary=".length()).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with the first boundary line; prefixing CRLF makes every boundary alike
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + boundary.length);
            int end = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd + 4);
            if (end < 0) {
                return null;
            }
            String head = new String(body, start + boundary.length, headEnd - start - boundary.length, StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                return Arrays.copyOfRange(body, headEnd + 4, end);
            }
            start = end;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
