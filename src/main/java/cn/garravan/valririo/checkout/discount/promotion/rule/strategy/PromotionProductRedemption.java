/*
 * Applies the first fetched redemption rule whose items are all in the basket and whose leftover
 * basket value meets the rule's required amount. The rule's items take their prices from the
 * matching basket items. The payable amount becomes the basket total minus those items plus the
 * redemption price. The remaining basket items are moved into zero-amount item discounts and the
 * basket list is emptied. When a positive remaining amount is left, the redemption price is spread
 * over the redemption items as percentage discounts. finishRedemption runs at the end in every
 * case.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.PromotionProductRedemptionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class PromotionProductRedemption extends AbstractPromotionRuleFilter {

    @Override
    public void applyRules(DiscountContextHolder contextHolder,
                               DiscountRuleContext context) {

        // The total is taken before any rule runs. It is used both to select rules and to work out
        // the payable amount.
        BigDecimal currentTotalAmount = 
                BasketItems.totalAmount(context.getBasketItems());
        List<PromotionProductRedemptionRule> rules = this.fetchRedemptionRules(contextHolder, context, currentTotalAmount);
        for (PromotionProductRedemptionRule rule : rules) { // copy basket item details into matching redemption items
            for (RedemptionBasketItem redemptionItem : rule.getRedemptionItems()) {
                BasketItem basketItem = BasketItems.findByProductUid(
                        context.getBasketItems(), redemptionItem.getProductUid());
                if (basketItem == null)
                    continue;
                // The rule's quantity is saved and set back around copyInto, so the redemption
                // item keeps the quantity the rule asks for.
                BigDecimal quantity = redemptionItem.getQuantity();
                BasketItems.copyInto(basketItem, redemptionItem);
                redemptionItem.setQuantity(quantity);
            }
        }
        for (PromotionProductRedemptionRule rule : rules) {
            List<RedemptionBasketItem> redeemedItems = rule.getRedemptionItems();
            BigDecimal redemptionTotalAmount = BigDecimal.ZERO;

            /**
             * Make sure all required redemption items in shopping basket.
             */
            Boolean hasAllRequiredRedemptionItems = true;
            // A missing item stops the loop with a partial total, but the rule is then not
            // applied.
            for (BasketItem redemptionItem : redeemedItems) {
                if (!containsItem(
                        context.getBasketItems(), redemptionItem)) {
                    hasAllRequiredRedemptionItems = false;
                    break;
                }
                BigDecimal sellPrice = redemptionItem.getSellPrice();
                redemptionItem.setSellPrice(sellPrice);
                // Example: 2 units at a basket price of 30 add 60.
                redemptionTotalAmount = redemptionTotalAmount.add(redemptionItem.getQuantity().multiply(sellPrice));
            }
            boolean enoughTotalAmount = meetsRequiredAmount(
                    currentTotalAmount, rule, 
                    redemptionTotalAmount);
            // Example: total 200, redemption items 60 and redemption price 20 give a payable
            // amount of 160.
            if (hasAllRequiredRedemptionItems && enoughTotalAmount) {
                context.getDiscountResult().setRedemptionPrice(
                        rule.getRedemptionPrice());
                context.getDiscountResult().setPayableAmount(
                        currentTotalAmount.subtract(redemptionTotalAmount).add(rule.getRedemptionPrice()));
                context.getDiscountResult().getRedemptionItems().addAll(redeemedItems);
                context.setApplied(true);
                addRedeemedItems(context, rule, redeemedItems);
                context.getDiscountResult()
                        .addPromotionRuleCredential(
                                rule.getPromotionRuleCredential());
                // Only the first qualifying rule is applied; later rules are not checked.
                break;
            }
        }
        
        BigDecimal payableAmount = context.getDiscountResult().getRemainingAmount();
        if (payableAmount != null && payableAmount.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal redemptionTotal = BigDecimal.ZERO;
            List<RedemptionBasketItem> redemptionItems = context.getDiscountResult().getRedemptionItems();
            // Values all redemption items in the result at sell price × quantity, which is the
            // base for the per-item percentage.
            for (BasketItem redemptionItem : redemptionItems) {
                redemptionTotal = redemptionTotal.add(redemptionItem.getSellPrice().multiply(redemptionItem.getQuantity()));
            }
            for (RedemptionBasketItem redemptionItem : redemptionItems) {
                BasketItemDiscount basketItemDiscount = createRedemptionDiscount(context, context.getDiscountResult().getRedemptionPrice(), redemptionTotal, redemptionItem);
                context.getDiscountResult().getItemDiscounts().add(basketItemDiscount);
            }
        }
        context.getDiscountResult().finishRedemption();
    }
    
    /**
     * Discount = redemption price / redemption total × 100, divided at 10 decimals half-even; a
     * zero total makes the divide throw ArithmeticException. Example: price 20 and total 60 give
     * 33.33333333300. A sell price of 30 then gives 30 × 66.666666667 / 100, about 20.
     */
    private BasketItemDiscount createRedemptionDiscount(DiscountRuleContext context, BigDecimal redemptionPrice, BigDecimal redemptionTotal, RedemptionBasketItem basketItem) {
        BasketItemDiscount basketItemDiscount = new BasketItemDiscount(context.getDiscountResult(), basketItem.getProductUid());
        BigDecimal discount = redemptionPrice.divide(redemptionTotal, 10, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100));
        basketItemDiscount.setDiscount(discount);
        basketItemDiscount.setQuantity(basketItem.getQuantity());
        BigDecimal sellAmount = basketItem.getSellPrice()
                .multiply(BigDecimal.valueOf(100).subtract(discount))
                .divide(BigDecimal.valueOf(100));
        basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, 
                discount, sellAmount, basketItem.getPromotionRuleUid());
        basketItemDiscount.setPromotionRuleUid(basketItem.getPromotionRuleUid());
        basketItemDiscount.groupBy(basketItem.getPromotionRuleUid());
        basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
        BasketItem sliceBasketItem = BasketItems.copyOf(basketItem);
        sliceBasketItem.setQuantity(basketItem.getQuantity());
        basketItemDiscount.getBasketItems().add(sliceBasketItem);
        return basketItemDiscount;
    }
    
    /**
     * Takes the redeemed quantities out of the basket. Each remaining item is recorded as a
     * discount of 100 with a zero-amount composite, grouped under the rule uid.
     */
    private void addRedeemedItems(DiscountRuleContext context, PromotionProductRedemptionRule rule, List<RedemptionBasketItem> redeemedItems) {
        List<BasketItem> basketItems = context.getBasketItems();
        for (BasketItem redeemedItem : redeemedItems) {
            BasketItems.removeProduct(
                    basketItems, redeemedItem.getProductUid(), redeemedItem.getQuantity());
        }

        for (BasketItem basketItem : basketItems) {
            BasketItem sourceBasketItem = BasketItems.copyOf(basketItem);

            BasketItemDiscount basketItemDiscount = new BasketItemDiscount(
                    context.getDiscountResult(), basketItem.getProductUid());
            basketItemDiscount.setQuantity(sourceBasketItem.getQuantity());
            basketItemDiscount.setDiscount(BigDecimal.valueOf(100));
            basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            basketItemDiscount.getBasketItems().add(sourceBasketItem);
            basketItemDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO, rule.getPromotionRuleUid());
            basketItemDiscount.groupBy(rule.getPromotionRuleUid());
            context.getDiscountResult().addItemDiscount(basketItemDiscount);
        }
        // Clears the context's basket list, so nothing is left in it for code that reads it
        // afterwards.
        basketItems.clear();
    }
    
    /**
     * Example: total 200 minus redemption 60 is 140, which meets a required 120. Equality also
     * passes.
     */
    private boolean meetsRequiredAmount(BigDecimal currentTotalAmount, PromotionProductRedemptionRule rule, BigDecimal redemptionTotalAmount) {
        return currentTotalAmount.subtract(redemptionTotalAmount).compareTo(rule.getRequireTotalAmount()) >= 0;
    }
    
    private Boolean containsItem(List<BasketItem> basketItems, BasketItem redemptionItem) {
        BasketItem basketItem = BasketItems.findSameItem(basketItems, redemptionItem);
        return basketItem != null;
    }
    
    /**
     * Same lookup pattern as product rules, but keyed on the current basket total. A null result
     * becomes an immutable empty list.
     */
    private List<PromotionProductRedemptionRule> fetchRedemptionRules(DiscountContextHolder contextHolder,
                                DiscountRuleContext promotionContext, BigDecimal currentTotalAmount) {
        List<PromotionProductRedemptionRule> rules;
        Long customerUid = null;
        if (contextHolder.getContext().getCustomer() != null) {
            customerUid = contextHolder.getContext().getCustomer().getUid();
        }
        rules = DiscountEngine.getInstance().getPromotionService()
                .findRedemptionRules(contextHolder.getContext()
                        .getDiscountDate(), currentTotalAmount,
                        contextHolder.getContext().getDiscountCredential()
                                .getCouponUids(), customerUid, contextHolder.getContext().getUserId());
        if (rules == null) return Collections.emptyList();
        return (List<PromotionProductRedemptionRule>) filterRules(contextHolder, promotionContext, rules);
    }
}
