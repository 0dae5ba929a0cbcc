package cloud;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Cloud stand-in: product pictures (pos/v1/product/uploadImage, updateProductImages). An upload
 * is kept in the "productImage" table (with its bytes, base64, as sent); marking one as the
 * cover clears the cover flag of the product's other pictures.
 */
public class ProductImages implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/product/uploadImage", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            String data = call.param("imageData");
            if (data == null || data.isEmpty() || Base64.getDecoder().decode(data).length == 0) {
                return Reply.error(400, "图片为空");
            }
            JsonObject image = new JsonObject();
            image.addProperty("uid", store.nextId());
            image.add("userId", shop.get("userId"));
            image.addProperty("barcode", call.param("barcode"));
            image.addProperty("path", "product/" + image.get("uid").getAsString() + "/" + call.param("imageName"));
            image.addProperty("isCover", 0);
            image.addProperty("imageData", data);
            store.insert("productImage", image);
            JsonObject reply = new JsonObject();
            reply.add("uid", image.get("uid"));
            reply.add("imagePath", image.get("path"));
            return Reply.ok(reply);
        });
        server.on("pos/v1/product/updateProductImages", call -> {
            JsonObject image = store.find("productImage", "uid", call.param("imageUid"));
            if (image == null) {
                return Reply.error(404, "图片不存在");
            }
            if ("1".equals(call.param("isCover"))) {
                for (JsonObject other : store.where("productImage", "barcode", image.get("barcode").getAsString())) {
                    other.addProperty("isCover", 0);
                }
            }
            image.addProperty("isCover", Integer.parseInt(call.param("isCover")));
            return Reply.ok(null);
        });
    }
}
