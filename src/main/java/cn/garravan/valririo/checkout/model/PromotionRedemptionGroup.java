/*
 * Holds one redemption-group rule: a threshold amount, the price the group sells at, an optional
 * selection rule and the combo items of the group. It only stores what the query layer sets, on
 * top of the fields it inherits from PromotionRule3.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionRedemptionGroup extends PromotionRule3 {
    private long uid;
    private BigDecimal requireTotalAmount;
    private BigDecimal redemptionPrice;
    /**
     * Boxed, so a group without a selection rule can hold null.
     */
    private Long promotionProductSelectionRuleUid;
    /**
     * Starts as an empty list, so a group read before any setter call returns an empty, modifiable
     * list; setComboRuleItems replaces the list object rather than its contents.
     */
    private List<ComboRuleItem> comboRuleItems = new ArrayList<ComboRuleItem>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public List<ComboRuleItem> getComboRuleItems() {
        return comboRuleItems;
    }

    public void setComboRuleItems(List<ComboRuleItem> comboRuleItems) {
        this.comboRuleItems = comboRuleItems;
    }

}
