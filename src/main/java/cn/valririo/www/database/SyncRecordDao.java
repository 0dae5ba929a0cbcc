/*
 * Reads and writes syncrecord rows as SdkSyncRecord objects through one shared EntityTable
 * instance, passing id where most tables pass uid. updateState sets the state of the records with
 * a given key.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSyncRecord;

/**
 * The syncrecord table: the sync keys received and how far each got (state).
 */
public class SyncRecordDao extends EntityTable<SdkSyncRecord> {
    private static SyncRecordDao instance;

    private SyncRecordDao() {
        super("syncrecord", SdkSyncRecord.class, "id", false);
    }

    public static synchronized SyncRecordDao getInstance() {
        if (instance == null) {
            instance = new SyncRecordDao();
        }
        return instance;
    }

    /**
     * Every record with this key gets the state, and an unknown key changes nothing; the double
     * quotes make key an identifier, since KEY is an SQLite keyword.
     */
    public synchronized void updateState(String key, int state) {
        for (SdkSyncRecord record : query("\"key\"=?", new String[]{key})) {
            record.setState(state);
            update(record);
        }
    }
}
