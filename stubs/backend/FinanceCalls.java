package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's calls for account, bank card, withdrawals and cash log. */
class FinanceCalls {
    static void register(Backend b) {

        // may the store edit its bank card: only a store logged in
        b.on("d_check_bank", r -> {
            b.store(r);
            return Backend.ok(null);
        });

        b.on("d_bankMessage", r -> Backend.ok(Backend.fields(b.store(r),
                "bank_name,bank_id,d_money,zhifubao,d_margin,kaihuhang,bank_user,peisong1,peisong2,peisong4")));

        // the login password, asked before the bank card is edited
        b.on("d_updateBankPwd", r -> {
            JSONObject store = b.store(r);
            if (!store.getString("password").equals(r.get("pwd"))) {
                return Backend.error(1, "登录密码错误");
            }
            return Backend.ok(null);
        });

        b.on("d_add_bank", r -> {
            JSONObject store = b.store(r);
            String bankId = r.get("bank_id").replace(" ", "");
            if (r.get("bank_name").isEmpty() || r.get("bank_user").isEmpty() || r.get("kaihuhang").isEmpty()) {
                return Backend.error(1, "请填写完整的银行卡信息");
            }
            if (!bankId.matches("[0-9]{12,19}")) {
                return Backend.error(1, "银行卡号格式不正确");
            }
            store.put("bank_name", r.get("bank_name")).put("bank_id", bankId).put("kaihuhang", r.get("kaihuhang"))
                    .put("bank_user", r.get("bank_user")).put("zhifubao", r.get("zhifubao"));
            return Backend.ok(null);
        });

        // a withdrawal: outm money, outp the login password, outt 1 bank card / 2 Alipay, each DES-encrypted
        b.on("d_out_money", r -> {
            JSONObject store = b.store(r);
            String money, password, way;
            try {
                money = b.decrypt(r.get("outm"));
                password = b.decrypt(r.get("outp"));
                way = b.decrypt(r.get("outt"));
            } catch (Exception e) {
                return Backend.error(1, "参数错误");
            }
            if (!store.getString("password").equals(password)) {
                return Backend.error(1, "登录密码错误");
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                return Backend.error(1, "请输入正确的提款金额");
            }
            if (amount <= 0) {
                return Backend.error(1, "请输入正确的提款金额");
            }
            double balance = Double.parseDouble(store.getString("d_money"));
            if (amount > balance) {
                return Backend.error(1, "余额不足");
            }
            if (way.equals("2") ? store.getString("zhifubao").isEmpty() : store.getString("bank_name").isEmpty()) {
                return Backend.error(1, way.equals("2") ? "请先绑定支付宝账号" : "请先添加银行卡");
            }
            store.put("d_money", String.format("%.2f", balance - amount));
            b.list("cash_log").put(new JSONObject().put("id", b.nextId("cash_log")).put("store_id", store.getString("id"))
                    .put("type", "0").put("money", String.format("-%.2f", amount))
                    .put("content", way.equals("2") ? "提现到支付宝" : "提现到银行卡").put("add_time", Backend.now()).put("img", ""));
            return Backend.ok(null);
        });

        // the store's cash log of one type (0 account, 1 deposit), a group a day, newest first
        b.on("d_cash_log", r -> {
            JSONObject store = b.store(r);
            List<JSONObject> entries = new ArrayList<>();
            JSONArray log = b.list("cash_log");
            for (int i = 0; i < log.length(); i++) {
                JSONObject entry = log.getJSONObject(i);
                if (entry.getString("store_id").equals(store.getString("id")) && entry.getString("type").equals(r.get("type"))) {
                    entries.add(entry);
                }
            }
            entries.sort((x, y) -> y.optString("add_time").compareTo(x.optString("add_time")));
            Map<String, JSONObject> days = new LinkedHashMap<>();
            for (JSONObject entry : entries) {
                String day = entry.getString("add_time").substring(0, 10);
                JSONObject group = days.get(day);
                if (group == null) {
                    group = new JSONObject().put("days", day).put("count", "0");
                    days.put(day, group);
                }
                int count = Integer.parseInt(group.getString("count"));
                String img = entry.getString("img");
                group.put(String.valueOf(count), new JSONObject().put("id", entry.getString("id")).put("money", entry.getString("money"))
                        .put("content", entry.getString("content")).put("add_time", entry.getString("add_time"))
                        .put("img", img.isEmpty() ? "" : b.base() + img));
                group.put("count", String.valueOf(count + 1));
            }
            return Backend.ok(new JSONArray(days.values()));
        });
    }
}
