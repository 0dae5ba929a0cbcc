/*
 * Creates the promotionproductredemptiongroup table through a lazily built shared instance whose
 * handle comes from DbHelper; the class defines the schema only.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 换购分组
 *
 */
public class PromotionProductRedemptionGroupTable {

    private SQLiteDatabase database;
    private static PromotionProductRedemptionGroupTable instance;

    private PromotionProductRedemptionGroupTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * 保存单例对象
     *
     * @return
     */
    public synchronized static PromotionProductRedemptionGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionGroupTable();
        }
        return instance;
    }

    /**
     * 新建表
     *
     * @return
     */
    public boolean createTable() {
        // Refreshed before the DDL, so the statement runs on the handle DbHelper gives now.
        database = DbHelper.getDatabase();
        // userId, uid, requireTotalAmount and redemptionPrice are NOT NULL, so an insert lacking
        // any of them fails. enjoyCustomerDiscount becomes 0 when omitted, while the rule, coupon
        // and selection-rule links may stay null.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductredemptiongroup (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "uid BIGINT(19) NOT NULL," +
                "promotionRuleUid BIGINT(19)," + // 报名活动商品使用的规则
                "requireTotalAmount DECIMAL(10,2) NOT NULL," + // 购买总金额
                "redemptionPrice DECIMAL(10,2) NOT NULL," + // 换购金额
                "promotionCouponUid BIGINT(19)," +
                "enjoyCustomerDiscount TINYINT(2) DEFAULT 0," + // 支持会员折扣
                "promotionProductSelectionRuleUid BIGINT(19)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return false;
    }


}
