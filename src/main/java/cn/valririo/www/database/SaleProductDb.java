/*
 * Reads and writes saleproduct rows as SdkSaleProduct objects through one shared EntityTable
 * instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkSaleProduct;

/**
 * The saleproduct table.
 */
public class SaleProductDb extends EntityTable<SdkSaleProduct> {
    private static SaleProductDb instance;

    private SaleProductDb() {
        // Passes productUid where most tables here pass uid.
        super("saleproduct", SdkSaleProduct.class, "productUid", false);
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized SaleProductDb getInstance() {
        if (instance == null) {
            instance = new SaleProductDb();
        }
        return instance;
    }
}
