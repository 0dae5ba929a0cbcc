/*
 * Provides the customerpointexchangeproduct table, which stores PointExchangeRule rows keyed by
 * uid, through one shared instance created on the first getInstance call.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.model.PointExchangeRule;

/**
 * The customerpointexchangeproduct table.
 */
public class PointExchangeProductDao extends EntityTable<PointExchangeRule> {
    private static PointExchangeProductDao instance;

    private PointExchangeProductDao() {
        super("customerpointexchangeproduct", PointExchangeRule.class, "uid", true);
    }

    public static synchronized PointExchangeProductDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeProductDao();
        }
        return instance;
    }
}
