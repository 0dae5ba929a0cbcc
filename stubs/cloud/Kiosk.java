package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

/**
 * Cloud stand-in: the self-service kiosk. The shop's web domain
 * (pos/v1/user/queryStoreWebSizeFullDomain: this server's own address), the screen-ad files of
 * table "secondScreenAD" (served at their fileUrl from the row's base64 "content"), QR-code
 * payments (pos/v1/UnifiedPayment/ClientScanPos, waitPayStatus, cancelPayOrder, cancelPayment,
 * PosScanClient, which also books a member's recharge paid by a code;
 * table "payOrder", one row per order; the code shown to the customer is the address of
 * pay/scan, which his phone opens to pay) and the alliance coupons given after a payment
 * (pos/v1/promotionCouponAlliance/*; table "allianceCoupon", one row per coupon with its
 * alliance "allianceUid"; the codes handed out go to "allianceCode").
 */
public class Kiosk implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/user/queryStoreWebSizeFullDomain", call -> {
            if (Sync.shopOf(store, call) == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject domain = new JsonObject();
            domain.addProperty("domain", server.address().substring("http://".length()));
            return Reply.ok(domain);
        });
        for (JsonObject ad : store.table("secondScreenAD")) {
            server.on(ad.get("fileUrl").getAsString(), call -> Base64.getDecoder().decode(ad.get("content").getAsString()));
        }

        server.on("pos/v1/UnifiedPayment/ClientScanPos", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject order = new JsonObject();
            order.addProperty("localOrderNo", "K" + store.nextId());
            order.add("userId", shop.get("userId"));
            order.addProperty("paymentId", call.param("paymentId"));
            order.addProperty("totalAmount", call.param("totalAmount"));
            order.addProperty("state", "waiting");
            store.insert("payOrder", order);
            JsonArray codes = new JsonArray();
            for (JsonElement method : call.json().getAsJsonArray("paymethods")) {
                JsonObject code = new JsonObject();
                code.add("paymethod", method);
                code.addProperty("qrCodeData", server.address() + "/pay/scan?localOrderNo="
                        + order.get("localOrderNo").getAsString() + "&paymethod=" + method.getAsString());
                codes.add(code);
            }
            JsonObject data = new JsonObject();
            data.add("localOrderNo", order.get("localOrderNo"));
            data.add("sdkQrCodeDatas", codes);
            return Reply.ok(data);
        });
        // the customer's phone, having scanned a shown code, pays the order
        server.on("pay/scan", call -> {
            JsonObject order = store.find("payOrder", "localOrderNo", call.param("localOrderNo"));
            if (order == null || !"waiting".equals(order.get("state").getAsString())) {
                return Reply.error(400, "订单已关闭");
            }
            order.addProperty("state", "paid");
            order.addProperty("paymethod", call.param("paymethod"));
            order.addProperty("externalOrderNo", "X" + store.nextId());
            store.notifyAll();
            return Reply.ok(null);
        });
        // long poll: answers once the order is paid (the app times out after 60 s and asks again)
        server.on("pos/v1/UnifiedPayment/waitPayStatus", call -> {
            JsonObject order = store.find("payOrder", "localOrderNo", call.param("localOrderNo"));
            if (order == null) {
                return Reply.error(400, "订单不存在");
            }
            long end = System.currentTimeMillis() + 65000;
            while (!"paid".equals(order.get("state").getAsString()) && System.currentTimeMillis() < end) {
                store.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (!"paid".equals(order.get("state").getAsString())) {
                return Reply.error(408, "等待支付超时");
            }
            JsonObject status = new JsonObject();
            status.add("paymethod", order.get("paymethod"));
            status.add("externalOrderNo", order.get("externalOrderNo"));
            return Reply.ok(status);
        });
        server.on("pos/v1/UnifiedPayment/cancelPayOrder", call -> {
            JsonObject order = store.find("payOrder", "localOrderNo", call.param("localOrderNo"));
            if (order == null) {
                return Reply.error(400, "订单不存在");
            }
            JsonObject data = new JsonObject();
            if ("paid".equals(order.get("state").getAsString())) {
                JsonObject result = new JsonObject();
                result.add("paymethod", order.get("paymethod"));
                data.addProperty("payed", true);
                data.add("payResult", result);
            } else {
                order.addProperty("state", "cancelled");
                data.addProperty("payed", false);
            }
            return Reply.ok(data);
        });
        // "was the payment paymentId made?" (a code paid, a recharge booked); if not, it is off
        server.on("pos/v1/UnifiedPayment/cancelPayment", call -> {
            String id = call.param("paymentId");
            JsonObject data = new JsonObject();
            data.addProperty("payed", store.find("payOrder", "paymentId", id) != null
                    || store.find("onlinePayment", "ticketUid", id) != null
                    || store.find("customerRecharge", "uid", id) != null);
            return Reply.ok(data);
        });
        // the customer's own pay code, read by the kiosk's scanner
        server.on("pos/v1/UnifiedPayment/PosScanClient", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            String code = call.param("code");
            if (shop == null || code == null || code.isEmpty()) {
                return Reply.error(400, "参数错误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("localOrderNo", "K" + store.nextId());
            order.add("userId", shop.get("userId"));
            order.addProperty("paymentId", call.param("paymentId"));
            order.addProperty("totalAmount", call.param("totalAmount"));
            order.addProperty("paymethod", call.param("paymethod"));
            order.addProperty("code", code);
            // a member's recharge paid so (businessType customerrecharge) is booked with it
            if ("customerrecharge".equals(call.param("businessType"))) {
                JsonObject booked = Customers.recharge(store, JsonParser.parseString(call.param("extraData")).getAsJsonObject());
                if (!"success".equals(booked.get("status").getAsString())) {
                    return booked;
                }
            }
            order.addProperty("state", "paid");
            store.insert("payOrder", order);
            JsonObject data = new JsonObject();
            data.add("localOrderNo", order.get("localOrderNo"));
            return Reply.ok(data);
        });

        server.on("pos/v1/promotionCouponAlliance/queryCommisionDistributedInfo", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonArray infos = new JsonArray();
            java.util.Set<String> alliances = new java.util.LinkedHashSet<>();
            for (JsonObject coupon : store.where("allianceCoupon", "userId", shop.get("userId").getAsString())) {
                alliances.add(coupon.get("allianceUid").getAsString());
            }
            for (String alliance : alliances) {
                JsonObject info = new JsonObject();
                info.addProperty("loadCouponDetailUrl", server.address()
                        + "/pos/v1/promotionCouponAlliance/queryCoupons?allianceUid=" + alliance);
                infos.add(info);
            }
            return Reply.ok(infos);
        });
        server.on("pos/v1/promotionCouponAlliance/queryCoupons", call -> {
            JsonArray coupons = new JsonArray();
            for (JsonObject coupon : store.where("allianceCoupon", "allianceUid", call.param("allianceUid"))) {
                JsonObject shown = coupon.deepCopy();
                shown.addProperty("generateCodeUrl", server.address() + "/pos/v1/promotionCouponAlliance/generateCode");
                coupons.add(shown);
            }
            return Reply.ok(coupons);
        });
        server.on("pos/v1/promotionCouponAlliance/generateCode", call -> {
            JsonObject coupon = store.find("allianceCoupon", "commissionUid", call.param("commissionUid"));
            if (coupon == null || coupon.get("commissionCreatedQuantity").getAsInt() >= coupon.get("commissionQuantity").getAsInt()) {
                return Reply.error(400, "优惠券已领完");
            }
            coupon.addProperty("commissionCreatedQuantity", coupon.get("commissionCreatedQuantity").getAsInt() + 1);
            JsonObject code = new JsonObject();
            code.addProperty("code", "A" + store.nextId());
            code.add("commissionUid", coupon.get("commissionUid"));
            code.addProperty("account", call.param("account"));
            store.insert("allianceCode", code);
            return Reply.ok(code);
        });
    }
}
