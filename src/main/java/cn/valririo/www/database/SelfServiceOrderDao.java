/*
 * Reads and writes selfserviceorder rows as SyncSelfServiceOrder objects through one shared
 * EntityTable instance, declaring a restaurantTableName TEXT column.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;

/**
 * The selfserviceorder table.
 */
public class SelfServiceOrderDao extends EntityTable<SyncSelfServiceOrder> {
    private static SelfServiceOrderDao instance;

    private SelfServiceOrderDao() {
        super("selfserviceorder", SyncSelfServiceOrder.class, "uid", true, "restaurantTableName TEXT");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized SelfServiceOrderDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderDao();
        }
        return instance;
    }
}
