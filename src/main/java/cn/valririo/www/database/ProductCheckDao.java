/*
 * Records stock-count entries and reads them back joined with product and unit data for display
 * and totals. save keeps one row per plan, participant and product: it looks up an existing id and
 * updates that row, and inserts a new one otherwise. The cursor queries join productcheck with
 * product and the unit-exchange tables, and the count methods give per-category or whole-plan
 * figures. Several methods are thin aliases that forward to save, queryCheckedProductCursor,
 * queryLackProductCursor or countByCategoryAndPlan.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkProductCK;

import java.util.ArrayList;
import java.util.List;

/**
 * The productcheck table: what a stock-taking participant counted, one row per plan,
 * participant and product (uid is the product uid).
 */
public class ProductCheckDao extends EntityTable<SdkProductCK> {
    private static ProductCheckDao instance;

    private ProductCheckDao() {
        super("productcheck", SdkProductCK.class, "id", false);
    }

    public static synchronized ProductCheckDao getInstance() {
        if (instance == null) {
            instance = new ProductCheckDao();
        }
        return instance;
    }

    /**
     * Writes the count, replacing the participant's earlier count of the same product.
     */
    public synchronized long save(SdkProductCK check) {
        ContentValues values = toValues(check);
        // id is dropped so an updated row keeps its stored id and an inserted row gets a new one
        // from the database.
        values.remove("id");
        // The lookup key is plan, participant and product uid; if several rows match, the first id
        // the cursor returns is used.
        Cursor cursor = database.query(table, new String[]{"id"}, "planUid=? AND participantUid=? AND uid=?",
                new String[]{check.getPlanUid() + "", check.getParticipantUid() + "", check.getUid() + ""},
                null, null, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        // A match (id 0 or more) is overwritten in place and its id returned. Otherwise id stays
        // -1, a new row is inserted, and the new row id is returned, or -1 if the insert fails.
        if (id >= 0) {
            database.update(table, values, "id=?", new String[]{id + ""});
            return id;
        }
        return database.insert(table, null, values);
    }

    public long saveCheckedProduct(SdkProductCK check) {
        return save(check);
    }

    public long saveOrUpdate(SdkProductCK check) {
        return save(check);
    }

    public ArrayList<SdkProductCK> query(String where, String[] args, long limit, int offset) {
        ArrayList<SdkProductCK> result = new ArrayList<>();
        // The limit string is SQL offset,count, so offset 20 and limit 10 give rows 21 to 30 in id
        // order.
        Cursor cursor = database.query(table, null, where, args, null, null, "id ASC", offset + "," + limit);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(readEntity(cursor));
            }
            cursor.close();
        }
        return result;
    }

    public ArrayList<SdkProductCK> queryProductChecks(String where, String[] args) {
        return query(where, args);
    }

    /**
     * The counted products: _id (record id), planUid, productUid (column 2), barcode, name,
     * attribute1, attribute2, updateStock, productUnitName, oldStock, realStock (in base units),
     * baseUnitName.
     */
    public Cursor queryCheckedProductCursor(String where, String[] args) {
        // where is pasted into the inner select on productcheck, so it names productcheck columns
        // and args fill its placeholders. realStock multiplies the counted quantity by the counted
        // unit's exchange quantity (3 of a unit worth 12 base units gives 36) and keeps
        // updateStock when no exchange row exists. The id is exposed as _id, the name Android's
        // CursorAdapter needs, and rows come newest first.
        return database.rawQuery("SELECT pc.id AS _id, pc.planUid AS planUid, pc.uid AS productUid,"
                + " product.barcode AS barcode, product.name AS name, product.attribute1 AS attribute1,"
                + " product.attribute2 AS attribute2, pc.updateStock AS updateStock,"
                + " pc.productUnitName AS productUnitName, pc.oldStock AS oldStock,"
                + " (CASE WHEN ex.exchangeQuantity IS NULL THEN pc.updateStock ELSE pc.updateStock*ex.exchangeQuantity END) AS realStock,"
                + " bu.name AS baseUnitName"
                + " FROM (SELECT * FROM productcheck" + (where == null ? "" : " WHERE " + where) + ") pc"
                + " JOIN product ON product.uid=pc.uid"
                + " LEFT JOIN productUnitExchange ex ON ex.productUid=pc.uid AND ex.productUnitUid=pc.productUnitUid"
                + " LEFT JOIN productUnitExchange bex ON bex.productUid=pc.uid AND bex.isBase=1"
                + " LEFT JOIN productUnit bu ON bu.uid=bex.productUnitUid"
                + " ORDER BY pc.datetime DESC", args);
    }

    public Cursor queryCursor(String where, String[] args) {
        return queryCheckedProductCursor(where, args);
    }

    /**
     * The counted products in lack mode: those whose count differs from the stock before.
     */
    public Cursor queryLackProductCursor(String where, String[] args) {
        // A null oldStock counts as differing, so a product with no earlier stock always shows;
        // the caller's where is bracketed so its OR terms cannot escape the AND.
        String differs = "(oldStock IS NULL OR updateStock<>oldStock)";
        return queryCheckedProductCursor(where == null ? differs : "(" + where + ") AND " + differs, args);
    }

    public Cursor queryAlternateCursor(String where, String[] args) {
        return queryLackProductCursor(where, args);
    }

    // Counts; categoryUid -999 means every category.

    public int countChecked(long planUid, long participantUid) {
        return count("planUid=? AND participantUid=?", new String[]{planUid + "", participantUid + ""});
    }

    public int countProducts(long categoryUid, long planUid, long participantUid, int mode) {
        return countByCategoryAndPlan(categoryUid, planUid, participantUid, mode);
    }

    /**
     * Records of the plan and participant for products of the category (or for that product
     * when uid is a product uid).
     */
    public int countByCategoryAndPlan(long uid, long planUid, long participantUid, int mode) {
        String sql = "SELECT COUNT(*) FROM productcheck pc JOIN product ON product.uid=pc.uid"
                + " WHERE pc.planUid=? AND pc.participantUid=?";
        List<String> args = new ArrayList<>();
        args.add(planUid + "");
        args.add(participantUid + "");
        // -999 leaves the filter out; any other uid matches either as a category uid or as a
        // product uid, so one number can hit both.
        if (uid != -999) {
            sql += " AND (product.categoryUid=? OR pc.uid=?)";
            args.add(uid + "");
            args.add(uid + "");
        }
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public int countChecked(long uid, long planUid, long participantUid, int mode) {
        return countByCategoryAndPlan(uid, planUid, participantUid, mode);
    }

    /**
     * [products counted, total quantity counted] for the plan and participant.
     */
    public int[] countCheckSummary(long categoryUid, long planUid, long participantUid, int mode) {
        // Unlike countByCategoryAndPlan, categoryUid is matched only against product.categoryUid
        // and is written into the SQL text rather than bound. IFNULL turns an empty sum into 0, so
        // a plan with nothing counted yields [0, 0].
        String sql = "SELECT COUNT(*), IFNULL(SUM(pc.updateStock),0) FROM productcheck pc JOIN product ON product.uid=pc.uid"
                + " WHERE pc.planUid=? AND pc.participantUid=?" + (categoryUid == -999 ? "" : " AND product.categoryUid=" + categoryUid);
        Cursor cursor = database.rawQuery(sql, new String[]{planUid + "", participantUid + ""});
        int[] result = new int[2];
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result[0] = cursor.getInt(0);
                result[1] = cursor.getInt(1);
            }
            cursor.close();
        }
        return result;
    }
}
