/*
 * Holds PassProduct rows in the passproduct table keyed by uid, with showInRshop INTEGER as an
 * extra column definition; queryAll and queryPassProducts both return rows unfiltered.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.model.PassProduct;
import java.util.ArrayList;

/**
 * The passproduct table.
 */
public class PassProductDao extends EntityTable<PassProduct> {
    private static PassProductDao instance;

    private PassProductDao() {
        // showInRshop: whether the till shows the pass product (SellingManager.getPassProductItems)
        super("passproduct", PassProduct.class, "uid", true, "showInRshop INTEGER");
    }

    public static synchronized PassProductDao getInstance() {
        if (instance == null) {
            instance = new PassProductDao();
        }
        return instance;
    }

    /**
     * No filter is applied, so every pass product comes back whether the till shows it or not.
     */
    public ArrayList<PassProduct> queryAll() {
        return query(null, null);
    }

    public ArrayList<PassProduct> queryPassProducts() {
        return queryAll();
    }
}
