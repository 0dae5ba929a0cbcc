/*
 * One tier of a tiered discount: a requireValue threshold plus both a percent discount and a
 * deduct amount. Both are stored, and the owning rule's preferentialType decides which one
 * applies.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

public class GradientTier {
    private BigDecimal requireValue;
    private BigDecimal discount;
    private BigDecimal deductAmount;

    public BigDecimal getRequireValue() {
        return requireValue;
    }

    public void setRequireValue(BigDecimal requireValue) {
        this.requireValue = requireValue;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(BigDecimal deductAmount) {
        this.deductAmount = deductAmount;
    }

}
