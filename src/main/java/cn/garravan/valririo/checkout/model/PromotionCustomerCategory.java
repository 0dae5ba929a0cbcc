/*
 * Link row that ties a promotion rule uid to a customer category uid under its own uid. Both links
 * are boxed Longs and may be null, unlike the primitive uid, which reads 0.
 */
package cn.garravan.valririo.checkout.model;

public class PromotionCustomerCategory {
    private long uid;
    private Long promotionRuleUid;
    private Long customerCategoryUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

}
