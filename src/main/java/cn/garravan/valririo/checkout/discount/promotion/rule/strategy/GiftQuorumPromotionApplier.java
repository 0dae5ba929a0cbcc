/*
 * Applies gift promotions to the basket held in the rule context. Rules are fetched from the
 * promotion service, filtered by the superclass and matched one by one against a basket sorted by
 * unit price. Each match fills two fresh lists, target items and gift items, using either the
 * quorum matcher or the plain matcher. Those lists then drive the two discount writers, which
 * subtract the quantities they use from the basket lines in place. Lines that reach zero are
 * dropped after each application, so later rules and retries see only what is left, and the loop
 * stops early once the basket is empty.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.model.PromotionGiftRule;
import cn.garravan.valririo.checkout.model.PromotionRule3;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount.rule.RuleComparator;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftQuorumPromotionApplier extends AbstractPromotionRuleFilter {

    @Override
    public void applyRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext) {
        // loadRules never returns null, so an empty result simply skips the loop.
        List<PromotionGiftRule> promotionGiftRules = loadRules(discountContextHolder, discountRuleContext);
        List<BasketItem> availableBasketItems = discountRuleContext.getBasketItems();
        // The context's own basket list is sorted ascending by price. This order matters to
        // matchQuorumRule: its gift pass walks from the front and so takes the cheapest eligible
        // lines, while its required pass walks from the back.
        sortItemsByPrice(availableBasketItems);
        int index = 0;
        // index advances only on a failed match or for a rule with a required quorum. Any other
        // rule stays at the same index and is matched again against the reduced basket until it
        // stops matching or the basket empties.
        while (index <= promotionGiftRules.size() - 1) {
            PromotionGiftRule rule = promotionGiftRules.get(index);
            // The lists are fresh for each attempt because both matchers append to them and check
            // them for products already taken.
            ArrayList<BasketItem> targetItems = new ArrayList<BasketItem>();
            ArrayList<BasketItem> giftItems = new ArrayList<BasketItem>();
            if (!matchRule(rule, availableBasketItems, targetItems, giftItems)) {
                index++;
                continue;
            }
            // quorum rules are applied once; other rules are retried while they still match
            if (rule.getRequireItemsQuorumQuantity() != null) {
                index++;
            }
            // Targets are written before gifts, and both writers take from the same basket lines.
            // A gift of a product that is also a target therefore gets only what the target writer
            // left.
            addFreeItemDiscounts(discountRuleContext, availableBasketItems, rule, targetItems);
            addGiftDiscounts(discountRuleContext, availableBasketItems, rule, giftItems);
            // Walking backwards lets remove(i) drop zero-quantity lines without shifting the
            // indexes still to be visited.
            for (int i = availableBasketItems.size() - 1; i >= 0; i--) {
                if (availableBasketItems.get(i).getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    availableBasketItems.remove(i);
                }
            }
            if (availableBasketItems.isEmpty()) {
                break;
            }
        }
    }

    private List<PromotionGiftRule> loadRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext) {
        // The customer uid is passed as null when the context has no customer.
        Long customId = discountContextHolder.getContext().getCustomer() != null ? discountContextHolder.getContext().getCustomer().getUid() : null;
        List<PromotionGiftRule> promotionGiftRules = DiscountEngine.getInstance().getPromotionService().findGiftRules(
                discountContextHolder.getContext().getDiscountDate(),
                discountContextHolder.getContext().getDiscountCredential().getCouponUids(),
                customId,
                discountContextHolder.getContext().getUserId());
        // A null service result becomes an empty list, so applyRules can iterate without a null
        // check.
        if (promotionGiftRules == null) {
            return new ArrayList<PromotionGiftRule>();
        }
        return (List<PromotionGiftRule>) filterRules(discountContextHolder, discountRuleContext, promotionGiftRules);
    }

    @Override
    protected void sortRules(DiscountContextHolder discountContextHolder, DiscountRuleContext discountRuleContext, List<? extends PromotionRule3> rules) {
        Collections.sort(rules, new RuleComparator(discountContextHolder, rules) {
            @Override
            protected long rankOf(List<Long> creditRuleUids, PromotionRule3 promotionRule, int defaultRank) {
                // Rules whose uid is in creditRuleUids keep the rank computed by RuleComparator's
                // own rankOf.
                if (creditRuleUids.contains(promotionRule.getPromotionRuleCredential().getPromotionRuleUid())) {
                    return super.rankOf(creditRuleUids, promotionRule, defaultRank);
                }
                PromotionGiftRule giftRule = (PromotionGiftRule) promotionRule;
                // Otherwise the rank is the smallest target quantity times 100, truncated to int.
                // A rule with no target items keeps Integer.MAX_VALUE.
                int rank = Integer.MAX_VALUE;
                for (BasketItem item : giftRule.getTargetItems()) {
                    int itemRank = item.getQuantity().multiply(BigDecimal.valueOf(100)).intValue();
                    if (itemRank < rank) {
                        rank = itemRank;
                    }
                }
                // A required quorum replaces the target-based rank entirely.
                if (giftRule.getRequireItemsQuorumQuantity() != null) {
                    rank = giftRule.getRequireItemsQuorumQuantity().multiply(BigDecimal.valueOf(100)).intValue();
                }
                // The rank is negated, so larger quantities give smaller values. For example,
                // targets of 2 and 5 give 200 and then -200, and a quorum of 3 gives -300.
                return rank * -1;
            }
        });
    }

    /**
     * Turns each gift item into PROMOTION_GIFT records taken from basket lines of the same
     * product. Each record has a discount of zero and the line's sell price as the composite
     * amount, and it is appended directly to the result's discount list. The taken quantity is
     * subtracted from the basket line, and the rule is marked applied once for each record
     * written.
     */
    private void addGiftDiscounts(DiscountRuleContext discountRuleContext, List<BasketItem> availableBasketItems, PromotionGiftRule promotionGiftRule, List<BasketItem> giftItems) {
        for (BasketItem target : giftItems) {
            List<BasketItem> targetItems = BasketItems.filterByProductUid(availableBasketItems, target.getProductUid());
            BigDecimal remainingQuantity = target.getQuantity();
            // Lines are taken from the end of the filtered list, and each gives at most what is
            // still owed. For example, a gift of 3 over lines of 5 and then 2 takes 2 from the
            // last line and then 1 from the 5.
            for (int index = targetItems.size() - 1; index >= 0; index--) {
                BasketItem targetItem = targetItems.get(index);
                if (targetItem.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    // This check sits inside the non-zero branch, so zero-quantity lines are
                    // passed over without ending the walk.
                    if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    BigDecimal itemQuantity = targetItem.getQuantity();
                    if (itemQuantity.compareTo(remainingQuantity) > 0) {
                        itemQuantity = remainingQuantity;
                    }
                    remainingQuantity = remainingQuantity.subtract(itemQuantity);
                    BasketItemDiscount discount = new BasketItemDiscount(discountRuleContext.getDiscountResult(), targetItem.getProductUid());
                    discount.setDiscount(BigDecimal.ZERO);
                    discount.setQuantity(itemQuantity);
                    BigDecimal amount = targetItem.getSellPrice();
                    discount.addDiscountComposite(DiscountType.PROMOTION_GIFT, BigDecimal.ZERO, amount, promotionGiftRule.getPromotionRuleUid());
                    discount.setBasketItemSellPrice(amount);
                    discount.setPromotionRuleUid(promotionGiftRule.getPromotionRuleUid());
                    discount.groupBy(promotionGiftRule.getPromotionRuleUid());
                    // The carrier copy holds only the quantity taken, while the basket line keeps
                    // the rest after the subtraction below.
                    BasketItem carrierBasketItem = BasketItems.copyOf(targetItem);
                    carrierBasketItem.setQuantity(itemQuantity);
                    discount.getBasketItems().add(carrierBasketItem);
                    discountRuleContext.getDiscountResult().getBasketItemDiscounts().add(discount);
                    targetItem.setQuantity(targetItem.getQuantity().subtract(itemQuantity));
                    discountRuleContext.getDiscountResult().markRuleApplied(promotionGiftRule.getPromotionRuleCredential());
                }
            }
        }
    }

    /**
     * Writes records for the matched target items, taking quantity from same-product basket lines
     * at the end of the filtered list, as the gift writer does. Each record here has a discount
     * value of 100 and a NONE composite with a zero amount. Unlike addGiftDiscounts, this writer
     * never marks the rule applied.
     */
    private void addFreeItemDiscounts(DiscountRuleContext discountRuleContext, List<BasketItem> availableBasketItems, PromotionGiftRule promotionGiftRule, List<BasketItem> targetItems) {
        for (BasketItem target : targetItems) {
            List<BasketItem> targetItemList = BasketItems.filterByProductUid(availableBasketItems, target.getProductUid());
            BigDecimal remainingQuantity = target.getQuantity();
            for (int index = targetItemList.size() - 1; index >= 0; index--) {
                BasketItem targetItem = targetItemList.get(index);
                if (targetItem.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                    BigDecimal itemQuantity = targetItem.getQuantity();
                    if (itemQuantity.compareTo(remainingQuantity) > 0) {
                        itemQuantity = remainingQuantity;
                    }
                    remainingQuantity = remainingQuantity.subtract(itemQuantity);
                    BasketItemDiscount discount = new BasketItemDiscount(discountRuleContext.getDiscountResult(), targetItem.getProductUid());
                    discount.setDiscount(BigDecimal.valueOf(100));
                    discount.setQuantity(itemQuantity);
                    discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO, promotionGiftRule.getPromotionRuleUid());
                    discount.setBasketItemSellPrice(targetItem.getSellPrice());
                    discount.setPromotionRuleUid(promotionGiftRule.getPromotionRuleUid());
                    discount.groupBy(promotionGiftRule.getPromotionRuleUid());
                    BasketItem carrierBasketItem = BasketItems.copyOf(targetItem);
                    carrierBasketItem.setQuantity(itemQuantity);
                    discount.getBasketItems().add(carrierBasketItem);
                    // When the rule allows the customer discount, only the carrier copy goes to
                    // the customer discount's forged item list and the record is not added to the
                    // result. Otherwise the record is registered through addBasketItemDiscount
                    // rather than appended directly.
                    if (promotionGiftRule.isEnjoyCustomerDiscount()) {
                        discountRuleContext.getDiscountResult().getCustomerDiscount().getForgeryBasketItemsForCustomerDiscount().add(carrierBasketItem);
                    } else {
                        discountRuleContext.getDiscountResult().addBasketItemDiscount(discount);
                    }
                    // The basket line is decremented in both branches, so these units are not
                    // offered to the gift writer or to later rules.
                    targetItem.setQuantity(targetItem.getQuantity().subtract(itemQuantity));
                }
            }
        }
    }

    /**
     * The quorum matcher is used only when both quorum quantities are set; any other combination
     * goes to the plain matcher.
     */
    private boolean matchRule(PromotionGiftRule promotionGiftRule, List<BasketItem> availableBasketItems, List<BasketItem> targetItems, List<BasketItem> giftItems) {
        if (promotionGiftRule.getGiftItemsQuorumQuantity() != null && promotionGiftRule.getRequireItemsQuorumQuantity() != null) {
            return matchQuorumRule(promotionGiftRule, availableBasketItems, targetItems, giftItems);
        }
        return matchPlainRule(promotionGiftRule, availableBasketItems, targetItems, giftItems);
    }

    /**
     * prepareGiftItems runs first because it can rebuild the rule's gift list before that list is
     * copied out. Every required item needs basket lines of its product whose combined quantity
     * covers the required quantity, and one shortfall fails the match. The rule's own target and
     * gift objects are then added to the output lists, so the writers read their quantities
     * directly.
     */
    private boolean matchPlainRule(PromotionGiftRule promotionGiftRule, List<BasketItem> availableBasketItems, List<BasketItem> targetItems, List<BasketItem> giftItems) {
        prepareGiftItems(promotionGiftRule, availableBasketItems);
        for (BasketItem requirement : promotionGiftRule.getRequireItems().values()) {
            List<BasketItem> matchedItems = BasketItems.filterByProductUid(availableBasketItems, requirement.getProductUid());
            if (matchedItems.size() == 0) {
                return false;
            }
            if (BasketItems.totalQuantity(matchedItems).compareTo(requirement.getQuantity()) < 0) {
                return false;
            }
        }
        targetItems.addAll(promotionGiftRule.getTargetItems());
        giftItems.addAll(promotionGiftRule.getGiftItems());
        // A rule with neither targets nor gifts does not match even when all requirements are met,
        // so applyRules never retries a rule that would change nothing.
        return targetItems.size() != 0 || giftItems.size() != 0;
    }

    /**
     * Runs only for rules with a gift quorum and no required quorum. It rebuilds the rule's gift
     * list in place from its cheapest target items until the gift quorum is covered. Because it
     * changes the rule object, each retry of the same rule starts from the target list as the
     * previous call left it.
     */
    private void prepareGiftItems(PromotionGiftRule promotionGiftRule, List<BasketItem> availableBasketItems) {
        if (promotionGiftRule.getRequireItemsQuorumQuantity() == null && promotionGiftRule.getGiftItemsQuorumQuantity() != null) {
            for (BasketItem targetItem : promotionGiftRule.getTargetItems()) {
                // A target without a price takes the sell price of the first basket line found for
                // its product, giving the price sort below a value to use. Targets absent from the
                // basket stay unpriced.
                if (targetItem.getSellPrice() == null) {
                    BasketItem availableItem = BasketItems.findByProductUid(availableBasketItems, targetItem.getProductUid());
                    if (availableItem != null) {
                        targetItem.setSellPrice(availableItem.getSellPrice());
                    }
                }
            }
            BigDecimal offsetQuantity = promotionGiftRule.getGiftItemsQuorumQuantity();
            promotionGiftRule.getGiftItems().clear();
            // Each pass re-sorts because removeQuantity changes the target list. The loop ends
            // once the quorum is covered or no targets remain.
            while (offsetQuantity.compareTo(BigDecimal.ZERO) > 0 && promotionGiftRule.getTargetItems().size() > 0) {
                sortItemsByPrice(promotionGiftRule.getTargetItems());
                // Math.min on doubles yields, for example, 2.0 rather than 2. Every comparison
                // here uses compareTo, which ignores that difference in scale.
                BigDecimal consumedQuantity = BigDecimal.valueOf(Math.min(promotionGiftRule.getTargetItems().get(0).getQuantity().doubleValue(), offsetQuantity.doubleValue()));
                BasketItem giftItem = BasketItems.copyOf(promotionGiftRule.getTargetItems().get(0));
                BasketItems.removeQuantity(promotionGiftRule.getTargetItems(), promotionGiftRule.getTargetItems().get(0), consumedQuantity, true);
                promotionGiftRule.getGiftItems().add(giftItem);
                offsetQuantity = offsetQuantity.subtract(consumedQuantity);
            }
            promotionGiftRule.refreshGiftItems();
        }
    }

    /**
     * Splits the required quorum into gift units and further required units. Gifts are filled from
     * the front of the price-sorted basket and required units from the back, both limited to
     * products among the rule's targets. For example, with quorum 3, gift quorum 1 and both A
     * (cheaper, qty 2) and B (qty 1) targeted, gifts get A×1 and 2 units remain required. The back
     * pass then takes B×1, then A×1, since one of A's two units is already a gift.
     */
    private boolean matchQuorumRule(PromotionGiftRule promotionGiftRule, List<BasketItem> availableBasketItems, List<BasketItem> targetItems, List<BasketItem> giftItems) {
        BigDecimal remainingGiftQuantity = promotionGiftRule.getGiftItemsQuorumQuantity();
        // This is the required quantity left after the gifts, floored at zero when the gift quorum
        // exceeds the required quorum.
        BigDecimal remainingRequireQuantity = promotionGiftRule.getRequireItemsQuorumQuantity().subtract(promotionGiftRule.getGiftItemsQuorumQuantity());
        if (remainingRequireQuantity.compareTo(BigDecimal.ZERO) < 0) {
            remainingRequireQuantity = BigDecimal.ZERO;
        }
        for (int index = 0; index < availableBasketItems.size(); index++) {
            BasketItem candidate = availableBasketItems.get(index);
            // A product is handled once: all its basket lines are processed together, and this
            // gift-list check skips later lines of the same product.
            if (!BasketItems.filterByProductUid(promotionGiftRule.getTargetItems(), candidate.getProductUid()).isEmpty()
                    && BasketItems.filterByProductUid(giftItems, candidate.getProductUid()).isEmpty()) {
                for (BasketItem matched : BasketItems.filterByProductUid(availableBasketItems, candidate.getProductUid())) {
                    BigDecimal giftQuantity = BigDecimal.valueOf(Math.min(matched.getQuantity().doubleValue(), remainingGiftQuantity.doubleValue()));
                    remainingGiftQuantity = remainingGiftQuantity.subtract(giftQuantity);
                    BasketItem giftItem = BasketItems.copyOf(matched);
                    giftItem.setQuantity(giftQuantity);
                    giftItems.add(giftItem);
                    if (remainingGiftQuantity.compareTo(BigDecimal.ZERO) == 0) {
                        break;
                    }
                }
                if (remainingGiftQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
            }
        }
        // Too little eligible quantity for the gifts fails the match. Entries already added are
        // discarded, since applyRules creates new lists for each attempt.
        if (remainingGiftQuantity.compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        for (int index = availableBasketItems.size() - 1; index >= 0 && remainingRequireQuantity.compareTo(BigDecimal.ZERO) > 0; index--) {
            BasketItem candidate = availableBasketItems.get(index);
            if (!BasketItems.filterByProductUid(promotionGiftRule.getTargetItems(), candidate.getProductUid()).isEmpty()
                    && BasketItems.filterByProductUid(targetItems, candidate.getProductUid()).isEmpty()) {
                List<BasketItem> matchedItems = BasketItems.filterByProductUid(availableBasketItems, candidate.getProductUid());
                // Gift units already taken from this product are subtracted line by line, so the
                // same unit is not also counted as required. A line that is entirely gift is
                // skipped.
                BigDecimal consumedGiftQuantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(giftItems, candidate.getProductUid()));
                for (BasketItem matched : matchedItems) {
                    BigDecimal freeQuantity = BigDecimal.valueOf(Math.min(matched.getQuantity().doubleValue(), consumedGiftQuantity.doubleValue()));
                    if (consumedGiftQuantity.compareTo(BigDecimal.ZERO) > 0) {
                        consumedGiftQuantity = consumedGiftQuantity.subtract(freeQuantity);
                    }
                    if (matched.getQuantity().compareTo(freeQuantity) == 0) {
                        continue;
                    }
                    // The remainder of the line is taken, capped at what is still required.
                    BigDecimal targetQuantity = matched.getQuantity().subtract(freeQuantity);
                    if (targetQuantity.compareTo(remainingRequireQuantity) > 0) {
                        targetQuantity = remainingRequireQuantity;
                    }
                    remainingRequireQuantity = remainingRequireQuantity.subtract(targetQuantity);
                    BasketItem targetItem = BasketItems.copyOf(matched);
                    targetItem.setQuantity(targetQuantity);
                    targetItems.add(targetItem);
                    if (remainingRequireQuantity.compareTo(BigDecimal.ZERO) == 0) {
                        break;
                    }
                }
                if (remainingRequireQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
            }
        }
        if (remainingRequireQuantity.compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        return targetItems.size() != 0 || giftItems.size() != 0;
    }

    /**
     * Sorts in place, ascending by BasketItems.unitTotal times 1000, truncated to int; for
     * example, 12.3456 gives 12345. A null item or null unit total gets Integer.MAX_VALUE and is
     * placed after items with non-negative keys.
     */
    private void sortItemsByPrice(List<BasketItem> productItem) {
        Collections.sort(productItem, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return comparePrice((BasketItem) left, (BasketItem) right);
            }

            public int comparePrice(BasketItem leftItem, BasketItem rightItem) {
                return (priceKey(leftItem) - priceKey(rightItem)) * 1;
            }

            private int priceKey(BasketItem item) {
                if (item == null) {
                    return Integer.MAX_VALUE;
                }
                BigDecimal key = BasketItems.unitTotal(item, BigDecimal.valueOf(100), BigDecimal.valueOf(100));
                if (key == null) {
                    return Integer.MAX_VALUE;
                }
                return key.multiply(BigDecimal.valueOf(1000)).intValue();
            }
        });
    }
}
