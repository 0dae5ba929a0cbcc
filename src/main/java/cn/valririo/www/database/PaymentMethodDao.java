/*
 * Provides the paymentmethod table of SdkCustomerPayMethod rows keyed by code; it uses the same
 * entity class as the pay-method config table but keeps its own rows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The paymentmethod table.
 */
public class PaymentMethodDao extends EntityTable<SdkCustomerPayMethod> {
    private static PaymentMethodDao instance;

    private PaymentMethodDao() {
        super("paymentmethod", SdkCustomerPayMethod.class, "code", true);
    }

    public static synchronized PaymentMethodDao getInstance() {
        if (instance == null) {
            instance = new PaymentMethodDao();
        }
        return instance;
    }
}
