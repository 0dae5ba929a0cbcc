/*
 * Loads enabled per-product discount rules, one PromotionProductDiscountRule for each combination
 * of rule, product and selection rule. The SQL applies the shared coupon and customer filters and
 * collapses duplicate rows with max(discount). It sorts by that maximum, so the returned list
 * starts with the largest discount value. The loop reads the first columns by position and the
 * rest by case-insensitive name.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionProductDiscountRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 查询商品折扣促销规则 */
public class PromotionProductDiscountQuery extends PromotionQueryBase {

    /**
     * 查询商品折扣促销规则
     */
    public List<PromotionProductDiscountRule> queryProductDiscounts(Date time, Long customerUid, List<Long> couponUids) {
        List<PromotionProductDiscountRule> discounts = new ArrayList<>();

        // Grouping by rule, product and selection rule keeps one row per combination. For example,
        // two rows for product 7 in rule 3 with discounts 80 and 90 become one row with 90.
        String sql = "select ppd.productUid, max(ppd.discount) as discount, ppd.promotionRuleUid," +
                "pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount, pr.maxDiscountableQuantity, pr.promotionCouponUid, " +
                "ppd.promotionProductSelectionRuleUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime " +
                " from promotionrule pr inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid " +
                "where pr.type like 'promotionproductdiscount' and pr.`enable` = 1 and (pr.promotionCouponUid is null " +
                "or pr.promotionCouponUid = 0 or exists (select 1 from promotioncoupon cn where " +
                "cn.uid = pr.promotionCouponUid and (enable = 0 "
                + buildUidClause(couponUids) +
                " ) limit 1)     ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) " +
                "group by ppd.PromotionRuleUid, ppd.productUid, ppd.promotionProductSelectionRuleUid " +
                "order by max(ppd.discount) desc";

        String[] params = new String[] {
                customerUid == null ? "0": String.valueOf(customerUid)
        };
        Cursor cursor = getDatabase().rawQuery(sql, params);
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Positions 0, 1 and 2 are productUid, the max discount alias and
                    // promotionRuleUid, so reordering the select list changes what these reads
                    // return.
                    long productUid = cursor.getLong(0);
                    BigDecimal productDiscount = new BigDecimal(cursor.getString(1));
                    long ruleUid = cursor.getLong(2);
                    PromotionProductDiscountRule discount = new PromotionProductDiscountRule();
                    discount.setStartDateTime(getDate(cursor,"startdatetime"));
                    discount.setEndDateTime(getDate(cursor,"EndDateTime"));
                    discount.setCronExpression(getString(cursor,"CronExpression"));
                    discount.setExcludeDateTime(getString(cursor,"excludeDateTime"));
                    discount.setDiscount(productDiscount);
                    discount.setProductUid(productUid);
                    discount.setPromotionRuleUid(ruleUid);
                    if(!isNull(cursor, "maxDiscountableQuantity")) {
                        // maxDiscountableQuantity is parsed from its text only when the column is
                        // non-null; otherwise the field stays unset.
                        discount.setMaxDiscountableQuantity(new BigDecimal(getString(cursor,"maxDiscountableQuantity")));
                    }
                    // column 5 is pr.enjoyCustomerDiscount
                    if(cursor.getLong(5) == 1) {
                        // Only a stored value of exactly 1 turns this on; any other value leaves
                        // the default.
                        discount.setEnjoyCustomerDiscount(true);
                    }
                    if (!isNull(cursor, "promotionCouponUid")) {
                        discount.setPromotionCouponUid(getLong(cursor,"promotionCouponUid"));
                    }
                    if (!isNull(cursor, "promotionProductSelectionRuleUid")) {
                        discount.setPromotionProductSelectionRuleUid(getLong(cursor, "promotionProductSelectionRuleUid"));
                    }
                    // discountHighPriceProductFirst and forCustomer are kept as raw ints, and a
                    // null column skips the setter.
                    if(!isNull(cursor, "discountHighPriceProductFirst")) {
                        discount.setDiscountHighPriceProductFirst(getInt(cursor, "discountHighPriceProductFirst"));
                    }
                    if(!isNull(cursor, "forCustomer")) {
                        discount.setForCustomer(getInt(cursor,"forCustomer"));
                    }
                    discounts.add(discount);
                }
            }
            } finally {
                cursor.close();
            }
        }
        // The list keeps the SQL order, descending by maximum discount.
        return discounts;
    }
}
