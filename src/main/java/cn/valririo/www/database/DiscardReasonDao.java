/*
 * Keeps SyncDiscardReason entities in discardreason, keyed and UNIQUE on uid, with enable typed as
 * an INTEGER column; one lazily created shared instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;

/**
 * The discardreason table.
 */
public class DiscardReasonDao extends EntityTable<SyncDiscardReason> {
    private static DiscardReasonDao instance;

    private DiscardReasonDao() {
        super("discardreason", SyncDiscardReason.class, "uid", true, "enable INTEGER");
    }

    public static synchronized DiscardReasonDao getInstance() {
        if (instance == null) {
            instance = new DiscardReasonDao();
        }
        return instance;
    }
}
