package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The online pay methods the shop has switched on: the table of the sync entity
 * SyncPayMethodSwitch (downloaded at login; a change reloads the pay methods, SyncManager).
 */
public class OnlinePayMethodDao extends EntityTable<SdkCustomerPayMethod> {
    private static OnlinePayMethodDao instance;

    private OnlinePayMethodDao() {
        super("paymethodswitch", SdkCustomerPayMethod.class, "code", true, "enable INTEGER");
    }

    public static synchronized OnlinePayMethodDao getInstance() {
        if (instance == null) {
            instance = new OnlinePayMethodDao();
        }
        return instance;
    }
}
