/*
 * Creates the promotionsecondproducthalfprice table through a lazily built shared instance. Each
 * row places one productUid in a half-price group and a rule.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 第二件半价
 */
public class PromotionSecondProductHalfPriceTable {
    private static PromotionSecondProductHalfPriceTable instance;
    private SQLiteDatabase database;

    private PromotionSecondProductHalfPriceTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionSecondProductHalfPriceTable getInstance() {
        if (instance == null) {
            instance = new PromotionSecondProductHalfPriceTable();
        }
        return instance;
    }

    public boolean createTable() {
        // The handle is fetched from DbHelper again here. IF NOT EXISTS means calling this on
        // every start leaves existing rows in place.
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfprice (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +
                "productUid INTEGER," +
                "promotionSecondProductHalfPriceGroupUid INTEGER," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
