/*
 * Spends a customer's point balance to exchange basket products, recording each exchange as a
 * zero-money discount that takes units out of the basket. apply first checks the context flags,
 * the customer's balance and the exchange config, then fetches rules for the basket's products and
 * fills in any missing per-unit price from the config. It then repeats three steps: drop rules
 * that cost more than the remaining points, pick the product whose affordable units have the
 * highest sell total, and move those units into discounts while subtracting their point cost.
 * ExchangeCandidate carries one product's pick from selectBestExchange to applyCandidate. The
 * DiscountResult's basket list is changed in place, and its applied point total grows with each
 * pick.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount2.DiscountRule;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.checkout.model.PointExchangeRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerPointExchangeDiscount implements DiscountRule {

    @Override
    public void apply(DiscountContext discountContext, DiscountResult discountResult) {
        // Nothing happens unless point use is switched on in the context.
        if (!discountContext.isApplyCustomerPoint()) {
            return;
        }

        // This rule does nothing when the context selects the product-and-money exchange rule.
        if (discountContext.isApplyPointExchangeProductAndMoneyRule()) {
            return;
        }

        if (discountContext.getCustomer() == null) {
            return;
        }
        BigDecimal customerPoint = discountContext.getCustomer().getPoint();
        // A null, zero or negative balance ends here, so the loop below always starts with a
        // positive balance.
        if (customerPoint == null || customerPoint.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        // The exchange config is looked up by user id through the engine's promotion service.
        PointExchangeConfig pointExchange = DiscountEngine.getInstance().getPromotionService().getPointExchangeConfig(
                discountContext.getUserId());
        if (pointExchange == null) {
            return;
        }
        // Goes on only when enable equals 1 and the exchange type equals 2; any other combination
        // leaves the result untouched.
        if (pointExchange.getEnable() != 1 || pointExchange.getPointExchangeType() != 2) {
            return;
        }
        // Rules are requested only for the product uids currently in the basket.
        List<PointExchangeRule> pointExchangeRules = DiscountEngine.getInstance().getPromotionService().getPointExchangeRules(
                pointExchange.getUid(), getBasketProductUids(discountResult),
                discountContext.getUserId());
        if (pointExchangeRules == null) {
            return;
        }
        // This must run before removeInvalidRules, which drops rules with a null or non-positive
        // unit price. A rule with no price or a zero price first takes the config's per-product
        // price.
        fillMissingExchangePrice(pointExchangeRules, pointExchange.getPointExchangeOneProduct());
        List<BasketItem> basketItems = discountResult.getBasketItems();
        removeInvalidRules(pointExchangeRules, customerPoint);
        // Each pass spends points on one product. Example: with 250 points and a rule at 100 per
        // unit on a line of 3, the pass picks 2 units for 200 and leaves 50. removeInvalidRules
        // then drops that rule because 100 > 50, and the loop ends once the list is empty.
        while (!pointExchangeRules.isEmpty()) {
            ExchangeCandidate candidate = selectBestExchange(pointExchangeRules, basketItems, customerPoint);
            // null means no remaining rule matches a basket line holding at least one unit.
            if (candidate == null) {
                break;
            }
            applyCandidate(candidate, basketItems, discountResult);
            customerPoint = customerPoint.subtract(candidate.getPointCost());
            removeInvalidRules(pointExchangeRules, customerPoint);
        }
    }

    /**
     * Adds the candidate's point cost to the result's applied total, starting the total when it is
     * null. It then moves the chosen units one at a time out of sourceItems into one
     * BasketItemDiscount per product, and each new discount is also appended to the result's
     * discount collection.
     */
    private void applyCandidate(ExchangeCandidate candidate, List<BasketItem> sourceItems, DiscountResult discountResult) {
        BigDecimal appliedCustomerPoint = discountResult.getAppliedCustomerPoint();
        if (appliedCustomerPoint == null) {
            discountResult.setAppliedCustomerPoint(candidate.getPointCost());
        }
        else {
            discountResult.setAppliedCustomerPoint(appliedCustomerPoint.add(candidate.getPointCost()));
        }
        List<BasketItemDiscount> ruleDiscounts = new ArrayList<>();
        PointExchangeRule pointExchangeRule = candidate.getRule();
        // 一次产生一件包含商品的折扣单，实现折扣单行折扣单上商品的同步
        int quantity = candidate.getQuantity().intValue();
        BasketItem basketItem = BasketItems.findByProductUid(sourceItems, candidate.getProductUid());
        // Stops early if the basket runs out of the product before quantity units have been moved.
        for (int i = 0; i < quantity; i++) {
            if (basketItem == null) {
                break;
            }
            BasketItems.removeProduct(sourceItems, candidate.getProductUid(), BigDecimal.ONE);
            // 尝试把同商品的，折扣单上商品相同的单品序列化添加到同组折扣单上
            BasketItemDiscount discount = findDiscountByProduct(ruleDiscounts, candidate.getProductUid());
            // ruleDiscounts is local to this call, so each applied candidate gets its own
            // discounts even for a product picked before.
            if (discount == null) {
                discount = createDiscount(discountResult, pointExchangeRule, basketItem);
                ruleDiscounts.add(discount);
                discountResult.getDiscountCollection().add(discount);
            }
            discount.setQuantity(discount.getQuantity().add(BigDecimal.ONE));
            BasketItem existing = BasketItems.findSameItem(discount.getBasketItems(), basketItem);
            // A matching line flagged disableMergeAndSplit 1 is never increased; each unit becomes
            // its own copy with quantity 1. Example: 3 units of a mergeable line give one copy
            // with quantity 3, while a flagged line gives three copies of quantity 1.
            if (existing == null || existing.getDisableMergeAndSplit() == 1) {
                existing = BasketItems.copyOf(basketItem);
                existing.setQuantity(BigDecimal.ONE);
                discount.getBasketItems().add(existing);
            }
            else {
                existing.setQuantity(existing.getQuantity().add(BigDecimal.ONE));
            }
            // Looked up again because removing a unit may change or drop the line, so the next
            // pass works on the basket's current state.
            basketItem = BasketItems.findByProductUid(sourceItems, candidate.getProductUid());
        }
    }

    /**
     * Builds an empty discount for the rule's product with money zero and the basket line's sell
     * price. Its quantity starts at zero so that applyCandidate's per-unit increments give the
     * exact count.
     */
    private BasketItemDiscount createDiscount(DiscountResult discountResult, PointExchangeRule pointExchangeRule, BasketItem basketItem) {
        // 把折扣折到商品上
        BasketItemDiscount discount = new BasketItemDiscount(discountResult, pointExchangeRule.getProductUid());
        BigDecimal discountMoney = BigDecimal.ZERO;
        discount.setBasketItemSellPrice(basketItem.getSellPrice());
        discount.addDiscountComposite(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT, discountMoney,
                basketItem.getSellPrice());
        discount.setDiscount(discountMoney);
        discount.setQuantity(BigDecimal.ZERO);
        return discount;
    }

    public List<Long> getBasketProductUids(DiscountResult discountResult) {
        return BasketItems.productUids(discountResult.getBasketItems());
    }

    /**
     * Linear search by product uid; returns null when no discount in the collection has that uid.
     */
    private BasketItemDiscount findDiscountByProduct(Collection<BasketItemDiscount> discounts, long productUid) {
        for (BasketItemDiscount discount : discounts) {
            if (discount.getProductUid() == productUid) {
                return discount;
            }
        }
        return null;
    }

    /**
     * Builds at most one candidate per product uid that matches any rule and has a line with at
     * least one unit, then returns the candidate with the highest sell total. Returns null when
     * nothing matches.
     */
    private ExchangeCandidate selectBestExchange(List<PointExchangeRule> rules, List<BasketItem> basketItems, BigDecimal remainingPoints) {
        Map<Long, ExchangeCandidate> candidates = new HashMap<>();
        for (PointExchangeRule rule : rules) {
            for (BasketItem basketItem : basketItems) {
                if (rule.getProductUid() != basketItem.getProductUid() || basketItem.getQuantity().compareTo(BigDecimal.ONE) < 0) {
                    continue;
                }
                if (!candidates.containsKey(basketItem.getProductUid())) {
                    // The candidate is created on the first match and keeps that rule; later rules
                    // or lines for the same product keep adding to the same candidate.
                    candidates.put(basketItem.getProductUid(), new ExchangeCandidate(basketItem.getProductUid(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, rule));
                }
                ExchangeCandidate candidate = candidates.get(basketItem.getProductUid());
                // For each unit on the line, tries one more unit and keeps it only if
                // remainingPoints covers the unit price times the new count. Example: price 100,
                // 250 points, line quantity 3. Counts 1 and 2 fit (100, 200), but 3 would cost 300
                // and is skipped, giving quantity 2, cost 200 and a sell total of 2 × sell price.
                for (BigDecimal quantity = BigDecimal.ONE; basketItem.getQuantity().compareTo(quantity) >= 0; quantity = quantity.add(BigDecimal.ONE)) {
                    BigDecimal quantityAmount = candidate.getQuantity().add(BigDecimal.ONE);
                    BigDecimal pointCost = rule.getPointExchangeOneProduct().multiply(quantityAmount);
                    if (remainingPoints.compareTo(pointCost) >= 0) {
                        candidate.setSellTotal(basketItem.getSellPrice().multiply(quantityAmount));
                        candidate.setQuantity(quantityAmount);
                        candidate.setPointCost(pointCost);
                    }
                }
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Copied into a fixed-size list that can be sorted in place.
        List<ExchangeCandidate> candidateList = Arrays.asList(candidates.values().toArray(new ExchangeCandidate[0]));
        sortCandidates(candidateList);
        return candidateList.get(0);
    }

    /**
     * Walks from the end and replaces a null or zero unit price with defaultExchangePrice; rules
     * with other prices keep their own.
     */
    private void fillMissingExchangePrice(List<PointExchangeRule> rules, BigDecimal defaultExchangePrice) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            PointExchangeRule rule = rules.get(i);
            if (rules == null) {
                continue;
            }
            if (rule.getPointExchangeOneProduct() == null || BigDecimal.ZERO.compareTo(rule.getPointExchangeOneProduct()) == 0) {
                rule.setPointExchangeOneProduct(defaultExchangePrice);
            }
        }
    }

    /**
     * Drops rules with a non-positive product uid, a missing or non-positive unit price, or a unit
     * price above the remaining points, so every rule left can pay for at least one unit. Walking
     * backwards keeps removals from shifting indices not yet visited.
     */
    private void removeInvalidRules(List<PointExchangeRule> rules, BigDecimal remainingPoints) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            PointExchangeRule rule = rules.get(i);
            if (rules == null || rule.getProductUid() <= 0
                    || rule.getPointExchangeOneProduct() == null
                    || BigDecimal.ZERO.compareTo(rule.getPointExchangeOneProduct()) >= 0
                    || rule.getPointExchangeOneProduct().compareTo(remainingPoints) > 0) {
                rules.remove(i);
            }
        }
    }

    /**
     * Sorts in place by sellTotal, highest first, so index 0 is the best pick. Collections.sort is
     * stable, so equal totals keep the order the map produced.
     */
    private void sortCandidates(List<ExchangeCandidate> candidates) {
        Collections.sort(candidates, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ExchangeCandidate first = (ExchangeCandidate)o1;
                ExchangeCandidate second = (ExchangeCandidate)o2;
                return compareSellTotal(first, second);
            }

            public int compareSellTotal(ExchangeCandidate first, ExchangeCandidate second) {
                return second.sellTotal.compareTo(first.sellTotal);
            }
        });
    }

    /**
     * Mutable pick for one product: how many units, their combined sell price and point cost, and
     * the rule that created it. The three amounts start at zero.
     */
    private class ExchangeCandidate {
        private long productUid;
        private BigDecimal sellTotal;
        private BigDecimal quantity;
        private BigDecimal pointCost;
        private PointExchangeRule rule;

        public ExchangeCandidate(long productUid, BigDecimal sellTotal, BigDecimal quantity, BigDecimal pointCost, PointExchangeRule rule) {
            this.productUid = productUid;
            this.sellTotal = sellTotal;
            this.quantity = quantity;
            this.pointCost = pointCost;
            this.rule = rule;
        }

        public long getProductUid() {
            return productUid;
        }

        public void setSellTotal(BigDecimal sellTotal) {
            this.sellTotal = sellTotal;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getPointCost() {
            return pointCost;
        }

        public void setPointCost(BigDecimal pointCost) {
            this.pointCost = pointCost;
        }

        public PointExchangeRule getRule() {
            return rule;
        }
    }
}
