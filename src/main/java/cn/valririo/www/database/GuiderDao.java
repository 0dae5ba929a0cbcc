/*
 * Gives access to the guider table of SdkGuider rows keyed by uid, with enable INTEGER passed as
 * an extra column definition; getInstance creates one shared instance lazily, and queryGuiders
 * hands its filter straight to the inherited query.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkGuider;
import java.util.ArrayList;

/**
 * The guider table.
 */
public class GuiderDao extends EntityTable<SdkGuider> {
    private static GuiderDao instance;

    private GuiderDao() {
        super("guider", SdkGuider.class, "uid", true, "enable INTEGER");
    }

    public static synchronized GuiderDao getInstance() {
        if (instance == null) {
            instance = new GuiderDao();
        }
        return instance;
    }

    public ArrayList<SdkGuider> queryGuiders(String where, String[] args) {
        return query(where, args);
    }
}
