/*
 * Reads and writes shoppingcardcost rows as ShoppingCardCost objects through one shared
 * EntityTable instance. It adds named insert and query methods that pass straight through to
 * EntityTable.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.ShoppingCardCost;
import java.util.ArrayList;

/**
 * The shoppingcardcost table.
 */
public class ShoppingCardCostDao extends EntityTable<ShoppingCardCost> {
    private static ShoppingCardCostDao instance;

    private ShoppingCardCostDao() {
        // Passes ticketUid where most tables here pass uid.
        super("shoppingcardcost", ShoppingCardCost.class, "ticketUid", false);
    }

    public static synchronized ShoppingCardCostDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardCostDao();
        }
        return instance;
    }

    /**
     * Returns insert's long result unchanged.
     */
    public long insertShoppingCardCost(ShoppingCardCost cost) {
        return insert(cost);
    }

    public ArrayList<ShoppingCardCost> queryShoppingCardCosts(String where, String[] args) {
        return query(where, args);
    }
}
