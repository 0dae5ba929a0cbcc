package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cloud stand-in: wholesale orders and returns (pos/v1/wholesale/placeOrder, sent by
 * ProductRemover.placeOrder). The warehouse is the shop of "warehouseUserId" (0: the caller's
 * own shop); its stock is the "stock" of its rows in table product. An order takes the items and
 * gift items out of that stock, a return ("isRefund" 1) puts them back; each is kept in table
 * wholesaleOrder. When a product is short (or not in the warehouse) and "forceCommit" is not 1,
 * nothing is stored and the refusal carries, as top-level "result", the stock of every ordered
 * product the warehouse has ([{productUid, stock}]); a placed order answers "result" {orderNo}.
 */
public class Wholesale implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/wholesale/placeOrder", call -> {
            JsonObject shop = Sync.shopOf(store, call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            JsonObject order = call.json();
            String warehouse = order.has("warehouseUserId") && order.get("warehouseUserId").getAsLong() != 0
                    ? order.get("warehouseUserId").getAsString() : shop.get("userId").getAsString();
            boolean refund = "1".equals(call.param("isRefund"));
            // the quantity of each product, lines and gifts together
            Map<String, BigDecimal> quantities = new LinkedHashMap<>();
            for (String list : new String[]{"items", "giftItems"}) {
                if (order.has(list)) {
                    for (JsonElement e : order.getAsJsonArray(list)) {
                        JsonObject item = e.getAsJsonObject();
                        quantities.merge(item.get("productUid").getAsString(), item.get("quantity").getAsBigDecimal(), BigDecimal::add);
                    }
                }
            }
            Map<String, JsonObject> products = new LinkedHashMap<>();
            JsonArray stocks = new JsonArray();
            boolean short_ = false;
            for (Map.Entry<String, BigDecimal> q : quantities.entrySet()) {
                JsonObject product = null;
                for (JsonObject p : store.where("product", "uid", q.getKey())) {
                    if (p.get("userId").getAsString().equals(warehouse)) {
                        product = p;
                    }
                }
                if (product == null) {
                    short_ = true;
                    continue;
                }
                products.put(q.getKey(), product);
                JsonObject stock = new JsonObject();
                stock.add("productUid", product.get("uid"));
                stock.add("stock", product.get("stock"));
                stocks.add(stock);
                short_ |= !refund && product.get("stock").getAsBigDecimal().compareTo(q.getValue()) < 0;
            }
            if (short_ && !"1".equals(call.param("forceCommit"))) {
                JsonObject reply = Reply.error(1001, "库存不足");
                reply.add("result", stocks);
                return reply;
            }
            for (Map.Entry<String, JsonObject> p : products.entrySet()) {
                BigDecimal qty = quantities.get(p.getKey());
                p.getValue().addProperty("stock", p.getValue().get("stock").getAsBigDecimal().add(refund ? qty : qty.negate()));
            }
            String orderNo = (refund ? "WR" : "WS") + store.nextId();
            order.addProperty("orderNo", orderNo);
            order.add("userId", shop.get("userId"));
            store.insert("wholesaleOrder", order);
            JsonObject result = new JsonObject();
            result.addProperty("orderNo", orderNo);
            JsonObject reply = Reply.ok(result);
            reply.add("result", result);
            return reply;
        });
    }
}
