/*
 * Stores OperateDtoRecord rows in the operatedto table keyed by uid and lets callers query them,
 * delete a single record, or delete every record tied to a held order.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.OperateDtoRecord;
import java.util.ArrayList;

/**
 * The operatedto table.
 */
public class OperateDtoDb extends EntityTable<OperateDtoRecord> {
    private static OperateDtoDb instance;

    private OperateDtoDb() {
        super("operatedto", OperateDtoRecord.class, "uid", true);
    }

    public static synchronized OperateDtoDb getInstance() {
        if (instance == null) {
            instance = new OperateDtoDb();
        }
        return instance;
    }

    public ArrayList<OperateDtoRecord> queryOperateDtos(String where, String[] args) {
        return query(where, args);
    }

    public int deleteOperateDto(OperateDtoRecord record) {
        return delete(record);
    }

    /**
     * Removes all rows whose hangOrderUid matches, however many there are.
     */
    public int deleteByHangOrderUid(long hangOrderUid) {
        return delete("hangOrderUid=?", new String[]{hangOrderUid + ""});
    }
}
