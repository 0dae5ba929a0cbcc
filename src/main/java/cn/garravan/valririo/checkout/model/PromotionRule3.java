package cn.garravan.valririo.checkout.model;

import cn.garravan.valririo.checkout.promotion.PromotionContext;

import java.util.Date;

/**
 * What every promotion rule has: its schedule, its uids, and the credential recorded when it
 * applies.
 */
public class PromotionRule3 {
    private Date startDateTime;
    private Date endDateTime;
    private String cronExpression;
    private String excludeDateTime;
    private long promotionRuleUid;
    private Long promotionCouponUid;
    private Long customerCategoryRuleUid;
    private int forCustomer;
    private boolean enjoyCustomerDiscount;
    private PromotionContext promotionRuleCredential;

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
        if (promotionRuleCredential != null) {
            promotionRuleCredential.setPromotionRuleUid(promotionRuleUid);
        }
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
        if (promotionRuleCredential != null) {
            promotionRuleCredential.setPromotionCouponUid(promotionCouponUid);
        }
    }

    /** The customer categories are stored per rule uid, so unless set it is the rule's own uid. */
    public Long getCustomerCategoryRuleUid() {
        return customerCategoryRuleUid == null ? Long.valueOf(promotionRuleUid) : customerCategoryRuleUid;
    }

    public void setCustomerCategoryRuleUid(Long customerCategoryRuleUid) {
        this.customerCategoryRuleUid = customerCategoryRuleUid;
    }

    public int getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(int forCustomer) {
        this.forCustomer = forCustomer;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    /**
     * Built on the first call from the rule and coupon uids; the same object is returned after
     * that, so steps that fill in a card or cash coupon change it for every holder.
     */
    public PromotionContext getPromotionRuleCredential() {
        if (promotionRuleCredential == null) {
            promotionRuleCredential = new PromotionContext();
            promotionRuleCredential.setPromotionRuleUid(promotionRuleUid);
            promotionRuleCredential.setPromotionCouponUid(promotionCouponUid);
        }
        return promotionRuleCredential;
    }
}
