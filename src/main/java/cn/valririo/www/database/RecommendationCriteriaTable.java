/*
 * Stores recommendation criteria: createTable defines the recommendationcriteria table and query
 * turns matching rows into SdkRecommenDationCriteria objects. A lazily built shared instance holds
 * the DbHelper handle. query reads columns by position, so the CREATE statement's order and the
 * reads must stay aligned.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationCriteria;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 推荐条件表
 *
 */
public class RecommendationCriteriaTable {

    private SQLiteDatabase database;
    private static RecommendationCriteriaTable instance;

    private RecommendationCriteriaTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static RecommendationCriteriaTable getInstance() {
        if (instance == null) {
            instance = new RecommendationCriteriaTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // LONG is not a SQLite storage type; the name gives the column NUMERIC affinity, so
        // integer ids are still stored as integers and read back whole by getLong.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationcriteria (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid LONG," +
                "userId INTEGER," +
                "ruleUid LONG," +
                "entityType TEXT," +
                "entityKey LONG," +
                "includeType INTEGER," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * The WHERE body and its bound values come from the caller, and null selects every criterion.
     * A null cursor or no match gives an empty list.
     */
    public ArrayList<SdkRecommenDationCriteria> query(String searchKeywords, String[] values) {
        ArrayList<SdkRecommenDationCriteria> result = new ArrayList<>();
        String tbname = "recommendationcriteria";
        Cursor c = database.query(tbname, null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Index 0 is id and is skipped; indexes 1 to 6 follow the declared columns and
                    // go into the constructor in that order.
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long ruleUid = c.getLong(3);
                    String entityType = c.getString(4);
                    long entityKey = c.getLong(5);
                    int includeType = c.getInt(6);
                    SdkRecommenDationCriteria rule = new SdkRecommenDationCriteria(
                            uid,
                            userId,
                            ruleUid,
                            entityType,
                            entityKey,
                            includeType);
                    result.add(rule);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return result;
    }
}
