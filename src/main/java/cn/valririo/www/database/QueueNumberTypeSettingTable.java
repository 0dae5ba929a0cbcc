/*
 * Creates the queuenumbertypesetting table through a lazily built shared instance that keeps the
 * handle from DbHelper; only the schema lives here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 排队类型配置表
 */
public class QueueNumberTypeSettingTable {
    private static QueueNumberTypeSettingTable instance;
    private SQLiteDatabase database;

    private QueueNumberTypeSettingTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static QueueNumberTypeSettingTable getInstance() {
        if (instance == null) {
            instance = new QueueNumberTypeSettingTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Each row holds a minimum and maximum people number, a maximum table count, a table
        // prefix, and a project name and time. uid is unique, while several rows may share a
        // userId.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumbertypesetting (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT," +
                "uid INT," +
                "minPeopleNumber INTEGER," +
                "maxPeopleNumber INTEGER," +
                "maxTableCount INTEGER," +
                "tablePrefix TEXT," +
                "projectName TEXT," +
                "projectTime INT," +
                "type INT(1)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }
}
