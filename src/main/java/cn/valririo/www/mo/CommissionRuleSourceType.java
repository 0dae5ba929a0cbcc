/*
 * Enumerates the four sources a commission rule can apply to.
 */
package cn.valririo.www.mo;

public enum CommissionRuleSourceType {
    PRODUCT_SELL,
    SERVICE_WORK,
    CUSTOMER_RECHARGE,
    SHOPPINGCARD_RECHARGE
}
