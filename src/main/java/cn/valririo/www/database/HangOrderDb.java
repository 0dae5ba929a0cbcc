/*
 * Reads, updates and deletes held-order records in the hangorder table keyed by uid, all through
 * one shared instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.HangOrderRecord;
import java.util.ArrayList;

/**
 * The hangorder table.
 */
public class HangOrderDb extends EntityTable<HangOrderRecord> {
    private static HangOrderDb instance;

    private HangOrderDb() {
        super("hangorder", HangOrderRecord.class, "uid", true);
    }

    public static synchronized HangOrderDb getInstance() {
        if (instance == null) {
            instance = new HangOrderDb();
        }
        return instance;
    }

    public ArrayList<HangOrderRecord> queryHangOrders(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Loads the matching rows and saves each one back with the new status; when no row has this
     * uid, nothing happens. Synchronized so that two status changes on this instance do not
     * interleave their reads and writes.
     */
    public synchronized void updateStatus(long uid, int status) {
        for (HangOrderRecord record : query("uid=?", new String[]{uid + ""})) {
            record.setStatus(status);
            update(record);
        }
    }

    public int deleteHangOrder(long uid) {
        return delete("uid=?", new String[]{uid + ""});
    }
}
