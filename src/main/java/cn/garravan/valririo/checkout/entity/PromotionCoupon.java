/*
 * Mutable coupon definition: an id, a name, print settings, a minimum amount and a code length. It
 * has no logic, so the print decision is made by callers from these raw values.
 */
package cn.garravan.valririo.checkout.entity;

import java.math.BigDecimal;

/**
 * A coupon a sale can reward: printable 1 means it is printed on the receipt, for sales of at least
 * requiredAmount when printingRequireAmount is set.
 */
public class PromotionCoupon {
    private long uid;
    private String name;
    /**
     * Boxed, so it may be null. Unboxing a null value to compare it with 1 throws
     * NullPointerException.
     */
    private Integer printable;
    /**
     * Primitive flag that reads 0 when never set, and it is held apart from requiredAmount, which
     * may still be null.
     */
    private int printingRequireAmount;
    private BigDecimal requiredAmount;
    /**
     * Primitive int with no range check; it reads 0 when never set.
     */
    private int codeLength;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrintable() {
        return printable;
    }

    public void setPrintable(Integer printable) {
        this.printable = printable;
    }

    public int getPrintingRequireAmount() {
        return printingRequireAmount;
    }

    public void setPrintingRequireAmount(int printingRequireAmount) {
        this.printingRequireAmount = printingRequireAmount;
    }

    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

}
