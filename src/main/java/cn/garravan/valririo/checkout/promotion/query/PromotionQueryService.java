/*
 * Answers the discount engine's promotion lookups from the local database. Most rule kinds are
 * passed to the query classes of this package; cash back, combos, reward coupons, point settings
 * and pass products are read here with raw SQL through getDatabase. Rule rows share the
 * COUPON_AND_CUSTOMER filter and readRule, which fills the PromotionRule3 fields from the pr.*
 * columns by name. Kinds with no local table answer null or an empty list, and each cursor is
 * closed once read.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount3.DateFormats;
import cn.garravan.valririo.checkout.entity.CategoryMultipleRange;
import cn.garravan.valririo.checkout.entity.CustomerCategoryDiscount;
import cn.garravan.valririo.checkout.entity.CustomerCategoryMultiple;
import cn.garravan.valririo.checkout.entity.CustomerDayConfig;
import cn.garravan.valririo.checkout.entity.PromotionCoupon;
import cn.garravan.valririo.checkout.model.CashCouponRule;
import cn.garravan.valririo.checkout.model.ComboProduct;
import cn.garravan.valririo.checkout.model.ComboRuleItem;
import cn.garravan.valririo.checkout.model.EntityScope;
import cn.garravan.valririo.checkout.model.GradientPromotionRule;
import cn.garravan.valririo.checkout.model.HalfPriceRule;
import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.checkout.model.PointExchangeRule;
import cn.garravan.valririo.checkout.model.PointExchangeTier;
import cn.garravan.valririo.checkout.model.PointPromotion;
import cn.garravan.valririo.checkout.model.PromotionCustomerCategory;
import cn.garravan.valririo.checkout.model.PromotionGiftRule;
import cn.garravan.valririo.checkout.model.PromotionProductDiscountRule;
import cn.garravan.valririo.checkout.model.PromotionProductRedemptionRule;
import cn.garravan.valririo.checkout.model.PromotionRedemptionGroup;
import cn.garravan.valririo.checkout.model.PromotionRule;
import cn.garravan.valririo.checkout.model.PromotionRule2;
import cn.garravan.valririo.checkout.model.PromotionRule3;
import cn.garravan.valririo.checkout.promotion.engine.PromotionLogger;
import cn.garravan.valririo.checkout.service.PromotionService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's PromotionService over the app database: the rule queries of this package, plus SQL
 * for the rules that have no query class. Log lines, JSON and the pass-product filter come from
 * the app's PromotionLogger. Like the queries, it leaves dates to the engine's rule filter.
 */
public class PromotionQueryService extends PromotionQueryBase implements PromotionService {
    /**
     * Appended after a query's type test; String.format drops the clause buildUidClause makes from
     * the coupon uids in after "enable = 0" inside the coupon subquery. A rule passes when enabled
     * and either has no coupon (null or 0) or has a promotioncoupon row meeting that condition.
     * The single bound parameter is the customer uid as text; "? + 0" turns it into a number, so
     * with no customer the caller binds "0", 0 > 0 is false, and only rules whose forCustomer is
     * null or 0 remain.
     */
    private static final String COUPON_AND_CUSTOMER = " and pr.`enable` = 1 and (pr.promotionCouponUid is null "
            + "or pr.promotionCouponUid = 0 or exists (select 1 from promotioncoupon cn where cn.uid = pr.promotionCouponUid "
            + "and (enable = 0 %s) limit 1)) and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0)";

    /**
     * Must be non-null: serialize, log and getCustomerPassProducts all call through it.
     */
    private final PromotionLogger logger;

    public PromotionQueryService(PromotionLogger logger) {
        this.logger = logger;
    }

    @Override
    public String serialize(Object object) {
        return logger.toJson(object);
    }

    @Override
    public void log(String message) {
        logger.onLog(message);
    }

    @Override
    public List<PromotionCustomerCategory> getCustomerCategories(long userId) {
        // A new PromotionCustomerCategoryQuery is built on each call, so nothing is cached between
        // calls.
        return new PromotionCustomerCategoryQuery().loadCustomerCategories();
    }

