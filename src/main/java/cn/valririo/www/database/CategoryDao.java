/*
 * Shares one lazily built EntityTable of SyncCate rows in the cate table, keyed by uid, passing
 * four extra arguments that name productUid, sellState, printerUids and labelPrinterUids with
 * their types.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCate;

import java.util.ArrayList;

/**
 * The cate table: which categories a product is in, with the printers of each.
 */
public class CategoryDao extends EntityTable<SyncCate> {
    private static CategoryDao instance;

    private CategoryDao() {
        super("cate", SyncCate.class, "uid", true, "productUid INTEGER", "sellState INTEGER",
                "printerUids TEXT", "labelPrinterUids TEXT");
    }

    public static synchronized CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }
        return instance;
    }

    public ArrayList<SyncCate> querySyncCates(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Same call as querySyncCates, so either name gives identical results.
     */
    public ArrayList<SyncCate> queryCategories(String where, String[] args) {
        return query(where, args);
    }
}
