/*
 * Creates the promotionrulecustomercategory table through a lazily built shared instance. Each row
 * links a rule (ruleUserId, ruleUid) to a customer category (customerUserId, customerCategoryUid).
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 会员等级关联
 */
public class PromotionRuleCustomerCategoryTable {
    private static PromotionRuleCustomerCategoryTable instance;
    private SQLiteDatabase database;

    private PromotionRuleCustomerCategoryTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionRuleCustomerCategoryTable getInstance() {
        if (instance == null) {
            instance = new PromotionRuleCustomerCategoryTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // There is no plain userId column: the rule side and the customer side each carry their
        // own user id. All five data columns are NOT NULL.
        String sql = "CREATE TABLE IF NOT EXISTS promotionrulecustomercategory (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL," +
                "ruleUserId INT(10) NOT NULL," +
                "ruleUid INTEGER NOT NULL," +
                "customerUserId INT(10) NOT NULL," +
                "customerCategoryUid INTEGER NOT NULL," + //会员等级ID
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