    /** Printable coupons in their dates whose required amount the total reaches. */
    @Override
    public List<PromotionCoupon> findRewardCoupons(Date date, BigDecimal totalAmount, Long customerUid, long userId) {
        List<PromotionCoupon> coupons = new ArrayList<>();
        // Both date bounds are compared as text against the first ten characters of startDate and
        // endDate; a null bound leaves that side open, and a coupon whose end day equals this day
        // still qualifies.
        String day = DateFormats.formatDate(date);
        // A coupon with printingRequireAmount null or 0 is offered at any total; otherwise its
        // requiredAmount, read as 0 when null, must not exceed the total. Example: requiredAmount
        // 100 with a total of 80 drops the coupon unless printingRequireAmount is 0. toPlainString
        // keeps the bound text out of exponent form, so 1E+2 goes in as "100" and "? + 0" reads it
        // as a number.
        Cursor c = getDatabase().rawQuery("select uid, name, printable, printingRequireAmount, requiredAmount, codeLength "
                + "from promotioncoupon where enable = 1 and printable = 1 and (startDate is null or substr(startDate, 1, 10) <= ?) "
                + "and (endDate is null or substr(endDate, 1, 10) >= ?) "
                + "and (ifnull(printingRequireAmount, 0) = 0 or ifnull(requiredAmount, 0) <= (? + 0))",
                new String[]{day, day, totalAmount.toPlainString()});
        while (c.moveToNext()) {
            PromotionCoupon coupon = new PromotionCoupon();
            coupon.setUid(c.getLong(0));
            coupon.setName(c.getString(1));
            coupon.setPrintable(c.getInt(2));
            coupon.setPrintingRequireAmount(c.getInt(3));
            coupon.setRequiredAmount(decimal(c, 4));
            coupon.setCodeLength(c.getInt(5));
            coupons.add(coupon);
        }
        c.close();
        return coupons;
    }

    /** No local table holds member multiples or member days: no multiple applies. */
    @Override
    public CustomerCategoryMultiple getCustomerCategoryMultiple(long userId, long customerCategoryUid) {
        return null;
    }

    @Override
    public CustomerDayConfig getCustomerDayConfig(long userId) {
        // Null as well, with the same meaning of nothing configured.
        return null;
    }

    @Override
    public List<CategoryMultipleRange> getCategoryMultipleRanges(long userId) {
        // A fresh empty list on each call, so callers may add to it without touching shared state.
        return new ArrayList<>();
    }

    @Override
    public List<CustomerCategoryDiscount> getCustomerCategoryDiscounts(long userId) {
        return new ArrayList<>();
    }

    /** The first config row, as RamStatic.reloadAll takes it. */
    @Override
    public PointExchangeConfig getPointExchangeConfig(long userId) {
        // Stays null when customerpointrule has no rows, so callers get null rather than an empty
        // config.
        PointExchangeConfig config = null;
        Cursor c = getDatabase().rawQuery("select uid, enable, pointExchangeType, pointExchangeOneProduct, pointExchangeAmount, "
                + "amountToExchange, pointRewardEnable, pointRewardType, pointRewardRequiredAmount, amountExchangePoint, "
                + "nonBarcodeItemPointEnabled, pointMode from customerpointrule order by id limit 1", null);
        if (c.moveToFirst()) {
            config = new PointExchangeConfig();
            config.setUid(c.getLong(0));
            config.setEnable(c.getInt(1));
            config.setPointExchangeType(c.getInt(2));
            config.setPointExchangeOneProduct(decimal(c, 3));
            config.setPointExchangeAmount(decimal(c, 4));
            config.setAmountToExchange(decimal(c, 5));
            config.setPointRewardEnable(c.getInt(6));
            config.setPointRewardType(c.getInt(7));
            config.setPointRewardRequiredAmount(decimal(c, 8));
            config.setAmountExchangePoint(decimal(c, 9));
            // Any value other than 1 gives false.
            config.setNonBarcodeItemPointEnabled(c.getInt(10) == 1);
            config.setPointMode(c.getInt(11));
        }
        c.close();
        return config;
    }

