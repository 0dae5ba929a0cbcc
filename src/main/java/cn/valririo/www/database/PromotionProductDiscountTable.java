/*
 * Creates the promotionproductdiscount table through a lazily built shared instance; no rows are
 * read or written here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 商品折扣
 */

public class PromotionProductDiscountTable {

    private SQLiteDatabase database;
    private static PromotionProductDiscountTable instance;

    private PromotionProductDiscountTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * 保存单例对象
     *
     * @return
     */
    public synchronized static PromotionProductDiscountTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductDiscountTable();
        }
        return instance;
    }

    /**
     * 新建表
     *
     * @return
     */
    public boolean createTable() {
        // Fetches the handle from DbHelper again, so the field matches what DbHelper returns now
        // rather than at construction.
        database = DbHelper.getDatabase();
        // All data columns are nullable and only uid carries a UNIQUE constraint. Under SQLite's
        // UNIQUE rule, several rows with a NULL uid can still coexist.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductdiscount (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "discount DECIMAL(10,5)," +
                "promotionRuleUid INTEGER," +
                "promotionProductSelectionRuleUid BIGINT(19)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return false;
    }


}
