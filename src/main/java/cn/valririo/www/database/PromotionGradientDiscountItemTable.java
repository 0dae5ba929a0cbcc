/*
 * Holds one lazily created instance per process that keeps the database handle from DbHelper and
 * creates the promotiongradientdiscountitem table; it reads and writes no rows itself.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * @describe 满减阶梯
 */
public class PromotionGradientDiscountItemTable {
    private static PromotionGradientDiscountItemTable instance;
    private SQLiteDatabase database;

    private PromotionGradientDiscountItemTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionGradientDiscountItemTable getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountItemTable();
        }
        return instance;
    }

    /**
     * Takes the handle from DbHelper again before running the DDL. IF NOT EXISTS lets repeated
     * calls leave an existing table and its rows alone, and uid, not the autoincrement id, carries
     * the unique key.
     */
    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotiongradientdiscountitem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL," +
                "userId INT(10)," +
                "promotiongradientdiscountUid INTEGER NOT NULL," +
                "requireQuantity DECIMAL(10,2) NOT NULL," +
                "discount DECIMAL(10,5) DEFAULT NULL," +
                "deductAmount DECIMAL(10,2) DEFAULT NULL," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
