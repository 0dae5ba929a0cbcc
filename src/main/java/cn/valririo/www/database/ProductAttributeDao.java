/*
 * Provides the productattribute table of SdkProductAttribute rows keyed by uid through one shared,
 * lazily created instance; all reads and writes go through the inherited table methods.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductAttribute;

/**
 * The productattribute table.
 */
public class ProductAttributeDao extends EntityTable<SdkProductAttribute> {
    private static ProductAttributeDao instance;

    private ProductAttributeDao() {
        super("productattribute", SdkProductAttribute.class, "uid", true);
    }

    public static synchronized ProductAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao();
        }
        return instance;
    }
}
