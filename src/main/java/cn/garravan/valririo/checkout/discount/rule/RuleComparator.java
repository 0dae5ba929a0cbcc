/*
 * Orders promotion rules by a numeric rank, lowest first, for
 * AbstractPromotionRuleFilter.sortRules. A rule whose uid is in the expected list ranks by its
 * position there. Otherwise a shopping-card rule ranks after all expected slots by its position in
 * the credential's card rule uids, and a cash-coupon rule ranks after those by its position in the
 * cash coupon rule uids. Any other rule ranks after all of them by its index in rules.
 */
package cn.garravan.valririo.checkout.discount.rule;

import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.model.PromotionRule3;

import java.util.Comparator;
import java.util.List;

public class RuleComparator implements Comparator {

    protected DiscountContextHolder filter;
    protected List<? extends PromotionRule3> rules;

    @Override
    public int compare(Object o1, Object o2) {
        PromotionRule3 r1 = (PromotionRule3) o1;
        PromotionRule3 r2 = (PromotionRule3) o2;
        return compareRules(r1, r2);
    }

    public RuleComparator(DiscountContextHolder filter, List<? extends PromotionRule3> rules) {
        this.filter = filter;
        this.rules = rules;
    }

    /**
     * Reads the expected uids from the holder's context on every comparison.
     */
    public int compareRules(PromotionRule3 r1, PromotionRule3 r2) {
        List<Long> expectedRuleUids = filter.getContext().getExpectedPromotionRule().getExpectedMatchingRuleUids();

        long rank1 = rankOf(expectedRuleUids, r1, rules.indexOf(r1));
        long rank2 = rankOf(expectedRuleUids, r2, rules.indexOf(r2));
        return Long.compare(rank1, rank2);
    }

    /**
     * The lists are checked in this order, so a rule that matches an expected uid ranks there even
     * if it also has a card. Example: with expected [10, 20], card rule uids [30] and cash coupon
     * rule uids [40, 41, 42], rule uid 20 ranks 1, card rule 30 ranks 2 + 0 = 2, and coupon rule
     * 41 ranks 3 + 1 = 4.
     */
    protected long rankOf(List<Long> expectedRuleUids, PromotionRule3 rule, int ruleIndex) {
        Long ruleUid = rule.getPromotionRuleCredential().getPromotionRuleUid();
        if (ruleUid != null) {
            if (expectedRuleUids.contains(ruleUid)) {
                return expectedRuleUids.indexOf(ruleUid);
            }
        }
        int pos = expectedRuleUids.size();
        List<Long> cardRuleUids = filter.getContext().getDiscountCredential().getShoppingCardRuleUids();
        ruleUid = rule.getPromotionRuleCredential().getShoppingCardRuleUid();
        if (ruleUid != null) {
            if (cardRuleUids.contains(ruleUid)) {
                // 规则在优惠明细列表中的位置
                return pos + cardRuleUids.indexOf(ruleUid);
            }
        }
        pos += cardRuleUids.size();
        List<Long> couponRuleUids = filter.getContext().getDiscountCredential().getCashCouponRuleUids();
        ruleUid = rule.getPromotionRuleCredential().getCashCouponRuleUid();
        if (ruleUid != null) {
            if (couponRuleUids.contains(ruleUid)) {
                return pos + couponRuleUids.indexOf(ruleUid);
            }
        }
        // Unmatched rules keep their original order, because ruleIndex grows. Example: 2 expected
        // rules, 1 card rule, 3 coupon rules and index 4 give 2 + 1 + 3 + 1 + 4 = 11.
        return pos + couponRuleUids.size() + 1 + ruleIndex;
    }

}