    @Override
    public List<PointExchangeRule> getPointExchangeRules(long pointExchangeConfigUid, List<Long> productUids, long userId) {
        List<PointExchangeRule> rules = new ArrayList<>();
        // Reads every exchange-product row and keeps, in Java, those whose productUid is in
        // productUids; the long is boxed to Long, so contains compares by value. An empty
        // productUids yields an empty list.
        Cursor c = getDatabase().rawQuery("select uid, productUid, pointExchangeOneProduct from customerpointexchangeproduct", null);
        while (c.moveToNext()) {
            if (productUids.contains(c.getLong(1))) {
                PointExchangeRule rule = new PointExchangeRule();
                rule.setUid(c.getLong(0));
                rule.setProductUid(c.getLong(1));
                rule.setPointExchangeOneProduct(decimal(c, 2));
                rules.add(rule);
            }
        }
        c.close();
        return rules;
    }

    /** The enabled point-for-money tiers (points to amount). */
    @Override
    public List<PointExchangeTier> getPointExchangeTiers(long userId) {
        List<PointExchangeTier> tiers = new ArrayList<>();
        // A null enable counts as enabled. The point column goes into pointExchangeAmount and the
        // amount column into amountToExchange.
        Cursor c = getDatabase().rawQuery("select uid, point, amount from customerpointexchangeamount where ifnull(enable, 1) = 1", null);
        while (c.moveToNext()) {
            PointExchangeTier tier = new PointExchangeTier();
            tier.setUid(c.getLong(0));
            tier.setPointExchangeAmount(decimal(c, 1));
            tier.setAmountToExchange(decimal(c, 2));
            tiers.add(tier);
        }
        c.close();
        return tiers;
    }

    /** No local table holds point promotions (product-and-money mode is not set by the app). */
    @Override
    public List<PointPromotion> getPointPromotions(long userId) {
        return new ArrayList<>();
    }

    /** Cash back: promotionrule of type promotioncashback with its promotioncashback row. */
    @Override
    public List<PromotionRule> findPromotionRules(Date date, List<Long> couponUids, Long customerUid, long userId) {
        List<PromotionRule> rules = new ArrayList<>();
        // The four promotioncashback columns sit at fixed indexes 0 to 3, and pr.* follows for
        // readRule, which looks columns up by name. "like" without wildcards matches the whole
        // type, ignoring ASCII case in SQLite. Ordering by requireAmount descending hands the
        // engine the highest threshold first, e.g. a 200 rule before a 100 rule.
        Cursor c = getDatabase().rawQuery("select pcb.requireAmount, pcb.backAmount, pcb.stackableQuantity, "
                + "pcb.promotionProductSelectionRuleUid, pr.* from promotionrule pr inner join promotioncashback pcb "
                + "on pcb.promotionRuleUid = pr.uid where pr.type like 'promotioncashback'"
                + String.format(COUPON_AND_CUSTOMER, buildUidClause(couponUids)) + " order by pcb.requireAmount desc",
                new String[]{customerUid == null ? "0" : String.valueOf(customerUid)});
        // try/finally closes the cursor even when reading a row throws.
        try {
            while (c.moveToNext()) {
                PromotionRule rule = new PromotionRule();
                readRule(c, rule);
                rule.setRequireAmount(decimal(c, 0));
                rule.setBackAmount(decimal(c, 1));
                // Null columns stay null here rather than becoming 0, so a missing stack limit or
                // selection rule stays distinct from 0.
                rule.setStackableQuantity(c.isNull(2) ? null : c.getInt(2));
                rule.setPromotionProductSelectionRuleUid(c.isNull(3) ? null : c.getLong(3));
                rules.add(rule);
            }
        } finally {
            c.close();
        }
        return rules;
    }

    @Override
    public List<PromotionProductDiscountRule> findPromotionRules(Date date, List<Long> productUids, List<Long> couponUids, Long customerUid, long userId) {
        return new PromotionProductDiscountQuery().queryProductDiscounts(date, customerUid, couponUids);
    }

    /** No local table holds cash-coupon rules (the app presents no cash coupons). */
    @Override
    public List<CashCouponRule> findCashCouponRules(Date date, long userId) {
        return new ArrayList<>();
    }

