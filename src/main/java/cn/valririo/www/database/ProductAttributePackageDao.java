/*
 * Provides the productattributepackage table of SyncProductAttributePackage rows keyed by uid,
 * through one shared instance that getInstance creates on its first call.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;

/**
 * The productattributepackage table.
 */
public class ProductAttributePackageDao extends EntityTable<SyncProductAttributePackage> {
    private static ProductAttributePackageDao instance;

    private ProductAttributePackageDao() {
        super("productattributepackage", SyncProductAttributePackage.class, "uid", true);
    }

    public static synchronized ProductAttributePackageDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributePackageDao();
        }
        return instance;
    }
}
