/*
 * Whether a calculation is a sale or a refund; contexts default to SALE.
 */
package cn.garravan.valririo.checkout.vo;

public enum SalesType {
    SALE,
    REFUND
}
