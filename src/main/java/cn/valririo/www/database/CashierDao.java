/*
 * Shares one lazily built EntityTable for cashier rows keyed by uid; queryCashiers is a named
 * pass-through to the inherited query with a where clause and its ? arguments.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCashier;
import java.util.ArrayList;

/**
 * The cashier table.
 */
public class CashierDao extends EntityTable<SdkCashier> {
    private static CashierDao instance;

    private CashierDao() {
        super("cashier", SdkCashier.class, "uid", true);
    }

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    public ArrayList<SdkCashier> queryCashiers(String where, String[] args) {
        return query(where, args);
    }
}
