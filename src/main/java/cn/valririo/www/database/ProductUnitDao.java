/*
 * Reads and writes productunit rows as SyncProductUnit objects through one shared EntityTable
 * instance, declaring a name TEXT column.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductUnit;

/**
 * The productunit table.
 */
public class ProductUnitDao extends EntityTable<SyncProductUnit> {
    private static ProductUnitDao instance;

    private ProductUnitDao() {
        super("productunit", SyncProductUnit.class, "uid", true, "name TEXT");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized ProductUnitDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitDao();
        }
        return instance;
    }
}
