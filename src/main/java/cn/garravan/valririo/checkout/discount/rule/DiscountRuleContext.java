/*
 * Holds per-pass state for promotion rule filters: the DiscountResult being built, a lazily made
 * copy of its basket lines, and a MatchTracker built at construction from the context's expected
 * promotion rule.
 */
package cn.garravan.valririo.checkout.discount.rule;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount2.MatchTracker;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.List;

public class DiscountRuleContext {

    private List<BasketItem> basketItems;
    private DiscountContextHolder filter;
    private DiscountResult discountResult;
    private MatchTracker expectedRuleHelper;

    public DiscountRuleContext(DiscountContextHolder filter, DiscountResult discountResult) {
        this.filter = filter;
        this.discountResult = discountResult;
        expectedRuleHelper = new MatchTracker(discountResult.getDiscountContext().getExpectedPromotionRule());
    }

    public void setApplied(boolean hasDiscount) {
        discountResult.setApplied(hasDiscount);
    }

    /**
     * The first call copies the result's basket lines and later calls return that same copy, so
     * changing these lines does not touch the result's own list.
     */
    public List<BasketItem> getBasketItems() {
        if (basketItems == null) {
            basketItems = BasketItems.copyAll(discountResult.getBasketItems());
        }
        return basketItems;
    }

    public DiscountResult getDiscountResult() {
        return discountResult;
    }

    /**
     * This getter and getExpectedMatchingTracker return the same tracker instance.
     */
    public MatchTracker getExpectedRuleHelper() {
        return expectedRuleHelper;
    }

    public MatchTracker getExpectedMatchingTracker() {
        return expectedRuleHelper;
    }

}
