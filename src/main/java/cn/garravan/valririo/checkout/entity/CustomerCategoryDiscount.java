/*
 * Mutable record that ties a customer category and a product category to a point rate.
 * calculatePoint reads only rewardPoint and rewardPointType and turns one line's quantity or paid
 * amount into points, so callers set those two fields first and then call it once per line.
 */
package cn.garravan.valririo.checkout.entity;

import java.math.BigDecimal;

/**
 * Points a product category earns: rewardPoint per unit, or (rewardPointType 1) rewardPoint percent
 * of the amount paid.
 */
public class CustomerCategoryDiscount {
    private long uid;
    private Long customerCategoryUid;
    private Long categoryUid;
    private BigDecimal rewardPoint;
    /**
     * Kept as a BigDecimal and tested with compareTo, which ignores scale, so both 1 and 1.00
     * select percent mode. Null or any other value falls through to per-unit mode.
     */
    private BigDecimal rewardPointType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    /**
     * Returns zero when rewardPoint is null. Percent mode reads only amountAfterDiscount and
     * per-unit mode reads only quantity, so the unused argument may be null. Example: amount 35.50
     * with rewardPoint 2 gives 71.00 / 100 = 0.71, and quantity 3 with rewardPoint 2 gives 6.
     * Dividing by 100 always ends in a finite decimal, so the unrounded divide cannot throw.
     */
    public BigDecimal calculatePoint(BigDecimal quantity, BigDecimal amountAfterDiscount) {
        if (rewardPoint == null) {
            return BigDecimal.ZERO;
        }
        if (rewardPointType != null && rewardPointType.compareTo(BigDecimal.ONE) == 0) {
            return amountAfterDiscount.multiply(rewardPoint).divide(BigDecimal.valueOf(100));
        }
        return quantity.multiply(rewardPoint);
    }

}
