/*
 * Loads enabled gift promotion rules from the local promotion database into PromotionGiftRule
 * objects. A single SQL query joins each rule to its gift row and filters by coupon and customer
 * eligibility. The cursor loop then copies each row into a new rule, skipping the setter for any
 * optional column that is null. Database access and the case-insensitive column reads come from
 * the base class.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionGiftRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 查询赠送促销规则 */
public class PromotionGiftQuery extends PromotionQueryBase {

    /**
     * 查询赠送促销规则
     * @param time 查询时间
     * @param customerUid 顾客编号
     * @param couponUids 优惠券列表
     * @return 赠送规则列表
     */
    public List<PromotionGiftRule> queryGiftRules(Date time, Long customerUid, List<Long> couponUids) {
        List<PromotionGiftRule> giftRules = new ArrayList<>();
        // A rule passes the coupon filter when its coupon uid is null or 0, or when a
        // promotioncoupon row with that uid meets the enable = 0 test or is among couponUids; for
        // couponUids [5, 9] the text ' or cn.uid in (5,9)' is spliced into the subquery.
        String sql = "select pg.promotionRuleUid, pg.giftProductsAndCount, pg.basketProductsAndCount, " +
                "pg.basketProductOptionQuantity, pg.giftProductOptionQuantity, pr.cronExpression," +
                "pr.excludeDateTime, pr.promotionCouponUid, pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.forCustomer " +
                " from promotionrule pr inner join promotiongift pg on pg.promotionRuleUid = pr.uid" +
                " and pr.`enable` = 1 and pr.`type` like 'promotiongift' and (pr.promotionCouponUid is null " +
                "or pr.promotionCouponUid = 0 or exists (select 1 from promotioncoupon cn where cn.uid = " +
                "pr.promotionCouponUid and (enable = 0  " + buildUidClause(couponUids) + " )" +
                " limit 1)\t ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )";

        // The bound value feeds '(? + 0) > 0'. A null customer becomes '0', so only rules whose
        // forCustomer is null or 0 pass; a uid such as 42 converts to 42 and lets customer-only
        // rules through as well.
        String[] params = new String[]{customerUid == null ? "0" : String.valueOf(customerUid)};
        Cursor cursor = getDatabase().rawQuery(sql, params);
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    PromotionGiftRule gift = new PromotionGiftRule();
                    gift.setStartDateTime(getDate(cursor,"startdatetime"));
                    gift.setEndDateTime(getDate(cursor,"EndDateTime"));
                    gift.setCronExpression(getString(cursor,"CronExpression"));
                    gift.setExcludeDateTime(getString(cursor,"excludeDateTime"));
                    gift.setPromotionRuleUid(getLong(cursor,"PromotionRuleUid"));
                    gift.setGiftProductsAndCount(getString(cursor,"GiftProductsAndCount"));
                    gift.setBasketProductsAndCount(getString(cursor,"BasketProductsAndCount"));
                    if (!isNull(cursor, "promotionCouponUid")) {
                        gift.setPromotionCouponUid(getLong(cursor,"promotionCouponUid"));
                    }
                    if(!isNull(cursor, "basketProductOptionQuantity")) {
                        gift.setRequireItemsQuorumQuantity(
                                new BigDecimal(getString(cursor,"basketProductOptionQuantity"))
                        );
                    }
                    if(!isNull(cursor, "giftProductOptionQuantity")) {
                        gift.setGiftItemsQuorumQuantity(
                                new BigDecimal(getString(cursor,"giftProductOptionQuantity"))
                        );
                    }
                    if(!isNull(cursor, "forCustomer")) {
                        gift.setForCustomer(getInt(cursor,"forCustomer"));
                    }
                    giftRules.add(gift);
                }
            }
            } finally {
                // Closing in finally releases the cursor even when a date or number fails to parse
                // partway through the loop.
                cursor.close();
            }
        }
        return giftRules;
    }
}
