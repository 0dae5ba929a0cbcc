/*
 * Reads and writes shoppingcardrule rows as SyncShoppingCardRule objects through one shared
 * EntityTable instance, declaring an enable INTEGER column.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;

/**
 * The shoppingcardrule table.
 */
public class ShoppingCardRuleDao extends EntityTable<SyncShoppingCardRule> {
    private static ShoppingCardRuleDao instance;

    private ShoppingCardRuleDao() {
        super("shoppingcardrule", SyncShoppingCardRule.class, "uid", true, "enable INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized ShoppingCardRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardRuleDao();
        }
        return instance;
    }
}
