/*
 * Holds one product-discount rule row on top of the schedule and uids it inherits from
 * PromotionRule3, as plain fields that the query layer sets and the engine reads back. Two extra
 * getters, getRuleAmount and getSortDirection, expose the quantity cap and the high-price-first
 * flag under general names.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

/**
 * Percent discount on a product or on the products a selection rule names, for at most
 * maxDiscountableQuantity units.
 */
public class PromotionProductDiscountRule extends PromotionRule3 {
    private long uid;
    private long productUid;
    private BigDecimal discount;
    /**
     * Boxed, so a rule with no selection rule can hold null here, unlike productUid, which
     * defaults to 0.
     */
    private Long promotionProductSelectionRuleUid;
    private BigDecimal maxDiscountableQuantity;
    private int discountHighPriceProductFirst;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public BigDecimal getMaxDiscountableQuantity() {
        return maxDiscountableQuantity;
    }

    public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
        this.maxDiscountableQuantity = maxDiscountableQuantity;
    }

    public int getDiscountHighPriceProductFirst() {
        return discountHighPriceProductFirst;
    }

    public void setDiscountHighPriceProductFirst(int discountHighPriceProductFirst) {
        this.discountHighPriceProductFirst = discountHighPriceProductFirst;
    }

    /**
     * Returns the quantity cap, not a money amount, so a caller reading a rule amount gets
     * maxDiscountableQuantity, or null when it was never set.
     */
    public BigDecimal getRuleAmount() {
        return maxDiscountableQuantity;
    }

    /**
     * Passes the int flag out unchanged; the meaning of its values lies with whoever sorts by it.
     */
    public int getSortDirection() {
        return discountHighPriceProductFirst;
    }

}
