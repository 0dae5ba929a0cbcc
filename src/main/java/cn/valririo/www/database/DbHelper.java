/*
 * Holds the single static WCDB database, opening it on demand from the application context, and
 * offers table clearing by purpose plus COUNT helpers. The clear methods read table names from
 * sqlite_master, so every created table is covered. LOCAL_TABLES and TEMP_TABLES decide what
 * survives: clearSyncData keeps both lists, clearCacheData empties only the scratch list, and
 * clearAllTables empties everything. Each clear also resets whichever of dataCache, the pass
 * product cache and lastSyncTime it concerns.
 */
package cn.valririo.www.database;

import android.content.Context;
import android.database.Cursor;

import cn.valririo.www.app.PosApplication;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's one SQLite database: opening, version, clearing and small counts.
 */
public class DbHelper {
    /**
     * File name inside the app's database directory returned by Context.getDatabasePath.
     */
    private static final String DB_NAME = "valririo.db";
    /**
     * upgrade only stamps this number on the file; no migration steps run.
     */
    private static final int DB_VERSION = 1;

    /**
     * Tables holding what the till recorded itself; sync resets keep them.
     */
    private static final List<String> LOCAL_TABLES = Arrays.asList("ticket", "ticketitem", "ticketcustomer",
            "ticketpayment", "shoppingcardcost", "prepaidcardcost", "thirdPartyPayment", "handover", "hangorder",
            "operatedto", "operatelog", "createcoupon", "caseproductrequest", "productcheck", "usbinfo",
            "hangreceipt", "saleproduct");

    /**
     * Scratch tables: clearCacheData empties them and clearSyncData keeps them.
     */
    private static final List<String> TEMP_TABLES = Arrays.asList("tempSummaryStockTaking",
            "tempSummaryStockTakingAdjust", "tempProduct", "tempParticipantStockTaking");

    /**
     * Null until open runs; closeAll sets it back to null so the next getDatabase reopens.
     * EntityTable subclasses copy this reference when built and again in createTable.
     */
    private static SQLiteDatabase database;

    public static final List<Object> dataCache = Collections.synchronizedList(new ArrayList<Object>());
    public static long lastSyncTime;
    private static int syncStatus;

    public static synchronized void open(Context context) {
        // When the database is already open this returns at once, so repeated calls do nothing.
        if (database != null && database.isOpen()) {
            return;
        }
        File file = context.getDatabasePath(DB_NAME);
        File dir = file.getParentFile();
        // The parent directory is made first so the database file can be created inside it.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Brings the database to the current version; the tables themselves are made by DbInitializer.
     */
    public static synchronized void upgrade() {
        SQLiteDatabase db = getDatabase();
        if (db.getVersion() != DB_VERSION) {
            db.setVersion(DB_VERSION);
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            // Reopens through the application instance, so callers never get a closed handle back.
            open(PosApplication.getInstance());
        }
        return database;
    }

    public static synchronized void closeAll() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static void setSyncStatus(int status) {
        syncStatus = status;
    }

    private static List<String> tableNames() {
        List<String> names = new ArrayList<>();
        // Excludes SQLite's internal tables (such as sqlite_sequence, used by AUTOINCREMENT) and
        // android_metadata, so the deletes below never touch them.
        Cursor cursor = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
        }
        return names;
    }

    /**
     * Empties every table the sync fills; the till's own records stay.
     */
    public static void clearSyncData() {
        for (String table : tableNames()) {
            // Example: "product" is in neither list and is emptied; "ticket" is local and
            // "tempProduct" is scratch, and both are kept.
            if (!LOCAL_TABLES.contains(table) && !TEMP_TABLES.contains(table)) {
                getDatabase().delete(table, null, null);
            }
        }
        CustomerPassProductDao.resetCache();
        // Zeroing lastSyncTime marks the data as never synced.
        lastSyncTime = 0;
    }

    /**
     * Empties the scratch tables and the sync cache.
     */
    public static void clearCacheData() {
        for (String table : tableNames()) {
            if (TEMP_TABLES.contains(table)) {
                getDatabase().delete(table, null, null);
            }
        }
        dataCache.clear();
    }

    public static void resetData() {
        clearSyncData();
    }

    public static void resetCache() {
        clearCacheData();
    }

    /**
     * Every user table is emptied, including the till's own records in LOCAL_TABLES.
     */
    public static void clearAllTables() {
        for (String table : tableNames()) {
            getDatabase().delete(table, null, null);
        }
        dataCache.clear();
        CustomerPassProductDao.resetCache();
        lastSyncTime = 0;
    }

    public static int queryCount(String table, String where, String[] args) {
        // A null or blank where clause counts the whole table. Table and where are pasted into the
        // SQL, so values must go through ? placeholders in args. Example: table "ticket" with
        // where "sentState IN (1,5,6,8)" gives SELECT COUNT(*) FROM ticket WHERE sentState IN
        // (1,5,6,8).
        String sql = "SELECT COUNT(*) FROM " + table + (where == null || where.trim().isEmpty() ? "" : " WHERE " + where);
        Cursor cursor = getDatabase().rawQuery(sql, args);
        int count = 0;
        if (cursor != null) {
            // A cursor with no row leaves the count at 0.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static long countRows(String table, String where, String[] args) {
        return queryCount(table, where, args);
    }

    /**
     * Tickets not yet on the server: new (1), reversal pending (5), failed (6), reversal failed (8).
     */
    public static int getUnuploadedCount() {
        return queryCount("ticket", "sentState IN (1,5,6,8)", null);
    }

    public static int countUnsynced() {
        return getUnuploadedCount();
    }
}
