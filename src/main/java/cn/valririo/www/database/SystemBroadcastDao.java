/*
 * Reads and writes systembroadcast rows as SystemBroadcastRecord objects through one shared
 * EntityTable instance, declaring a readState INTEGER column.
 */
package cn.valririo.www.database;

import cn.valririo.www.j.SystemBroadcastRecord;

/**
 * The systembroadcast table.
 */
public class SystemBroadcastDao extends EntityTable<SystemBroadcastRecord> {
    private static SystemBroadcastDao instance;

    private SystemBroadcastDao() {
        super("systembroadcast", SystemBroadcastRecord.class, "uid", true, "readState INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized SystemBroadcastDao getInstance() {
        if (instance == null) {
            instance = new SystemBroadcastDao();
        }
        return instance;
    }
}
