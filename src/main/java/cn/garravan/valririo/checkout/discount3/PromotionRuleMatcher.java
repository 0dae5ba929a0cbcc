/*
 * Static entry point that passes a promotion context and a discount composite to
 * BasketDiscountUtils.isMatchPromotionRule and returns its answer unchanged.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion.PromotionContext;
import cn.garravan.valririo.checkout.vo.DiscountComposite;

public class PromotionRuleMatcher {
    public static boolean isMatchPromotionRule(PromotionContext context, DiscountComposite composite) {
        return BasketDiscountUtils.isMatchPromotionRule(context, composite);
    }
}
