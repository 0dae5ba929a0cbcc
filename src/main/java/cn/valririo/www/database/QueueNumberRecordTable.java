/*
 * Keeps queue-number records in the queuenumberrecord table and maps them to and from
 * ProjectSyncRecord objects. A lazily built shared instance holds the DbHelper handle; createTable
 * defines the table and query reads rows by column position. updateRecord uses query to confirm
 * that a row with the entity's uid exists before overwriting it. Rows are only updated here, never
 * inserted, so a record absent from the table stays absent.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.AppLogger;
import cn.valririo.www.j.ProjectSyncRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 排队叫号记录表
 */

public class QueueNumberRecordTable {

    private SQLiteDatabase database;
    private static QueueNumberRecordTable instance;

    private QueueNumberRecordTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * 保存单例对象
     *
     * @return
     */
    public synchronized static QueueNumberRecordTable getInstance() {
        if (instance == null) {
            instance = new QueueNumberRecordTable();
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
        // Column order fixes the positions query reads, from 1 for userId through 18 for
        // lastCallNumberTime. uid is unique, so at most one row matches the uid=? lookups below.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumberrecord (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT," +
                "uid INT," +
                "queueNumber INT," +
                "queueNumberPrefix TEXT," +
                "dateTime TEXT," +
                "numberStatus INT," +
                "currentPeopleNumber INT," +
                "tableNumber INT," +
                "tablePrefix TEXT," +
                "tableId INT," +
                "tel TEXT," +
                "waitingCount INT," +
                "projectName TEXT," +
                "type INT," +
                "customerUid INT," +
                "customerName TEXT," +
                "channel INT," +
                "lastCallNumberTime TEXT," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }


    /**
     * 更新一条信息
     *
     * @param entity
     */
    public synchronized void updateRecord(ProjectSyncRecord entity) {
        // The method is synchronized on the instance, so the existence check and update from two
        // updateRecord calls do not interleave; query called on its own takes no lock.
        String searchKeywords = "uid=?";
        // The uid is turned into text for the placeholder; for example, uid 1024 binds as "1024",
        // and SQLite compares it with the integer column through the column's affinity.
        String[] values = {entity.getUid() + ""};
        ArrayList<ProjectSyncRecord> unReadRecords = query(searchKeywords, values);
        // When no row matches, nothing is written: the method logs the uid and returns.
        if (unReadRecords.size() == 0) {
            AppLogger.log("xxx 该条数据不存在," + entity.getUid());
            return;
        }
        // Every data column is rewritten, so a getter that returns null overwrites the stored
        // value with NULL rather than keeping it.
        ContentValues cv = new ContentValues();
        cv.put("userId", entity.getUserId());
        cv.put("uid", entity.getUid());
        cv.put("queueNumber", entity.getPrinterType());
        cv.put("queueNumberPrefix", entity.getShopName());
        cv.put("dateTime", entity.getDateTime());
        cv.put("numberStatus", entity.getMinPeople());
        cv.put("currentPeopleNumber", entity.getMaxPeople());
        cv.put("tableNumber", entity.getSeatCount());
        cv.put("tablePrefix", entity.getTablePrefix());
        cv.put("tableId", entity.getSortOrder());
        cv.put("tel", entity.getTel());
        cv.put("waitingCount", entity.getPageSize());
        cv.put("projectName", entity.getProjectName());
        cv.put("type", entity.getType());
        cv.put("customerUid", entity.getCustomerUid());
        cv.put("customerName", entity.getCustomerName());
        cv.put("channel", entity.getTableCount());
        cv.put("lastCallNumberTime", entity.getSerialNo());
        String where = "uid=?";
        String[] wherevalues = {entity.getUid() + ""};
        // Matches by uid, which the unique constraint keeps to a single row.
        database.update("queuenumberrecord", cv, where, wherevalues);
    }

    /**
     * searchKeywords is the WHERE body, with ? placeholders filled in order from values, and null
     * selects all records. The result is an empty list, not null, when the cursor is null or
     * empty.
     */
    public ArrayList<ProjectSyncRecord> query(String searchKeywords, String[] values) {
        ArrayList<ProjectSyncRecord> result = new ArrayList<>();
        String tbname = "queuenumberrecord";
        Cursor c = database.query(tbname, null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Reads start at index 1 because index 0 is the autoincrement id. uid and
                    // customerUid come back through getLong, so 64-bit values stored in the INT
                    // columns are kept whole.
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    int queueNumber = c.getInt(3);
                    String queueNumberPrefix = c.getString(4);
                    String dateTime = c.getString(5);
                    int numberStatus = c.getInt(6);
                    int currentPeopleNumber = c.getInt(7);
                    int tableNumber = c.getInt(8);
                    String tablePrefix = c.getString(9);
                    int tableId = c.getInt(10);
                    String tel = c.getString(11);
                    int waitingCount = c.getInt(12);
                    String projectName = c.getString(13);
                    int type = c.getInt(14);
                    long customerUId = c.getLong(15);
                    String customerName = c.getString(16);
                    int channel = c.getInt(17);
                    String lastCallNumberTime = c.getString(18);

                    ProjectSyncRecord record = new ProjectSyncRecord();
                    record.setUserId(userId);
                    record.setUid(uid);
                    record.setQueueNumber(queueNumber);
                    record.setQueueNumberPrefix(queueNumberPrefix);
                    record.setDateTime(dateTime);
                    record.setNumberStatus(numberStatus);
                    record.setCurrentPeopleNumber(currentPeopleNumber);
                    record.setTableNumber(tableNumber);
                    record.setTablePrefix(tablePrefix);
                    record.setTableId(tableId);
                    record.setTel(tel);
                    record.setWaitingCount(waitingCount);
                    record.setProjectName(projectName);
                    record.setType(type);
                    record.setCustomerUid(customerUId);
                    record.setCustomerName(customerName);
                    record.setChannel(channel);
                    record.setLastCallNumberTime(lastCallNumberTime);
                    result.add(record);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return result;
    }
}
