/*
 * Provides the customerpointrule table, which holds PointExchangeConfig rows keyed by uid, through
 * one lazily created instance that getInstance shares among callers.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.model.PointExchangeConfig;

/**
 * The customerpointrule table (entity SyncCustomerPointRule).
 */
public class PointExchangeConfigDao extends EntityTable<PointExchangeConfig> {
    private static PointExchangeConfigDao instance;

    private PointExchangeConfigDao() {
        super("customerpointrule", PointExchangeConfig.class, "uid", true);
    }

    public static synchronized PointExchangeConfigDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeConfigDao();
        }
        return instance;
    }
}
