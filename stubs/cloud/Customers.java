package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cloud stand-in: members (customer search, add, full info, attached info, categories, tags,
 * balance recharge, pass products, shopping cards, coupon codes). Tables: customer,
 * customerCategory, customerTagMapping, customerRecharge, chargeRule, passProduct,
 * customerPassProduct, shoppingCard, customerCoupon, promotionCoupon (rows of the calling
 * shop, by "userId"; a member's rows by "customerUid").
 */
public class Customers implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        // by card number, phone or a part of the name
        server.on("pos/v1/customer/queryCustomerPage", call -> {
            String key = call.param("number");
            JsonArray found = new JsonArray();
            for (JsonObject c : shopRows(store, call, "customer")) {
                if (key != null && !key.isEmpty() && (key.equals(text(c, "number")) || key.equals(text(c, "tel"))
                        || text(c, "name").contains(key))) {
                    found.add(c);
                }
            }
            JsonObject data = new JsonObject();
            data.add("sdkCustomers", found);
            return Reply.ok(data);
        });
        server.on("auth/pad/customer/add/", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            JsonObject customer = call.json().getAsJsonObject("sdkCustomer");
            if (shop == null || customer == null) {
                return Reply.error(400, "参数错误");
            }
            for (JsonObject c : shopRows(store, call, "customer")) {
                if (text(c, "number").equals(text(customer, "number"))) {
                    return Reply.error(409, "会员号已存在");
                }
            }
            customer.add("userId", shop.get("userId"));
            store.insert("customer", customer);
            return Reply.ok(null);
        });
        server.on("pos/v1/customer/queryCustomerFullInfo", call -> fullInfo(store, call));
        server.on("pos/v1/customer/queryByUid", call -> fullInfo(store, call));
        server.on("auth/customercategories/get/", call -> Reply.ok(shopRows(store, call, "customerCategory")));
        server.on("pos/v1/customer/queryAttachedInfo", call -> {
            String uid = call.param("customerUid");
            JsonObject data = new JsonObject();
            data.add("passProducts", "1".equals(call.param("needPassProduct")) ? array(store.where("customerPassProduct", "customerUid", uid)) : null);
            data.add("sdkShoppingCards", "1".equals(call.param("needShoppingCard")) ? array(store.where("shoppingCard", "customerUid", uid)) : null);
            data.add("customerCoupons", "1".equals(call.param("needCouponCode")) ? array(store.where("customerCoupon", "customerUid", uid)) : null);
            data.add("customerTagMappings", "1".equals(call.param("needCustomerTag")) ? array(store.where("customerTagMapping", "customerUid", uid)) : null);
            return Reply.ok(data);
        });
        server.on("pos/v1/promotionCoupon/queryCustomerCouponCode", call ->
                Reply.ok(store.where("customerCoupon", "customerUid", call.param("customerUid"))));
        server.on("pos/v1/promotionCoupon/checkCouponCode", call -> {
            JsonObject code = store.find("customerCoupon", "code", call.param("code"));
            JsonObject coupon = code == null ? null : store.find("promotionCoupon", "uid", text(code, "promotionCouponUid"));
            if (coupon == null || "1".equals(text(code, "used"))) {
                return Reply.error(404, "券码无效");
            }
            return Reply.ok(coupon);
        });
        server.on("pos/v1/customer/pasteTags", call -> {
            String uid = call.param("customerUid");
            JsonObject shop = Sync.shopOf(store, call);
            store.table("customerTagMapping").removeAll(store.where("customerTagMapping", "customerUid", uid));
            for (JsonElement tagUid : call.json().getAsJsonArray("tagUids")) {
                JsonObject mapping = new JsonObject();
                mapping.add("userId", shop.get("userId"));
                mapping.addProperty("customerUid", Long.parseLong(uid));
                mapping.add("customerTagUid", tagUid);
                store.insert("customerTagMapping", mapping);
            }
            return Reply.ok(null);
        });
        // paid at the till (auth/pad/...) or by a scanned code (RechargeOnline): the same booking
        server.on("auth/pad/customer/recharge/", call -> recharge(store, call.json()));
        server.on("pos/v1/customer/RechargeOnline", call -> recharge(store, call.json()));
        server.on("pos/v1/shoppingCard/queryCustomerShoppingCards", call ->
                Reply.ok(store.where("shoppingCard", "customerUid", call.param("customerUid"))));
        server.on("pos/v1/passproduct/queryCustomerPassProducts", call ->
                Reply.ok(store.where("customerPassProduct", "customerUid", call.param("customerUid"))));
        server.on("pos/v1/passproduct/validateCustomerPassProducts", call -> {
            JsonArray results = new JsonArray();
            for (JsonElement uid : call.json().getAsJsonArray("customerPassProductUids")) {
                JsonObject row = store.find("customerPassProduct", "uid", uid.getAsString());
                JsonObject result = new JsonObject();
                result.add("customerPassproductUid", uid);
                result.addProperty("canUse", row == null ? 0 : 1);
                result.addProperty("countStartTime", now().substring(0, 10) + " 00:00:00");
                result.addProperty("useTimesFromCountStartTime", row == null || !row.has("usedInPeriod") ? 0 : row.get("usedInPeriod").getAsInt());
                results.add(result);
            }
            return Reply.ok(results);
        });
        server.on("pos/v1/passproduct/buyPassProduct", call -> {
            JsonObject body = call.json();
            if (store.find("customerPassProduct", "uid", text(body, "uid")) != null) {
                return Reply.ok(null); // a repeated request books once
            }
            JsonObject passProduct = store.find("passProduct", "uid", text(body, "passProductUid"));
            JsonObject customer = store.find("customer", "uid", text(body, "customerUid"));
            if (passProduct == null || customer == null) {
                return Reply.error(404, "次卡或会员不存在");
            }
            JsonObject row = new JsonObject();
            row.add("uid", body.get("uid"));
            row.add("userId", customer.get("userId"));
            row.add("customerUid", body.get("customerUid"));
            row.add("passProductUid", body.get("passProductUid"));
            row.add("availableTimes", passProduct.get("passQuantity"));
            row.add("payMethod", body.get("payMethod"));
            row.add("cashierUid", body.get("cashierUid"));
            row.addProperty("buyDate", now());
            row.addProperty("createdDateTime", now());
            store.insert("customerPassProduct", row);
            return Reply.ok(null);
        });
        server.on("pos/v1/passproduct/deleteCustomerPassProduct", call -> {
            JsonObject row = store.find("customerPassProduct", "uid", call.param("customerPassProductUid"));
            if (row == null || !text(row, "customerUid").equals(call.param("customerUid"))) {
                return Reply.error(404, "次卡不存在");
            }
            store.table("customerPassProduct").remove(row);
            return Reply.ok(null);
        });
    }

    /**
     * Books a recharge once per uid: a chargeType-1 rule sells a shopping card of its
     * shoppingCardRuleUid (balance = amount + gift); otherwise the balance grows by the amount and
     * the gift, or the gift (giftType 1) is a shopping card of the rule's gift card rule.
     */
    static JsonObject recharge(Store store, JsonObject body) {
        if (store.find("customerRecharge", "uid", text(body, "uid")) != null) {
            return Reply.ok(null);
        }
        JsonObject customer = store.find("customer", "uid", text(body, "customerUid"));
        if (customer == null) {
            return Reply.error(404, "会员不存在");
        }
        BigDecimal money = new BigDecimal(text(body, "rechargeMoney"));
        BigDecimal gift = text(body, "giftMoney").isEmpty() ? BigDecimal.ZERO : new BigDecimal(text(body, "giftMoney"));
        JsonObject rule = store.find("chargeRule", "uid", text(body, "chargeRuleUid"));
        if (rule != null && "1".equals(text(rule, "chargeType"))) {
            addCard(store, customer, rule.get("shoppingCardRuleUid").getAsLong(), money.add(gift));
        } else if (rule != null && "1".equals(text(rule, "giftType"))) {
            customer.addProperty("money", new BigDecimal(text(customer, "money")).add(money));
            addCard(store, customer, rule.get("giftShoppingCardRuleUid").getAsLong(), gift);
        } else {
            customer.addProperty("money", new BigDecimal(text(customer, "money")).add(money).add(gift));
        }
        store.insert("customerRecharge", body);
        return Reply.ok(null);
    }

    private static void addCard(Store store, JsonObject customer, long ruleUid, BigDecimal balance) {
        JsonObject cardRule = store.find("shoppingCardRule", "uid", ruleUid);
        JsonObject card = new JsonObject();
        card.addProperty("uid", store.nextId());
        card.add("customerUid", customer.get("uid"));
        card.addProperty("shoppingCardRuleUid", ruleUid);
        card.addProperty("name", cardRule == null ? "" : text(cardRule, "name"));
        card.addProperty("balance", balance);
        card.addProperty("enable", 1);
        card.addProperty("startUseDateTime", now());
        store.insert("shoppingCard", card);
    }

    private static Object fullInfo(Store store, Call call) {
        JsonObject customer = store.find("customer", "uid", call.param("customerUid"));
        if (customer == null) {
            return Reply.error(404, "会员不存在");
        }
        JsonObject full = customer.deepCopy();
        if (!full.has("amountInArrear")) {
            full.addProperty("amountInArrear", 0);
        }
        return Reply.ok(full);
    }

    /** The rows of the calling shop. */
    private static List<JsonObject> shopRows(Store store, Call call, String table) {
        JsonObject shop = Sync.shopOf(store, call);
        return shop == null ? new ArrayList<>() : store.where(table, "userId", text(shop, "userId"));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
