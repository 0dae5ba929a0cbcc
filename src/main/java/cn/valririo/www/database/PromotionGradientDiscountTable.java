/*
 * Creates the promotiongradientdiscount table through a lazily built shared instance whose handle
 * comes from DbHelper. Only the schema is defined here, and every data column except userId and
 * promotionProductSelectionRuleUid is NOT NULL or has a default.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * @describe 阶梯折扣
 */
public class PromotionGradientDiscountTable {
    private static PromotionGradientDiscountTable instance;
    private SQLiteDatabase database;

    private PromotionGradientDiscountTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * Static synchronized, so the lock is the class object and two first calls cannot both build
     * an instance.
     */
    public synchronized static PromotionGradientDiscountTable getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotiongradientdiscount (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL," +
                "userId INT(10)," +
                "promotionRuleUid INTEGER NOT NULL," +
                "promotionProductSelectionRuleUid INTEGER DEFAULT NULL," +
                "discountType TINYINT(2) NOT NULL," +
                "preferentialType TINYINT(2) NOT NULL DEFAULT 0," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
