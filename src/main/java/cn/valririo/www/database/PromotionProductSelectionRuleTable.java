/*
 * Creates the promotionproductselectionrule table, which holds only a uid and a userId per rule,
 * through a lazily built shared instance. The rule's items sit in the item table and point back to
 * it through productSelectionRuleUid.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 商品筛选规则
 *
 */
public class PromotionProductSelectionRuleTable {

    private SQLiteDatabase database;
    private static PromotionProductSelectionRuleTable instance;

    private PromotionProductSelectionRuleTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * Locks on the class object, so concurrent first calls still produce one instance.
     */
    public synchronized static PromotionProductSelectionRuleTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductSelectionRuleTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotionproductselectionrule (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "userId INT(10) NOT NULL," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

}
