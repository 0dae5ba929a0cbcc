package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Cloud stand-in: products (pos/v1/product/addProducts, editProducts, guessProduct, delImage).
 * Added and edited products are kept in the "product" table in the form the sync hands out
 * (category and supplier as "categoryUid"/"supplierUid", the shop's "userId"); a barcode the
 * shop already has is refused. guessProduct answers from the "productLibrary" table (barcode,
 * productName, sellPrice). delImage removes rows of "productImage" (see ProductImages).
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
                    if (row.get("userId").getAsString().equals(userId)) {
                        return Reply.error(400, "条码已存在: " + barcode);
                    }
                }
            }
            for (JsonElement e : call.json().getAsJsonArray("products")) {
                JsonObject row = new JsonObject();
                row.add("userId", shop.get("userId"));
                copy(e.getAsJsonObject(), row);
                store.insert("product", row);
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/product/editProducts", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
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
            }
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
