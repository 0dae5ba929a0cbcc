/*
 * Holds one cash-back rule's amounts, stack limit and selection rule on top of the shared
 * PromotionRule3 fields, as set by the query layer.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

/**
 * Cash back: spend requireAmount on the selected products and get backAmount off.
 */
public class PromotionRule extends PromotionRule3 {
    private BigDecimal requireAmount;
    private BigDecimal backAmount;
    /**
     * Boxed so that a missing stack limit stays null; the query sets null when the column is null,
     * keeping it apart from a limit of 0.
     */
    private Integer stackableQuantity;
    /**
     * Null when the rule has no selection rule, as the query leaves it for a null column.
     */
    private Long promotionProductSelectionRuleUid;

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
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

}
