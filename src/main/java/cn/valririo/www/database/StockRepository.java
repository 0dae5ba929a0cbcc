package cn.valririo.www.database;

import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the product stocks downloaded for stock taking into the product table, page by page.
 * Products the table does not hold yet are collected; finishSave hands them to PlanSyncSender so
 * their details are downloaded next.
 */
public class StockRepository {
    private static StockRepository instance;

    private final List<Long> unknownProductUids = new ArrayList<>();

    public static synchronized StockRepository getInstance() {
        if (instance == null) {
            instance = new StockRepository();
        }
        return instance;
    }

    /** Starts a new download: the uids collected so far are dropped. */
    public synchronized void reset() {
        unknownProductUids.clear();
    }

    public synchronized void saveStocks(ProductStock[] stocks) {
        ProductDao productDao = ProductDao.getInstance();
        SQLiteDatabase database = DbHelper.getDatabase();
        database.beginTransaction();
        try {
            for (ProductStock stock : stocks) {
                SdkProduct product = productDao.queryByUid(stock.getProductUid());
                if (product == null) {
                    unknownProductUids.add(stock.getProductUid());
                } else {
                    product.setStock(stock.getStock());
                    productDao.update(product);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The last page is saved: the products not held locally are queued for download. */
    public synchronized void finishSave() {
        PlanSyncSender.addProductUids(unknownProductUids);
        unknownProductUids.clear();
    }
}
