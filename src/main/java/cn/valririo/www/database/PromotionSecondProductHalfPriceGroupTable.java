/*
 * Creates the promotionsecondproducthalfpricegroup table through a lazily built shared instance
 * holding the DbHelper handle; the class defines the schema only.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 第二件半价分组
 */
public class PromotionSecondProductHalfPriceGroupTable {
    private static PromotionSecondProductHalfPriceGroupTable instance;
    private SQLiteDatabase database;

    private PromotionSecondProductHalfPriceGroupTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionSecondProductHalfPriceGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionSecondProductHalfPriceGroupTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Each group row is tied to a rule by promotionRuleUid and holds a secondProductDiscount
        // with five decimal places. uid is unique, and the half-price item table refers back to it
        // through promotionSecondProductHalfPriceGroupUid.
        String sql = "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfpricegroup (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +
                "uid INTEGER," +
                "secondProductDiscount DECIMAL(10,5)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
