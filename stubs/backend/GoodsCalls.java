package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** The backend stand-in's calls for goods lists, status changes and the add / edit pages. */
class GoodsCalls {
    /** A goods record's status: on sale, waiting for review, taken off. */
    private static final String ONLINE = "0", REVIEW = "1", OFFLINE = "2";
    private static final String[] IMAGES = {"good_listimg", "good_img1", "good_img2", "good_img3", "good_img4", "good_img5"};

    static void register(Backend b) {
        // the store's goods, newest first; status 0 all, 1 on sale, 2 waiting for review, 3 taken off
        b.on("d_goodsList", r -> {
            JSONObject store = b.store(r);
            String wanted = r.get("status");
            String goodsStatus = wanted.equals("1") ? ONLINE : wanted.equals("2") ? REVIEW : wanted.equals("3") ? OFFLINE : "";
            if (goodsStatus.isEmpty() && !wanted.equals("0")) {
                return Backend.error(1, "状态参数错误");
            }
            return Backend.ok(goods(b, store, r.get("ret"), "status", goodsStatus));
        });

        // the store's goods of one class (PeerGoods)
        b.on("d_goodsList_class", r -> {
            JSONObject store = b.store(r);
            if (r.get("classId").isEmpty()) {
                return Backend.error(1, "缺少商品分类");
            }
            return Backend.ok(goods(b, store, r.get("ret"), "good_classId", r.get("classId")));
        });

        // status 0 puts taken-off goods on sale, 2 takes goods off, 1 deletes taken-off goods (GoodsManage adds del=1,
        // PeerGoods doesn't): they leave the lists, and stay in the data for the orders that name them
        b.on("d_goodsStatus", r -> {
            JSONObject store = b.store(r);
            JSONObject goods = own(b, store, r.get("id"));
            if (goods == null) {
                return Backend.error(1, "商品不存在");
            }
            String status = r.get("status");
            if (status.equals("1")) {
                if (!goods.getString("status").equals(OFFLINE)) {
                    return Backend.error(1, "请先下线商品");
                }
                goods.put("del", "1").put("up_time", Backend.now());
                return Backend.ok(null);
            }
            if (status.equals("0")) {
                if (!goods.getString("status").equals(OFFLINE)) {
                    return Backend.error(1, "商品未下线");
                }
                goods.put("status", ONLINE);
            } else if (status.equals("2")) {
                goods.put("status", OFFLINE);
            } else {
                return Backend.error(1, "状态参数错误");
            }
            goods.put("up_time", Backend.now());
            return Backend.ok(null);
        });

        // the add pages: GoodsManage's (a choice of the store's classes) and PeerGoods' (the class it names)
        b.on("admin_market/good_add2_android.php", r -> addPage(b, r, false));
        b.on("admin_market/good_add2_by_android.php", r -> addPage(b, r, true));

        // the edit page: id is DES(goods id), as the goods lists' 修改 buttons encrypt it; a change waits for review
        b.on("admin_market/good_edit2_android.php", r -> {
            JSONObject store = pageStore(b, r);
            if (store == null) {
                return page("登录已过期,请重新登录");
            }
            JSONObject goods;
            try {
                goods = own(b, store, b.decrypt(r.get("id")));
            } catch (Exception e) {
                goods = null;
            }
            if (goods == null) {
                return page("商品不存在");
            }
            if (r.body.length > 0) {
                String message = check(b, store, r, r.get("good_classId"));
                if (message.isEmpty()) {
                    fill(goods, r, r.get("good_classId"));
                    goods.put("status", REVIEW).put("up_time", Backend.now());
                    return saved(goods);
                }
                return page(form(b, store, r, r.get("good_classId"), false, message));
            }
            Backend.Request shown = new Backend.Request();
            for (String field : new String[] {"good_name", "good_title", "norms", "price"}) {
                shown.params.put(field, goods.getString(field));
            }
            return page(form(b, store, shown, goods.getString("good_classId"), false, ""));
        });
    }

    private static String addPage(Backend b, Backend.Request r, boolean byClass) throws Exception {
        JSONObject store = pageStore(b, r);
        if (store == null) {
            return page("登录已过期,请重新登录");
        }
        String classId = r.get(byClass ? "classId" : "good_classId");
        if (byClass && !classes(b, store).has(classId)) {
            return page("没有这个商品分类");
        }
        String message = r.body.length > 0 ? check(b, store, r, classId) : "";
        if (r.body.length > 0 && message.isEmpty()) {
            return saved(add(b, store, r, classId));
        }
        return page(form(b, store, r, classId, byClass, message));
    }

    /** A page's store, or null for a stale login (the page says so instead of the JSON error). */
    private static JSONObject pageStore(Backend b, Backend.Request r) throws Exception {
        try {
            return b.store(r);
        } catch (Backend.StaleLogin e) {
            return null;
        }
    }

