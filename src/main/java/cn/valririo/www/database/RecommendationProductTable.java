/*
 * Stores recommended products: createTable defines the recommendationproduct table and query maps
 * matching rows to SdkRecommenDationProduct objects, each linking a productUid to a ruleUid. A
 * lazily built shared instance holds the DbHelper handle.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 推荐商品表
 *
 */
public class RecommendationProductTable {

    private SQLiteDatabase database;
    private static RecommendationProductTable instance;

    private RecommendationProductTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static RecommendationProductTable getInstance() {
        if (instance == null) {
            instance = new RecommendationProductTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // The LONG columns take NUMERIC affinity in SQLite, so uid, ruleUid and productUid keep
        // whole integer values. uid is unique, and query reads the columns by position in this
        // order.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationproduct (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid LONG," +
                "userId INTEGER," +
                "ruleUid LONG," +
                "productUid LONG," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * searchKeywords and values form the WHERE clause and its bindings, with null meaning all
     * rows. The returned list is empty, not null, when the cursor is null or has no rows.
     */
    public ArrayList<SdkRecommenDationProduct> query(String searchKeywords, String[] values) {
        ArrayList<SdkRecommenDationProduct> result = new ArrayList<>();
        String tbname = "recommendationproduct";
        Cursor c = database.query(tbname, null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Starts at index 1 to skip id; the four values go to the constructor in
                    // column order.
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long ruleUid = c.getLong(3);
                    long productUid = c.getLong(4);
                    SdkRecommenDationProduct rule = new SdkRecommenDationProduct(
                            uid,
                            userId,
                            ruleUid,
                            productUid);
                    result.add(rule);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return result;
    }


}
