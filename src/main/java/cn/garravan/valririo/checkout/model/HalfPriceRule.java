/*
 * Mutable second-item rule that extends PromotionRule3 with a list of product conditions, an
 * optional discount percent and a quantity cap. getQuantityLimit is an alias that returns
 * maxDiscountableQuantity.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Second item at a reduced rate (secondProductDiscount percent, 50 when unset).
 */
public class HalfPriceRule extends PromotionRule3 {
    private long uid;
    /**
     * Null when no cap is set. Nothing checks that it is positive.
     */
    private BigDecimal maxDiscountableQuantity;
    private List<PromotionProductCondition> productConditions = new ArrayList<PromotionProductCondition>();
    /**
     * The default of 50 is not filled in by this class, so getSecondProductDiscount returns null
     * when unset.
     */
    private BigDecimal secondProductDiscount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getMaxDiscountableQuantity() {
        return maxDiscountableQuantity;
    }

    public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
        this.maxDiscountableQuantity = maxDiscountableQuantity;
    }

    public List<PromotionProductCondition> getProductConditions() {
        return productConditions;
    }

    public void setProductConditions(List<PromotionProductCondition> productConditions) {
        this.productConditions = productConditions;
    }

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public BigDecimal getQuantityLimit() {
        return maxDiscountableQuantity;
    }

}
