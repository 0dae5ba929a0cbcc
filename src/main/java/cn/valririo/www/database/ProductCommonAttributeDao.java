/*
 * Provides the productcommonattribute table of SyncProductCommonAttribute rows keyed by uid,
 * passing productUid INTEGER as an extra column definition, through one shared instance created on
 * first use.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;

/**
 * The productcommonattribute table.
 */
public class ProductCommonAttributeDao extends EntityTable<SyncProductCommonAttribute> {
    private static ProductCommonAttributeDao instance;

    private ProductCommonAttributeDao() {
        super("productcommonattribute", SyncProductCommonAttribute.class, "uid", true, "productUid INTEGER");
    }

    public static synchronized ProductCommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductCommonAttributeDao();
        }
        return instance;
    }
}
