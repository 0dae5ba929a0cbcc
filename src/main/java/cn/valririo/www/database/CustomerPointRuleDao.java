/*
 * Keeps PointExchangeConfig entities in customerpointrule, keyed and UNIQUE on uid, through
 * EntityTable's generic mapping; one lazily created shared instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.model.PointExchangeConfig;

/**
 * The customerpointrule table (entity SyncCustomerPointRule).
 */
public class CustomerPointRuleDao extends EntityTable<PointExchangeConfig> {
    private static CustomerPointRuleDao instance;

    private CustomerPointRuleDao() {
        super("customerpointrule", PointExchangeConfig.class, "uid", true);
    }

    public static synchronized CustomerPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointRuleDao();
        }
        return instance;
    }
}
