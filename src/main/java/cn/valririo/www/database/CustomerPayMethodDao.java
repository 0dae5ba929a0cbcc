package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The custompaymethod table: the shop's own pay methods (sync entity SyncCustomPayMethod) and the
 * OEM ones the app keeps.
 */
public class CustomerPayMethodDao extends EntityTable<SdkCustomerPayMethod> {
    private static CustomerPayMethodDao instance;

    private CustomerPayMethodDao() {
        super("custompaymethod", SdkCustomerPayMethod.class, "code", true, "enable INTEGER", "isOem INTEGER");
    }

    public static synchronized CustomerPayMethodDao getInstance() {
        if (instance == null) {
            instance = new CustomerPayMethodDao();
        }
        return instance;
    }

    public void save(SdkCustomerPayMethod payMethod) {
        insertOrUpdate(payMethod);
    }
}
