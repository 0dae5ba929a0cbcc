/*
 * Shared support for the promotion query classes. It provides one static PromotionDatabase that
 * all subclasses read through, case-insensitive cursor column accessors, builders for inline uid
 * lists, and date parsing. initDatabase must run before any query, because getDatabase returns
 * null until then.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount3.DateFormats;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class PromotionQueryBase {
    /**
     * The field is static, so one initDatabase call serves every query instance, and a later call
     * replaces the database for all of them.
     */
    protected static PromotionDatabase dbHelper;

    public PromotionDatabase getDbHelper() {
        return dbHelper;
    }

    protected synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getDatabase();
    }

    public static void initDatabase(SQLiteDatabase db) {
        dbHelper = new PromotionDatabase(db);
    }

    protected String getString(Cursor cursor, String columnName) {
        return cursor.getString(getColumnIndexIgnoreCase(cursor, columnName));
    }

    protected long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(getColumnIndexIgnoreCase(cursor, columnName));
    }

    protected int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(getColumnIndexIgnoreCase(cursor, columnName));
    }

    protected boolean isNull(Cursor cursor, String columnName) {
        return cursor.isNull(getColumnIndexIgnoreCase(cursor, columnName));
    }

    /**
     * Compares column names ignoring case, so 'EndDateTime' finds 'enddatetime'. The first
     * matching name is used, and -1 is returned when no column matches.
     */
    protected int getColumnIndexIgnoreCase(Cursor cursor,String columnName) {
        String[] columnNames = cursor.getColumnNames();
        for(String name:columnNames){
            if(name.equalsIgnoreCase(columnName)){
                return cursor.getColumnIndex(name);
            }
        }
        return -1;
    }

    /**
     * Produces ' or cn.uid in (5,9)' for [5, 9] and an empty string for an empty list; callers
     * splice the result into the coupon subquery. The list must not be null, since its size is
     * read directly.
     */
    public String buildUidClause(final List<Long> couponUids) {
        StringBuilder sb = new StringBuilder();
        if (couponUids.size() > 0) {
            sb.append(" or cn.uid in (");
            for (int i = 0; i < couponUids.size(); ++i) {
                sb.append(couponUids.get(i));
                sb.append(",");
            }
            // Removes the trailing comma left by the loop.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Produces '(11,12)' for [11, 12] and an empty string for an empty list, so callers must not
     * pass an empty list after 'in'.
     */
    protected String buildUidList(final List<Long> ruleUids) {
        StringBuilder sb = new StringBuilder();
        if (ruleUids.size() > 0) {
            sb.append("(");
            for (int i = 0; i < ruleUids.size(); ++i) {
                sb.append(ruleUids.get(i));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * A null column yields null. Unparsable text is rethrown as an unchecked exception, which
     * aborts the calling query.
     */
    protected Date getDate(Cursor cursor, String columnName) {
        final String dateStr = cursor.getString(getColumnIndexIgnoreCase(cursor, columnName));
        if(null == dateStr){
            return null;
        }
        try {
            return DateFormats.parseDateTime(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
