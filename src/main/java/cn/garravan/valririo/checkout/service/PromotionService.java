/*
 * Declares every data lookup the checkout discount engine makes, plus serialize and log for
 * diagnostics. Rule finders filter by a date, the coupon uids in play and the optional member, and
 * settings readers cover member categories, member days and points. Each lookup takes a userId.
 * Some calls chain: getPointExchangeRules needs the uid of a point exchange config, and
 * getCustomerCategoryMultiple needs a customer category uid.
 */
package cn.garravan.valririo.checkout.service;

import cn.garravan.valririo.checkout.entity.CategoryMultipleRange;
import cn.garravan.valririo.checkout.entity.CustomerCategoryDiscount;
import cn.garravan.valririo.checkout.entity.CustomerCategoryMultiple;
import cn.garravan.valririo.checkout.entity.CustomerDayConfig;
import cn.garravan.valririo.checkout.entity.PromotionCoupon;
import cn.garravan.valririo.checkout.model.CashCouponRule;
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

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The discount engine's only access to data: promotion rules, point and member settings, and a
 * serializer and log for diagnostics. customerUid is null when no member is logged in.
 */
public interface PromotionService {

    /**
     * Returns a string form of any object, so that log can record engine state.
     */
    String serialize(Object object);

    void log(String message);

    /**
     * Keyed only by userId, unlike the finders that also take customerUid.
     */
    List<PromotionCustomerCategory> getCustomerCategories(long userId);

    /**
     * Filtered by the basket total instead of coupon uids, so the result depends on the amount
     * being paid.
     */
    List<PromotionCoupon> findRewardCoupons(Date date, BigDecimal totalAmount, Long customerUid, long userId);

    /**
     * Needs the uid of one customer category, so the caller must already know the member's
     * category.
     */
    CustomerCategoryMultiple getCustomerCategoryMultiple(long userId, long customerCategoryUid);

    CustomerDayConfig getCustomerDayConfig(long userId);

    List<CategoryMultipleRange> getCategoryMultipleRanges(long userId);

    List<CustomerCategoryDiscount> getCustomerCategoryDiscounts(long userId);

    PointExchangeConfig getPointExchangeConfig(long userId);

    /**
     * Needs the uid of a point exchange config, such as the one getPointExchangeConfig returns,
     * and narrows the rules to productUids.
     */
    List<PointExchangeRule> getPointExchangeRules(long pointExchangeConfigUid, List<Long> productUids, long userId);

    List<PointExchangeTier> getPointExchangeTiers(long userId);

    List<PointPromotion> getPointPromotions(long userId);

    /** Cash-back rules. */
    List<PromotionRule> findPromotionRules(Date date, List<Long> couponUids, Long customerUid, long userId);

    /** Product discount rules for the given products. */
    List<PromotionProductDiscountRule> findPromotionRules(Date date, List<Long> productUids, List<Long> couponUids, Long customerUid, long userId);

    /**
     * Filtered only by date, with no coupon or member argument.
     */
    List<CashCouponRule> findCashCouponRules(Date date, long userId);

    /**
     * This finder and the ones after it share the filter set of date, coupon uids in play and
     * optional member.
     */
    List<PromotionRule2> findComboPromotionRules(Date date, List<Long> couponUids, Long customerUid, long userId);

    List<PromotionGiftRule> findGiftRules(Date date, List<Long> couponUids, Long customerUid, long userId);

    List<GradientPromotionRule> findGradientRules(Date date, List<Long> couponUids, Long customerUid, long userId);

    /**
     * Also narrowed to productUids, like the product discount overload of findPromotionRules.
     */
    List<HalfPriceRule> findHalfPricePromotions(Date date, List<Long> productUids, List<Long> couponUids, Long customerUid, long userId);

    /**
     * The only rule finder that takes both the basket total and the coupon uids.
     */
    List<PromotionProductRedemptionRule> findRedemptionRules(Date date, BigDecimal totalAmount, List<Long> couponUids, Long customerUid, long userId);

    List<PromotionRedemptionGroup> findRedemptionPromotions(Date date, List<Long> couponUids, Long customerUid, long userId);

    /** The entries of a product selection rule; empty or null means every product. */
    List<EntityScope> findSelectionScopes(Long productSelectionRuleUid, long userId);

    /** The member's usable pass cards, limited to expectedPassProductUids when that is not empty. */
    List<PassProduct> getCustomerPassProducts(long customerUid, List<Long> expectedPassProductUids, long userId);

    /** Option packages (pick n of a product set) by uid. */
    List<ComboRuleItem> getOptionPackages(List<Long> optionPackageUids, Long userId);
}
