/*
 * Runs a list of promotion rule filters in order over one rule context built from the discount
 * context and the result, and stops once no basket items remain. It then copies the context's
 * remaining items back into the result. setRules has to be called before apply, since the loop
 * reads the list it stores.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.List;

public class ChainedDiscount implements DiscountRule {
    private List<AbstractPromotionRuleFilter> filters;

    public ChainedDiscount() {
    }

    public void setRules(List<AbstractPromotionRuleFilter> rules) {
        this.filters = rules;
    }

    @Override
    public void apply(DiscountContext context, DiscountResult result) {
        DiscountContextHolder holder = new DiscountContextHolder(context);
        DiscountRuleContext ruleContext = new DiscountRuleContext(holder, result);
        // The result's price strategy points at the rule context before any filter runs.
        result.setPriceStrategy(ruleContext);

        for (AbstractPromotionRuleFilter filter : this.filters) {
            filter.applyRules(holder, ruleContext);
            // Stops early once the filters have consumed every basket item.
            if (ruleContext.getBasketItems().isEmpty()) {
                break;
            }
        }

        this.replaceBasketItems(result, ruleContext);
    }

    /**
     * The result's basket ends up holding exactly what the rule context left.
     */
    private void replaceBasketItems(DiscountResult result, DiscountRuleContext ruleContext) {
        result.getBasketItems().clear();
        result.getBasketItems().addAll(ruleContext.getBasketItems());
    }
}
