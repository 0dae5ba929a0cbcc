/*
 * Holds the outcome of one discount calculation over a DiscountContext. Steps add discount lines
 * to discountCollection, and getDiscountGroups builds and caches groups from those lines through
 * DiscountGroupBuilder. Every money figure (subtotal, tax, service fee, additional rates,
 * rounding, gross total) is recomputed from the groups on each call, so any change to the lines
 * must be followed by clearing the groups. The result also records the promotion and coupon
 * contexts that were used and derives coupon codes and rule uids from those records. It hands
 * itself to helper objects for coupon rewards, point rewards and resolving alternative results,
 * and many public methods are aliases that forward to one shared implementation.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.MatchTracker;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.promotion.PromotionContext;
import cn.garravan.valririo.checkout.vo.AdditionalRatePriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.GiftBundleBasketItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折扣结果类
 */
public class DiscountResult {
    /**
     * Stored as set by callers; none of the figures computed below read it.
     */
    private BigDecimal totalDiscount;
    /** 折扣组列表 */
    private List<BasketItemDiscountGroup> discountGroups;
    /** 折扣策略 */
    private DiscountRuleContext priceStrategy;
    /** 购物车项目副本 */
    private List<BasketItem> basketItems;
    /** 优惠券 */
    private Coupon coupon;
    /** 是否启用伪造 */
    private boolean forgeryEnabled;
    private boolean applied;
    /** 客户奖励积分 */
    private BigDecimal customerRewardPoint;
    /** 换购价 */
    private BigDecimal redemptionPrice;
    private Map<Long, BasketItemDiscount> discountsById = new HashMap<>();
    /**
     * customerDiscountsByProductUid is exposed both as getCustomerDiscountsByProductUid and as
     * getProductDiscountMap; discountsByProductUid is exposed as getDiscountsByProductUidMap and
     * as getDiscountsByProductUid.
     */
    private Map<Long, BasketItemDiscount> customerDiscountsByProductUid = new HashMap<>();
    /** 赠品捆绑篮子项目 */
    private List<GiftBundleBasketItem> giftBundleBasketItems = new ArrayList<>();
    /** 换购篮子项目 */
    private List<RedemptionBasketItem> redemptionBasketItems = new ArrayList<>();
    private Map<Long, BasketItemDiscount> discountsByProductUid = new HashMap<>();
    /** 礼品折扣 */
    private List<BasketItemDiscount> giftDiscounts = new ArrayList<>();
    /** 券报酬 */
    private transient CouponRewarder couponRewarder = new CouponRewarder(this);
    /** 补充折扣 */
    private List<BasketItemDiscount> supplementDiscounts = new ArrayList<>();
    /** 已使用的客户积分 */
    private BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    /** 积分奖励计算器 */
    private PointRewardCalculator pointRewardCalculator = new PointRewardCalculator(this);
    /** 折扣解析器 */
    private DiscountResolver discountResolver = new DiscountResolver(this);
    /**
     * 从客户积分应用的钱
     */
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    /**
     * Defaults to 100, can be replaced through setHundred, and is what getDiscountRate returns.
     */
    private BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * 促销优惠券记录
     */
    private List<PromotionContext> promotionCouponRecords = new ArrayList<>();

    private PropertyBag propertyBag = new PropertyBag();

    /**
     * 折扣集合
     */
    private BasketItemDiscountCollection discountCollection = new BasketItemDiscountCollection();
    private DiscountContext discountContext;
    private MatchTracker expectedPointRule;

    /**
     * Field initializers run before this body, so CouponRewarder, PointRewardCalculator and
     * DiscountResolver receive this while discountContext is still null. The context is read here
     * for the expected point exchange rule, so a null context fails at construction.
     */
    public DiscountResult(DiscountContext discountContext) {
        this.discountContext = discountContext;
        this.expectedPointRule = new MatchTracker(discountContext.getExpectedPointExchangeProductAndMoneyRule());
    }

    /**
     * 购物车项目副本（首次调用时创建）
     */
    public List<BasketItem> getBasketItems() {
        // The copy is made once from the basket, and DiscountGroupBuilder turns every item still
        // in it into a full-price line.
        if (basketItems == null) {
            this.basketItems = BasketItems.copyAll(getBasket().getBasketItems());
        }
        return basketItems;
    }

    public Map<Long, BasketItemDiscount> getCustomerDiscountsByProductUid() {
        return customerDiscountsByProductUid;
    }

