package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Cloud stand-in: the till's background uploads besides tickets (DataUploader): operate logs
 * (pos/v1/ticket/addOperateLogs, "operateLogs" as a JSON text), hang orders
 * (pos/v1/hangOrder/addHangOrder), their cancel records (pos/v1/hangOrder/cancelHangOrder and
 * cancelHangOrderItem, "operateDto") and coupon codes made at the till
 * (auth/promotioncouponcode/add/). Tables: operateLog, hangOrder, hangOrderCancel (with "item" 0
 * for a whole order, 1 for one item), promotionCouponCode; every row gets the shop's "userId".
 */
public class Uploads implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/ticket/addOperateLogs", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            for (JsonElement e : JsonParser.parseString(call.param("operateLogs")).getAsJsonArray()) {
                JsonObject log = e.getAsJsonObject();
                log.add("userId", shop.get("userId"));
                store.insert("operateLog", log);
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/hangOrder/addHangOrder", call -> keep(store, call, "hangOrder", "hangOrder", null));
        server.on("pos/v1/hangOrder/cancelHangOrder", call -> keep(store, call, "operateDto", "hangOrderCancel", 0));
        server.on("pos/v1/hangOrder/cancelHangOrderItem", call -> keep(store, call, "operateDto", "hangOrderCancel", 1));
        server.on("auth/promotioncouponcode/add", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject coupon = call.json();
            if (store.find("promotionCouponCode", "code", call.param("code")) != null) {
                return Reply.error(409, "优惠券号已经存在");
            }
            coupon.add("userId", shop.get("userId"));
            store.insert("promotionCouponCode", coupon);
            return Reply.ok(null);
        });
    }

    /** Stores the body's object field as a row of the table. */
    private static Object keep(Store store, Call call, String field, String table, Integer item) {
        JsonObject shop = Sync.shopOf(store, call);
        JsonElement sent = call.json().get(field);
        if (shop == null) {
            return Reply.error(401, "未登录");
        }
        if (sent == null || !sent.isJsonObject()) {
            return Reply.error(400, "请求参数错误");
        }
        JsonObject row = sent.getAsJsonObject();
        row.add("userId", shop.get("userId"));
        if (item != null) {
            row.addProperty("item", item);
        }
        store.insert(table, row);
        return Reply.ok(null);
    }
}
