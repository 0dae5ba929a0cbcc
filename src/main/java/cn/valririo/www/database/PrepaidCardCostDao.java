/*
 * Writes and reads PrepaidCardCost rows in the prepaidcardcost table keyed by sn.
 * insertPrepaidCardCost returns whatever the inherited insert returns, and queryPrepaidCardCosts
 * takes a raw where clause with its arguments.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.PrepaidCardCost;
import java.util.ArrayList;

/**
 * The prepaidcardcost table.
 */
public class PrepaidCardCostDao extends EntityTable<PrepaidCardCost> {
    private static PrepaidCardCostDao instance;

    private PrepaidCardCostDao() {
        super("prepaidcardcost", PrepaidCardCost.class, "sn", false);
    }

    public static synchronized PrepaidCardCostDao getInstance() {
        if (instance == null) {
            instance = new PrepaidCardCostDao();
        }
        return instance;
    }

    public long insertPrepaidCardCost(PrepaidCardCost cost) {
        return insert(cost);
    }

    public ArrayList<PrepaidCardCost> queryPrepaidCardCosts(String where, String[] args) {
        return query(where, args);
    }
}
