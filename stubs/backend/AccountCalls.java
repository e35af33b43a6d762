package backend;

import org.json.JSONObject;

import java.io.InputStream;

/** The backend stand-in's account calls: SMS codes, login, store application, passwords, pictures. */
class AccountCalls {
    static void register(Backend b) {
        b.on("d_sendsms", r -> {
            String phone = r.get("phone");
            JSONObject found = b.find("stores", "phone", phone);
            boolean known = found != null;
            // a phone whose store application still waits may register again: d_appreg leads it back to the application
            boolean taken = known && !found.getString("status").equals("0");
            if (phone.length() != 11) {
                return Backend.error(1, "手机号码格式不正确");
            }
            if (r.get("type").equals("1") ? taken : !known) {
                return Backend.error(1, known ? "该手机号码已注册" : "该手机号码未注册");
            }
            String code = b.newCode();
            b.codes.put(phone, code);
            // No text message is sent here, unlike a real SMS service, which would deliver the
            // code to the phone: the code is only kept in codes, where codeMatches checks it, and
            // appended to smsLog.
            b.smsLog.add(phone + ": " + code);
            return Backend.ok(null);
        });

        b.on("d_login", r -> {
            JSONObject store = b.find("stores", "phone", r.get("user_phone"));
            if (!codeMatches(b, r.get("user_phone"), r.get("code"))) {
                return Backend.error(1, "验证码错误");
            }
            if (store == null || !store.getString("password").equals(r.get("password"))) {
                return Backend.error(1, "手机号码或密码错误");
            }
            if (!store.getString("status").equals("1")) {
                return Backend.error(1, "店铺正在审核中");
            }
            return Backend.ok(new JSONObject().put("idtoken", b.encrypt(b.login(store))));
        });

        b.on("d_appreg", r -> {
            if (!codeMatches(b, r.get("phone"), r.get("code"))) {
                return Backend.error(1, "验证码错误");
            }
            JSONObject store = b.find("stores", "phone", r.get("phone"));
            if (store == null) {
                return Backend.ok(null);
            }
            if (store.getString("status").equals("0")) {
                return Backend.error(10001, "店铺申请正在审核中").put("data", new JSONObject().put("storeId", store.getString("id")));
            }
            return Backend.error(1, "该手机号码已注册");
        });

        b.on("d_addClass", r -> Backend.ok(b.list("categories")));

        b.on("d_entry", r -> {
            if (b.find("stores", "phone", r.get("phone")) != null) {
                return Backend.error(1, "该手机号码已注册");
            }
            String id = b.nextId("stores");
            b.list("stores").put(new JSONObject()
                    .put("id", id).put("phone", r.get("phone")).put("password", r.get("pwd")).put("bank_pwd", r.get("pwd"))
                    .put("token", "").put("store_name", r.get("name")).put("store_location", r.get("userName"))
                    .put("notice", r.get("comment")).put("store_phone1", r.get("phone")).put("agency_phone", "")
                    .put("store_img", "").put("open", "0").put("working", "1").put("store_open_time", "")
                    .put("d_margin", "0.00").put("store_qs", "0").put("score", "0").put("pinglunNum", "0")
                    .put("d_money", "0.00").put("bank_name", "").put("bank_id", "").put("kaihuhang", "")
                    .put("bank_user", "").put("zhifubao", "").put("peisong1", "0").put("peisong2", "0")
                    .put("peisong4", "0").put("main_class", r.get("mid").replaceAll(",+$", "")).put("sub_class", r.get("sid").replaceAll(",+$", ""))
                    .put("status", "0"));
            return Backend.ok(new JSONObject().put("orderId", id));
        });

        // ApplyShop's page: the application of a waiting store; posting it keeps the papers and calls the app's bridge
        b.on("admin_market/store_apply_android.php", r -> {
            JSONObject store = b.find("stores", "id", r.get("storeId"));
            if (store == null || !store.getString("status").equals("0")) {
                return page("店铺申请", "<p>没有这个店铺申请</p>");
            }
            String message = "";
            if (r.params.containsKey("licence")) {
                if (r.get("licence").trim().length() == 0) {
                    message = "请填写营业执照号";
                } else if (r.get("id_card").trim().length() == 0) {
                    message = "请填写身份证号";
                } else {
                    store.put("licence", r.get("licence").trim()).put("id_card", r.get("id_card").trim()).put("apply_time", Backend.now());
                    return page("店铺申请", "<p>提交成功,请等待审核</p><script>window.android.gh();</script>");
                }
            }
            return page("店铺申请", "<h3>" + html(store.getString("store_name")) + "</h3>"
                    + "<p>联系人: " + html(store.getString("store_location")) + "</p>"
                    + "<p>电话: " + html(store.getString("phone")) + "</p>"
                    + "<form method=\"post\" action=\"store_apply_android.php\">"
                    + "<input type=\"hidden\" name=\"storeId\" value=\"" + html(store.getString("id")) + "\">"
                    + "<p>营业执照号 <input name=\"licence\" value=\"" + html(r.get("licence")) + "\"></p>"
                    + "<p>身份证号 <input name=\"id_card\" value=\"" + html(r.get("id_card")) + "\"></p>"
                    + "<p><input type=\"submit\" value=\"提交申请\"></p></form>"
                    + (message.isEmpty() ? "" : "<script>window.android.fun1FromAndroid('" + message + "');</script>"));
        });

        // Agreement's page: the agreement that the data holds
        b.on("agreement.php", r -> {
            JSONObject agreement = b.state.getJSONObject("agreement");
            StringBuilder body = new StringBuilder("<h3>" + html(agreement.getString("title")) + "</h3><ol>");
            for (int i = 0; i < agreement.getJSONArray("clauses").length(); i++) {
                body.append("<li>").append(html(agreement.getJSONArray("clauses").getString(i))).append("</li>");
            }
            return page(agreement.getString("title"), body.append("</ol>").toString());
        });

        b.on("d_checkCode", r -> {
            if (!codeMatches(b, r.get("phone"), r.get("code"))) {
                return Backend.error(1, "验证码错误");
            }
            b.checked.add(r.get("phone"));
            return Backend.ok(null);
        });

        b.on("d_updateRetPw", r -> {
            if (r.params.containsKey("hphone")) {
                JSONObject store = b.find("stores", "phone", r.get("hphone"));
                if (store == null || !b.checked.remove(r.get("hphone"))) {
                    return Backend.error(1, "请先验证手机号码");
                }
                store.put("password", r.get("pwd"));
                return Backend.ok(null);
            }
            JSONObject store = b.store(r);
            if (!store.getString("password").equals(r.get("pwd"))) {
                return Backend.error(1, "原密码错误");
            }
            store.put("password", r.get("newpwd"));
            return Backend.ok(null);
        });

        b.on("img/", r -> {
            try (InputStream in = Backend.class.getResourceAsStream(r.get("path"))) {
                return in == null ? new byte[0] : in.readAllBytes();
            }
        });
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A code is good once: it must be the last one sent to that phone. */
    private static boolean codeMatches(Backend b, String phone, String code) {
        String sent = b.codes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        b.codes.remove(phone);
        return true;
    }
}
