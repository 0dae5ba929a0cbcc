/*
 * Creates the queuenumbersetting table through a lazily built shared instance; no rows are read or
 * written here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 排队叫号配置表
 */
public class QueueNumberSettingTable {
    private static QueueNumberSettingTable instance;
    private SQLiteDatabase database;

    private QueueNumberSettingTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static QueueNumberSettingTable getInstance() {
        if (instance == null) {
            instance = new QueueNumberSettingTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // The table has no uid column and its unique key is userId. It therefore holds at most one
        // settings row per userId, and a second insert for the same userId collides.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumbersetting (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT," +
                "multipleClient INT," +
                "repeatable INT," +
                "repeatTimes INT," +
                "UNIQUE(userId));";
        database.execSQL(sql);
        return true;
    }
}
