package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Cloud stand-in: products (pos/v1/product/addProducts, editProducts, guessProduct, delImage)
 * and categories (pos/v1/category/addCategory: name and parentUid; the new row, type 20 to tills).
 * Added and edited products are kept in the "product" table in the form the sync hands out
 * (category and supplier as "categoryUid"/"supplierUid", the shop's "userId"); addProducts
 * replaces a product of the shop with the same uid (the variant editor sends the style's existing
 * variants with its new ones) and refuses a barcode another product of the shop has.
 * guessProduct answers from the "productLibrary" table (barcode, productName, sellPrice).
 * delImage removes rows of "productImage" (see ProductImages). unPackByNeedStock opens as many
 * whole cases as the part product needs (rule in table "caseProductItemForRetail": caseProductUid,
 * caseItemProductUid, caseItemProductQuantity per case) and answers both new stocks.
 * Added and edited products reach the shop's tills as a sync message of type 10.
 */
public class Products implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/product/addProducts", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            String userId = shop.get("userId").getAsString();
            for (JsonElement e : call.json().getAsJsonArray("products")) {
                String barcode = e.getAsJsonObject().get("barcode").getAsString();
                for (JsonObject row : store.where("product", "barcode", barcode)) {
                    if (row.get("userId").getAsString().equals(userId) && !row.get("uid").getAsString().equals(e.getAsJsonObject().get("uid").getAsString())) {
                        return Reply.error(400, "条码已存在: " + barcode);
                    }
                }
            }
            JsonArray changed = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray("products")) {
                JsonObject row = shopProduct(store, userId, e.getAsJsonObject().get("uid").getAsString());
                if (row == null) {
                    row = new JsonObject();
                    row.add("userId", shop.get("userId"));
                    store.insert("product", row);
                }
                copy(e.getAsJsonObject(), row);
                changed.add(row.deepCopy());
            }
            tellTills(store, shop, changed);
            return Reply.ok(null);
        });
        server.on("pos/v1/product/editProducts", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonArray changed = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject();
                JsonObject row = null;
                for (JsonObject r : store.where("product", "uid", product.get("uid").getAsString())) {
                    if (r.get("userId").getAsString().equals(shop.get("userId").getAsString())) {
                        row = r;
                    }
                }
                if (row == null) {
                    return Reply.error(404, "商品不存在: " + product.get("uid").getAsString());
                }
                copy(product, row);
                changed.add(row.deepCopy());
            }
            tellTills(store, shop, changed);
            return Reply.ok(null);
        });
        server.on("pos/v1/product/guessProduct", call -> {
            JsonObject guess = store.find("productLibrary", "barcode", call.param("barcode"));
            return guess == null ? Reply.error(404, "商品库中没有此条码") : Reply.ok(guess);
        });
        server.on("pos/v1/product/delImage", call -> {
            for (JsonElement uid : call.json().getAsJsonArray("imageUids")) {
                JsonObject image = store.find("productImage", "uid", uid.getAsString());
                if (image != null) {
                    store.table("productImage").remove(image);
                }
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/category/addCategory", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", store.nextId());
            row.add("userId", shop.get("userId"));
            row.addProperty("name", call.param("name"));
            row.addProperty("parentUid", Long.parseLong(call.param("parentUid")));
            row.addProperty("enable", 1);
            row.addProperty("categoryOrder", store.table("category").size() + 1);
            store.insert("category", row);
            JsonArray added = new JsonArray();
            added.add(row.deepCopy());
            tellTills(store, shop, added, 20);
            return Reply.ok(row);
        });
        server.on("pos/v1/product/unPackByNeedStock", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            String userId = shop.get("userId").getAsString();
            JsonObject rule = null;
            for (JsonObject r : store.where("caseProductItemForRetail", "caseItemProductUid", call.param("caseItemProductUid"))) {
                if (r.get("userId").getAsString().equals(userId)) {
                    rule = r;
                }
            }
            if (rule == null) {
                return Reply.error(5014, "没有拆零规则");
            }
            JsonObject caseProduct = shopProduct(store, userId, rule.get("caseProductUid").getAsString());
            JsonObject part = shopProduct(store, userId, rule.get("caseItemProductUid").getAsString());
            // an unpack the till already sent (its offline unpacks come again) is done once
            if (store.find("unpack", "unPackUid", call.param("unPackUid")) == null) {
                BigDecimal perCase = rule.get("caseItemProductQuantity").getAsBigDecimal();
                BigDecimal shortage = new BigDecimal(call.param("atLeastNeedCaseItemProductStock")).subtract(part.get("stock").getAsBigDecimal());
                BigDecimal cases = shortage.signum() <= 0 ? BigDecimal.ZERO
                        : shortage.divide(perCase, 0, RoundingMode.CEILING).min(caseProduct.get("stock").getAsBigDecimal().setScale(0, RoundingMode.FLOOR));
                if (cases.signum() <= 0 && shortage.signum() > 0) {
                    return Reply.error(5012, "整箱商品库存不足");
                }
                caseProduct.addProperty("stock", caseProduct.get("stock").getAsBigDecimal().subtract(cases));
                part.addProperty("stock", part.get("stock").getAsBigDecimal().add(cases.multiply(perCase)));
                JsonObject unpack = new JsonObject();
                unpack.addProperty("unPackUid", call.param("unPackUid"));
                unpack.addProperty("cases", cases);
                store.insert("unpack", unpack);
            }
            JsonArray stocks = new JsonArray();
            for (JsonObject product : new JsonObject[]{caseProduct, part}) {
                JsonObject stock = new JsonObject();
                stock.add("productUid", product.get("uid"));
                stock.add("stock", product.get("stock"));
                stocks.add(stock);
            }
            return Reply.ok(stocks);
        });
    }

    /** The shop's tills learn of the changed products by a sync message (type 10, see Sync). */
    static void tellTills(Store store, JsonObject shop, JsonArray products) {
        tellTills(store, shop, products, 10);
    }

    /** The rows as a sync message of the type (10 products, 20 a category added). */
    private static void tellTills(Store store, JsonObject shop, JsonArray products, int type) {
        JsonObject message = new JsonObject();
        message.addProperty("key", "product-" + store.nextId());
        message.add("userId", shop.get("userId"));
        message.add("toUserId", shop.get("userId"));
        message.add("fromUserId", shop.get("userId"));
        message.addProperty("uid", store.nextId());
        message.addProperty("syncTypeNumber", type);
        message.addProperty("json", products.toString());
        message.addProperty("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        store.insert("syncMessage", message);
    }

    /** The shop's product of that uid, or null. */
    static JsonObject shopProduct(Store store, String userId, String uid) {
        for (JsonObject row : store.where("product", "uid", uid)) {
            if (row.get("userId").getAsString().equals(userId)) {
                return row;
            }
        }
        return null;
    }

    /** The sent product's plain fields, its category and supplier as uids. */
    private static void copy(JsonObject product, JsonObject row) {
        for (Map.Entry<String, JsonElement> field : product.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                row.add(field.getKey(), field.getValue());
            }
        }
        if (product.has("sdkCategory") && product.get("sdkCategory").isJsonObject()) {
            row.add("categoryUid", product.getAsJsonObject("sdkCategory").get("uid"));
        }
        if (product.has("sdkSupplier") && product.get("sdkSupplier").isJsonObject()) {
            row.add("supplierUid", product.getAsJsonObject("sdkSupplier").get("uid"));
        }
    }
}
