/*
 * Reads and writes productoption rows as SyncProductOption objects through one shared EntityTable
 * instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductOption;

/**
 * The productoption table.
 */
public class ProductOptionDao extends EntityTable<SyncProductOption> {
    private static ProductOptionDao instance;

    private ProductOptionDao() {
        super("productoption", SyncProductOption.class, "uid", true);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ProductOptionDao getInstance() {
        if (instance == null) {
            instance = new ProductOptionDao();
        }
        return instance;
    }
}
