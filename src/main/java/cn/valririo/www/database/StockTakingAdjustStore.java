/*
 * Keeps a local table of stock-taking adjustment rows, one per product, and reads them back joined
 * with the product tables. The singleton takes its database handle from DbHelper when it is built
 * and again in createTable, so createTable runs before any insert. insertAll feeds insert inside
 * one transaction. countByCategory and queryByCategories join the rows to product by productUid
 * and filter them by category.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.valririo.www.anim.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

public class StockTakingAdjustStore {
    private static StockTakingAdjustStore instance;

    /**
     * Shared by every method and replaced each time createTable runs, so later calls use the
     * handle DbHelper returned at that point.
     */
    private SQLiteDatabase database;

    private StockTakingAdjustStore() {
        database = DbHelper.getDatabase();
    }

    /**
     * Lazily builds the single instance; synchronized so two threads calling at once receive the
     * same object.
     */
    public static synchronized StockTakingAdjustStore getInstance() {
        if (null == instance) {
            instance = new StockTakingAdjustStore();
        }

        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // UNIQUE(productUid) allows one adjustment row per product; IF NOT EXISTS leaves an
        // existing table and its rows untouched on repeated calls.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "tempSummaryStockTakingAdjust"
                + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ","
                + "id INTEGER,"
                + "userId INTEGER,"
                + "stockTakingId INTEGER,"
                + "productUid BIGINT(19),"
                + "oldStock decimal(10,5),"
                + "newStock decimal(10,5),"
                + "buyPrice decimal(10,5),"
                + "sellPrice decimal(10,5),"
                + "losePrice decimal(10,5),"
                + "takingStock decimal(10,5),"
                + "takingStockUnitUid BIGINT(19)," // 调整单位uid
                + "adjustType TINYINT(8)," // 调整类型
                + "baseUnitStockSummary decimal(10,5)," // 基本单位库存汇总
                + "UNIQUE(productUid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * Copies one adjustment into the table's columns, with decimals stored as NumberUtils strings
     * and baseUnitStockSummary in the plain form; a productUid already stored is rejected by the
     * unique constraint.
     */
    public synchronized void insert(SyncStockTakingItemAdjust summaryStockTaking) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", summaryStockTaking.getId());
        initialValues.put("userId", summaryStockTaking.getUserId());
        initialValues.put("stockTakingId", summaryStockTaking.getStockTakingId());
        initialValues.put("productUid", summaryStockTaking.getProductUid());
        initialValues.put("oldStock", NumberUtils.toDecimalString(summaryStockTaking.getOldStock()));
        initialValues.put("newStock", NumberUtils.toDecimalString(summaryStockTaking.getNewStock()));
        initialValues.put("buyPrice", NumberUtils.toDecimalString(summaryStockTaking.getBuyPrice()));
        initialValues.put("sellPrice", NumberUtils.toDecimalString(summaryStockTaking.getSellPrice()));
        initialValues.put("losePrice", NumberUtils.toDecimalString(summaryStockTaking.getLosePrice()));
        initialValues.put("takingStock", NumberUtils.toDecimalString(summaryStockTaking.getTakingStock()));

        initialValues.put("takingStockUnitUid", summaryStockTaking.getTakingStockUnitUid());
        initialValues.put("adjustType", summaryStockTaking.getAdjustType());
        initialValues.put("baseUnitStockSummary", NumberUtils.toPlainDecimalString(summaryStockTaking.getBaseUnitStockSummary()));
        database.insert("tempSummaryStockTakingAdjust", null,
                initialValues);
    }

    public synchronized void insertAll(SyncStockTakingItemAdjust[] adjusts) {
        // One transaction covers the whole batch; endTransaction in finally commits only if the
        // loop finished and setTransactionSuccessful ran, otherwise it rolls the batch back.
        database.beginTransaction();
        try {
            for (SyncStockTakingItemAdjust summaryStockTaking : adjusts) {
                insert(summaryStockTaking);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public int countByCategory(long categoryUid) {
        Cursor cursor;
        // -999 means any category: it counts adjusted products whose categoryUid is not 0, while
        // another value, e.g. 5, counts only rows with p.categoryUid='5'.
        if (categoryUid == -999) {
            cursor = database.query("tempSummaryStockTakingAdjust" + " ssta " +
                            "JOIN " + "product" + " p ON ssta.productUid=p.uid",
                    new String[]{"p.uid _id"}, " p.categoryUid<>? ",
                    new String[]{"0"}, null, null, null, null);
        } else {
            cursor = database.query("tempSummaryStockTakingAdjust" + " ssta " +
                            "JOIN " + "product" + " p ON ssta.productUid=p.uid",
                    new String[]{"p.uid _id"}, " p.categoryUid=? ",
                    new String[]{"" + categoryUid}, null, null, null, null);
        }
        // Counts joined rows, so an adjustment whose productUid has no product row is not counted.
        int result = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public Cursor queryByCategories(List<Long> categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        // Builds a quoted, comma-separated list, e.g. [3, 7] becomes '3','7' for the IN clause.
        for (long categoryUid : categoryUids) {
            sb.append("'").append(categoryUid).append("',");
        }
        // delete the last ","
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Left joins the product's base unit (isBase=1) for productUnitName and baseUnitName,
        // which are NULL when no such exchange row exists. Columns mimic a stock-taking result
        // row: planUid, participantUid and remarks are always NULL, updateStock and realStock both
        // come from newStock, and oldStock is NULL for adjustType 1, else baseUnitStockSummary.
        return database.query("tempSummaryStockTakingAdjust" + " ssta " +
                        "JOIN " + "product" + " p ON ssta.productUid=p.uid " +
                        "LEFT JOIN " + "productUnitExchange" + " ex ON (ssta.productUid=ex.productUid AND ex.isBase=1) " +
                        "LEFT JOIN " + "productUnit" + " pu ON pu.uid=ex.productUnitUid",
                new String[]{"NULL AS planUid", "NULL AS participantUid",
                        "p.uid uid", "barcode", "p.name name", "newStock updateStock",
                        "NULL AS remarks", "takingStockUnitUid productUnitUid",
                        "pu.name productUnitName", "p.uid _id",
                        "CASE adjustType WHEN 1 THEN NULL ELSE baseUnitStockSummary END AS oldStock",
                        "attribute1", "attribute2", "newStock AS realStock", "pu.name AS baseUnitName"},
                " p.categoryUid IN ( " + sb + " )", null, null, null, null, null);
    }

}
