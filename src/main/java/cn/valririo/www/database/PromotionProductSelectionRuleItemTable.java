/*
 * Creates the promotionproductselectionruleitem table through a lazily built shared instance
 * holding the handle from DbHelper; no rows pass through this class.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 商品筛选规则项
 *
 */
public class PromotionProductSelectionRuleItemTable {

    private SQLiteDatabase database;
    private static PromotionProductSelectionRuleItemTable instance;

    private PromotionProductSelectionRuleItemTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionProductSelectionRuleItemTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductSelectionRuleItemTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Every column is NOT NULL, so each item must name its parent rule by
        // productSelectionRuleUid together with an entityType, entityKey and includeType. A second
        // row with the same uid collides with the UNIQUE(uid) key.
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductselectionruleitem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "userId INT(10) NOT NULL," +
                "productSelectionRuleUid BIGINT(19) NOT NULL," +
                "entityType VARCHAR(32) NOT NULL," +
                "entityKey BIGINT(19) NOT NULL," +
                "includeType INT(2) NOT NULL," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

}
