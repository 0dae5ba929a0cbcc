package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Cloud stand-in: the sync calls (pos/v1/sync/*). "sync" answers each select item of the sent
 * SyncDefinition with the rows of the store table named after the entity without "Sync" and with
 * a lower-case first letter (SyncProduct -> "product", SyncPromotionRule -> "promotionRule"),
 * those of the calling shop (its "userId"); an item with a "pageSize" gets only that many of them,
 * from its "offset" on, in the store's order. The poll calls hand out the shop's "syncMessage" rows
 * (each with a "key", in order) after a post-back key and keep the confirmed keys.
 * A stock transfer to a shop is such a message of type 12 (its lines in "json": sdkProduct,
 * updateStock; the shops as fromSdkUser/toSdkUser); pos/v1/sync/confirmStockFlow answers it once
 * by its "syncUid" ("confirmed" 1 accepted, 2 refused, kept on the message with hasSent 1). An
 * accepted transfer adds its lines to the stock of the shop's products, which reach its tills as
 * a type 10 message (see Products).
 */
public class Sync implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/sync/sync", call -> {
            JsonObject account = shopOf(store, call);
            if (account == null) {
                return Reply.error(401, "未登录");
            }
            JsonArray results = new JsonArray();
            JsonObject definition = call.json().getAsJsonObject("syncDefinition");
            for (JsonElement e : definition.getAsJsonArray("syncDefinitionItems")) {
                JsonObject item = e.getAsJsonObject();
                JsonArray rows = new JsonArray();
                List<JsonObject> found = store.where(tableOf(item.get("entityName").getAsString()), "userId", account.get("userId").getAsString());
                if (item.has("pageSize")) { // a page: pageSize rows from offset on, in the store's order
                    int from = Math.min(item.get("offset").getAsInt(), found.size());
                    found = found.subList(from, Math.min(from + item.get("pageSize").getAsInt(), found.size()));
                }
                for (JsonObject row : found) {
                    rows.add(row);
                }
                JsonObject selectResult = new JsonObject();
                selectResult.add("rowResults", rows);
                JsonObject result = new JsonObject();
                result.add("itemId", item.get("itemId"));
                result.add("result", selectResult);
                results.add(result);
            }
            JsonObject data = new JsonObject();
            data.add("syncDefinitionItemExecuteResults", results);
            return Reply.ok(data);
        });
        server.on("pos/v1/sync/getSyncPollInitData", call -> {
            JsonObject account = shopOf(store, call);
            if (account == null) {
                return Reply.error(401, "未登录");
            }
            List<JsonObject> messages = store.where("syncMessage", "userId", account.get("userId").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("maxSizeOfQuerySyncByEntityKeys", 50);
            data.addProperty("postBackKey", messages.isEmpty() ? "0" : messages.get(messages.size() - 1).get("key").getAsString());
            return Reply.ok(data);
        });
        server.on("pos/v1/sync/querySyncEntityKeys", call -> {
            JsonObject account = shopOf(store, call);
            if (account == null) {
                return Reply.error(401, "未登录");
            }
            String after = call.param("postBackKey");
            JsonArray keys = new JsonArray();
            String last = after;
            boolean past = after == null || after.isEmpty() || "0".equals(after);
            for (JsonObject message : store.where("syncMessage", "userId", account.get("userId").getAsString())) {
                if (past) {
                    JsonObject key = new JsonObject();
                    key.add("key", message.get("key"));
                    key.add("datetime", message.get("datetime"));
                    keys.add(key);
                    last = message.get("key").getAsString();
                }
                past = past || message.get("key").getAsString().equals(after);
            }
            JsonObject data = new JsonObject();
            data.add("syncEntityKeys", keys);
            data.addProperty("postBackKey", last);
            data.addProperty("needQueryNextPage", 0);
            return Reply.ok(data);
        });
        server.on("pos/v1/sync/querySyncByEntityKeys", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement key : call.json().getAsJsonArray("entityKeys")) {
                JsonObject message = store.find("syncMessage", "key", key.getAsString());
                if (message != null) {
                    found.add(message);
                }
            }
            return Reply.ok(found);
        });
        server.on("pos/v1/sync/addSyncConfirmed", call -> {
            for (JsonElement key : call.json().getAsJsonArray("entityKeys")) {
                JsonObject confirmed = new JsonObject();
                confirmed.add("key", key);
                confirmed.addProperty("account", call.param("account"));
                confirmed.addProperty("deviceNumber", call.param("deviceNumber"));
                store.insert("syncConfirmed", confirmed);
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/sync/confirmStockFlow", call -> {
            JsonObject shop = shopOf(store, call);
            JsonObject transfer = store.find("syncMessage", "uid", call.param("syncUid"));
            if (shop == null || transfer == null || !transfer.get("userId").getAsString().equals(shop.get("userId").getAsString())) {
                return Reply.error(404, "调拨单不存在");
            }
            if (transfer.has("hasSent") && transfer.get("hasSent").getAsInt() == 1) {
                return Reply.error(400, "调拨单已处理");
            }
            transfer.addProperty("hasSent", 1);
            transfer.addProperty("confirmed", Integer.parseInt(call.param("confirmed")));
            if (transfer.get("confirmed").getAsInt() == 1) {
                JsonArray changed = new JsonArray();
                for (JsonElement e : new JsonParser().parse(transfer.get("json").getAsString()).getAsJsonArray()) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject product = Products.shopProduct(store, shop.get("userId").getAsString(), line.getAsJsonObject("sdkProduct").get("uid").getAsString());
                    product.addProperty("stock", product.get("stock").getAsBigDecimal().add(line.get("updateStock").getAsBigDecimal()));
                    changed.add(product.deepCopy());
                }
                Products.tellTills(store, shop, changed);
            }
            return Reply.ok(null);
        });
    }

    /** SyncProduct -> "product". */
    static String tableOf(String entityName) {
        String name = entityName.startsWith("Sync") ? entityName.substring(4) : entityName;
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The shop of the call: the bearer token's account, else the body's "account". */
    static JsonObject shopOf(Store store, Call call) {
        String account = Accounts.accountOf(store, call);
        return store.find("account", "account", account != null ? account : call.param("account"));
    }
}
