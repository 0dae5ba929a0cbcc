/*
 * Records which rule, coupon, shopping card, cash coupon or pass product made a promotion apply.
 * PromotionRule3 builds one lazily and keeps its rule and coupon uids in step through its setters,
 * while other fields are filled in later by whichever step uses a card or coupon. Every field is
 * boxed, so null means that source played no part.
 */
package cn.garravan.valririo.checkout.promotion;

/**
 * Credential of one applied promotion rule: the rule and the coupon, card or pass that enabled it.
 */
public class PromotionContext implements Cloneable {
    private Long promotionRuleUid;
    private Long promotionCouponUid;
    private Long shoppingCardRuleUid;
    private Long shoppingCardUid;
    private Long cashCouponRuleUid;
    private Long customerPassProductUid;
    private String cashCouponCode;

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public Long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public Long getShoppingCardUid() {
        return shoppingCardUid;
    }

    public void setShoppingCardUid(Long shoppingCardUid) {
        this.shoppingCardUid = shoppingCardUid;
    }

    public Long getCashCouponRuleUid() {
        return cashCouponRuleUid;
    }

    public void setCashCouponRuleUid(Long cashCouponRuleUid) {
        this.cashCouponRuleUid = cashCouponRuleUid;
    }

    public Long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(Long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public String getCashCouponCode() {
        return cashCouponCode;
    }

    public void setCashCouponCode(String cashCouponCode) {
        this.cashCouponCode = cashCouponCode;
    }

    /**
     * The code of the coupon this record used, or null.
     */
    public String getCouponCode() {
        // There is no separate coupon-code field: this is the cash coupon code, and
        // promotionCouponUid is not consulted.
        return cashCouponCode;
    }

    /**
     * A second name for getCouponCode, returning the same value.
     */
    public String getCoupon() {
        return getCouponCode();
    }

    /**
     * A shallow copy via Object.clone; since every field is a Long or String, which cannot be
     * changed, the copy and the original can then be set independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
