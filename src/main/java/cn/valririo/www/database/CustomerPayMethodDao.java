package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The customerpaymethod table.
 */
public class CustomerPayMethodDao extends EntityTable<SdkCustomerPayMethod> {
    private static CustomerPayMethodDao instance;

    private CustomerPayMethodDao() {
        super("customerpaymethod", SdkCustomerPayMethod.class, "code", true, "enable INTEGER", "isOem INTEGER");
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
