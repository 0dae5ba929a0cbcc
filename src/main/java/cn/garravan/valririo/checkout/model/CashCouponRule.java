/*
 * Mutable cash coupon rule: an enable flag, two separate pairs of start and end dates, a stackable
 * quantity, a link to a product selection rule and a cash amount. It holds no logic, so how the
 * two date windows combine and how stacking is limited are decided by callers.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;
import java.util.Date;

public class CashCouponRule {
    private long uid;
    /**
     * Primitive int flag that reads 0 when never set.
     */
    private int enable;
    /**
     * couponStartDateTime and startDatetime are independent fields with their own accessors, and
     * setting one leaves the other as it was. The end dates work the same way. Note the different
     * casing of DateTime and Datetime in the accessor names.
     */
    private Date couponStartDateTime;
    private Date startDatetime;
    private Date couponEndDateTime;
    private Date endDatetime;
    /**
     * Boxed, so null is distinct from a limit of 0.
     */
    private Integer stackableQuantity;
    /**
     * Null when no selection rule is linked.
     */
    private Long promotionProductSelectionRuleUid;
    /**
     * Nullable; nothing checks that it is positive.
     */
    private BigDecimal cashAmount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Date getCouponStartDateTime() {
        return couponStartDateTime;
    }

    public void setCouponStartDateTime(Date couponStartDateTime) {
        this.couponStartDateTime = couponStartDateTime;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public Date getCouponEndDateTime() {
        return couponEndDateTime;
    }

    public void setCouponEndDateTime(Date couponEndDateTime) {
        this.couponEndDateTime = couponEndDateTime;
    }

    public Date getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Integer getStackableQuantity() {
        return stackableQuantity;
    }

    public void setStackableQuantity(Integer stackableQuantity) {
        this.stackableQuantity = stackableQuantity;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

}
