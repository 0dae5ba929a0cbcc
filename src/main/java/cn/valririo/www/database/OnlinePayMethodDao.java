package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The onlinepaymethod table.
 */
public class OnlinePayMethodDao extends EntityTable<SdkCustomerPayMethod> {
    private static OnlinePayMethodDao instance;

    private OnlinePayMethodDao() {
        super("onlinepaymethod", SdkCustomerPayMethod.class, "code", true, "enable INTEGER");
    }

    public static synchronized OnlinePayMethodDao getInstance() {
        if (instance == null) {
            instance = new OnlinePayMethodDao();
        }
        return instance;
    }
}
