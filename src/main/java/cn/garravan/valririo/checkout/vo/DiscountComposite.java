/*
 * Carries one discount entry: its type, the discount value and resulting price, fields for
 * customer points applied and the money taken from them, a point exchange rule uid and a
 * PromotionContext. Every field but the context is null until its setter runs.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.PromotionContext;
import java.math.BigDecimal;

public class DiscountComposite {
    private DiscountType discountType;
    private BigDecimal discount;
    private BigDecimal discountPrice;
    private BigDecimal appliedCustomerPoint;
    private BigDecimal appliedMoneyFromCustomerPoint;
    /**
     * Boxed, so null means no point exchange rule uid has been recorded for this entry.
     */
    private Long pointExchangeRuleUid;
    /**
     * Each instance gets its own empty context, so getPromotionRuleCredential returns non-null
     * unless the setter is later given null.
     */
    private PromotionContext promotionRuleCredential = new PromotionContext();

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public BigDecimal getAppliedCustomerPoint() {
        return appliedCustomerPoint;
    }

    public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
        this.appliedCustomerPoint = appliedCustomerPoint;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public Long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(Long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public PromotionContext getPromotionRuleCredential() {
        return promotionRuleCredential;
    }

    /**
     * Stores the reference without copying, so the caller's context object becomes shared with
     * this entry and later changes to it show here.
     */
    public void setPromotionRuleCredential(PromotionContext promotionRuleCredential) {
        this.promotionRuleCredential = promotionRuleCredential;
    }

}
