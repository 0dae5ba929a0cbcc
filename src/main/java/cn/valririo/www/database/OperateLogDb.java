/*
 * Keeps OperateLog rows in the operatelog table keyed by uid; queryOperateLogs reads every row
 * with no filter, and deleteOperateLog removes one given log.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.OperateLog;
import java.util.ArrayList;

/**
 * The operatelog table.
 */
public class OperateLogDb extends EntityTable<OperateLog> {
    private static OperateLogDb instance;

    private OperateLogDb() {
        super("operatelog", OperateLog.class, "uid", true);
    }

    public static synchronized OperateLogDb getInstance() {
        if (instance == null) {
            instance = new OperateLogDb();
        }
        return instance;
    }

    public ArrayList<OperateLog> queryOperateLogs() {
        return query(null, null);
    }

    public int deleteOperateLog(OperateLog log) {
        return delete(log);
    }
}
