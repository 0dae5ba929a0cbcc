/*
 * Records third-party payments in a local table and treats the pair sn plus payUid as a payment's
 * identity. insertIfAbsent and updatePayment both call queryPayments with the same sn/payUid
 * condition first, inserting only when no row matches and updating only when one does. Both are
 * synchronized on the singleton, so each lookup and its write run without another synchronized
 * call in between.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.SdkThirdPartyPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 第三方支付数据库操作类
 */
public class ThirdPartyPaymentStore {
    private static ThirdPartyPaymentStore instance;

    private SQLiteDatabase database;

    private ThirdPartyPaymentStore() {
        database = DbHelper.getDatabase();
    }

    /**
     * Lazily builds the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized ThirdPartyPaymentStore getInstance() {
        if (null == instance) {
            instance = new ThirdPartyPaymentStore();
        }

        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // The UNIQUE constraint covers sn, payUid and both reserve fields, while the methods below
        // match on sn and payUid alone; reserve fields default to '' and status to 0.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "thirdPartyPayment"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "sn TEXT,"
                + "payUid TEXT,"
                + "reserve1 TEXT DEFAULT '',"
                + "reserve2 TEXT DEFAULT '',"
                + "status INTEGER DEFAULT '0',"
                + "UNIQUE(sn, payUid, reserve1, reserve2)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 插入第三方支付
     * 如果已经存在，则不予插入。
     * @param mo 需要插入的第三方支付
     */
    public synchronized void insertIfAbsent(SdkThirdPartyPayment mo) {
        // e.g. sn A1 with payUid P9 matches only rows that have both values; any match means the
        // stored payment is left unchanged.
        String searchKeywords = "sn" + "=? AND " + "payUid" + "=?";
        String[] values = new String[]{mo.getSn() + "", mo.getPayUid() + ""};
        // 如果已经存在，不予重复插入。
        ArrayList<SdkThirdPartyPayment> payments = queryPayments(searchKeywords, values);
        if (payments.size() > 0) {
            return;
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("sn", mo.getSn());
        initialValues.put("payUid", mo.getPayUid());
        initialValues.put("reserve1", mo.getReserve1());
        initialValues.put("reserve2", mo.getReserve2());
        initialValues.put("status", mo.getStatus());
        database.insert("thirdPartyPayment", null, initialValues);
    }


    public void insert(SdkThirdPartyPayment mo) {
        insertIfAbsent(mo);
    }

    /**
     * 更新第三方支付信息
     */
    public synchronized void updatePayment(SdkThirdPartyPayment mo) {
        String searchKeywords = "sn" + "=? AND " + "payUid" + "=?";
        String[] values = new String[]{mo.getSn() + "", mo.getPayUid() + ""};
        // 如果不存在，则返回。
        ArrayList<SdkThirdPartyPayment> payments = queryPayments(searchKeywords, values);
        if (payments.size() == 0) {
            return;
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("sn", mo.getSn());
        initialValues.put("payUid", mo.getPayUid());
        initialValues.put("reserve1", mo.getReserve1());
        initialValues.put("reserve2", mo.getReserve2());
        initialValues.put("status", mo.getStatus());

        // Rewrites every row with the same sn and payUid, so their reserve fields and status take
        // the new values.
        database.update("thirdPartyPayment", initialValues, searchKeywords, new String[]{mo.getSn() + "", mo.getPayUid() + ""});
    }


    /**
     * 根据条件查找
     */
    public ArrayList<SdkThirdPartyPayment> queryPayments(String searchKeywords,
                                                                String[] values) {

        ArrayList<SdkThirdPartyPayment> payments = new ArrayList<>();
        AppLogger.debug("GGG database = " + database + ", tbname = " + "thirdPartyPayment" + ", searchKeywords = " + searchKeywords + ", values = " + values);
        // A null projection returns columns in table order, and the reads below take them by
        // position with 0 being the id key, so createTable's column order must be kept; a null
        // searchKeywords returns every row.
        Cursor cursor = database.query("thirdPartyPayment", null, searchKeywords, values, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String sn = cursor.getString(1);
                    String payUid = cursor.getString(2);
                    String reserve1 = cursor.getString(3);
                    String reserve2 = cursor.getString(4);
                    int status = cursor.getInt(5);

                    SdkThirdPartyPayment mo = new SdkThirdPartyPayment();
                    mo.setSn(sn);
                    mo.setPayUid(payUid);
                    mo.setReserve1(reserve1);
                    mo.setReserve2(reserve2);
                    mo.setStatus(status);

                    payments.add(mo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return payments;
    }

}
