package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The backend stand-in's calls for new, delivering and refund orders, goods of an order, verifying and moving orders on. */
class OrderCalls {
    /** Order types: new, finished, refund request, cancelled, refunded, delivering. */
    static final String NEW = "1", FINISHED = "2", REFUND = "3", CANCELLED = "4", REFUNDED = "6", DELIVERING = "7";

    static void register(Backend b) {
        // [delivering, new, refund requests], newest first, with the fields that ret names
        b.on("api_getNewOrder", r -> {
            JSONObject store = b.store(r);
            if (!store.getString("working").equals("0")) {
                return Backend.error(10000, "店铺已打烊");
            }
            JSONArray data = new JSONArray();
            for (String type : new String[] {DELIVERING, NEW, REFUND}) {
                List<JSONObject> orders = new ArrayList<>();
                for (int i = 0; i < b.list("orders").length(); i++) {
                    JSONObject order = b.list("orders").getJSONObject(i);
                    if (order.getString("store_id").equals(store.getString("id")) && order.getString("type").equals(type)) {
                        orders.add(order);
                    }
                }
                orders.sort((x, y) -> y.optString("add_time").compareTo(x.optString("add_time")));
                JSONArray list = new JSONArray();
                for (JSONObject order : orders) {
                    list.put(Backend.fields(order, r.get("ret")));
                }
                data.put(list);
            }
            return Backend.ok(data);
        });

        // the goods that list names, in its order (an order's goods_count follows that order)
        b.on("api_goodList", r -> {
            JSONObject store = b.store(r);
            JSONArray data = new JSONArray();
            for (String id : r.get("list").split(",")) {
                JSONObject goods = b.find("goods", "id", id.trim());
                if (goods != null && goods.getString("store_id").equals(store.getString("id"))) {
                    data.put(Backend.fields(goods, r.get("ret")));
                }
            }
            return Backend.ok(data);
        });

        // an order still to hand over (new or delivering) whose password matches
        b.on("d_orderPwdCheck", r -> {
            JSONObject order = order(b, r);
            if (order == null || !order.getString("order_pwd").equals(r.get("orderPwd"))) {
                return Backend.error(1, "订单号或密码错误");
            }
            if (!Arrays.asList(NEW, DELIVERING).contains(order.getString("type"))) {
                return Backend.error(1, "该订单已处理");
            }
            return Backend.ok(new JSONArray().put(new JSONObject().put("id", order.getString("id"))));
        });

        b.on("d_erweima", r -> {
            JSONObject order = order(b, r);
            if (order == null) {
                return Backend.error(1, "订单不存在");
            }
            return Backend.ok(new JSONArray().put(Backend.fields(order, r.get("ret"))));
        });

        b.on("d_orderOk", r -> move(b, r, FINISHED, order -> {
        }, NEW, DELIVERING));

        // to delivering, or a delivering order's courier changed
        b.on("d_deliverySub", r -> {
            if (r.get("deliveryName").trim().length() == 0 || r.get("deliveryNum").trim().length() == 0) {
                return Backend.error(1, "请填写配送信息");
            }
            return move(b, r, DELIVERING, order -> {
                if (order.getString("type").equals(NEW)) {
                    order.put("shipping_time", Backend.now());
                }
                order.put("delivery_txt", r.get("deliveryName")).put("delivery_no", r.get("deliveryNum"));
            }, NEW, DELIVERING);
        });

        b.on("d_cancelOrder", r -> {
            if (r.get("cancelText").trim().length() == 0) {
                return Backend.error(1, "请填写取消原因");
            }
            return move(b, r, CANCELLED, order -> order.put("cancel_text", r.get("cancelText").trim()).put("cancel_time", Backend.now()),
                    NEW, DELIVERING);
        });

        // refund refused: the request is void, the order goes back to where it was (delivering
        // when a courier has it, else new) with the store's reason kept
        b.on("d_nullityOrder", r -> {
            if (r.get("doc").trim().length() == 0) {
                return Backend.error(1, "请输入拒绝退款的原因");
            }
            JSONObject order = order(b, r);
            String back = order != null && order.optString("delivery_txt").length() > 0 ? DELIVERING : NEW;
            return move(b, r, back, o -> o.put("refuse_text", r.get("doc").trim()), REFUND);
        });

        // refund agreed: the customer's reason becomes the order's cancel text
        b.on("d_nullityOrderOk", r -> move(b, r, REFUNDED, order -> order.put("cancel_text", order.optString("rebate_content")), REFUND));
    }

    interface Change {
        void apply(JSONObject order) throws Exception;
    }

    /** The store's order that orderId names, or null. */
    private static JSONObject order(Backend b, Backend.Request r) throws Exception {
        JSONObject store = b.store(r);
        JSONObject order = b.find("orders", "id", r.get("orderId").trim());
        return order != null && order.getString("store_id").equals(store.getString("id")) ? order : null;
    }

    /** Moves the store's order on to type `to` when it is in one of the types `from`. */
    private static JSONObject move(Backend b, Backend.Request r, String to, Change change, String... from) throws Exception {
        JSONObject order = order(b, r);
        if (order == null) {
            return Backend.error(1, "订单不存在");
        }
        if (!Arrays.asList(from).contains(order.getString("type"))) {
            return Backend.error(1, "订单状态已改变,请刷新");
        }
        change.apply(order);
        order.put("type", to).put("update_time", Backend.now());
        return Backend.ok(null);
    }
}
