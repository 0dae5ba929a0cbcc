package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Cloud stand-in: sales (ticket upload pos/v1/ticket/add, online payment by the customer's code
 * pos/v1/payment/PayOnline/, coupon redemption auth/promotioncouponcode/use/). Tables: ticket
 * (the uploaded tickets as sent, with their items and payments, and the shop's "userId"),
 * onlinePayment (one row per code paid), customerCoupon (a redeemed code gets "used" 1),
 * shoppingCard (a card a ticket was paid with loses its shoppingCardCostList amount),
 * customerPassProduct (a pass card sold in a ticket, to its member).
 */
public class Tickets implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/ticket/add", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            for (JsonElement e : call.json().getAsJsonArray("tickets")) {
                JsonObject ticket = e.getAsJsonObject();
                if (store.find("ticket", "uid", ticket.get("uid").getAsString()) != null) {
                    return Reply.error(409, "订单重复");
                }
                ticket.add("userId", shop.get("userId"));
                store.insert("ticket", ticket);
                // each shopping card the sale was paid with loses what it paid
                if (ticket.has("shoppingCardCostList")) {
                    for (JsonElement cost : ticket.getAsJsonArray("shoppingCardCostList")) {
                        JsonObject card = store.find("shoppingCard", "uid", cost.getAsJsonObject().get("uid").getAsString());
                        if (card != null) {
                            card.addProperty("balance", card.get("balance").getAsBigDecimal()
                                    .subtract(cost.getAsJsonObject().get("amount").getAsBigDecimal()));
                        }
                    }
                }
                // a pass card sold in the sale (an item's promotionPassProductUid) becomes the member's, with its uses
                for (JsonElement line : ticket.getAsJsonArray("ticketItems")) {
                    JsonObject item = line.getAsJsonObject();
                    JsonObject passProduct = store.find("passProduct", "uid", item.get("promotionPassProductUid"));
                    if (passProduct != null && ticket.get("customerUid").getAsLong() != 0) {
                        JsonObject card = new JsonObject();
                        card.add("uid", item.get("uid"));
                        card.add("userId", shop.get("userId"));
                        card.add("customerUid", ticket.get("customerUid"));
                        card.add("passProductUid", passProduct.get("uid"));
                        card.addProperty("availableTimes", passProduct.get("passQuantity").getAsInt() * item.get("quantity").getAsInt());
                        card.add("cashierUid", ticket.get("cashierUid"));
                        card.add("buyDate", ticket.get("datetime"));
                        card.add("createdDateTime", ticket.get("datetime"));
                        store.insert("customerPassProduct", card);
                    }
                }
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/payment/PayOnline", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            String code = call.param("code");
            if (shop == null || code == null || code.isEmpty()) {
                return Reply.error(400, "参数错误");
            }
            JsonObject payment = new JsonObject();
            payment.add("userId", shop.get("userId"));
            payment.addProperty("ticketUid", call.param("ticketUid"));
            payment.addProperty("code", code);
            payment.addProperty("totalAmount", call.param("totalAmount"));
            payment.addProperty("paymethodCode", call.param("paymethodCode"));
            store.insert("onlinePayment", payment);
            return Reply.ok(null);
        });
        server.on("auth/promotioncouponcode/use", call -> {
            JsonObject coupon = store.find("customerCoupon", "code", call.param("code"));
            if (coupon == null || "1".equals(String.valueOf(coupon.get("used")))) {
                return Reply.error(400, "优惠券失效");
            }
            coupon.addProperty("used", 1);
            coupon.addProperty("ticketUid", call.param("ticketUid"));
            return Reply.ok(null);
        });
    }
}
