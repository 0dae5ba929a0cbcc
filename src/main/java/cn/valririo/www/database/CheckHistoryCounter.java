/*
 * Stores downloaded stock-taking plan items in tempParticipantStockTaking and counts how many of
 * them belong to a product category. Batches are written in one transaction, and the count joins
 * against the product table. DbHelper lists this table among its scratch tables, so clearCacheData
 * empties it and clearSyncData keeps it.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;

/**
 * The tempParticipantStockTaking table: the stock items a stock-taking participant has already
 * counted, downloaded page by page.
 */
public class CheckHistoryCounter extends EntityTable<SyncStockTakingPlanStockItem> {
    private static CheckHistoryCounter instance;

    private CheckHistoryCounter() {
        // productUid is not UNIQUE, and insertItems uses plain insert. Storing the same product
        // twice therefore adds two rows.
        super("tempParticipantStockTaking", SyncStockTakingPlanStockItem.class, "productUid", false);
    }

    public static synchronized CheckHistoryCounter getInstance() {
        if (instance == null) {
            instance = new CheckHistoryCounter();
        }
        return instance;
    }

    public synchronized void insertItems(SyncStockTakingPlanStockItem[] items) {
        // The batch shares one transaction. If any insert throws, endTransaction runs without the
        // success mark and every row of the batch is rolled back.
        database.beginTransaction();
        try {
            for (SyncStockTakingPlanStockItem item : items) {
                insert(item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counted items whose product is in the category.
     */
    public int countByCategory(long categoryUid) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table + " h JOIN product p ON h.productUid=p.uid"
                + " WHERE p.categoryUid=?", new String[]{categoryUid + ""});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
