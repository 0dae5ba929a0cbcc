/*
 * Creates the promotionproductredemptionnew table, whose rows each tie a productUid by uid to a
 * rule, a redemption group and an option package. A lazily built shared instance holds the handle.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 换购新的处理方式 - 明细
 *
 */
public class PromotionProductRedemptionNewTable {

    private SQLiteDatabase database;
    private static PromotionProductRedemptionNewTable instance;

    private PromotionProductRedemptionNewTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionProductRedemptionNewTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionNewTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // No column besides id is NOT NULL, so rows may carry partial links. UNIQUE(uid) still
        // lets several rows with a NULL uid coexist under SQLite's rules.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductredemptionnew (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "uid BIGINT(19)," +
                "promotionRuleUid BIGINT(19)," + // 报名活动商品使用的规则
                "promotionProductRedemptionGroupUid BIGINT(19)," + // 分组
                "productUid BIGINT(19)," +
                "promotionOptionPackageUid BIGINT(19)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }


}
