package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * Cloud stand-in: refunds, reversals and shift handovers (pos/v1/payment/refund for a sale's
 * online payment, auth/tickets/reverse/v2, auth/pad/cashier/handover/). Tables: refund (one row
 * per payment paid back), ticket (an uploaded ticket gets "reversed" 1, "reverTime",
 * "reverRemark", "reverCashierUid"), handover (one row per shift handed over).
 */
public class Refunds implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("auth/tickets/reverse/v2", call -> {
            for (JsonElement e : call.json().getAsJsonArray("reverTicketItems")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject ticket = store.find("ticket", "uid", item.get("ticketUid").getAsString());
                if (ticket == null) {
                    return Reply.error(404, "单据不存在");
                }
                ticket.addProperty("reversed", 1);
                ticket.add("reverTime", item.get("reverTime"));
                ticket.add("reverRemark", item.get("remark"));
                ticket.add("reverCashierUid", item.get("cashierUid"));
            }
            return Reply.ok(null);
        });
        server.on("auth/pad/cashier/handover", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject handover = call.json();
            for (String name : new String[]{"cashierUid", "revolvingAmount", "startDatetime", "endDatetime"}) {
                handover.addProperty(name, call.param(name));
            }
            handover.add("userId", shop.get("userId"));
            store.insert("handover", handover);
            return Reply.ok(null);
        });
    }

    /** pos/v1/payment/refund for a sale (no web order): pays back the online payment of "ticketUid". */
    static Object refundPayment(Store store, Call call) {
        JsonObject payment = store.find("onlinePayment", "ticketUid", call.param("ticketUid"));
        if (payment == null) {
            return Reply.error(404, "支付记录不存在");
        }
        BigDecimal paid = new BigDecimal(payment.get("totalAmount").getAsString());
        BigDecimal refunded = payment.has("refunded") ? payment.get("refunded").getAsBigDecimal() : BigDecimal.ZERO;
        BigDecimal amount = new BigDecimal(call.param("totalAmount"));
        if (refunded.add(amount).compareTo(paid) > 0) {
            return Reply.error(400, "退款金额超过支付金额");
        }
        payment.addProperty("refunded", refunded.add(amount));
        JsonObject refund = new JsonObject();
        refund.addProperty("ticketUid", call.param("ticketUid"));
        refund.addProperty("amount", amount);
        refund.addProperty("paymethodCode", call.param("paymethodCode"));
        refund.addProperty("cashierUid", call.param("cashierUid"));
        store.insert("refund", refund);
        return Reply.ok(null);
    }
}
