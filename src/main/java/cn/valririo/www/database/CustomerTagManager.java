/*
 * Keeps SyncCustomerTag entities in customertag, keyed and UNIQUE on uid, through EntityTable; one
 * lazily created shared instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;

/**
 * The customertag table.
 */
public class CustomerTagManager extends EntityTable<SyncCustomerTag> {
    private static CustomerTagManager instance;

    private CustomerTagManager() {
        super("customertag", SyncCustomerTag.class, "uid", true);
    }

    public static synchronized CustomerTagManager getInstance() {
        if (instance == null) {
            instance = new CustomerTagManager();
        }
        return instance;
    }
}
