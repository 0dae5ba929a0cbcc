/*
 * Reads and writes shoppingcardbasis rows as SyncShoppingCardBasis objects through one shared
 * EntityTable instance, declaring a shoppingCardRuleUid INTEGER column.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;

/**
 * The shoppingcardbasis table.
 */
public class ShoppingCardBasisDao extends EntityTable<SyncShoppingCardBasis> {
    private static ShoppingCardBasisDao instance;

    private ShoppingCardBasisDao() {
        super("shoppingcardbasis", SyncShoppingCardBasis.class, "uid", true, "shoppingCardRuleUid INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized ShoppingCardBasisDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisDao();
        }
        return instance;
    }
}
