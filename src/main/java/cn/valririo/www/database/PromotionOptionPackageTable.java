/*
 * Keeps one shared handle to the promotionoptionpackage table; createTable defines the table and
 * query turns matching rows into SyncPromotionOptionPackage objects. The constructor sets the
 * handle and createTable sets it again, so query uses whatever DbHelper returned last for this
 * instance.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.log.AppLogger;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class PromotionOptionPackageTable {

    private SQLiteDatabase database;
    private static PromotionOptionPackageTable instance;

    private PromotionOptionPackageTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionOptionPackageTable getInstance() {
        if (instance == null) {
            instance = new PromotionOptionPackageTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotionoptionpackage (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "optionQuantity INTEGER," +
                "packageName VARCHAR(64)," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * searchKeywords is a WHERE clause without the keyword, and values fill its ? placeholders in
     * order; a null clause selects every row. A null cursor or no match yields an empty list,
     * never null.
     */
    public ArrayList<SyncPromotionOptionPackage> query(String searchKeywords, String[] values) {
        ArrayList<SyncPromotionOptionPackage> result = new ArrayList<>();
        String tbname = "promotionoptionpackage";
        // The array is concatenated as a reference, so the log shows its identity rather than the
        // bound values.
        AppLogger.log("GGG database = " + database + ", tbname = " + tbname + ", searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor c = database.query(tbname, null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Columns are read by position because query passes null for the column list,
                    // which gives the table's declared order. Index 0 is the autoincrement id and
                    // is skipped, so reordering the CREATE TABLE columns would shift these reads.
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    int optionQuantity = c.getInt(3);
                    String packageName = c.getString(4);
                    SyncPromotionOptionPackage p = new SyncPromotionOptionPackage();
                    p.setUid(uid);
                    p.setUserId(userId);
                    p.setOptionQuantity(optionQuantity);
                    p.setPackageName(packageName);
                    result.add(p);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return result;
    }
}
