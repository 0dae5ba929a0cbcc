/*
 * Applies percentage-off product promotion rules to the basket. It loads and filters the rules,
 * then works out how many units each rule uid may still discount. Rule by rule, it cuts matching
 * basket items into discount slices until the item or the rule's capacity runs out. Items are
 * picked by product uid or by selection scopes, in the order set by sortBasketItems. Rules tied to
 * a shopping-card rule also cap each slice by card balance through findCardDiscount. Discounts
 * matching such a rule are then reset to a zero discount. sortRules ranks rules by listed
 * position, item price and discount.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.BasketItemFilters;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount.rule.RuleComparator;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.discount3.LoopTask;
import cn.garravan.valririo.checkout.discount3.PromotionRuleMatcher;
import cn.garravan.valririo.checkout.model.EntityScope;
import cn.garravan.valririo.checkout.promotion.PromotionContext;
import cn.garravan.valririo.checkout.model.PromotionProductDiscountRule;
import cn.garravan.valririo.checkout.model.PromotionRule3;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PromotionProductDiscount extends AbstractPromotionRuleFilter {

    @Override
    public void applyRules(DiscountContextHolder contextHolder,
                               DiscountRuleContext context) {

        // The rules come back already passed through filterRules. An empty list makes this method
        // do nothing.
        List<PromotionProductDiscountRule> rules = this.fetchRules(
                contextHolder, context);

        final List<BasketItem> basketItems = context.getBasketItems();

        // Maps each promotion rule uid to the units it may still discount, where null means no
        // cap. The map is updated as slices are taken, so rules sharing a uid draw from one
        // budget.
        Map<Long, BigDecimal> ruleRuleCapacities = this
                .computeRuleAmounts(contextHolder, rules);

        for (final PromotionProductDiscountRule rule : rules) {
            // Read per rule rather than once, so a later rule with the same uid starts from what
            // earlier rules left in the map.
            BigDecimal ruleAmount = ruleRuleCapacities.get(rule
                    .getPromotionRuleUid());
            // Sums discounted quantities, not money, and is used only for the extra credentials
            // added at the end.
            BigDecimal totalAmount = BigDecimal.ZERO;
            final List<BasketItem> ruleBasketItems = new ArrayList<BasketItem>();
            // A positive product uid wins over a selection rule. If neither is set, the rule gets
            // no items and is skipped below.
            if (rule.getProductUid() > 0) {
                ruleBasketItems.addAll(BasketItems.filterByProductUid(
                        context.getBasketItems(), rule.getProductUid()));
            } else if (rule.getPromotionProductSelectionRuleUid() != null) {
                List<EntityScope> scopes = DiscountEngine
                        .getInstance().getPromotionService()
                        .findSelectionScopes(
                                rule.getPromotionProductSelectionRuleUid(),
                                contextHolder.getContext().getUserId());
                ruleBasketItems.addAll(BasketItemFilters.filterByScopes(
                        basketItems, scopes));
            }
            if (ruleBasketItems.size() == 0)
                continue;

            // Which items are discounted first matters once capacity runs short.
            sortBasketItems(ruleBasketItems, rule.getSortDirection());
            Iterator<BasketItem> iter = ruleBasketItems.iterator();
            while (iter.hasNext()) {
                BasketItem basketItem = iter.next();
                // Repeats on one item while it still has quantity and the rule still has capacity;
                // a null capacity never limits. It also ends when createItemDiscount gives null or
                // a slice of zero.
                while (basketItem.getQuantity().compareTo(BigDecimal.ZERO) > 0
                        && (ruleAmount == null || ruleAmount
                        .compareTo(BigDecimal.ZERO) > 0)) {
                    PropertyBag bag = this.createItemDiscount(context,
                            basketItem, rule, ruleAmount);
                    // Null means nothing is left to discount, or no shopping card covers even one
                    // slice; the loop moves to the next item.
                    if (bag == null)
                        break;
                    BasketItemDiscount itemDiscount = (BasketItemDiscount) bag
                            .getProperty("basketItemDiscount");
                    BigDecimal discountedQuantity = itemDiscount.getQuantity();
                    if (discountedQuantity.compareTo(BigDecimal.ZERO) <= 0)
                        break;
                    totalAmount = totalAmount.add(discountedQuantity);
                    context.getDiscountResult().getItemDiscounts().add(
                            itemDiscount);
                    // The slice is removed through the context's full basket list, not through
                    // ruleBasketItems, which is the list later rules filter from.
                    BasketItems.removeQuantity(basketItems, basketItem,
                            discountedQuantity, true);
                    // When a card covered the slice, its uid is set on the rule's credential
                    // before that credential is added to the result.
                    if (bag.hasProperty("shoppingCardUid")) {
                        rule.getPromotionRuleCredential()
                                .setShoppingCardUid(
                                        (Long) bag.getProperty("shoppingCardUid"));
                    }
                    context.getDiscountResult().addPromotionRuleCredential(
                            rule.getPromotionRuleCredential());

                    // 调整规则可折扣次数
                    if (ruleAmount != null) {
                        // Example: capacity 5 and a slice of 3 store 2 in the map. A further slice
                        // of 2 stores 0 and ends the loop.
                        ruleAmount = ruleAmount.subtract(discountedQuantity);
                        ruleRuleCapacities.put(rule.getPromotionRuleUid(),
                                ruleAmount);
                        if (ruleAmount.compareTo(BigDecimal.ZERO) <= 0)
                            break;
                    }
                }
            }

            // Goes over every item discount in the result, including those made by earlier rules,
            // not only this rule's slices.
            Iterator<BasketItemDiscount> iter2 = context.getDiscountResult().getAllItemDiscounts().iterator();
            while (iter2.hasNext()) {
                BasketItemDiscount discount = iter2.next();
                for (DiscountComposite composite : discount.getDiscountComposites()) {
                    // Only rules tied to a shopping-card rule take part; for any other rule every
                    // composite is skipped.
                    if (rule.getPromotionRuleCredential().getShoppingCardRuleUid() == null) {
                        continue;
                    }
                    if (PromotionRuleMatcher.isMatchPromotionRule
                            (rule.getPromotionRuleCredential(), composite)) {
                        BigDecimal total = discount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
                        // A matching discount gets an extra composite with a zero discount and its
                        // current after-discount total, and its own discount becomes zero. The
                        // break keeps it to one such composite per discount.
                        discount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_DISCOUNT, BigDecimal.ZERO, total, rule.getPromotionRuleCredential());
                        discount.setDiscount(BigDecimal.ZERO);
                        break;
                    }
                }
            }

            if (totalAmount.compareTo(BigDecimal.ZERO) > 0) {
                if (ruleAmount != null) {
                    // Counts whole rule amounts in the discounted units. With rule amount 2 and 5
                    // units, 2.500 gives 2, so one more credential is added on top of the
                    // per-slice ones.
                    int quantity = totalAmount.divide(rule.getRuleAmount(), 3,
                            BigDecimal.ROUND_HALF_UP).intValue();
                    for (int i = 1; i < quantity; i++) {
                        context.getDiscountResult().addPromotionRuleCredential(
                                rule.getPromotionRuleCredential());
                    }
                }
            }
        }
    }

    /**
     * Looks for a shopping card whose balance covers some of the discount's quantity, trying cards
     * in turn. Returns a bag with "quantity" and "shoppingCardUid", or null once no card is left.
     */
    private PropertyBag findCardDiscount(DiscountRuleContext context,
                                         final PromotionProductDiscountRule rule,
                                         final BasketItemDiscount discount) {

        final BigDecimal zero = BigDecimal.ZERO;
        final BigDecimal one = BigDecimal.ONE;

        final PropertyBag bag = new PropertyBag();
        PromotionContext promotionContext = new PromotionContext();
        promotionContext.setShoppingCardRuleUid(rule.getPromotionRuleCredential().getShoppingCardRuleUid());

        // otherAmount is totalled while this discount's quantity is zero. The quantity is then
        // restored, since the checks below compare against it.
        BigDecimal originalQuantity = discount.getQuantity();
        discount.setQuantity(zero);
        final BigDecimal otherAmount = context.getDiscountResult().getTotalPromotionRuleAmount(promotionContext);
        discount.setQuantity(originalQuantity);

        // Cards that cannot cover even the first tested quantity are collected here, so
        // findShoppingCardUid passes over them on the next round.
        List<Long> invalidUids = new ArrayList<Long>();
        while (true) {
            Long shoppingCardUid = findShoppingCardUid(
                    rule.getPromotionRuleCredential()
                            .getShoppingCardRuleUid(), context,
                    invalidUids);
            if (shoppingCardUid == null) {
                return null;
            }

            final ShoppingCard shoppingCard = context.getDiscountResult()
                    .getDiscountContext().getDiscountCredential()
                    .getShoppingCard(shoppingCardUid);

            context.getDiscountResult().getTotalPromotionRuleAmount(promotionContext);
            final BigDecimal[] quantityResult = {null};
            final BigDecimal[] consumeQuantity = {null};
            final PromotionContext promotionCtx = promotionContext;

            // find the largest quantity the card balance still covers
            new LoopTask() {
                @Override
                public void init() {
                    // A whole, mergeable item is tested one unit at a time from 1. Any other item
                    // is tested only at its full quantity.
                    if (!BasketItems.isWholeAndMergeable(
                            discount.getBasketItems()
                                    .get(0),
                            context.getDiscountResult().getBasket())) {
                        consumeQuantity[0] = discount
                                .getQuantity();
                    } else {
                        consumeQuantity[0] = one;
                    }
                }

                @Override
                public boolean canExecute() {
                    // A quantity passes if it is within the discount's quantity and the balance is
                    // strictly greater than quantity × single rule price + otherAmount. Example:
                    // balance 50, price 10, other 15: quantities 1 to 3 pass (45 < 50), 4 fails
                    // (55).
                    BigDecimal totalAmount = consumeQuantity[0].multiply(discount.getSinglePromotionRulePrice(promotionCtx)).add(otherAmount);
                    if (consumeQuantity[0]
                            .compareTo(discount.getQuantity()) <= 0
                            && shoppingCard.getBalance().compareTo(totalAmount) > 0) {
                        quantityResult[0] = consumeQuantity[0];
                        return true;
                    }
                    return false;
                }

                @Override
                public void execute() {
                    consumeQuantity[0] = consumeQuantity[0].add(one);
                }

            }.start();

            // Null means no tested quantity passed for this card.
            if (quantityResult[0] != null) {
                bag.putProperty("quantity", quantityResult[0]);
                bag.putProperty("shoppingCardUid", shoppingCardUid);
                return bag;
            }
            invalidUids.add(shoppingCardUid);
        }
    }

    /**
     * Builds the unit cap per rule uid: null when the rule has no amount, otherwise the rule
     * amount times the number of matching coupons.
     */
    private Map<Long, BigDecimal> computeRuleAmounts(
            DiscountContextHolder contextHolder,
            List<PromotionProductDiscountRule> rules) {
        Map<Long, BigDecimal> ruleQuantityMap = new HashMap<Long, BigDecimal>();
        for (PromotionProductDiscountRule productDiscount : rules) {
            // Only the first rule seen for a uid sets its cap.
            if (ruleQuantityMap.containsKey(productDiscount
                    .getPromotionRuleUid())) {
                continue;
            }
            if (productDiscount.getRuleAmount() == null) {
                ruleQuantityMap
                        .put(productDiscount.getPromotionRuleUid(),
                                null);
            } else {
                BigDecimal quantity = BigDecimal.ZERO;

                // For each coupon uid in the credential that equals this rule's coupon uid, the
                // inner search always finds at least this rule itself, so each occurrence adds
                // one.
                for (Long couponUid : contextHolder.getContext()
                        .getDiscountCredential().getCouponUids()) {
                    if (!couponUid.equals(productDiscount
                            .getPromotionCouponUid())) {
                        continue;
                    }
                    for (PromotionProductDiscountRule productDiscount2 : rules) {
                        if (couponUid.equals(productDiscount2
                                .getPromotionCouponUid())) {
                            quantity = quantity.add(BigDecimal.ONE);
                            break;
                        }
                    }
                }
                // A rule with no matching coupon in the credential still gets one rule amount.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    quantity = BigDecimal.ONE;
                }
                // Example: rule amount 2 with the coupon listed 3 times gives a cap of 6 units.
                BigDecimal ruleAmount = productDiscount.getRuleAmount()
                        .multiply(quantity);
                ruleQuantityMap.put(productDiscount.getPromotionRuleUid(),
                        ruleAmount);
            }
        }
        return ruleQuantityMap;
    }

    /**
     * Asks the promotion service for rules by discount date, basket product uids, coupon uids,
     * customer uid and user id, then filters them.
     */
    private List<PromotionProductDiscountRule> fetchRules(
            DiscountContextHolder contextHolder,
            DiscountRuleContext promotionContext) {
        List<PromotionProductDiscountRule> rules;
        // Stays null when the context has no customer.
        Long customerUid = null;
        if (contextHolder.getContext().getCustomer() != null) {
            customerUid = contextHolder.getContext().getCustomer().getUid();
        }
        rules = DiscountEngine.getInstance().getPromotionService()
                .findPromotionRules(contextHolder.getContext()
                                .getDiscountDate(), getProductUids(promotionContext),
                        contextHolder.getContext().getDiscountCredential()
                                .getCouponUids(), customerUid, contextHolder
                                .getContext().getUserId());
        // A null result from the service yields an empty list, without filtering.
        if (rules == null)
            return new ArrayList<PromotionProductDiscountRule>();
        return (List<PromotionProductDiscountRule>) filterRules(
                contextHolder, promotionContext, rules);
    }

    /**
     * Builds one discount slice for an item and wraps it in a bag under "basketItemDiscount", plus
     * the card uid when a card applies. Returns null when nothing can be discounted or no card
     * covers it.
     */
    private PropertyBag createItemDiscount(DiscountRuleContext context,
                                           final BasketItem item,
                                           final PromotionProductDiscountRule rule,
                                           BigDecimal ruleAmount) {
        final BigDecimal one00 = BigDecimal.valueOf(100);
        PropertyBag bag = new PropertyBag();
        // Takes the item's whole quantity, capped at the remaining capacity. Example: item 4,
        // capacity 3 gives 3.
        BigDecimal discountQuantity = item.getQuantity();
        if (ruleAmount != null
                && ruleAmount.compareTo(discountQuantity) < 0) {
            discountQuantity = ruleAmount;
        }
        if (discountQuantity.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        BasketItemDiscount itemDiscount = new BasketItemDiscount(
                context.getDiscountResult(), item.getProductUid());
        itemDiscount.setQuantity(discountQuantity);
        itemDiscount.setDiscount(rule.getDiscount());
        // Example: sell price 80 and discount 25 give 80 × 75 / 100 = 60. Dividing by 100 always
        // ends, so the unscaled divide cannot throw here.
        BigDecimal sellAmount = item.getSellPrice()
                .multiply(one00.subtract(rule.getDiscount()))
                .divide(one00);
        itemDiscount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_DISCOUNT,
                rule.getDiscount(), sellAmount, rule.getPromotionRuleCredential());
        if (context.getDiscountResult().isForgeryEnabled()
                && rule.isEnjoyCustomerDiscount()) {
            itemDiscount.addForgeryDiscountComposite(
                    DiscountType.ENJOY_CUSTOMER_DISCOUNT,
                    BigDecimal.valueOf(100), BigDecimal.ZERO);
        }
        itemDiscount.setBasketItemSellPrice(item.getSellPrice());
        itemDiscount.setPromotionRuleUid(rule.getPromotionRuleUid());
        itemDiscount.groupBy(rule.getPromotionRuleUid());
        // The slice is a copy; the basket item itself is not changed here.
        BasketItem sliceBasketItem = BasketItems.copyOf(item);
        sliceBasketItem.setQuantity(discountQuantity);
        itemDiscount.getBasketItems().add(sliceBasketItem);
        // With a card rule, the slice quantity is lowered to what the card balance covers. A null
        // from findCardDiscount drops the slice.
        if (rule.getPromotionRuleCredential().getShoppingCardRuleUid() != null) {
            PropertyBag b = this.findCardDiscount(context,
                    rule, itemDiscount);
            if (b == null)
                return null;
            bag.merge(b);
            itemDiscount.setQuantity((BigDecimal) bag
                    .getProperty("quantity"));
        }
        bag.putProperty("basketItemDiscount", itemDiscount);
        return bag;
    }

    /**
     * Sorts the list in place by item weight. Direction 1 or more puts the heaviest first;
     * anything lower puts the lightest first.
     */
    private void sortBasketItems(final List<BasketItem> basketItems,
                                 final int direction) {
        Collections.sort(basketItems, new Comparator<BasketItem>() {
            @Override
            public int compare(BasketItem o1, BasketItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(BasketItem o1, BasketItem o2) {
                int weight1 = itemSortWeight(o1);
                int weight2 = itemSortWeight(o2);
                if (direction >= 1) {
                    return weight2 - weight1;
                } else {
                    return weight1 - weight2;
                }
            }

            // Weight is the unit total × 1000 cut to an int. For example 12.3456 gives 12345, so
            // items differing by less than 0.001 tie.
            private int itemSortWeight(BasketItem item) {
                BigDecimal itemWeight = BasketItems.unitTotal(item,
                        BigDecimal.valueOf(100), BigDecimal.valueOf(100));
                itemWeight = itemWeight.multiply(BigDecimal.valueOf(1000));
                return itemWeight.intValue();
            }
        });

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void sortRules(final DiscountContextHolder contextHolder,
                             final DiscountRuleContext promotionContext,
                             List<? extends PromotionRule3> rules) {

        final List<BasketItem> basketItems = promotionContext
                .getBasketItems();

        // Sorts the context's own basket list ascending, in place.
        sortBasketItems(basketItems, 0);

        Collections.sort(rules, new RuleComparator(contextHolder, rules) {
            @Override
            protected long rankOf(List<Long> promotionRuleUids,
                                  PromotionRule3 rule, int i) {
                Long uid = rule.getPromotionRuleCredential()
                        .getPromotionRuleUid();
                // Base rank comes from position in promotionRuleUids. The second listed uid gives
                // 2,000,000,000 and an unlisted uid gives (size + 1) × 1,000,000,000. A null list
                // gives 0.
                long weight = 0;
                if (promotionRuleUids != null) {
                    if (promotionRuleUids.contains(uid)) {
                        weight = (promotionRuleUids
                                .indexOf(uid) + 1) * 1000000000L;
                    } else {
                        weight = (promotionRuleUids.size() + 1) * 1000000000L;
                    }
                }
                PromotionProductDiscountRule dRule = (PromotionProductDiscountRule) rule;
                long productUid = dRule.getProductUid();
                BigDecimal discount = dRule.getDiscount();
                BasketItem basketItem = null;
                // A product rule uses its basket item; a selection rule uses its lightest matching
                // item after the ascending sort.
                if (productUid > 0) {
                    basketItem = BasketItems.findByProductUid(
                            filter.getContext().getBasket()
                                    .getBasketItems(), productUid);
                } else {
                    List<EntityScope> scopes = DiscountEngine
                            .getInstance().getPromotionService()
                            .findSelectionScopes(
                                    dRule.getPromotionProductSelectionRuleUid(),
                                    filter.getContext().getUserId());
                    List<BasketItem> relativeBasketItems = BasketItemFilters
                            .filterByScopes(basketItems, scopes);
                    sortBasketItems(relativeBasketItems, 0);
                    if (!relativeBasketItems.isEmpty()) {
                        basketItem = relativeBasketItems.get(0);
                    }
                }
                // A rule with no item in the basket keeps only its position rank.
                if (basketItem == null)
                    return weight;

                // Example: sell price 12.5 and discount 80 add −125,000 + 8,000 − 1 = −117,001. A
                // pricier item lowers the rank and a larger discount raises it.
                weight += basketItem.getSellPrice()
                        .multiply(BigDecimal.valueOf(-10000))
                        .intValue()
                        + discount.multiply(BigDecimal.valueOf(100))
                        .intValue() - 1;
                return weight;
            }

        });
    }
}
