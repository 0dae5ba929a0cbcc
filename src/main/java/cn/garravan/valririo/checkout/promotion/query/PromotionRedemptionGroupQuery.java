/*
 * Loads enabled redemption-group rules and, for each group, the option packages and products it
 * offers. queryRedemptionGroups first reads every eligible group row and closes its cursor, then
 * calls loadRedemptionItems once per group. That method reads the group's products and buckets
 * them by option package uid. It then asks the DiscountEngine promotion service for those packages
 * and attaches each bucket to its package. The per-group step needs both the rule uid and the
 * group uid read in the first pass.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.model.ComboRuleItem;
import cn.garravan.valririo.checkout.model.GroupProduct2;
import cn.garravan.valririo.checkout.model.PromotionRedemptionGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 查询换购商品组促销规则 */
public class PromotionRedemptionGroupQuery extends PromotionQueryBase {

    public List<PromotionRedemptionGroup> queryRedemptionGroups(Date time, Long customerUid, List<Long> couponUids) {
        List<PromotionRedemptionGroup> redemptionGroups = new ArrayList<>();

        // Rows come from promotionproductredemptiongroup but are selected by the same
        // 'promotionproductredemption' type as plain redemption rules. The coupon and customer
        // filters are the same as in the other queries, and rows are ordered by requireTotalAmount
        // descending.
        String sql = "select ppr.requireTotalAmount, ppr.redemptionPrice, ppr.promotionRuleUid," +
                "pr.cronExpression,pr.excludeDatetime, ppr.uid, pr.promotionCouponUid," +
                "pr.enjoyCustomerDiscount, ppr.PromotionProductSelectionRuleUid, pr.forCustomer ," +
                "pr.startdatetime,pr.enddatetime " +
                "from promotionrule pr inner join promotionproductredemptiongroup ppr " +
                "on ppr.promotionRuleUid = pr.uid where pr.type like 'promotionproductredemption' " +
                "and pr.`enable` = 1 and (pr.promotionCouponUid is null " +
                "or pr.promotionCouponUid = 0 or exists (select 1 from " +
                "promotioncoupon cn where cn.uid = pr.promotionCouponUid" +
                " and (enable = 0 " + buildUidClause(couponUids)
                + " ) limit 1)" +
                "     ) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )" +
                " order by ppr.requireTotalAmount desc";
        String[] params = new String[]{
                customerUid == null ? "0" : String.valueOf(customerUid)
        };
        Cursor cursor = getDatabase().rawQuery(sql, params);
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    PromotionRedemptionGroup group = new PromotionRedemptionGroup();
                    group.setStartDateTime(getDate(cursor,"startdatetime"));
                    group.setEndDateTime(getDate(cursor,"EndDateTime"));
                    group.setCronExpression(getString(cursor,"CronExpression"));
                    group.setExcludeDateTime(getString(cursor,"excludeDateTime"));
                    int requireTotalAmountIndex = cursor.getColumnIndex("requireTotalAmount");
                    group.setRequireTotalAmount(new BigDecimal(cursor.getString(requireTotalAmountIndex)));
                    int redemptionPriceIndex = cursor.getColumnIndex("redemptionPrice");
                    group.setRedemptionPrice(new BigDecimal(cursor.getString(redemptionPriceIndex)));
                    group.setPromotionRuleUid(cursor.getLong(cursor.getColumnIndex("promotionRuleUid")));
                    // 'uid' here is ppr.uid, the group row's own uid, because promotionrule's uid
                    // is not selected.
                    group.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                    if (!isNull(cursor, "promotionCouponUid")) {
                        group.setPromotionCouponUid(getLong(cursor,"promotionCouponUid"));
                    }
                    // Only a stored 1 marks the group as using the customer discount; other values
                    // leave the default.
                    if(getLong(cursor, "enjoyCustomerDiscount") == 1) {
                        group.setEnjoyCustomerDiscount(true);
                    }
                    if (!isNull(cursor, "PromotionProductSelectionRuleUid")) {
                        group.setPromotionProductSelectionRuleUid(getLong(cursor, "PromotionProductSelectionRuleUid"));
                    }
                    if(!isNull(cursor, "forCustomer")) {
                        group.setForCustomer(getInt(cursor,"forCustomer"));
                    }
                    redemptionGroups.add(group);
                }
            }
            } finally {
                cursor.close();
            }
        }

        // Items load only after the group cursor is closed, with one extra query for each group.
        for(PromotionRedemptionGroup group : redemptionGroups) {
            group.setComboRuleItems(loadRedemptionItems(group.getPromotionRuleUid(), group.getUid()));
        }
        return redemptionGroups;
    }

    /** 查询换购商品组，前提是必须先加载换购商品组，否则无法使用redemptionGroup作为查询条件 */
    private List<ComboRuleItem> loadRedemptionItems(long ruleUid, long redemptionGroupUid) {
        // Maps each option package uid to the products drawn from it, so products that share a
        // package end up in one list.
        Map<Long, List<GroupProduct2>> groupProductsMap = new HashMap<>();

        // The two bound uids limit the rows to this rule and this group.
        Cursor cursor = getDatabase().rawQuery("select uid,promotionRuleUid,productUid,promotionOptionPackageUid from promotionproductredemptionnew where promotionRuleUid = ? and promotionProductRedemptionGroupUid = ?", new String[]{String.valueOf(ruleUid), String.valueOf(redemptionGroupUid)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    GroupProduct2 product = new GroupProduct2();
                    product.setUid(cursor.getLong(0));
                    product.setPromotionRuleUid(cursor.getLong(1));
                    product.setProductUid(cursor.getLong(2));
                    product.setPromotionOptionPackageUid(cursor.getLong(3));

                    // Creates the bucket the first time a package uid appears. For example, with
                    // rows in packages 4, 4 and 6, the map ends as 4 mapped to two products and 6
                    // mapped to one.
                    if (!groupProductsMap.containsKey(product.getPromotionOptionPackageUid())) {
                        groupProductsMap.put(product.getPromotionOptionPackageUid(), new ArrayList<GroupProduct2>());
                    }
                    groupProductsMap.get(product.getPromotionOptionPackageUid()).add(product);
                }
            }
            cursor.close();
        }


        List<Long> optionPackageUids = new ArrayList<>(groupProductsMap.keySet());
        // The service returns the ComboRuleItem packages for the collected uids, and that list is
        // what this method returns. A product whose package the service does not return is
        // therefore not included.
        List<ComboRuleItem> optionList = DiscountEngine.getInstance().getPromotionService().getOptionPackages(optionPackageUids, null);
        for(ComboRuleItem option : optionList) {
            // Each returned package receives the product list gathered for its uid.
            option.setGroupProducts(groupProductsMap.get(option.getUid()));
        }
        return optionList;
    }
}