    /** The store's goods whose field has this value (all when value is empty), newest first, pictures as full URLs. */
    private static JSONArray goods(Backend b, JSONObject store, String ret, String field, String value) throws Exception {
        JSONArray all = b.list("goods"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject goods = all.getJSONObject(i);
            if (own(store, goods) && (value.isEmpty() || goods.getString(field).equals(value))) {
                JSONObject shown = new JSONObject(goods.toString());
                for (String image : IMAGES) {
                    if (shown.optString(image).startsWith("img/")) {
                        shown.put(image, b.base() + shown.getString(image));
                    }
                }
                out.put(Backend.fields(shown, ret));
            }
        }
        return out;
    }

    /** The store's goods of this id, unless deleted. */
    private static JSONObject own(Backend b, JSONObject store, String id) throws Exception {
        JSONObject goods = b.find("goods", "id", id);
        return goods != null && own(store, goods) ? goods : null;
    }

    private static boolean own(JSONObject store, JSONObject goods) throws Exception {
        return goods.getString("store_id").equals(store.getString("id")) && !goods.optString("del").equals("1");
    }

    /** The store's goods classes (its main class's sub-classes): id -> name. */
    private static JSONObject classes(Backend b, JSONObject store) throws Exception {
        JSONObject out = new JSONObject();
        JSONObject main = b.find("categories", "id", store.getString("main_class"));
        if (main != null) {
            JSONArray subs = main.getJSONArray("to_class");
            for (int i = 0; i < subs.length(); i++) {
                out.put(subs.getJSONObject(i).getString("id"), subs.getJSONObject(i).getString("Chinese"));
            }
        }
        return out;
    }

    /** What is wrong with the posted form, or "". The app reads price as a number, so it must be one. */
    private static String check(Backend b, JSONObject store, Backend.Request r, String classId) throws Exception {
        if (r.get("good_name").trim().isEmpty()) {
            return "请输入商品名称";
        }
        if (!classes(b, store).has(classId)) {
            return "请选择商品分类";
        }
        try {
            if (!(Double.parseDouble(r.get("price").trim()) > 0)) {
                return "商品价格必须大于0";
            }
        } catch (NumberFormatException e) {
            return "商品价格格式不正确";
        }
        return "";
    }

    private static JSONObject add(Backend b, JSONObject store, Backend.Request r, String classId) throws Exception {
        JSONObject goods = new JSONObject().put("id", b.nextId("goods")).put("store_id", store.getString("id"))
                .put("price_point", "0").put("status", REVIEW).put("add_time", Backend.now()).put("up_time", Backend.now());
        for (String image : IMAGES) {
            goods.put(image, "");
        }
        fill(goods, r, classId);
        b.list("goods").put(goods);
        return goods;
    }

    private static void fill(JSONObject goods, Backend.Request r, String classId) throws Exception {
        goods.put("good_classId", classId).put("good_name", r.get("good_name").trim()).put("good_title", r.get("good_title").trim())
                .put("norms", r.get("norms").trim()).put("price", String.format("%.2f", Double.parseDouble(r.get("price").trim())));
    }

    /** The answer to a saved form: it tells the app's JavaScript interface that the page is done. */
    private static String saved(JSONObject goods) throws Exception {
        return page("<p>" + html(goods.getString("good_name")) + " 已提交,等待审核</p><script>window.android.gh();</script>");
    }

    /**
     * The goods form, posted back to the page's own address (its query keeps idtoken, id or classId); the class is a
     * choice of the store's classes, or fixed when the page names it.
     */
    private static String form(Backend b, JSONObject store, Backend.Request r, String classId, boolean fixedClass,
            String message) throws Exception {
        StringBuilder html = new StringBuilder("<form method=\"post\">");
        JSONObject classes = classes(b, store);
        if (fixedClass) {
            html.append("<p>分类 ").append(html(classes.optString(classId))).append("</p>");
        } else {
            html.append("<p>分类 <select name=\"good_classId\">");
            for (Iterator<String> keys = classes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                html.append("<option value=\"").append(html(key)).append(key.equals(classId) ? "\" selected>" : "\">")
                        .append(html(classes.getString(key))).append("</option>");
            }
            html.append("</select></p>");
        }
        html.append(input("商品名称", "good_name", r)).append(input("商品描述", "good_title", r)).append(input("规格", "norms", r))
                .append(input("单价", "price", r)).append("<p><input type=\"submit\" value=\"提交\"></p></form>");
        if (!message.isEmpty()) {
            html.append("<script>window.android.fun1FromAndroid('").append(html(message)).append("');</script>");
        }
        return html.toString();
    }

    private static String input(String label, String name, Backend.Request r) {
        return "<p>" + label + " <input name=\"" + name + "\" value=\"" + html(r.get(name)) + "\"></p>";
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商品</title></head><body>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
