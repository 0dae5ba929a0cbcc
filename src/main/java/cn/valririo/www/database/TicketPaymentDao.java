/*
 * Keeps ticket payments in the ticketpayment table, each row tagged with an sn column given at
 * insert so that queries can select by it.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import cn.valririo.www.vo.SdkTicketPayment;
import java.util.ArrayList;

/**
 * The ticketpayment table.
 */
public class TicketPaymentDao extends EntityTable<SdkTicketPayment> {
    private static TicketPaymentDao instance;

    private TicketPaymentDao() {
        super("ticketpayment", SdkTicketPayment.class, "sn", false, "sn TEXT");
    }

    public static synchronized TicketPaymentDao getInstance() {
        if (instance == null) {
            instance = new TicketPaymentDao();
        }
        return instance;
    }

    /**
     * Writes the payment's values plus sn, and returns SQLiteDatabase.insert's row id, or -1 on
     * failure.
     */
    public long insertPayment(SdkTicketPayment payment, String sn) {
        ContentValues values = toValues(payment);
        values.put("sn", sn);
        return database.insert(table, null, values);
    }

    public ArrayList<SdkTicketPayment> queryPayments(String where, String[] args) {
        return query(where, args);
    }
}