    /**
     * Combos: one promotioncombogroup per rule; its promotioncombo rows without an option package
     * are all required, those of a package are picked optionQuantity at a time.
     */
    @Override
    public List<PromotionRule2> findComboPromotionRules(Date date, List<Long> couponUids, Long customerUid, long userId) {
        List<PromotionRule2> rules = new ArrayList<>();
        List<Long> groupUids = new ArrayList<>();
        // The group uid is aliased to comboGroupUid so that pr.* supplies the only column named
        // uid, which readRule takes as the rule uid. A rule with several combo groups yields one
        // PromotionRule2 per group, in whatever order the database returns the rows.
        Cursor c = getDatabase().rawQuery("select g.uid as comboGroupUid, g.comboPrice, pr.* from promotionrule pr "
                + "inner join promotioncombogroup g on g.promotionRuleUid = pr.uid where pr.type like 'promotioncombo'"
                + String.format(COUPON_AND_CUSTOMER, buildUidClause(couponUids)),
                new String[]{customerUid == null ? "0" : String.valueOf(customerUid)});
        try {
            while (c.moveToNext()) {
                PromotionRule2 rule = new PromotionRule2();
                readRule(c, rule);
                rule.setComboPrice(decimal(c, 1));
                // groupUids grows in step with rules, so index i in the second pass pairs each
                // rule with its own group.
                groupUids.add(c.getLong(0));
                rules.add(rule);
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < rules.size(); i++) {
            Map<Long, ComboRuleItem> items = new LinkedHashMap<>();
            // One query per group. Items are keyed by option package uid, with 0 for products
            // outside any package; sorting by that key then by id fixes the order, and the
            // LinkedHashMap keeps it. Example: rows A and B with no package and rows C and D in
            // package 7 with optionQuantity 1 give two items: uid 0 holding A and B with
            // optionQuantity 0, then uid 7 holding C and D.
            c = getDatabase().rawQuery("select pc.productUid, pc.productQuantity, pc.additionMoney, "
                    + "ifnull(pc.promotionOptionPackageUid, 0), ifnull(pop.optionQuantity, 0) from promotioncombo pc "
                    + "left join promotionoptionpackage pop on pop.uid = pc.promotionOptionPackageUid "
                    + "where pc.promotionComboGroupUid = ? order by ifnull(pc.promotionOptionPackageUid, 0), pc.id",
                    new String[]{String.valueOf(groupUids.get(i))});
            while (c.moveToNext()) {
                ComboRuleItem item = items.get(c.getLong(3));
                if (item == null) {
                    item = new ComboRuleItem();
                    item.setUid(c.getLong(3));
                    item.setOptionQuantity(c.getInt(4));
                    items.put(c.getLong(3), item);
                }
                ComboProduct product = new ComboProduct();
                product.setProductUid(c.getLong(0));
                product.setProductQuantity(decimal(c, 1));
                product.setAdditionMoney(decimal(c, 2));
                item.getComboProducts().add(product);
            }
            c.close();
            // A group without promotioncombo rows ends with an empty item list; the map's values
            // are copied into a new list.
            rules.get(i).setComboRuleItems(new ArrayList<>(items.values()));
        }
        return rules;
    }

    @Override
    public List<PromotionGiftRule> findGiftRules(Date date, List<Long> couponUids, Long customerUid, long userId) {
        return new PromotionGiftQuery().queryGiftRules(date, customerUid, couponUids);
    }

    @Override
    public List<GradientPromotionRule> findGradientRules(Date date, List<Long> couponUids, Long customerUid, long userId) {
        return new PromotionGradientQuery().queryGradientDiscounts(date, couponUids, customerUid);
    }

    @Override
    public List<HalfPriceRule> findHalfPricePromotions(Date date, List<Long> productUids, List<Long> couponUids, Long customerUid, long userId) {
        return new SecondProductHalfPriceQuery().loadSecondProductRules(date, customerUid, couponUids);
    }

    @Override
    public List<PromotionProductRedemptionRule> findRedemptionRules(Date date, BigDecimal totalAmount, List<Long> couponUids, Long customerUid, long userId) {
        return new PromotionProductRedemptionQuery().queryProductRedemptions(date, customerUid, couponUids);
    }

    @Override
    public List<PromotionRedemptionGroup> findRedemptionPromotions(Date date, List<Long> couponUids, Long customerUid, long userId) {
        return new PromotionRedemptionGroupQuery().queryRedemptionGroups(date, customerUid, couponUids);
    }

    @Override
    public List<EntityScope> findSelectionScopes(Long productSelectionRuleUid, long userId) {
        return new PromotionSelectionRuleQuery().querySelectionRuleItems(productSelectionRuleUid);
    }

    /**
     * The member's pass cards with uses left, each with the product it covers (a combo card, which
     * covers none, with its promotionRuleUid), through the app's pass-product filter.
     */
    @Override
    public List<PassProduct> getCustomerPassProducts(long customerUid, List<Long> expectedPassProductUids, long userId) {
        List<PassProduct> passProducts = new ArrayList<>();
        // Only cards with availableTimes above 0 are read, and a pass product whose enable is null
        // counts as enabled; rows come in cpp.id order.
        Cursor c = getDatabase().rawQuery("select cpp.uid, cpp.availableTimes, pp.uid, pp.productUid, pp.passQuantity, "
                + "pp.price, pp.customPrice, pp.usageLimitType, pp.usageLimitTimes, pp.productName, pp.promotionRuleUid from customerpassproduct cpp "
                + "inner join passproduct pp on pp.uid = cpp.passProductUid "
                + "where cpp.customerUid = ? and cpp.availableTimes > 0 and ifnull(pp.enable, 1) = 1 order by cpp.id",
                new String[]{String.valueOf(customerUid)});
        while (c.moveToNext()) {
            // expectedPassProductUids is matched against the customerpassproduct uid in column 0,
            // not the passproduct uid; a null or empty list keeps every card.
            if (expectedPassProductUids != null && !expectedPassProductUids.isEmpty()
                    && !expectedPassProductUids.contains(c.getLong(0))) {
                continue;
            }
            PassProduct passProduct = new PassProduct();
            passProduct.setCustomerPassProductUid(c.getLong(0));
            passProduct.setAvailableTimes(c.getInt(1));
            passProduct.setUid(c.getLong(2));
            passProduct.setProductUid(c.getLong(3));
            passProduct.setPassQuantity(c.getInt(4));
            passProduct.setPrice(decimal(c, 5));
            passProduct.setCustomPrice(decimal(c, 6));
            passProduct.setUsageLimitType(c.getInt(7));
            passProduct.setUsageLimitTimes(c.getInt(8));
            passProduct.setProductName(c.getString(9));
            passProduct.setPromotionRuleUid(c.getLong(10));
            // Set to 1 because the query has already dropped disabled pass products.
            passProduct.setEnable(1);
            passProducts.add(passProduct);
        }
        c.close();
        // When the app has set a filter it gets the full list and its result is returned as is;
        // without one the list goes back unfiltered.
        return logger.getFilter() == null ? passProducts : logger.getFilter().filter(passProducts);
    }

    @Override
    public List<ComboRuleItem> getOptionPackages(List<Long> optionPackageUids, Long userId) {
        List<ComboRuleItem> packages = new ArrayList<>();
        // Loads every option package and keeps those whose uid is listed, in the order the query
        // returns them; a listed uid with no package is simply absent from the result.
        for (ComboRuleItem item : new PromotionOptionPackageQuery().queryOptionPackages()) {
            if (optionPackageUids.contains(item.getUid())) {
                packages.add(item);
            }
        }
        return packages;
    }

    /** The promotionrule columns every rule carries (selected as pr.*). */
    private void readRule(Cursor c, PromotionRule3 rule) {
        rule.setStartDateTime(getDate(c, "startDatetime"));
        rule.setEndDateTime(getDate(c, "endDatetime"));
        rule.setCronExpression(getString(c, "cronExpression"));
        rule.setExcludeDateTime(getString(c, "excludeDatetime"));
        // Through PromotionRule3, setting the rule uid also updates the rule's credential if one
        // was already built.
        rule.setPromotionRuleUid(getLong(c, "uid"));
        // Only a non-null coupon column is copied, so a rule without a coupon keeps
        // promotionCouponUid null rather than 0.
        if (!isNull(c, "promotionCouponUid")) {
            rule.setPromotionCouponUid(getLong(c, "promotionCouponUid"));
        }
        rule.setForCustomer(getInt(c, "forCustomer"));
        // Only the value 1 enables the customer discount; any other value gives false.
        rule.setEnjoyCustomerDiscount(getInt(c, "enjoyCustomerDiscount") == 1);
    }

    private static BigDecimal decimal(Cursor c, int index) {
        // Builds the value from the column's text, so it never passes through a double, and keeps
        // SQL null as null; text that is not a number makes the BigDecimal constructor throw
        // NumberFormatException.
        return c.isNull(index) ? null : new BigDecimal(c.getString(index));
    }
}
