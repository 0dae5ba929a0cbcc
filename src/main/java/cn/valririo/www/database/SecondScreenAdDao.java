/*
 * Reads and writes secondscreenad rows as SyncSecondScreenAD objects through one shared
 * EntityTable instance, declaring enabled, startDateTime and endDateTime columns.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;

/**
 * The secondscreenad table.
 */
public class SecondScreenAdDao extends EntityTable<SyncSecondScreenAD> {
    private static SecondScreenAdDao instance;

    private SecondScreenAdDao() {
        super("secondscreenad", SyncSecondScreenAD.class, "uid", true, "enabled INTEGER", "startDateTime TEXT", "endDateTime TEXT");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized SecondScreenAdDao getInstance() {
        if (instance == null) {
            instance = new SecondScreenAdDao();
        }
        return instance;
    }
}
