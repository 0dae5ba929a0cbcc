/*
 * Accumulates an amount and a count under one payment method. Equality and hash use only the
 * method, so two entries for the same method collide as set members or map keys whatever their
 * totals.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierTicketPayment implements Serializable {
    /**
     * Has no setter, so it is fixed by the constructor; the no-arg constructor leaves it null.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    /**
     * Starts at zero rather than null, so a fresh entry reads as zero.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private int count;

    public CashierTicketPayment() {
    }

    public CashierTicketPayment(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
    }

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CashierTicketPayment)) {
            return false;
        }
        CashierTicketPayment other = (CashierTicketPayment) o;
        // Amount and count are ignored; two entries with null methods are equal.
        return sdkCustomerPayMethod == null ? other.sdkCustomerPayMethod == null : sdkCustomerPayMethod.equals(other.sdkCustomerPayMethod);
    }

    @Override
    public int hashCode() {
        return sdkCustomerPayMethod == null ? 0 : sdkCustomerPayMethod.hashCode();
    }
}
