/*
 * Narrows and orders a list of promotion rules for one discount pass. filterRules copies the input
 * list, runs the removal steps of applyFilters in a fixed order, then sorts the list with
 * RuleComparator so expected, shopping-card and cash-coupon rules come first. Subclasses implement
 * applyRules and can use findCashCouponCode and findShoppingCardUid to pick a coupon code or card
 * not yet taken. The removal steps read the DiscountContext held by the DiscountResult.
 * removeOutOfDateRules also rewrites end times on the rule objects, so those changes outlast the
 * copied list, and the customer-category index is cached in the result's property bag for later
 * calls.
 */
package cn.garravan.valririo.checkout.discount.rule;

import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.PromotionCustomerCategory;
import cn.garravan.valririo.checkout.model.PromotionRule3;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPromotionRuleFilter {

    public abstract void applyRules(DiscountContextHolder filter, DiscountRuleContext context);

    public List<Long> getProductUids(DiscountRuleContext context) {
        return toProductUids(context.getBasketItems());
    }

    public List<Long> toProductUids(List<BasketItem> basketItems) {
        return BasketItems.productUids(basketItems);
    }

    /**
     * Sorts the given list in place; RuleComparator also reads rule positions from this same list.
     */
    protected void sortRules(DiscountContextHolder filter, DiscountRuleContext context, List<? extends PromotionRule3> rules) {
        Collections.sort(rules, new RuleComparator(filter, rules));
    }

    protected List<? extends PromotionRule3> filterRules(DiscountContextHolder filter, DiscountRuleContext context, List<? extends PromotionRule3> rules) {
        // Null or empty input is returned as it is, without a copy.
        if (rules == null || rules.isEmpty()) {
            return rules;
        }

        // The copy keeps removals and sorting off the caller's list, but the rule objects
        // themselves are shared.
        List<PromotionRule3> finalRules = new ArrayList<>(rules);

        // 移除不适用的规则
        applyFilters(finalRules, context);

        // 让期望匹配的规则放在最前面
        sortRules(filter, context, finalRules);
        return finalRules;
    }

    /**
     * Each step removes from the same list in turn, so a rule survives only if every step keeps
     * it.
     */
    protected void applyFilters(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        keepExpectedRules(rules, context);
        removeSkippedRules(rules, context);
        removeOutOfDateRules(rules, context);
        removeUnmatchedCustomerCategory(rules, context);
        // 没有指定购物卡明细的购物卡促销规则
        removeShoppingCardMismatch(rules, context);
    }

    private void removeSkippedRules(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        // An empty skip set ends this step without scanning.
        if (context.getDiscountResult().getDiscountContext().getSkipMatchingPromotionRuleUids().isEmpty()) {
            return;
        }
        for (int i = rules.size() - 1; i >= 0; i--) {
            PromotionRule3 rule = rules.get(i);
            if (context.getDiscountResult().getDiscountContext().getSkipMatchingPromotionRuleUids().contains(rule.getPromotionRuleCredential().getPromotionRuleUid())) {
                rules.remove(i);
            }
        }
    }

    protected void removeUnmatchedCustomerCategory(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            PromotionRule3 rule = rules.get(i);
            if (!isCustomerCategoryMatch(rule, context)) {
                rules.remove(i);
            }
        }
    }

    /**
     * Runs three passes. The first drops rules whose cron expression and exclusions don't match
     * the discount date. The second moves each coupon-linked rule's end time to that coupon's
     * expiry. The third drops rules outside the start and end window.
     */
    protected void removeOutOfDateRules(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            PromotionRule3 rule = rules.get(i);
            if (!TimeRuleMatcher.isMatch(context.getDiscountResult().getDiscountContext().getDiscountDate(), rule.getCronExpression(), rule.getExcludeDateTime())) {
                rules.remove(i);
            }
        }

        // For each coupon uid in the credential, the expiry is the earliest non-null expired date
        // among the credential's coupons that carry that promotion coupon uid.
        for (long couponUid : context.getDiscountResult().getDiscountContext().getDiscountCredential().getCouponUids()) {
            // 让优惠券的有效期生效（包括提前失效或推迟失效)
            Date couponExpiredDate = null;
            for (Coupon coupon : context.getDiscountResult().getDiscountContext().getDiscountCredential().getCoupons()) {
                if (coupon.getPromotionCouponUid() != couponUid) {
                    continue;
                }
                if (couponExpiredDate == null) {
                    // 优惠券的有效期
                    couponExpiredDate = coupon.getExpiredDate();
                    continue;
                }
                if (coupon.getExpiredDate() != null && coupon.getExpiredDate().compareTo(couponExpiredDate) < 0) {
                    couponExpiredDate = coupon.getExpiredDate();
                }
            }
            // Without a coupon expiry, this falls back to the end time of the last rule in the
            // list tied to that coupon. That time is then written to every rule of the coupon, so
            // they all share one end time.
            if (couponExpiredDate == null) {
                for (int i = rules.size() - 1; i >= 0; i--) {
                    PromotionRule3 rule = rules.get(i);
                    if (rule.getPromotionCouponUid() == null || rule.getPromotionCouponUid() != couponUid) {
                        continue;
                    }
                    couponExpiredDate = rule.getEndDateTime();
                    break;
                }
            }
            if (couponExpiredDate == null) {
                continue;
            }
            for (int i = rules.size() - 1; i >= 0; i--) {
                PromotionRule3 rule = rules.get(i);
                if (rule.getPromotionCouponUid() == null || rule.getPromotionCouponUid() != couponUid) {
                    continue;
                }
                rule.setEndDateTime(couponExpiredDate);
            }
        }

        // Both bounds are exclusive: a discount date exactly at the end or the start removes the
        // rule. A rule with a null bound is not limited on that side.
        for (int i = rules.size() - 1; i >= 0; i--) {
            PromotionRule3 rule = rules.get(i);
            if (rule.getEndDateTime() != null &&
                    context.getDiscountResult().getDiscountContext().getDiscountDate().compareTo(rule.getEndDateTime()) >= 0) {
                rules.remove(i);
                continue;
            }
            if (rule.getStartDateTime() != null &&
                    context.getDiscountResult().getDiscountContext().getDiscountDate().compareTo(rule.getStartDateTime()) <= 0) {
                rules.remove(i);
            }
        }
    }

    /**
     * Rules with no customer category rule uid pass at once. Otherwise a rule passes when it has
     * no category entries, or when the customer's category uid is one of them.
     */
    protected boolean isCustomerCategoryMatch(PromotionRule3 rule, DiscountRuleContext context) {
        if (rule.getCustomerCategoryRuleUid() == null || rule.getCustomerCategoryRuleUid().equals(0)) {
            return true;
        }
        long promotionRuleUid = rule.getPromotionRuleUid();
        Map<Long, List<PromotionCustomerCategory>> leftRuleCustomerCategoryMap;
        // The index is built once per DiscountResult and stored under this property name. Later
        // calls for other rules reuse it, so categories added to the context afterwards are not
        // seen.
        if (!context.getDiscountResult().getPropertyBag().hasProperty("PromotionRuleCustomerCategories")) {
            leftRuleCustomerCategoryMap = new HashMap<>();
            for (PromotionCustomerCategory promotionCustomerCategory : context.getDiscountResult().getDiscountContext().getPromotionRuleCustomerCategories()) {
                if (!leftRuleCustomerCategoryMap.containsKey(promotionCustomerCategory.getPromotionRuleUid())) {
                    leftRuleCustomerCategoryMap.put(promotionCustomerCategory.getPromotionRuleUid(), new ArrayList<PromotionCustomerCategory>());
                }
                leftRuleCustomerCategoryMap.get(promotionCustomerCategory.getPromotionRuleUid()).add(promotionCustomerCategory);
            }
            context.getDiscountResult().getPropertyBag().putProperty("PromotionRuleCustomerCategories", leftRuleCustomerCategoryMap);
        }
        else {
            leftRuleCustomerCategoryMap = (Map<Long, List<PromotionCustomerCategory>>)context.getDiscountResult().getPropertyBag().getProperty("PromotionRuleCustomerCategories");
        }

        if (!leftRuleCustomerCategoryMap.containsKey(promotionRuleUid)) {
            return true;
        }
        List<PromotionCustomerCategory> customerCategories = leftRuleCustomerCategoryMap.get(promotionRuleUid);
        if (leftRuleCustomerCategoryMap.size() == 0) {
            return true;
        }
        Long customerCategoryUid = null;
        // A customer who is missing, has a uid of 0 or less, or has no category uid fails every
        // rule that has category entries.
        if (context.getDiscountResult().getDiscountContext().getCustomer() != null
                && context.getDiscountResult().getDiscountContext().getCustomer().getUid() > 0) {
            customerCategoryUid = context.getDiscountResult().getDiscountContext().getCustomer().getCustomerCategoryUid();
        }
        if (customerCategoryUid == null) {
            return false;
        }
        for (PromotionCustomerCategory promotionCustomerCategory : customerCategories) {
            if (customerCategoryUid.equals(promotionCustomerCategory.getCustomerCategoryUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只包含期望的促销规则
     */
    private void keepExpectedRules(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        if (!context.getDiscountResult().getDiscountContext().isOnlyIncludeExpetedPromotionRule()) {
            return;
        }
        List<Long> leftExpectedRuleUids = context.getDiscountResult().getDiscountContext().getExpectedPromotionRule().getExpectedMatchingRuleUids();
        List<Long> couponUids = context.getDiscountResult().getDiscountContext().getDiscountCredential().getCouponUids();
        // With no expected rule uids and no coupon uids, nothing is removed even when the flag is
        // on.
        if (leftExpectedRuleUids.isEmpty() && couponUids.isEmpty()) {
            return;
        }
        // Keeps a rule if its credential's rule uid is expected or its credential's coupon uid is
        // among the credential's coupons; every other rule is removed.
        for (int i = rules.size() - 1; i >= 0; i--) {
            PromotionRule3 rule = rules.get(i);
            if ((rule.getPromotionRuleCredential().getPromotionRuleUid() != null && leftExpectedRuleUids.contains(rule.getPromotionRuleCredential().getPromotionRuleUid()))
                    || (rule.getPromotionRuleCredential().getPromotionCouponUid() != null && couponUids.contains(rule.getPromotionRuleCredential().getPromotionCouponUid()))) {
                continue;
            }
            rules.remove(i);
        }
    }

    /**
     * Rules with no shopping card rule uid (null or 0) are always kept. A card rule is kept only
     * if its uid is in the credential's shopping card rule uids.
     */
    protected void removeShoppingCardMismatch(List<? extends PromotionRule3> rules, DiscountRuleContext context) {
        List<Long> shoppingCardRuleUids = context.getDiscountResult().getDiscountContext().getDiscountCredential().getShoppingCardRuleUids();
        for (int i = rules.size() - 1; i >= 0; i--) {
            Long shoppingCardRuleUid = rules.get(i).getPromotionRuleCredential().getShoppingCardRuleUid();
            if (shoppingCardRuleUid == null || shoppingCardRuleUid == 0 || shoppingCardRuleUids.contains(shoppingCardRuleUid)) {
                continue;
            }
            // 没有指定购物卡明细的购物卡促销规则
            rules.remove(i);
        }
    }

    /**
     * Returns the code of the first credential cash coupon of the given rule whose code is not
     * already among the result's distinct coupon codes. Returns null when the rule uid is null or
     * no such coupon is left.
     */
    protected String findCashCouponCode(Long cashCouponRuleUid, DiscountRuleContext context) {
        if (cashCouponRuleUid == null) {
            return null;
        }
        List<String> rgetRuleCashCouponCodes = context.getDiscountResult().getDistinctCouponCodes();
        for (CashCoupon cashCoupon : context.getDiscountResult().getDiscountContext().getDiscountCredential().getCashCoupons()) {
            if (cashCouponRuleUid.longValue() == cashCoupon.getCashCouponRuleUid() && !rgetRuleCashCouponCodes.contains(cashCoupon.getCode())) {
                return cashCoupon.getCode();
            }
        }
        return null;
    }

    /**
     * Returns the uid of the first credential card of the given rule whose uid is in neither the
     * result's getShoppingCardRuleUids list nor navShoppingCardIds; a null navShoppingCardIds
     * excludes nothing extra.
     */
    protected Long findShoppingCardUid(Long shoppingCardRuleUid, DiscountRuleContext context, List<Long> navShoppingCardIds) {
        if (shoppingCardRuleUid == null) {
            return null;
        }
        List<Long> targetRuleShoppingCardIds = context.getDiscountResult().getShoppingCardRuleUids();
        for (ShoppingCard shoppingCard : context.getDiscountResult().getDiscountContext().getDiscountCredential().getShoppingCards()) {
            if (shoppingCardRuleUid.longValue() == shoppingCard.getShoppingCardRuleUid()
                    && !targetRuleShoppingCardIds.contains(shoppingCard.getUid()) && (navShoppingCardIds == null || !navShoppingCardIds.contains(shoppingCard.getUid()))) {
                return shoppingCard.getUid();
            }
        }
        return null;
    }

}
