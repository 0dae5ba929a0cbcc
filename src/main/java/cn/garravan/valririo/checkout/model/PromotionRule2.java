/*
 * Holds one combo rule: its combo items and the price they sell at together, on top of the shared
 * PromotionRule3 fields.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Combo: the rule items together sell at the combo price.
 */
public class PromotionRule2 extends PromotionRule3 {
    /**
     * Starts empty, never null until a setter passes null; the query replaces it with one item per
     * option package.
     */
    private List<ComboRuleItem> comboRuleItems = new ArrayList<ComboRuleItem>();
    private BigDecimal comboPrice;

    public List<ComboRuleItem> getComboRuleItems() {
        return comboRuleItems;
    }

    public void setComboRuleItems(List<ComboRuleItem> comboRuleItems) {
        this.comboRuleItems = comboRuleItems;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

}
