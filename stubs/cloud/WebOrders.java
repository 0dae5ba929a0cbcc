package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud stand-in: web and take-out orders placed for a shop (table "webOrder", seeded from
 * data/webOrder.json). A shop's web channel adds orders with "weborder/place" (or place(...));
 * the till fetches new and changed orders with pos/v1_02/order/queryNewOrders and moves them on
 * with the order calls, each answered with the order's state kept here
 * ({"state":..,"isDirty":..}): 0 new -> NewOrderReceived 1 -> neworderconfirm 5 -> ship 2 ->
 * complete 4 (isDirty 1 when already completed); cancel 3 (not after 4, and an order paid
 * online by Wxpay only after its refund, pos/v1/payment/refund). Also
 * pos/v1/logisticsOrder/addByProductOrder (state 101).
 */
public class WebOrders implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("weborder/place", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            return Reply.ok(place(store, shop.get("userId").getAsLong(), call.json().getAsJsonObject("order")));
        });
        server.on("weborder/cancelByCustomer", call -> {
            JsonObject order = store.find("webOrder", "orderNo", call.param("orderNo"));
            if (order == null) {
                return Reply.error(404, "订单不存在");
            }
            order.addProperty("state", 3);
            order.addProperty("pending", true);
            return Reply.ok(state(order, 0));
        });
        server.on("pos/v1_02/order/queryNewOrders", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : store.where("webOrder", "userId", shop.get("userId").getAsString())) {
                if (order.has("pending") && order.get("pending").getAsBoolean()) {
                    order.addProperty("pending", false);
                    JsonObject copy = order.deepCopy();
                    copy.remove("pending");
                    copy.remove("refunded");
                    orders.add(copy);
                }
            }
            return Reply.ok(orders);
        });
        server.on("pos/v1_02/order/NewOrderReceived", call -> move(store, call, new int[]{0}, 1));
        server.on("pos/v1_02/order/neworderconfirm", call -> move(store, call, new int[]{0, 1}, 5));
        server.on("pos/v1_02/order/ship", call -> move(store, call, new int[]{5, 8, 100, 101}, 2));
        server.on("pos/v1_02/order/complete", call -> {
            JsonObject order = orderOf(store, call, "orderNo");
            if (order == null) {
                return Reply.error(404, "订单不存在");
            }
            int state = order.get("state").getAsInt();
            if (state == 4) {
                return Reply.ok(state(order, 1));
            }
            return move(store, call, new int[]{2}, 4);
        });
        server.on("pos/v1_02/order/cancel", call -> {
            JsonObject order = orderOf(store, call, "orderNo");
            if (order == null) {
                return Reply.error(404, "订单不存在");
            }
            int state = order.get("state").getAsInt();
            if (state == 4) {
                return withState(Reply.error(400, "订单已完成，不能取消"), order);
            }
            if ("Wxpay".equalsIgnoreCase(text(order, "paymentMethod")) && !order.has("refunded")) {
                return withState(Reply.error(400, "订单已在线支付，请先退款"), order);
            }
            order.addProperty("state", 3);
            return Reply.ok(state(order, 0));
        });
        server.on("pos/v1_02/order/queryOrderState", call -> {
            JsonObject order = orderOf(store, call, "orderNo");
            return order == null ? Reply.error(404, "订单不存在") : Reply.ok(state(order, 0));
        });
        server.on("pos/v1/logisticsOrder/addByProductOrder", call -> {
            JsonObject order = orderOf(store, call, "webOrderNo");
            if (order == null) {
                return Reply.error(404, "订单不存在");
            }
            if (order.get("state").getAsInt() != 100 && order.get("state").getAsInt() != 5 && order.get("state").getAsInt() != 8) {
                return Reply.error(400, "订单状态不能配送");
            }
            order.addProperty("state", 101);
            order.addProperty("logisticsOrderUid", call.param("logisticsOrderUid"));
            JsonObject data = new JsonObject();
            data.addProperty("logisticsPlatform", "self");
            return Reply.ok(data);
        });
        server.on("pos/v1/payment/refund", call -> {
            if (call.param("webOrderNo") == null || call.param("webOrderNo").isEmpty()) {
                return Refunds.refundPayment(store, call); // a sale's own online payment
            }
            JsonObject order = orderOf(store, call, "webOrderNo");
            if (order == null) {
                return Reply.error(404, "订单不存在");
            }
            if (order.has("refunded")) {
                return Reply.error(400, "订单已退款");
            }
            BigDecimal amount = new BigDecimal(call.param("totalAmount"));
            if (amount.compareTo(order.get("totalAmount").getAsBigDecimal()) > 0) {
                return Reply.error(400, "退款金额超过订单金额");
            }
            order.addProperty("refunded", amount);
            JsonObject refund = new JsonObject();
            refund.addProperty("webOrderNo", text(order, "orderNo"));
            refund.addProperty("amount", amount);
            refund.addProperty("paymethodCode", call.param("paymethodCode"));
            refund.addProperty("cashierUid", call.param("cashierUid"));
            store.insert("refund", refund);
            return Reply.ok(null);
        });
        // pos/v1/customer/queryCustomerPage (member search by number, phone or name): see Customers
    }

    /** A shop's web channel places an order: state 0, handed to the till on its next poll. */
    public static JsonObject place(Store store, long userId, JsonObject order) {
        order.addProperty("userId", userId);
        if (!order.has("orderNo")) {
            order.addProperty("orderNo", store.nextId() + "001");
        }
        if (!order.has("state")) {
            order.addProperty("state", 0);
        }
        if (!order.has("customerId")) {
            order.addProperty("customerId", 0);
        }
        order.addProperty("pending", true);
        if (!order.has("id")) {
            order.addProperty("id", store.nextId());
        }
        if (order.has("orderItems")) { // items are numbered as the seed orders' are: an id each, and the order's
            for (JsonElement e : order.getAsJsonArray("orderItems")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("id")) {
                    item.addProperty("id", store.nextId());
                }
                item.add("orderId", order.get("id"));
            }
        }
        return store.insert("webOrder", order);
    }

    private static Object move(Store store, Call call, int[] from, int to) {
        JsonObject order = orderOf(store, call, "orderNo");
        if (order == null) {
            return Reply.error(404, "订单不存在");
        }
        int state = order.get("state").getAsInt();
        for (int s : from) {
            if (s == state) {
                order.addProperty("state", to);
                return Reply.ok(state(order, 0));
            }
        }
        return withState(Reply.error(400, "订单状态已变更"), order);
    }

    private static JsonObject orderOf(Store store, Call call, String field) {
        JsonObject shop = Sync.shopOf(store, call);
        JsonObject order = store.find("webOrder", "orderNo", call.param(field));
        return shop == null || order == null || !order.get("userId").getAsString().equals(shop.get("userId").getAsString()) ? null : order;
    }

    private static JsonObject state(JsonObject order, int isDirty) {
        JsonObject data = new JsonObject();
        data.add("state", order.get("state"));
        data.addProperty("isDirty", isDirty);
        return data;
    }

    /** An error reply that still carries the order's state (the app adopts it). */
    private static JsonObject withState(JsonObject error, JsonObject order) {
        error.add("data", state(order, 0));
        return error;
    }

    private static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
