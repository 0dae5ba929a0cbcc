/*
 * Single shared access point to the userconfig table of SyncUserConfig rows; all reading and
 * writing comes from the inherited table code, keyed by uid.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserConfig;

/**
 * The userconfig table.
 */
public class UserConfigDao extends EntityTable<SyncUserConfig> {
    private static UserConfigDao instance;

    private UserConfigDao() {
        super("userconfig", SyncUserConfig.class, "uid", true);
    }

    public static synchronized UserConfigDao getInstance() {
        if (instance == null) {
            instance = new UserConfigDao();
        }
        return instance;
    }
}
