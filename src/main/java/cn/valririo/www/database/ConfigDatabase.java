/*
 * Keeps SyncApiConfig entities in the apiconfig table, keyed and UNIQUE on uid, with typeNumber
 * and customJson typed as extra columns; one shared instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncApiConfig;

/**
 * The apiconfig table.
 */
public class ConfigDatabase extends EntityTable<SyncApiConfig> {
    private static ConfigDatabase instance;

    private ConfigDatabase() {
        super("apiconfig", SyncApiConfig.class, "uid", true, "typeNumber INTEGER", "customJson TEXT");
    }

    public static synchronized ConfigDatabase getInstance() {
        if (instance == null) {
            instance = new ConfigDatabase();
        }
        return instance;
    }
}
