package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The backend stand-in's calls for finished orders changed since a time. */
class FinishCalls {
    static void register(Backend b) {
        // The store's finished (2), cancelled (4) and refunded (6) orders whose update_time is after
        // up_time (all of them when up_time is empty), the last changed first, with all their fields.
        b.on("api_orderList", r -> {
            String storeId = b.store(r).getString("id");
            String upTime = r.get("up_time");
            List<JSONObject> changed = new ArrayList<>();
            JSONArray orders = b.list("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                String type = order.optString("type");
                if (order.optString("store_id").equals(storeId)
                        && (type.equals(OrderCalls.FINISHED) || type.equals(OrderCalls.CANCELLED) || type.equals(OrderCalls.REFUNDED))
                        && (upTime.isEmpty() || order.optString("update_time").compareTo(upTime) > 0)) {
                    changed.add(order);
                }
            }
            changed.sort((x, y) -> y.optString("update_time").compareTo(x.optString("update_time")));
            JSONArray data = new JSONArray();
            for (JSONObject order : changed) {
                data.put(Backend.fields(order, ""));
            }
            return Backend.ok(new JSONObject().put("data", data));
        });
    }
}
