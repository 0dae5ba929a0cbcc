/*
 * Stores shift handovers built from the in-memory cashier session and lets callers read them and
 * change their upload status. insert copies RamStatic.cashierData into an SdkHandover, marks it
 * status 0 and clears the sold-products table before writing, so it belongs at the end of a shift.
 * updateStatus later sets the status by row id.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;

import java.util.ArrayList;

/**
 * The handover table: shift handovers waiting for upload (status 0) and uploaded (status 1).
 */
public class HandoverDb extends EntityTable<SdkHandover> {
    private static HandoverDb instance;

    private HandoverDb() {
        super("handover", SdkHandover.class, "id", false, "status INTEGER");
    }

    public static synchronized HandoverDb getInstance() {
        if (instance == null) {
            instance = new HandoverDb();
        }
        return instance;
    }

    /**
     * Stores a handover of the current shift (RamStatic.cashierData) ending at endDatetime.
     *
     * @return the row id, -1 on failure
     */
    public synchronized long insert(int action, String endDatetime) {
        // Read once into a local, so the null checks and the copies below all see the same session
        // object even if the static field is replaced meanwhile.
        CashierData cashierData = RamStatic.cashierData;
        SdkHandover handover = new SdkHandover();
        handover.setAction(action);
        handover.setEndDatetime(endDatetime);
        // With no session the handover is still written, carrying only the action and the end
        // time.
        if (cashierData != null) {
            handover.setStartDatetime(cashierData.getLoginDatetime());
            handover.setRevolvingAmount(cashierData.getRevolvingAmount());
            if (cashierData.getLoginCashier() != null) {
                handover.setCashierUid(cashierData.getLoginCashier().getUid());
                handover.setJobNumber(cashierData.getLoginCashier().getJobNumber());
                handover.setPassword(cashierData.getLoginCashier().getPassword());
            }
            handover.setCashierData(cashierData);
        }
        ContentValues values = toValues(handover);
        values.put("status", 0);
        SaleProductDb.getInstance().deleteAllData(); // the next shift's sold-products list starts empty
        // The clear above has already run, so even a failed insert returning -1 leaves the
        // sold-products table empty.
        return database.insert(table, null, values);
    }

    public ArrayList<SdkHandover> queryHandovers(String where, String[] args) {
        return query(where, args);
    }

    public synchronized int updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Returns the number of rows changed, which is 0 when no handover has this id.
        return database.update(table, values, "id=?", new String[]{id + ""});
    }
}
