package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The backend stand-in's calls for goods comments, comments by day and the store's replies. */
class CommentCalls {
    static void register(Backend b) {
        // a page of the store's comments, newest first (type 1, the only kind the app asks for: all of them)
        b.on("d_storeComment", r -> {
            JSONObject store = b.store(r);
            int limit, page;
            try {
                limit = Integer.parseInt(r.get("limitCount"));
                page = Integer.parseInt(r.get("pageNum"));
            } catch (NumberFormatException e) {
                return Backend.error(1, "分页参数错误");
            }
            if (limit < 1 || page < 1) {
                return Backend.error(1, "分页参数错误");
            }
            List<JSONObject> comments = comments(b, store);
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(comments.size(), page * limit); i++) {
                JSONObject comment = comments.get(i);
                JSONObject images = new JSONObject();
                JSONArray names = comment.getJSONArray("images");
                for (int j = 0; j < names.length(); j++) {
                    images.put("img" + (j + 1), b.base() + names.getString(j));
                }
                out.put(new JSONObject().put("id", comment.getString("id")).put("user_name", comment.getString("user_name"))
                        .put("grade", comment.getString("grade")).put("add_time", comment.getString("add_time"))
                        .put("comment", comment.getString("comment")).put("store_comment", comment.getString("store_comment"))
                        .put("img_array", images));
            }
            return Backend.ok(new JSONObject().put("commentData", out));
        });

        // the store's reply to a comment: orderId names the comment's order (Comment), or the comment itself
        // (GoodsComment hands the comment's id on under that name)
        b.on("d_commentSub", r -> {
            JSONObject store = b.store(r);
            if (r.get("comment").trim().isEmpty()) {
                return Backend.error(1, "请输入回复内容");
            }
            JSONObject comment = null;
            for (String field : new String[] {"orderId", "id"}) {
                for (JSONObject one : comments(b, store)) {
                    if (comment == null && one.getString(field).equals(r.get("orderId"))) {
                        comment = one;
                    }
                }
            }
            if (comment == null) {
                return Backend.error(1, "评论不存在");
            }
            comment.put("store_comment", r.get("comment").trim());
            return Backend.ok(null);
        });

        // the store's comments grouped by day, newest day first: {orderCount, days, "0": comment, "1": ...}
        b.on("d_commentList", r -> {
            JSONObject store = b.store(r);
            JSONArray days = new JSONArray();
            JSONObject day = null;
            for (JSONObject comment : comments(b, store)) {
                String date = comment.getString("add_time").split(" ")[0];
                if (day == null || !day.getString("days").equals(date)) {
                    day = new JSONObject().put("orderCount", "0").put("days", date);
                    days.put(day);
                }
                int count = Integer.parseInt(day.getString("orderCount"));
                day.put(String.valueOf(count), new JSONObject().put("userName", comment.getString("user_name"))
                        .put("time", comment.getString("add_time")).put("comment", comment.getString("comment"))
                        .put("comment_market_huifu", comment.getString("store_comment").isEmpty() ? "null" : comment.getString("store_comment"))
                        .put("comment_fen", comment.getString("grade")).put("orderId", comment.getString("orderId")));
                day.put("orderCount", String.valueOf(count + 1));
            }
            return Backend.ok(new JSONObject().put("commentList", days));
        });
    }

    /** The store's comments, newest first. */
    private static List<JSONObject> comments(Backend b, JSONObject store) throws Exception {
        JSONArray all = b.list("comments");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("store_id").equals(store.getString("id"))) {
                out.add(all.getJSONObject(i));
            }
        }
        out.sort((x, y) -> y.optString("add_time").compareTo(x.optString("add_time")));
        return out;
    }
}
