/*
 * Loads enabled gradient (tiered) discount rules and attaches their tiers. queryGradientDiscounts
 * runs one filtered join of promotionrule with PromotionGradientDiscount and builds one rule per
 * row, each with an empty tier list. It then passes the finished list to loadGradientItems. That
 * method fetches the tiers for all those rules in one IN query and appends each tier to its owning
 * rule. The tier pass keys rules by the uid read from each row, so it runs only after the first
 * cursor is fully read and closed.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.GradientPromotionRule;
import cn.garravan.valririo.checkout.model.GradientTier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 查询阶梯优惠促销规则 */
public class PromotionGradientQuery extends PromotionQueryBase {

    /**
     * 查询阶梯优惠促销规则
     * @param time 查询时间
     * @param couponUids 优惠券编号列表
     * @param customerUid 顾客编号
     * @return 阶梯折扣规则列表
     */
    public List<GradientPromotionRule> queryGradientDiscounts(Date time, List<Long> couponUids,
                                                              Long customerUid) {

        List<GradientPromotionRule> rules = new ArrayList<>();
        // pgd.* supplies the gradient row's own uid, discountType, preferentialType and
        // promotionRuleUid. The coupon and customer filters are the same as in the other promotion
        // queries, and LIKE with no wildcard matches the type name ignoring ASCII case.
        String sql = "select pgd.*, pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount, " +
                "pr.maxDiscountableQuantity, pr.promotionCouponUid, " +
                "pgd.promotionProductSelectionRuleUid,pr.discountHighPriceProductFirst, " +
                "pr.forCustomer,pr.startdatetime,pr.enddatetime " +
                " from promotionrule pr inner join PromotionGradientDiscount pgd " +
                "on pgd.promotionRuleUid = pr.uid where pr.type like 'PromotionGradientDiscount' " +
                "and pr.`enable` = 1 and (pr.promotionCouponUid is null or " +
                "pr.promotionCouponUid = 0 or exists (select 1 from " +
                "promotioncoupon cn where cn.uid = pr.promotionCouponUid " +
                "and (enable = 0 " + buildUidClause(couponUids) + " ) limit 1)" +
                "     ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) ";

        String[] params = new String[] {
                customerUid == null ? "0": String.valueOf(customerUid)
        };
        Cursor cursor = getDatabase().rawQuery(sql, params);
        if(cursor != null) {
            try {
            if(cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long uid = getLong(cursor, "promotionRuleUid");
                    GradientPromotionRule rule = new GradientPromotionRule();
                    rule.setStartDateTime(getDate(cursor,"startdatetime"));
                    rule.setEndDateTime(getDate(cursor,"EndDateTime"));
                    rule.setCronExpression(getString(cursor,"CronExpression"));
                    rule.setExcludeDateTime(getString(cursor,"excludeDateTime"));
                    // Because every rule starts with an empty list, a rule that has no tier rows
                    // still returns an empty, non-null tier list.
                    rule.setGradientTiers(new ArrayList<>());
                    rule.setDiscountType(getInt(cursor, "discountType"));
                    rule.setPreferentialType(getInt(cursor, "preferentialType"));
                    if(!isNull(cursor, "EnjoyCustomerDiscount"))
                        rule.setEnjoyCustomerDiscount(getInt(cursor, "EnjoyCustomerDiscount") >= 1);
                    rule.setPromotionRuleUid(uid);
                    // This is the gradient discount row's uid, not the promotion rule uid, and it
                    // is the key that tier rows refer back to through
                    // promotionGradientDiscountUid.
                    rule.setUid(getLong(cursor, "uid"));

                    if (!isNull(cursor, "PromotionCouponUid")) {
                        rule.setPromotionCouponUid(getLong(cursor,"PromotionCouponUid"));
                    }
                    if (!isNull(cursor, "PromotionProductSelectionRuleUid")) {
                        rule.setPromotionProductSelectionRuleUid(
                                getLong(cursor, "PromotionProductSelectionRuleUid")
                        );
                    }
                    if(!isNull(cursor, "forCustomer")) {
                        rule.setForCustomer(getInt(cursor,"forCustomer"));
                    }
                    rules.add(rule);
                }
            }
            } finally {
                cursor.close();
            }
        }
        loadGradientItems(rules);
        return rules;
    }

    private void loadGradientItems(List<GradientPromotionRule> rules) {
        // An empty rule list would leave nothing after 'in', so the method returns before
        // querying.
        if(rules.size() == 0)
            return;
        List<Long> ruleUids = new ArrayList<>();
        // Rules are indexed by gradient row uid so each tier row can find its owner directly; with
        // uids 11 and 12 the query ends in 'in (11,12)'.
        Map<Long, GradientPromotionRule> ruleMap = new HashMap<>();
        for(GradientPromotionRule rule:rules){
            ruleUids.add(rule.getUid());
            ruleMap.put(rule.getUid(), rule);
        }
        String sql = "select * from promotionGradientDiscountItem where promotionGradientDiscountUid in "
                + buildUidList(ruleUids);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if(cursor != null) {
            try {
            if(cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    GradientTier tier = new GradientTier();

                    tier.setDiscount(new BigDecimal(getString(cursor,"discount")));

                    String deductAmount = getString(cursor,"deductAmount");
                    // A null deductAmount or requireQuantity leaves the tier field null instead of
                    // zero; the requireQuantity column fills requireValue.
                    if(deductAmount == null) {
                        tier.setDeductAmount(null);
                    } else {
                        tier.setDeductAmount(new BigDecimal(deductAmount));
                    }
                    String requireQuantity = getString(cursor,"requireQuantity");
                    if(requireQuantity == null) {
                        tier.setRequireValue(null);
                    } else {
                        tier.setRequireValue(new BigDecimal(requireQuantity));
                    }

                    long ruleUid = getLong(cursor, "promotionGradientDiscountUid");
                    // No ORDER BY is applied, so tiers are appended in whatever order the database
                    // returns the rows.
                    ruleMap.get(ruleUid).getGradientTiers().add(tier);
                }
            }
            } finally {
                cursor.close();
            }
        }
    }
}
