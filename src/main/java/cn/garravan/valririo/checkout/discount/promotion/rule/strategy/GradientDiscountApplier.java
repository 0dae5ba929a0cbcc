/*
 * Applies tiered promotions. Each loaded rule is evaluated over the basket lines its product
 * selection scope picks out. The highest tier whose required value the total reaches is chosen,
 * and that tier's discount is written to every picked line. One BasketItemCarrier built on the
 * context's basket is reused for all rules, with its existing discounts and selection scopes reset
 * for each rule. The first-match tier search relies on sortRules having put each rule's tiers in
 * descending order.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.model.GradientPromotionRule;
import cn.garravan.valririo.checkout.model.GradientTier;
import cn.garravan.valririo.checkout.model.PromotionRule3;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GradientDiscountApplier extends AbstractPromotionRuleFilter {

    @Override
    public void applyRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext) {
        List<GradientPromotionRule> promotionGradientRules = loadRules(discountContextHolder, discountRuleContext);
        // Nothing is applied when the service returns no rules or filtering leaves none.
        if (promotionGradientRules == null || promotionGradientRules.size() == 0) {
            return;
        }
        List<BasketItem> availableBasketItems = discountRuleContext.getBasketItems();
        BasketItemCarrier basketItemCarrier = new BasketItemCarrier();
        basketItemCarrier.setBasketItems(availableBasketItems);
        // Customer discount records are read once, before any rule writes. They are given to each
        // rule that stacks with the customer discount, so those lines get their existing record
        // adjusted rather than a new one.
        List<BasketItemDiscount> customerDiscountedRecords = discountRuleContext.getDiscountResult().getDiscountsByType(DiscountType.CUSTOMER_DISCOUNT);
        for (GradientPromotionRule promotionGradientRule : promotionGradientRules) {
            if (promotionGradientRule.isEnjoyCustomerDiscount()) {
                basketItemCarrier.setBasketItemDiscounts(customerDiscountedRecords);
            } else {
                // Other rules get an empty list, so each of their lines receives a fresh record.
                basketItemCarrier.setBasketItemDiscounts(new ArrayList<BasketItemDiscount>());
            }
            basketItemCarrier.setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getPromotionService().findSelectionScopes(promotionGradientRule.getProductSelectionRuleUid(), discountContextHolder.getContext().getUserId()));
            // The rule is skipped when its selection scope picks no basket lines.
            List<BasketItem> workingItems = basketItemCarrier.getMergedBasketItems();
            if (workingItems.size() == 0) {
                continue;
            }
            // Tier type 1 compares the carrier's total amount and type 0 the total quantity of the
            // picked lines; any other type applies nothing. Only the first tier reached is
            // applied: with tiers sorted 300, 200, 100, a total of 250 picks 200.
            if (promotionGradientRule.getTierType() == 1) {
                BigDecimal totalAmount = basketItemCarrier.getTotalAmount();
                for (GradientTier tier : promotionGradientRule.getTiers()) {
                    if (totalAmount.compareTo(tier.getRequireValue()) >= 0) {
                        applyTier(discountRuleContext, promotionGradientRule, tier, basketItemCarrier);
                        break;
                    }
                }
            } else if (promotionGradientRule.getTierType() == 0) {
                BigDecimal totalQuantity = BasketItems.totalQuantity(workingItems);
                for (GradientTier tier : promotionGradientRule.getTiers()) {
                    if (totalQuantity.compareTo(tier.getRequireValue()) >= 0) {
                        applyTier(discountRuleContext, promotionGradientRule, tier, basketItemCarrier);
                        break;
                    }
                }
            }
        }
    }

    private List<GradientPromotionRule> loadRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext) {
        Long customId = discountContextHolder.getContext().getCustomer() != null ? discountContextHolder.getContext().getCustomer().getUid() : null;
        List<GradientPromotionRule> promotionGradientRules = DiscountEngine.getInstance().getPromotionService().findGradientRules(
                discountContextHolder.getContext().getDiscountDate(),
                discountContextHolder.getContext().getDiscountCredential().getCouponUids(),
                customId,
                discountContextHolder.getContext().getUserId());
        // A null service result is passed back as null and stopped by the check in applyRules.
        if (promotionGradientRules == null) {
            return promotionGradientRules;
        }
        return (List<GradientPromotionRule>) filterRules(discountContextHolder, discountRuleContext, promotionGradientRules);
    }

    @Override
    protected void sortRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext, List<? extends PromotionRule3> promotionRules) {
        // After the superclass orders the rules, each rule's own tier list is re-sorted in place
        // by required value, largest first.
        super.sortRules(discountContextHolder, discountRuleContext, promotionRules);
        for (PromotionRule3 rule : promotionRules) {
            GradientPromotionRule gradientRule = (GradientPromotionRule) rule;
            // highest required value first
            Collections.sort(gradientRule.getTiers(), new Comparator() {
                @Override
                public int compare(Object left, Object right) {
                    return compareTiers((GradientTier) left, (GradientTier) right);
                }

                public int compareTiers(GradientTier leftTier, GradientTier rightTier) {
                    return rightTier.getRequireValue().compareTo(leftTier.getRequireValue());
                }
            });
        }
    }

    private void applyTier(DiscountRuleContext discountRuleContext, GradientPromotionRule promotionGradientRule, GradientTier tier, BasketItemCarrier basketItemCarrier) {
        BigDecimal discount = tier.getDiscount();
        // Discount mode 1 turns the tier's fixed deduction into a ratio over the carrier total at
        // scale 10. For example, a total of 200 and a deduction of 50 give 150 × 100 / 200 = 75. A
        // deduction above the total is floored to 0, a zero total makes the division throw
        // ArithmeticException, and any other mode uses the tier's discount as is.
        if (promotionGradientRule.getDiscountMode() == 1) {
            BigDecimal totalAmount = basketItemCarrier.getTotalAmount();
            BigDecimal deductedAmount = totalAmount.subtract(tier.getDeductAmount());
            if (deductedAmount.compareTo(BigDecimal.ZERO) < 0) {
                deductedAmount = BigDecimal.ZERO;
            }
            discount = deductedAmount.multiply(BigDecimal.valueOf(100)).divide(totalAmount, 10, BigDecimal.ROUND_HALF_EVEN);
        }
        List<BasketItem> workingItems = basketItemCarrier.getMergedBasketItems();
        for (int index = workingItems.size() - 1; index >= 0; index--) {
            applyToItem(discountRuleContext, promotionGradientRule, basketItemCarrier, workingItems.get(index), discount);
        }
        // The rule is marked applied once per tier, after all picked lines are written.
        discountRuleContext.getDiscountResult().markRuleApplied(promotionGradientRule.getPromotionRuleCredential());
    }

    /**
     * A line with no existing record gets a new PROMOTION_GRADIENT_DISCOUNT record covering its
     * whole quantity and is then removed from the context's basket list. A line that already has a
     * record, such as a customer discount, has the ratio applied through BasketDiscountUtils and
     * stays in the basket.
     */
    private void applyToItem(DiscountRuleContext discountRuleContext, GradientPromotionRule promotionGradientRule, BasketItemCarrier basketItemCarrier, BasketItem basketItem, BigDecimal discount) {
        BasketItemDiscount basketItemDiscount = basketItemCarrier.getBasketItemDiscount(basketItem);
        if (basketItemDiscount == null) {
            BasketItemDiscount nativeDiscount = new BasketItemDiscount(discountRuleContext.getDiscountResult(), basketItem.getProductUid());
            nativeDiscount.setDiscount(discount);
            // The discounted unit price is sellPrice × (100 − discount) / 100; for example, 40
            // with a discount of 25 gives 30. Dividing by 100 always terminates, so divide without
            // a scale cannot throw here.
            BigDecimal discountedPrice = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(discount)).divide(BigDecimal.valueOf(100));
            nativeDiscount.addDiscountComposite(DiscountType.PROMOTION_GRADIENT_DISCOUNT, discount, discountedPrice, promotionGradientRule.getPromotionRuleUid());
            nativeDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            nativeDiscount.setPromotionRuleUid(promotionGradientRule.getPromotionRuleUid());
            nativeDiscount.groupBy(promotionGradientRule.getPromotionRuleUid());
            BigDecimal itemQuantity = basketItem.getQuantity();
            nativeDiscount.setQuantity(itemQuantity);
            BasketItem carrierBasketItem = BasketItems.copyOf(basketItem);
            carrierBasketItem.setQuantity(itemQuantity);
            nativeDiscount.getBasketItems().add(carrierBasketItem);
            discountRuleContext.getDiscountResult().getBasketItemDiscounts().add(nativeDiscount);
            BasketItems.removeItem(discountRuleContext.getBasketItems(), basketItem);
        } else {
            BasketDiscountUtils.applyDiscountRatio(basketItemDiscount, discount, DiscountType.PROMOTION_GRADIENT_DISCOUNT, promotionGradientRule.getPromotionRuleUid());
        }
    }
}
