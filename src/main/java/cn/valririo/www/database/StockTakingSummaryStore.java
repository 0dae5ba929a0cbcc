/*
 * Stores summarized stock-taking items in a local table with one row per product and serves
 * several views of them joined with the product and unit tables. Rows arrive through insert or
 * insertItems, or are replaced per product by replaceAdjusts. queryItems maps raw rows back to
 * SyncStockTakingItem by column position. queryByCompare and its count wrappers filter by how old
 * stock compares with counted stock. queryPage pages the results as SdkProductCK objects, and
 * queryProductsNotInSummary lists enabled products not yet counted. All methods share one database
 * handle, which createTable refreshes.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StockTakingSummaryStore {
    private static StockTakingSummaryStore instance;

    private SQLiteDatabase database;

    private StockTakingSummaryStore() {
        database = DbHelper.getDatabase();
    }

    /**
     * Lazily builds the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized StockTakingSummaryStore getInstance() {
        if (null == instance) {
            instance = new StockTakingSummaryStore();
        }

        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // queryItems reads this column order by index (1 = id through 11 = takingStockUnitUid), so
        // any added or reordered column must be matched there; UNIQUE(productUid) keeps one row
        // per product.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "tempSummaryStockTaking"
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
                + "takingStockUnitUid BIGINT(19),"
                + "UNIQUE(productUid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 插入盘点项
     *
     * @param summaryStockTaking 需要插入的盘点项
     */
    public synchronized void insert(SyncStockTakingItem summaryStockTaking) {
        // Decimal values go in as NumberUtils.toDecimalString strings; a productUid already
        // present is rejected by the unique constraint.
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", summaryStockTaking.getId());
        initialValues.put("userId", summaryStockTaking.getUserId());
        initialValues.put("stockTakingId", summaryStockTaking.getStockTakingId());
        initialValues.put("productUid", summaryStockTaking.getProductUid());
        initialValues.put("oldStock", NumberUtils.toDecimalString(summaryStockTaking
                .getOldStock()));
        initialValues.put("newStock", NumberUtils.toDecimalString(summaryStockTaking
                .getNewStock()));
        initialValues.put("buyPrice", NumberUtils.toDecimalString(summaryStockTaking
                .getBuyPrice()));
        initialValues.put("sellPrice", NumberUtils.toDecimalString(summaryStockTaking
                .getSellPrice()));
        initialValues.put("losePrice", NumberUtils.toDecimalString(summaryStockTaking
                .getLosePrice()));
        initialValues.put("takingStock", NumberUtils.toDecimalString(summaryStockTaking
                .getTakingStock()));

        initialValues.put("takingStockUnitUid", summaryStockTaking.getTakingStockUnitUid());
        database.insert("tempSummaryStockTaking", null,
                initialValues);
    }

    public synchronized void insertItems(SyncStockTakingItem[] summaryStockTakings) {
        // One transaction around all inserts; it commits only when setTransactionSuccessful is
        // reached, otherwise endTransaction rolls the batch back.
        database.beginTransaction();
        try {
            for (SyncStockTakingItem summaryStockTaking : summaryStockTakings) {
                insert(summaryStockTaking);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public ArrayList<SyncStockTakingItem> queryItems(String searchKeywords,
                                                     String[] values) {

        ArrayList<SyncStockTakingItem> summaryStockTakings = new ArrayList<SyncStockTakingItem>();
        // A null projection returns every column in table order, which the index reads below
        // depend on; searchKeywords is the WHERE clause with ? placeholders filled from values,
        // and a null clause returns all rows.
        Cursor cursor = database.query(
                "tempSummaryStockTaking", null,
                searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncStockTakingItem summaryStockTaking = new SyncStockTakingItem();
                    // Index 0 is the autoincrement _id and is skipped; the remaining indexes
                    // follow createTable's column order.
                    summaryStockTaking.setId(cursor.getInt(1));
                    summaryStockTaking.setUserId(cursor.getInt(2));
                    summaryStockTaking.setStockTakingId(cursor.getInt(3));
                    summaryStockTaking.setProductUid(cursor.getLong(4));
                    summaryStockTaking.setOldStock(NumberUtils.parseDecimal(cursor.getString(5)));
                    summaryStockTaking.setNewStock(NumberUtils.parseDecimal(cursor.getString(6)));
                    summaryStockTaking.setBuyPrice(NumberUtils.parseDecimal(cursor.getString(7)));
                    summaryStockTaking.setSellPrice(NumberUtils.parseDecimal(cursor.getString(8)));
                    summaryStockTaking.setLosePrice(NumberUtils.parseDecimal(cursor.getString(9)));
                    summaryStockTaking.setTakingStock(NumberUtils.parseDecimal(cursor.getString(10)));

                    summaryStockTaking.setTakingStockUnitUid(cursor.getLong(11));
                    summaryStockTakings.add(summaryStockTaking);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return summaryStockTakings;
    }

    public ArrayList<SyncStockTakingItem> query(String searchKeywords, String[] values) {
        return queryItems(searchKeywords, values);
    }

    /**
     * compare chooses the relation between sst.oldStock and realStock: 0 is '=', 1 '<>', 3 '<', 4
     * '>', any other value '=', and 2 skips the comparison. categoryUids narrows the result unless
     * it is null, empty or starts with -999.
     */
    public Cursor queryByCompare(int compare, long... categoryUids) {
        StringBuilder sb = new StringBuilder(256);
        String compareStr;
        // -999 as the first uid means no category filter
        if (null != categoryUids && categoryUids.length > 0 && categoryUids[0] != -999) {
            sb.append(" product.categoryUid IN (");
            // Each uid is quoted, e.g. (4, 9) gives product.categoryUid IN ('4','9').
            for (long categoryUid : categoryUids) {
                sb.append("'");
                sb.append(categoryUid);
                sb.append("',");
            }
            // delete the last ","
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }

        // 2: no comparison between old and real stock
        if (2 == compare) {
            // realStock converts the counted quantity to the base unit. With no taking unit it is
            // newStock, otherwise newStock × exchangeQuantity, e.g. 3 with exchangeQuantity 12
            // gives 36. When no exchange row matches, the product is NULL. The selection here is
            // only the category filter and may be empty.
            return database.query("tempSummaryStockTaking" + " sst " +
                            "JOIN " + "product" + " product ON sst.productUid=product.uid " +
                            "LEFT JOIN " + "productUnitExchange" + " ex ON (sst.productUid=ex.productUid AND sst.takingStockUnitUid=ex.productUnitUid) " +
                            "LEFT JOIN " + "productUnit" + " pu ON sst.takingStockUnitUid=pu.uid",
                    new String[]{"product.*, product.uid _id",
                            "(CASE WHEN (sst.takingStockUnitUid IS NULL OR sst.takingStockUnitUid = 0) THEN sst.newStock ELSE (sst.newStock * ex.exchangeQuantity) END) AS realStock",
                            "sst.newStock updateStock", "NULL AS remarks",
                            "sst.takingStockUnitUid productUnitUid", "pu.name productUnitName, oldStock"},
                    sb.toString(), null, null, null, null, null);
        }

        if (0 == compare) {
            compareStr = "=";
        } else if (1 == compare) {
            compareStr = "<>";
        } else if (3 == compare) {
            compareStr = "<";
        } else if (4 == compare) {
            compareStr = ">";
        } else {
            compareStr = "=";
        }
        // The WHERE clause uses the realStock alias from the column list, so rows whose realStock
        // is NULL satisfy no operator and drop out; the category filter is joined with AND only
        // when it was built.
        return database.query("tempSummaryStockTaking" + " sst " +
                        "JOIN " + "product" + " product ON sst.productUid=product.uid " +
                        "LEFT JOIN " + "productUnitExchange" + " ex ON (sst.productUid=ex.productUid AND sst.takingStockUnitUid=ex.productUnitUid) " +
                        "LEFT JOIN " + "productUnit" + " pu ON sst.takingStockUnitUid=pu.uid",
                new String[]{"product.*, product.uid _id",
                        "(CASE WHEN (sst.takingStockUnitUid IS NULL OR sst.takingStockUnitUid = 0) THEN sst.newStock ELSE (sst.newStock * ex.exchangeQuantity) END) AS realStock",
                        "sst.newStock updateStock", "NULL AS remarks",
                        "sst.takingStockUnitUid productUnitUid", "pu.name productUnitName, oldStock"},
                " sst.oldStock " + compareStr + " realStock" + (sb.length() == 0 ? "" : " AND " + sb), null, null, null, null, null);
    }

    public long countFiltered(int compare, long... categoryUids) {
        // Runs the full joined query just to count the rows it returns.
        Cursor cursor = queryByCompare(compare, categoryUids);
        int result = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 对比后的结果总数
     *
     * @param compare
     * @return result
     */
    public long countByCompare(int compare) {
        // Passes no category uids, so the count spans every category.
        return countFiltered(compare);
    }

    public Cursor queryProductsNotInSummary(List<Long> categoryUids) {

        StringBuilder sbtemp = new StringBuilder(256);
        // An empty list adds no category condition; otherwise the uids go in unquoted, e.g. [2, 5]
        // gives AND product.categoryUid IN(2,5).
        if (categoryUids.size() > 0) {
            sbtemp.append(" AND " + "product" + ".categoryUid IN(");
            for (long categoryUid : categoryUids) {
                sbtemp.append(categoryUid + ",");
            }
            sbtemp.deleteCharAt(sbtemp.length() - 1);
            sbtemp.append(") ");
        }

        // The inner join with category keeps only products whose categoryUid matches a category
        // row, and the subquery drops every product already in the summary table.
        Cursor cursor = database.query("product" + " JOIN " + "category" + " ON product.categoryUid=category.uid ",
                new String[]{"product.*, product.uid _id"},
                "product.enable=1 " + "  " + (sbtemp.length() > 0 ? sbtemp.toString() : "") +
                "AND product.uid NOT IN (SELECT productUid FROM " + "tempSummaryStockTaking" + ")",
                null, null, null, null, null);
        return cursor;
    }

    /**
     * 翻页查询盘点结果数据
     *
     * @param pageSize   每页大小
     * @param pageOffset 页偏移
     * @return items
     */
    public List<SdkProductCK> queryPage(long pageSize, long pageOffset) {
        List<SdkProductCK> products = new LinkedList<>();
        // The limit string puts the offset first, then the count, so pageOffset 40 and pageSize 20
        // return up to 20 rows starting after the 40th; the unit name comes from the counted unit,
        // not the base unit.
        Cursor cursor = database.query("tempSummaryStockTaking" + " sst " +
                        "JOIN " + "product" + " product ON sst.productUid=product.uid " +
                        "LEFT JOIN " + "productUnit" + " pu ON sst.takingStockUnitUid=pu.uid",
                new String[]{"product.*, product.uid _id", "sst.newStock updateStock", "NULL AS remarks",
                        "sst.takingStockUnitUid productUnitUid", "pu.name productUnitName"},
                null, null, null, null, null, pageOffset + "," + pageSize);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // cursorToProduct reads the product.* columns; the counted quantity, counted unit
                // and remarks then overwrite the product's own values before conversion.
                Product product = ProductDao.getInstance().cursorToProduct(cursor);
                product.setQty(NumberUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("updateStock"))));
                product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));

                product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));

                // Convert to product of CK
                SdkProductCK ck = product.productConvert2Ck(null, null);
                products.add(ck);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return products;
    }

    public int countWithoutCategory() {
        // Counts summary rows whose product has no category, meaning categoryUid NULL or 0; a null
        // cursor counts as 0.
        Cursor cursor = database.query("tempSummaryStockTaking" + " sst " +
                        "JOIN " + "product" + " product ON sst.productUid=product.uid",
                new String[]{"1"},
                "product.categoryUid IS NULL OR product.categoryUid=0",
                null, null, null, null, null);
        if (cursor == null) {
            return 0;
        } else {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    /**
     * 删除老的调整数据，插入新的调整数据
     */
    public synchronized void replaceAdjusts(SyncStockTakingItemAdjust[] adjusts) {
        // Null or empty input returns at once, before the IN list is built.
        if (null == adjusts || adjusts.length == 0)
            return;
        // 删除老的调整数据
        StringBuilder sb = new StringBuilder(10 * 1000 + 1);
        sb.append("(");
        // Builds a list such as (11,12,13) from the adjusts' product uids for the delete below.
        for (SyncStockTakingItemAdjust adjust : adjusts) {
            long productUid = adjust.getProductUid();
            sb.append(productUid).append(",");
        }
        // 删除最后一个","
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        // The delete and all inserts share one transaction. If any insert returns -1, the method
        // returns before setTransactionSuccessful, so endTransaction rolls back the delete and
        // every insert so far. For example, two adjusts with the same productUid fail on the
        // second insert and leave the table unchanged.
        database.beginTransaction();
        try {
        database.delete("tempSummaryStockTaking", "productUid IN " + sb, null);

        for (SyncStockTakingItemAdjust adjust : adjusts) {
            // 插入新的调整数据
            ContentValues initialValues = new ContentValues();
            initialValues.put("stockTakingId", adjust.getStockTakingId());
            initialValues.put("productUid", adjust.getProductUid());
            initialValues.put("oldStock", NumberUtils.toDecimalString(adjust.getOldStock()));
            initialValues.put("newStock", NumberUtils.toDecimalString(adjust.getNewStock()));
            initialValues.put("buyPrice", NumberUtils.toPlainDecimalString(adjust.getBuyPrice()));
            initialValues.put("sellPrice", NumberUtils.toPlainDecimalString(adjust.getSellPrice()));
            initialValues.put("losePrice", NumberUtils.toPlainDecimalString(adjust.getLosePrice()));
            initialValues.put("takingStock", NumberUtils.toDecimalString(adjust.getTakingStock()));
            initialValues.put("takingStockUnitUid",adjust.getTakingStockUnitUid());
            if (database.insert("tempSummaryStockTaking", null, initialValues) == -1) {
                return;
            }
        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
