/*
 * Reads and writes producttagmapping rows as SdkProductTagMapping objects through one shared
 * EntityTable instance, declaring a productUid INTEGER column.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductTagMapping;

/**
 * The producttagmapping table.
 */
public class ProductTagMappingDao extends EntityTable<SdkProductTagMapping> {
    private static ProductTagMappingDao instance;

    private ProductTagMappingDao() {
        super("producttagmapping", SdkProductTagMapping.class, "uid", true, "productUid INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized ProductTagMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductTagMappingDao();
        }
        return instance;
    }
}
