package cn.valririo.www.database;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;

import java.util.List;

/**
 * Keeps the stored copy of a held order's products in step when a hang client changes them.
 */
public class ProductCacheManager {
    private static ProductCacheManager instance;

    private ProductCacheManager() {
    }

    public static synchronized ProductCacheManager getInstance() {
        if (instance == null) {
            instance = new ProductCacheManager();
        }
        return instance;
    }

    /**
     * Drops the product (matched on hangItemUid) from the stored order.
     */
    public synchronized void removeProduct(HangReceipt hangReceipt, Product product) {
        HangReceipt stored = HangReceiptDao.getInstance().queryFirst("uid=?", new String[]{hangReceipt.getUid() + ""});
        if (stored == null || stored.getProducts() == null) {
            return;
        }
        List<Product> products = stored.getProducts();
        for (int i = products.size() - 1; i >= 0; i--) {
            if (products.get(i).getHangItemUid() == product.getHangItemUid()) {
                products.remove(i);
            }
        }
        HangReceiptDao.getInstance().update(stored);
    }

    /**
     * Replaces the product (matched on hangItemUid) in the stored order hangOrderUid.
     */
    public synchronized void updateProduct(long hangOrderUid, Product product) {
        HangReceipt stored = HangReceiptDao.getInstance().queryFirst("uid=?", new String[]{hangOrderUid + ""});
        if (stored == null || stored.getProducts() == null) {
            return;
        }
        List<Product> products = stored.getProducts();
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getHangItemUid() == product.getHangItemUid()) {
                products.set(i, product);
            }
        }
        HangReceiptDao.getInstance().update(stored);
    }
}