    public Map<Long, BasketItemDiscount> getDiscountsByProductUidMap() {
        return discountsByProductUid;
    }

    public void setPriceStrategy(DiscountRuleContext priceStrategy) {
        this.priceStrategy = priceStrategy;
    }

    public BigDecimal getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    /**
     * 总金额减去舍入金额，保留两位小数
     */
    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        // Example: a gross total of 122.436 with a rounding remainder of 0.006 gives 122.43.
        // HALF_EVEN sends a trailing 5 to the even neighbour.
        return getGrossTotal().subtract(getRounding()).setScale(2, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getDiscountSubtotal() {
        // This is the tax share of the lines: the total after discount minus the pre-tax subtotal,
        // so 106 minus 100 gives 6.00000.
        return BasketDiscountUtils.sumTotalPriceAfterDiscount(getAllDiscounts()).subtract(getItemSubtotal()).setScale(5, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getServiceFeeTax() {
        BigDecimal serviceFeeTax = BigDecimal.ZERO;
        // Service fee tax stays zero unless the context levies tax on the service fee and a tax
        // rate is set. The rate is a percent, so a fee of 10 at rate 6 gives 0.60000.
        if (!discountContext.getServiceFeeLevyTax()) {
            return serviceFeeTax;
        }
        if (this.discountContext.getTaxFeeRate() == null) {
            return serviceFeeTax;
        }
        return serviceFeeTax
                .add(this.getServiceFee().multiply(this.discountContext.getTaxFeeRate()).divide(BigDecimal.valueOf(100)))
                .setScale(5, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getTaxFee() {
        return getDiscountSubtotal().add(getServiceFeeTax());
    }

    public BigDecimal getServiceFee() {
        BigDecimal fee = BigDecimal.ZERO;
        // A missing rate means no fee. The base is either the discounted pre-tax subtotal or the
        // undiscounted basket total, as the context chooses. Dividing by 100 always ends exactly,
        // so divide needs no rounding mode.
        if (discountContext.getServiceFeeRate() == null) return fee;
        BigDecimal amount = BigDecimal.ZERO;
        if (discountContext.isServiceFeeBaseOnDiscountResult()) {
            amount = getItemSubtotal();
        } else {
            amount = BasketItems.totalAmount(discountContext.getBasket().getBasketItems());
        }
        return amount.multiply(discountContext.getServiceFeeRate()).divide(BigDecimal.valueOf(100)).setScale(5, RoundingMode.HALF_EVEN);
    }

    private BigDecimal calculateAdditionalRate(String rateName, BigDecimal totalAmount) {
        BigDecimal additionRate = BigDecimal.ZERO;
        if (discountContext.getAdditionalRatePriceItems() == null || discountContext.getAdditionalRatePriceItems().size() == 0) {
            return additionRate;
        }
        // A null base falls back to subtotal plus tax plus service fee, the same base that
        // getAdditionalRateTotal passes.
        if (totalAmount == null) {
            totalAmount = getItemSubtotal().add(getTaxFee()).add(getServiceFee());
        }
        for (AdditionalRatePriceItem item : discountContext.getAdditionalRatePriceItems()) {
            // The first item whose name matches, ignoring case, supplies the rate, and the loop
            // stops there.
            if (item.getName().equalsIgnoreCase(rateName)) {
                additionRate = additionRate.add(totalAmount.multiply(item.getRate()).divide(BigDecimal.valueOf(100)));
                break;
            }
        }
        return additionRate.setScale(5, RoundingMode.HALF_EVEN);
    }

    private BigDecimal calculateAdditionalRates(BigDecimal totalAmount) {
        BigDecimal additionRate = BigDecimal.ZERO;
        if (discountContext.getAdditionalRatePriceItems() == null || discountContext.getAdditionalRatePriceItems().size() == 0) {
            return additionRate;
        }
        // Each item is looked up again by its own name, so items whose names match ignoring case
        // all take the rate of the first such item.
        for (AdditionalRatePriceItem item : discountContext.getAdditionalRatePriceItems()) {
            additionRate = additionRate.add(calculateAdditionalRate(item.getName(), totalAmount));
        }
        return additionRate.setScale(5, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getAdditionalRateTotal() {
        // Example: a subtotal of 100, tax of 6.6 and a service fee of 10 give a base of 116.6, and
        // one item at 5 percent adds 5.83000.
        return calculateAdditionalRates(getItemSubtotal().add(getTaxFee()).add(getServiceFee()));
    }

    /**
     * 仅当存在 CUSTOMER_PASS_PRODUCT_DISCOUNT 以外的折扣类型时才计算舍入金额，否则为 0
     */
    public BigDecimal getRounding() {
        // The nested loop stops at the first type other than CUSTOMER_PASS_PRODUCT_DISCOUNT; lines
        // with no types at all do not count.
        boolean discountExits = false;
        for (BasketItemDiscount basketItemDiscount : getAllDiscounts()) {
            for (DiscountType discountType : basketItemDiscount.getDiscountTypes()) {
                if (discountType != DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) {
                    discountExits = true;
                    break;
                }
            }
            if (discountExits) {
                break;
            }
        }
        if (!discountExits) {
            return BigDecimal.ZERO;
        }
        // The remainder is taken from the gross total under the context's rounding type, and
        // getTotalAmountAfterDiscountAppliedWithAdditionalPrice subtracts it.
        return BasketDiscountUtils.calcRoundingRemainder(getGrossTotal(), discountContext.getRoundingType());
    }

    /**
     * 价格小计=累计折后金额（不含税）
     */
    public BigDecimal getItemSubtotal() {
        return BasketDiscountUtils.sumPriceAfterDiscountWithoutTax(getAllDiscounts());
    }

    public BigDecimal getGrossTotal() {
        BigDecimal amount = getItemSubtotal();
        // Continuing the examples, 100 + 6.6 + 10 + 5.83 gives 122.43. Each part reads
        // getAllDiscounts again, so the groups are walked several times per call.
        return amount.add(getTaxFee()).add(getServiceFee()).add(getAdditionalRateTotal());
    }

    public Basket getBasket() {
        return discountContext.getBasket();
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public List<RedemptionBasketItem> getRedemptionBasketItems() {
        return redemptionBasketItems;
    }

    public List<BasketItemDiscount> getAllDiscounts() {
        // A new list is built on each call, in group order and then line order, so adding to it
        // changes no group.
        List<BasketItemDiscount> result = new ArrayList<>();
        for (BasketItemDiscountGroup group : getDiscountGroups()) {
            result.addAll(group.getBasketItemDiscounts());
        }
        return result;
    }

    public void clearDiscountGroups() {
        // The next getDiscountGroups call rebuilds the groups from the current collection and the
        // basket item copy.
        discountGroups = null;
    }

    public Coupon getCoupon() {
        // Each call runs the coupon reward step before the coupon is returned.
        couponRewarder.applyCouponReward();
        return coupon;
    }

    void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public DiscountContext getDiscountContext() {
        return discountContext;
    }

    public List<BasketItemDiscount> getGiftDiscounts() {
        return giftDiscounts;
    }

    public List<BasketItemDiscount> getSupplementDiscounts() {
        return supplementDiscounts;
    }

    public BigDecimal getAppliedCustomerPoint() {
        return appliedCustomerPoint;
    }

    public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
        this.appliedCustomerPoint = appliedCustomerPoint;
    }

    public BigDecimal getCustomerRewardPoint() {
        // Computed once; clearing the discount groups does not reset it, so later changes to the
        // lines are not reflected.
        if (customerRewardPoint == null) {
            customerRewardPoint = pointRewardCalculator.calculatePointReward();
        }
        return customerRewardPoint;
    }

    public void addDiscount(BasketItemDiscount basketItemDiscount) {
        // Goes through the collection's add rather than appending to its list directly; either way
        // the groups are not cleared here.
        getDiscountCollection().add(basketItemDiscount);
    }

    public DiscountResolver getDiscountResolver() {
        return discountResolver;
    }

    public BasketItemDiscountCollection getDiscountCollection() {
        return discountCollection;
    }

    public BigDecimal getPassProductAmount() {

        // Lines carrying the pass type, as a real or a forgery composite, are summed after
        // discount. Then the additional price before discount with tax of each of their items is
        // subtracted, leaving the pass product amount without those surcharges.
        List<BasketItemDiscount> basketItemDiscounts = getDiscountsContaining(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);

        BigDecimal passProductAmount = BasketDiscountUtils.sumTotalPriceAfterDiscount(basketItemDiscounts);
        for (BasketItemDiscount discount : basketItemDiscounts) {
            for (BasketItem item : discount.getBasketItems()) {
                passProductAmount = passProductAmount.subtract(
                        discount.getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(item));
            }
        }
        return passProductAmount;
    }

    /**
     * 获取只含指定类型（或指定类型加 NONE）的折扣
     */
    public List<BasketItemDiscount> getDiscountsOfType(DiscountType type) {
        List<BasketItemDiscount> result = new ArrayList<>();
        for (BasketItemDiscount discount : getAllDiscounts()) {
            // A line is kept when it has only this type, or this type plus NONE. A third type, or
            // a second type other than NONE, drops it. When the type is NONE, any two-type line
            // containing NONE is kept.
            if (!discount.getDiscountTypes().contains(type)) continue;
            if (discount.getDiscountTypes().size() > 2) continue;
            if (discount.getDiscountTypes().size() != 2
                    || discount.getDiscountTypes().contains(DiscountType.NONE)) {
                result.add(discount);
            }
        }

        return result;
    }

    public List<BasketItemDiscount> getDiscountsContaining(DiscountType type) {
        List<BasketItemDiscount> result = new ArrayList<>();
        for (BasketItemDiscount discount : getAllDiscounts()) {
            // Unlike getDiscountsOfType, other types on the line do not exclude it.
            if (discount.getDiscountTypes().contains(type) || discount.containsForgeryDiscountTypes(type)) {
                result.add(discount);
            }
        }
        return result;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public BigDecimal getHundred() {
        return hundred;
    }

    public void setHundred(BigDecimal hundred) {
        this.hundred = hundred;
    }

    public boolean isForgeryEnabledFlag() {
        return forgeryEnabled;
    }

    public void setForgeryEnabled(boolean forgeryEnabled) {
        this.forgeryEnabled = forgeryEnabled;
    }

    /**
     * 获取折扣组列表（首次调用时构建）
     */
    public List<BasketItemDiscountGroup> getDiscountGroups() {
        // Built on first use and reused until clearDiscountGroups runs; every money figure and
        // rule uid list reads through here.
        if (discountGroups != null) {
            return discountGroups;
        } else {
            discountGroups = new DiscountGroupBuilder(this).buildGroups();
            return discountGroups;
        }
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public List<String> getCouponCodes() {
        List<String> couponIds = new ArrayList<>();
        // Gives one code per used coupon uid, in record order: the first credential coupon with
        // that uid whose code is not yet listed. Repeated uids therefore never add the same code
        // twice.
        for (Long couponId : getCouponUids()) {
            for (Coupon c : this.discountContext.getDiscountCredential().getCoupons()) {
                if (c.getPromotionCouponUid() == couponId.longValue() && !couponIds.contains(c.getCode())) {
                    couponIds.add(c.getCode());
                    break;
                }
            }
        }
        return couponIds;
    }

    public List<Long> getCouponUids() {
        List<Long> usedCoupons = new ArrayList<>();
        for (PromotionContext promotionContext : getPromotionCouponRecords()) {
            // Records without a coupon uid are skipped, and repeats are kept, one per record.
            if (promotionContext.getPromotionCouponUid() == null) {
                continue;
            }
            usedCoupons.add(promotionContext.getPromotionCouponUid());
        }
        return usedCoupons;
    }

    public List<PromotionContext> getPromotionCouponRecords() {
        return promotionCouponRecords;
    }

    public void addPromotionCouponRecord(PromotionContext promotionContext) {
        promotionCouponRecords.add(promotionContext);
    }

    public List<String> getDistinctCouponCodes() {
        List<String> codes = new ArrayList<>();
        for (PromotionContext promotionContext : getPromotionCouponRecords()) {
            // Records without a coupon object are skipped, and each code appears once, in
            // first-seen order.
            if (promotionContext.getCoupon() == null) {
                continue;
            }
            if (codes.contains(promotionContext.getCouponCode())) {
                continue;
            }
            codes.add(promotionContext.getCouponCode());
        }
        return codes;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public MatchTracker getExpectedPointRule() {
        return expectedPointRule;
    }

    public BigDecimal getTotalPromotionRuleAmount(final PromotionContext promotionContext) {
        return BasketDiscountUtils.sumPromotionRuleAmount(getAllDiscounts(), promotionContext);
    }

    public List<Long> getShoppingCardRuleUids() {
        List<Long> shoppingCardRuleUids = new ArrayList<>();
        for (PromotionContext promotionContext : getPromotionCouponRecords()) {
            if (promotionContext.getShoppingCardRuleUid() == null) {
                continue;
            }
            if (shoppingCardRuleUids.contains(promotionContext.getShoppingCardUid())) {
                continue;
            }
            shoppingCardRuleUids.add(promotionContext.getShoppingCardUid());
        }
        return shoppingCardRuleUids;
    }

    public List<Long> getPromotionRuleUids() {
        List<Long> ruleUids = new ArrayList<>();
        for (BasketItemDiscount basketItemDiscount : getAllDiscounts()) {
            for (DiscountComposite discountComposite : basketItemDiscount.getDiscountComposites()) {
                Long promotionRuleUid = discountComposite.getPromotionRuleCredential().getPromotionRuleUid();
                // Only positive uids are kept, and a rule appears once for each composite that
                // carries it, so duplicates are possible.
                if (promotionRuleUid != null && promotionRuleUid > 0) {
                    ruleUids.add(promotionRuleUid);
                }
            }
        }
        return ruleUids;
    }

    /**
     * Plain values set by callers; payableAmount is read back through getRemainingAmount.
     */
    private boolean success;
    private BigDecimal payableAmount;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<BasketItem> getRemainingBasketItems() {
        // Returns the same cached copy as getBasketItems, not a separate list.
        return getBasketItems();
    }

    /**
     * Lines that carry the type, as a real or a forgery composite (combo lines mark themselves
     * ENJOY_CASH_BACK_DISCOUNT only as a forgery composite).
     */
    public List<BasketItemDiscount> getDiscountsByType(DiscountType type) {
        return getDiscountsContaining(type);
    }

    /**
     * The collection's live list; adding to it skips the merge.
     */
    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return getDiscountCollection().getBasketItemDiscounts();
    }

    public List<BasketItemDiscount> getItemDiscounts() {
        return getBasketItemDiscounts();
    }

    public List<BasketItemDiscount> getAllItemDiscounts() {
        return getAllDiscounts();
    }

    public List<BasketItemDiscount> getResultItems() {
        return getAllDiscounts();
    }

    public void addBasketItemDiscount(BasketItemDiscount basketItemDiscount) {
        addDiscount(basketItemDiscount);
    }

    public void addItemDiscount(BasketItemDiscount basketItemDiscount) {
        addDiscount(basketItemDiscount);
    }

    public void addPromotionRuleCredential(PromotionContext promotionContext) {
        addPromotionCouponRecord(promotionContext);
    }

    public void markRuleApplied(PromotionContext promotionContext) {
        addPromotionCouponRecord(promotionContext);
    }

    public List<PromotionContext> getPromotionRuleCredentials() {
        return getPromotionCouponRecords();
    }

    public Map<Long, BasketItemDiscount> getProductDiscountMap() {
        return customerDiscountsByProductUid;
    }

    public Map<Long, BasketItemDiscount> getDiscountsByProductUid() {
        return discountsByProductUid;
    }

    public List<RedemptionBasketItem> getRedemptionItems() {
        return getRedemptionBasketItems();
    }

    public void setPayableAmount(BigDecimal payableAmount) {
        this.payableAmount = payableAmount;
    }

    /**
     * The payable amount a redemption rule left, or null when none applied.
     */
    public BigDecimal getRemainingAmount() {
        return payableAmount;
    }

    /**
     * Steps that add to the collection's list directly call one of these three afterwards, so the
     * groups are built again from the collection.
     */
    public void calculate() {
        clearDiscountGroups();
    }

    public void settleDiscounts() {
        clearDiscountGroups();
    }

    public void finishRedemption() {
        clearDiscountGroups();
    }

    public boolean isForgeryEnabled() {
        return isForgeryEnabledFlag();
    }

    public DiscountContext getCustomerDiscount() {
        return getDiscountContext();
    }

    /**
     * The rate (percent) the points step left on the whole order.
     */
    public BigDecimal getDiscountRate() {
        return getHundred();
    }

    /**
     * The result whose basket the discount lines are ordered by.
     */
    public DiscountResult getRootResult() {
        return this;
    }

    /**
     * Called when a discount line is appended rather than merged; nothing is cached per line, so
     * there is nothing to refresh.
     */
    public void onDiscountAdded() {
    }

    public List<Long> getUsedPromotionCouponUids() {
        return getCouponUids();
    }

    public List<String> getUsedCouponCodes() {
        return getCouponCodes();
    }

    /**
     * The surcharges added on top of the order (the additional rate items), which no discount
     * reduces.
     */
    public BigDecimal getPackageFee() {
        return getAdditionalRateTotal();
    }
}
