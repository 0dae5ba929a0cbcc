package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkGuider;

/**
 * The wholesale cart: taking products out of it (with their gift lines) and placing it as a
 * wholesale order (reply with request type 21).
 */
public class ProductRemover {

    public static final int REQUEST_PLACE_ORDER = 21;

    /** Takes the product's quantity out of the cart; its gift lines go when the line is gone. */
    public static void remove(Product product) {
        long uid = product.getSdkProduct().getUid();
        if (RamStatic.loginData.containsProductUid(uid)) {
            RamStatic.loginData.reduceProduct(product.getSdkProduct());
        }
        if (!RamStatic.loginData.containsProductUid(uid)) {
            onRemoved(product);
        }
    }

    /** A cart line was removed: the gift lines of the same product are removed too. */
    public static void onRemoved(Product product) {
        long uid = product.getSdkProduct().getUid();
        Iterator<Product> gifts = SellingManager.pendingProducts.iterator();
        while (gifts.hasNext()) {
            if (gifts.next().getSdkProduct().getUid() == uid) {
                gifts.remove();
            }
        }
    }

    /**
     * Sends the cart as a wholesale order (or return, isRefund). With force the server accepts it
     * even when stock is short; otherwise a short stock answers with the products' stock.
     */
    public static <A extends Activity & ApiCallback> void placeOrder(A activity, String remark, int stockFlowType,
                                                                    SdkGuider guider, boolean force, boolean isRefund) {
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        // the priced lines, each with its amount (the basket's lines have none); gift lines keep their own
        params.put("items", toItems(RamStatic.loginData.state.resultPlus));
        params.put("giftItems", toItems(SellingManager.pendingProducts));
        params.put("customerUid", RamStatic.loginData.state.loginMember == null ? 0L : RamStatic.loginData.state.loginMember.getUid());
        // BillingActivity keeps the chosen warehouse as repertoryUser
        params.put("warehouseUserId", SellingManager.repertoryUser == null ? RamStatic.loginData.state.warehouseUserId : SellingManager.repertoryUser.getUserId());
        params.put("stockFlowType", stockFlowType);
        params.put("guiderUid", guider == null ? 0L : guider.getUid());
        params.put("remark", remark);
        params.put("forceCommit", force ? 1 : 0);
        params.put("isRefund", isRefund ? 1 : 0);
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/wholesale/placeOrder");
        ApiRequestQueue.enqueue(url, activity, params, null, REQUEST_PLACE_ORDER, activity);
    }

    private static List<Map<String, Object>> toItems(List<Product> products) {
        List<Map<String, Object>> items = new ArrayList<>(products.size());
        for (Product product : products) {
            Map<String, Object> item = new HashMap<>();
            item.put("productUid", product.getSdkProduct().getUid());
            item.put("barcode", product.getSdkProduct().getBarcode());
            item.put("quantity", product.getQty());
            BigDecimal amount = product.getAmount();
            item.put("amount", amount);
            item.put("remarks", product.getRemarks());
            items.add(item);
        }
        return items;
    }
}
