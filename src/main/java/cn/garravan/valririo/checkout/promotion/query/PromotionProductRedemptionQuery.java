/*
 * Loads enabled redemption rules from promotionrule joined with promotionproductredemption into
 * PromotionProductRedemptionRule objects. The query applies the same coupon and customer
 * eligibility filters as the other promotion queries. It sorts by requireTotalAmount descending,
 * so the list starts with the highest requireTotalAmount and the loop copies rows in that order.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionProductRedemptionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 查询换购促销规则 */
public class PromotionProductRedemptionQuery extends PromotionQueryBase {

    /**
     * 查询换购促销规则
     * @param time 查询时间
     * @param customerUid 顾客编号
     * @return 换购规则列表
     */
    public List<PromotionProductRedemptionRule> queryProductRedemptions(Date time, Long customerUid, List<Long> couponUids){
        List<PromotionProductRedemptionRule> rules = new ArrayList<>();
        String sql = "select ppr.requireTotalAmount, ppr.redemptionProductsAndCount, ppr.redemptionPrice, " +
                "ppr.promotionRuleUid,pr.cronExpression,pr.excludeDateTime, pr.promotionCouponUid, pr.forCustomer," +
                "pr.startdatetime,pr.enddatetime " +
                " from promotionrule pr inner join promotionproductredemption ppr on ppr.promotionRuleUid = pr.uid " +
                "where pr.type like 'promotionproductredemption' and pr.`enable` = 1 and (pr.promotionCouponUid is null " +
                "or pr.promotionCouponUid = 0 or exists (select 1 from promotioncoupon cn where " +
                "cn.uid = pr.promotionCouponUid and (enable = 0 "
                + buildUidClause(couponUids) + ")" +
                " limit 1)     ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) " +
                "order by ppr.requireTotalAmount desc";

        // A null customer is bound as '0', which fails '(? + 0) > 0' and limits the result to
        // rules whose forCustomer is null or 0.
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{
                customerUid == null ? "0" : String.valueOf(customerUid)
        });
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    PromotionProductRedemptionRule rule = new PromotionProductRedemptionRule();
                    rule.setStartDateTime(getDate(cursor,"startdatetime"));
                    rule.setEndDateTime(getDate(cursor,"EndDateTime"));
                    rule.setCronExpression(getString(cursor,"CronExpression"));
                    rule.setExcludeDateTime(getString(cursor,"excludeDateTime"));
                    // Positions 0 to 3 follow the select list: requireTotalAmount,
                    // redemptionProductsAndCount, redemptionPrice and promotionRuleUid. The two
                    // amounts are parsed as BigDecimal from their text.
                    rule.setRequireTotalAmount(new BigDecimal(cursor.getString(0)));
                    rule.setRedemptionProductsAndCount(cursor.getString(1));
                    rule.setRedemptionPrice(new BigDecimal(cursor.getString(2)));
                    rule.setPromotionRuleUid(cursor.getLong(3));
                    // The coupon uid and forCustomer are set only when non-null, so the rule's
                    // defaults stay in place otherwise.
                    if (!isNull(cursor, "promotionCouponUid")) {
                        rule.setPromotionCouponUid(getLong(cursor,"promotionCouponUid"));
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
        // Returned rules keep the descending requireTotalAmount order from the SQL.
        return rules;
    }
}
