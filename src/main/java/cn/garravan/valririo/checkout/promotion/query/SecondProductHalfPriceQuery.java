/*
 * Loads second-product half-price rules with one SQL join across the promotion rule, product and
 * group tables, which returns one row per product in a group. Rows are grouped by group uid into
 * HalfPriceRule objects. Each object takes its rule fields from the group's first row and collects
 * one product condition per row. The query keeps enabled rules of this type whose coupon is
 * absent, zero or matched by the coupon subquery. Rules that are for customers only are kept only
 * when a positive customer uid is given. Date, cron and exclusion fields are copied onto each rule
 * as stored.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionProductCondition;
import cn.garravan.valririo.checkout.model.HalfPriceRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第二份商品半价规则查询器。
 */
public class SecondProductHalfPriceQuery extends PromotionQueryBase {

    /**
     * 查询第二份商品半价规则。
     *
     * @param discountDate 促销业务日期
     * @param customerUid  会员 Uid
     * @param uidList      用于构建优惠券过滤条件的 Uid 列表
     * @return 第二份商品半价规则列表
     */
    public List<HalfPriceRule> loadSecondProductRules(Date discountDate, Long customerUid, List<Long> uidList) {
        Map<Long, HalfPriceRule> rules = new HashMap<Long, HalfPriceRule>();
        // The coupon subquery accepts a coupon row with enable = 0 or one matching the clause
        // built by buildUidClause from uidList. Adding 0 to the bound argument makes SQLite
        // compare it as a number, so uid 0 drops rules whose forCustomer is set.
        String sql = "select pspg.promotionRuleUid, pspg.uid as promotionSecondProductHalfPriceGroupUid, pspg.secondProductDiscount, psp.productUid," +
                "pr.cronExpression,pr.excludeDateTime, pr.maxDiscountableQuantity, pr.promotionCouponUid, pr.forCustomer,pr.startdatetime,pr.enddatetime  from promotionrule pr " +
                "inner join promotionsecondproducthalfprice psp on psp.promotionRuleUid = pr.uid " +
                "inner join promotionsecondproducthalfpricegroup pspg on pspg.uid = psp.promotionSecondProductHalfPriceGroupUid " +
                "where pr.type like 'promotionsecondproducthalfprice' and pr.`enable` = 1 " +
                "and (pr.promotionCouponUid is null or pr.promotionCouponUid = 0 " +
                "or exists (select 1 from promotioncoupon cn where cn.uid = pr.promotionCouponUid " +
                "and (enable = 0 " + buildUidClause(uidList) + " ) limit 1)" +
                "     ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) ";
        // A null customer uid is bound as 0, which hides customer-only rules.
        String[] args = {String.valueOf(customerUid == null ? 0L : customerUid)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Positional indexes follow the select list: 0 is the rule uid, 1 the group
                    // uid, 2 the discount and 3 the product uid.
                    long ruleUid = cursor.getLong(0);
                    long groupUid = cursor.getLong(1);
                    long productUid = cursor.getLong(3);
                    BigDecimal discount = new BigDecimal(cursor.getString(2));
                    // Only the first row seen for a group fills in the rule's fields and discount;
                    // later rows for that group just add their product.
                    if (!rules.containsKey(groupUid)) {
                        HalfPriceRule rule = new HalfPriceRule();
                        rule.setStartDateTime(getDate(cursor, "startdatetime"));
                        rule.setEndDateTime(getDate(cursor, "EndDateTime"));
                        rule.setCronExpression(this.getString(cursor, "CronExpression"));
                        rule.setExcludeDateTime(this.getString(cursor, "excludeDateTime"));
                        rule.setUid(groupUid);
                        rule.setPromotionRuleUid(ruleUid);
                        // Null coupon, quantity and forCustomer columns leave the rule's own
                        // defaults untouched.
                        if (!isNull(cursor, "promotionCouponUid")) {
                            rule.setPromotionCouponUid(getLong(cursor, "promotionCouponUid"));
                        }
                        if (!isNull(cursor, "maxDiscountableQuantity")) {
                            rule.setMaxDiscountableQuantity(new BigDecimal(getString(cursor, "maxDiscountableQuantity")));
                        }
                        if (!isNull(cursor, "forCustomer")) {
                            rule.setForCustomer(getInt(cursor, "forCustomer"));
                        }
                        rule.setProductConditions(new ArrayList<PromotionProductCondition>());
                        rule.setSecondProductDiscount(discount);
                        rules.put(groupUid, rule);
                    }
                    HalfPriceRule rule = rules.get(groupUid);
                    PromotionProductCondition condition = new PromotionProductCondition();
                    condition.setProductUid(productUid);
                    // Each row adds one product condition, so a group with three products ends
                    // with three conditions.
                    rule.getProductConditions().add(condition);
                    rules.put(groupUid, rule);
                    cursor.moveToNext();
                }
            }
            } finally {
                // The finally block closes the cursor even when parsing a row throws.
                cursor.close();
            }
        }
        // Rules come out in HashMap order, which is not tied to the SQL row order.
        return new ArrayList<HalfPriceRule>(rules.values());
    }
}
