/*
 * Creates the promotionproductredemption table through a lazily built shared instance; no rows are
 * read or written here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 换购
 *
 */
public class PromotionProductRedemptionTable {

    private SQLiteDatabase database;
    private static PromotionProductRedemptionTable instance;

    private PromotionProductRedemptionTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * 保存单例对象
     *
     * @return
     */
    public synchronized static PromotionProductRedemptionTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionTable();
        }
        return instance;
    }

    /**
     * 新建表
     *
     * @return
     */
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // The redeemable products and their counts sit together in one TEXT column rather than a
        // child table. userId is declared TEXT, so a number stored there is kept as text under
        // SQLite's type affinity.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductredemption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "promotionRuleUid INTEGER," + // 报名活动商品使用的规则
                "requireTotalAmount DECIMAL(10,5)," + // 购买总价
                "redemptionPrice DECIMAL(10,5)," + // 换购金额
                "redemptionProductsAndCount TEXT," + // 可以换购的商品及数量
                "userId TEXT," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return false;
    }


}
