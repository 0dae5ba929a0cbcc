/*
 * Provides the productattributemapping table of SdkProductAttributeMapping rows keyed by uid,
 * passing productAttributeUid INTEGER as an extra column definition, through one shared instance
 * created on first use.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductAttributeMapping;

/**
 * The productattributemapping table.
 */
public class ProductAttributeMappingDao extends EntityTable<SdkProductAttributeMapping> {
    private static ProductAttributeMappingDao instance;

    private ProductAttributeMappingDao() {
        super("productattributemapping", SdkProductAttributeMapping.class, "uid", true, "productAttributeUid INTEGER");
    }

    public static synchronized ProductAttributeMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeMappingDao();
        }
        return instance;
    }
}
