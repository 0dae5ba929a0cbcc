/*
 * Single shared access point to the useroption table of SyncUserOption rows, read and written by
 * the inherited table code with userId as the key column.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserOption;

/**
 * The useroption table.
 */
public class UserOptionDao extends EntityTable<SyncUserOption> {
    private static UserOptionDao instance;

    private UserOptionDao() {
        super("useroption", SyncUserOption.class, "userId", true);
    }

    public static synchronized UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }
        return instance;
    }
}
