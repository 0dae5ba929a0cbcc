/*
 * Provides the customerpointexchangeamount table, storing SyncCustomerPointExchangeAmount entities
 * keyed by uid, through one lazily created shared instance and the inherited table methods.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;

/**
 * The customerpointexchangeamount table.
 */
public class PointExchangeAmountDao extends EntityTable<SyncCustomerPointExchangeAmount> {
    private static PointExchangeAmountDao instance;

    private PointExchangeAmountDao() {
        super("customerpointexchangeamount", SyncCustomerPointExchangeAmount.class, "uid", true);
    }

    public static synchronized PointExchangeAmountDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeAmountDao();
        }
        return instance;
    }
}
