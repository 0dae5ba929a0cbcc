/*
 * Provides the productck table of SdkProductCK rows keyed by uid, with syncUid INTEGER as an extra
 * column definition, through one lazily created shared instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkProductCK;

/**
 * The productck table.
 */
public class ProductCkDao extends EntityTable<SdkProductCK> {
    private static ProductCkDao instance;

    private ProductCkDao() {
        super("productck", SdkProductCK.class, "uid", true, "syncUid INTEGER");
    }

    public static synchronized ProductCkDao getInstance() {
        if (instance == null) {
            instance = new ProductCkDao();
        }
        return instance;
    }
}
