package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;

/**
 * The productcustomerprice table: special prices of a product for one customer or one customer
 * category.
 */
public class ProductCustomerPriceDao extends EntityTable<SyncProductCustomerPrice> {
    private static ProductCustomerPriceDao instance;

    private ProductCustomerPriceDao() {
        super("productcustomerprice", SyncProductCustomerPrice.class, "uid", true, "productUid INTEGER",
                "customerCategoryUid INTEGER", "customerUid INTEGER");
    }

    public static synchronized ProductCustomerPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceDao();
        }
        return instance;
    }

    /**
     * The price for the product and this customer category and customer (0 for "any").
     */
    public SyncProductCustomerPrice query(long productUid, long customerCategoryUid, long customerUid) {
        return queryFirst("productUid=? AND IFNULL(customerCategoryUid,0)=? AND IFNULL(customerUid,0)=?",
                new String[]{productUid + "", customerCategoryUid + "", customerUid + ""});
    }
}
