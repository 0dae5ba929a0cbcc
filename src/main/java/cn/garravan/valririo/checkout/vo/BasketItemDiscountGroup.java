package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The discount lines of one rule page, with the number of rule applications on it and their
 * total.
 */
public class BasketItemDiscountGroup {
    private Long promotionRuleUid;
    private BigDecimal quantity;
    private BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice;
    private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        return totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public void setTotalAmountAfterDiscountAppliedWithAdditionalPrice(BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice) {
        this.totalAmountAfterDiscountAppliedWithAdditionalPrice = totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basketItemDiscounts;
    }

    /**
     * MERGE joins equal lines of one product; SPLIT gives one line per unit. Both work on copies,
     * so the group's own lines stay as they are.
     */
    public List<BasketItemDiscount> getBasketItemDiscounts(BasketItemDiscountMergeType mergeType) {
        if (mergeType == BasketItemDiscountMergeType.SPLIT) {
            return BasketDiscountUtils.splitIntoUnitDiscounts(basketItemDiscounts);
        }
        List<BasketItemDiscount> copies = new ArrayList<BasketItemDiscount>();
        for (BasketItemDiscount discount : basketItemDiscounts) {
            copies.add(BasketDiscountUtils.copyDiscount(discount));
        }
        return BasketDiscountUtils.mergeDiscounts(copies);
    }
}
