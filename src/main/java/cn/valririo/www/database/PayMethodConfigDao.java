/*
 * Provides the paymethodconfig table of SdkCustomerPayMethod rows keyed by their code rather than
 * a uid, through one lazily created shared instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The paymethodconfig table.
 */
public class PayMethodConfigDao extends EntityTable<SdkCustomerPayMethod> {
    private static PayMethodConfigDao instance;

    private PayMethodConfigDao() {
        super("paymethodconfig", SdkCustomerPayMethod.class, "code", true);
    }

    public static synchronized PayMethodConfigDao getInstance() {
        if (instance == null) {
            instance = new PayMethodConfigDao();
        }
        return instance;
    }
}
