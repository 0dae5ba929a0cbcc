/*
 * Reads and writes sync rows as SdkSync objects through one shared EntityTable instance. save
 * passes straight through to insertOrUpdate.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSync;

/**
 * The sync table.
 */
public class SyncDao extends EntityTable<SdkSync> {
    private static SyncDao instance;

    private SyncDao() {
        super("sync", SdkSync.class, "uid", true);
    }

    public static synchronized SyncDao getInstance() {
        if (instance == null) {
            instance = new SyncDao();
        }
        return instance;
    }

    /**
     * Returns insertOrUpdate's result.
     */
    public int save(SdkSync sync) {
        return insertOrUpdate(sync);
    }
}
