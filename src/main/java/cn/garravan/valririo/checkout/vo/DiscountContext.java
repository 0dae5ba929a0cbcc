/*
 * Gathers the inputs of one discount calculation: basket, user and customer, the date, tax and
 * service fee rates, rounding and sales type, feature switches, expected rules, credentials,
 * surcharges and a first-phase result. Lists and nested objects start as empty instances, so
 * callers can fill them through the getters without a null check; the getters hand out the live
 * objects, not copies. Setters store what they are given as is. setAdditionalRatePriceItem keeps
 * surcharge names unique, ignoring case.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.model.PromotionCustomerCategory;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Everything one discount calculation works from. The discount date defaults to now.
 */
public class DiscountContext {
    /**
     * Null until set; nothing here supplies a default basket.
     */
    private Basket basket;
    /**
     * Primitive, so an unset user id reads as 0.
     */
    private long userId;
    /**
     * Null until set, which is how a context without a customer looks.
     */
    private Customer customer;
    /**
     * Taken when the context is constructed, not when a calculation runs, so a context built
     * earlier and reused keeps that earlier time unless setDiscountDate replaces it.
     */
    private Date discountDate = new Date();
    /**
     * No default rate; stays null until the setter runs.
     */
    private BigDecimal taxFeeRate;
    private boolean basketItemTaxFeeRateAttached;
    /**
     * Starts as an empty list that callers can add to through the getter.
     */
    private List<PromotionCustomerCategory> promotionRuleCustomerCategories = new ArrayList<PromotionCustomerCategory>();
    /**
     * This and the following switches up to serviceFeeBaseOnDiscountResult are primitive booleans,
     * so each starts false until its setter is called.
     */
    private boolean applyCustomerPoint;
    private boolean applyPassProduct;
    private boolean comboShallAutoMatch;
    private boolean applyPointExchangeProductAndMoneyRule;
    private boolean onlyIncludeExpetedPromotionRule;
    /**
     * Null until set, like the tax rate.
     */
    private BigDecimal serviceFeeRate;
    private boolean serviceFeeBaseOnDiscountResult;
    /**
     * Defaults to NONE rather than null, so readers get a value even when no rounding was chosen;
     * only an explicit setRoundingType(null) makes it null.
     */
    private RoundingType roundingType = RoundingType.NONE;
    /**
     * Defaults to SALE; a refund must be set explicitly.
     */
    private SalesType salesType = SalesType.SALE;
    /**
     * Both amount fields stay null until set.
     */
    private BigDecimal entireDiscount;
    private BigDecimal expectedEntireTotalAmountWithAdditionalPrice;
    /**
     * This and the other list fields start empty and are the same objects the getters return, so
     * adding through a getter changes the context.
     */
    private List<Long> expectedCustomerPassProductUids = new ArrayList<Long>();
    private boolean rewardCouponWhenCouponApplied;
    private List<Long> skipMatchingPromotionRuleUids = new ArrayList<Long>();
    private List<BasketItem> forgeryBasketItemsForCustomerDiscount = new ArrayList<BasketItem>();
    /**
     * Null until a first-phase result is stored with the setter.
     */
    private DiscountResult firstPhaseDiscountResult;
    /**
     * The list setAdditionalRatePriceItem scans and appends to; if the setter replaces it with
     * null, that method throws a NullPointerException.
     */
    private List<AdditionalRatePriceItem> additionalRatePriceItems = new ArrayList<AdditionalRatePriceItem>();
    /**
     * Starts with empty coupon, cash coupon and shopping card lists.
     */
    private DiscountCredential discountCredential = new DiscountCredential();
    /**
     * Two separate instances, so expectations added for promotion rules and for point exchange
     * rules never share items.
     */
    private ExpectedMatchingRule expectedPromotionRule = new ExpectedMatchingRule();
    private ExpectedMatchingRule expectedPointExchangeProductAndMoneyRule = new ExpectedMatchingRule();

    public Basket getBasket() {
        return basket;
    }

    public void setBasket(Basket basket) {
        this.basket = basket;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Date getDiscountDate() {
        return discountDate;
    }

    public void setDiscountDate(Date discountDate) {
        this.discountDate = discountDate;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public boolean isBasketItemTaxFeeRateAttached() {
        return basketItemTaxFeeRateAttached;
    }

    public void setBasketItemTaxFeeRateAttached(boolean basketItemTaxFeeRateAttached) {
        this.basketItemTaxFeeRateAttached = basketItemTaxFeeRateAttached;
    }

    public List<PromotionCustomerCategory> getPromotionRuleCustomerCategories() {
        return promotionRuleCustomerCategories;
    }

    public void setPromotionRuleCustomerCategories(List<PromotionCustomerCategory> promotionRuleCustomerCategories) {
        this.promotionRuleCustomerCategories = promotionRuleCustomerCategories;
    }

    public boolean isApplyCustomerPoint() {
        return applyCustomerPoint;
    }

    public void setApplyCustomerPoint(boolean applyCustomerPoint) {
        this.applyCustomerPoint = applyCustomerPoint;
    }

    public boolean isApplyPassProduct() {
        return applyPassProduct;
    }

    public void setApplyPassProduct(boolean applyPassProduct) {
        this.applyPassProduct = applyPassProduct;
    }

    public boolean isComboShallAutoMatch() {
        return comboShallAutoMatch;
    }

    public void setComboShallAutoMatch(boolean comboShallAutoMatch) {
        this.comboShallAutoMatch = comboShallAutoMatch;
    }

    public boolean isApplyPointExchangeProductAndMoneyRule() {
        return applyPointExchangeProductAndMoneyRule;
    }

    public void setApplyPointExchangeProductAndMoneyRule(boolean applyPointExchangeProductAndMoneyRule) {
        this.applyPointExchangeProductAndMoneyRule = applyPointExchangeProductAndMoneyRule;
    }

    public boolean isOnlyIncludeExpetedPromotionRule() {
        return onlyIncludeExpetedPromotionRule;
    }

    public void setOnlyIncludeExpetedPromotionRule(boolean onlyIncludeExpetedPromotionRule) {
        this.onlyIncludeExpetedPromotionRule = onlyIncludeExpetedPromotionRule;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public boolean isServiceFeeBaseOnDiscountResult() {
        return serviceFeeBaseOnDiscountResult;
    }

    public void setServiceFeeBaseOnDiscountResult(boolean serviceFeeBaseOnDiscountResult) {
        this.serviceFeeBaseOnDiscountResult = serviceFeeBaseOnDiscountResult;
    }

    public RoundingType getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(RoundingType roundingType) {
        this.roundingType = roundingType;
    }

    public SalesType getSalesType() {
        return salesType;
    }

    public void setSalesType(SalesType salesType) {
        this.salesType = salesType;
    }

    public BigDecimal getEntireDiscount() {
        return entireDiscount;
    }

    public void setEntireDiscount(BigDecimal entireDiscount) {
        this.entireDiscount = entireDiscount;
    }

    public BigDecimal getExpectedEntireTotalAmountWithAdditionalPrice() {
        return expectedEntireTotalAmountWithAdditionalPrice;
    }

    public void setExpectedEntireTotalAmountWithAdditionalPrice(BigDecimal expectedEntireTotalAmountWithAdditionalPrice) {
        this.expectedEntireTotalAmountWithAdditionalPrice = expectedEntireTotalAmountWithAdditionalPrice;
    }

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list are seen
     * here; the other list setters behave the same way.
     */
    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public boolean isRewardCouponWhenCouponApplied() {
        return rewardCouponWhenCouponApplied;
    }

    public void setRewardCouponWhenCouponApplied(boolean rewardCouponWhenCouponApplied) {
        this.rewardCouponWhenCouponApplied = rewardCouponWhenCouponApplied;
    }

    public List<Long> getSkipMatchingPromotionRuleUids() {
        return skipMatchingPromotionRuleUids;
    }

    public void setSkipMatchingPromotionRuleUids(List<Long> skipMatchingPromotionRuleUids) {
        this.skipMatchingPromotionRuleUids = skipMatchingPromotionRuleUids;
    }

    public List<BasketItem> getForgeryBasketItemsForCustomerDiscount() {
        return forgeryBasketItemsForCustomerDiscount;
    }

    public void setForgeryBasketItemsForCustomerDiscount(List<BasketItem> forgeryBasketItemsForCustomerDiscount) {
        this.forgeryBasketItemsForCustomerDiscount = forgeryBasketItemsForCustomerDiscount;
    }

    public DiscountResult getFirstPhaseDiscountResult() {
        return firstPhaseDiscountResult;
    }

    public void setFirstPhaseDiscountResult(DiscountResult firstPhaseDiscountResult) {
        this.firstPhaseDiscountResult = firstPhaseDiscountResult;
    }

    public List<AdditionalRatePriceItem> getAdditionalRatePriceItems() {
        return additionalRatePriceItems;
    }

    public void setAdditionalRatePriceItems(List<AdditionalRatePriceItem> additionalRatePriceItems) {
        this.additionalRatePriceItems = additionalRatePriceItems;
    }

    public DiscountCredential getDiscountCredential() {
        return discountCredential;
    }

    public void setDiscountCredential(DiscountCredential discountCredential) {
        this.discountCredential = discountCredential;
    }

    public ExpectedMatchingRule getExpectedPromotionRule() {
        return expectedPromotionRule;
    }

    public void setExpectedPromotionRule(ExpectedMatchingRule expectedPromotionRule) {
        this.expectedPromotionRule = expectedPromotionRule;
    }

    public ExpectedMatchingRule getExpectedPointExchangeProductAndMoneyRule() {
        return expectedPointExchangeProductAndMoneyRule;
    }

    public void setExpectedPointExchangeProductAndMoneyRule(ExpectedMatchingRule expectedPointExchangeProductAndMoneyRule) {
        this.expectedPointExchangeProductAndMoneyRule = expectedPointExchangeProductAndMoneyRule;
    }

    /**
     * Primitive, so it reads false until set; its getter is named with get rather than is.
     */
    private boolean serviceFeeLevyTax;

    public boolean getServiceFeeLevyTax() {
        return serviceFeeLevyTax;
    }

    public void setServiceFeeLevyTax(boolean serviceFeeLevyTax) {
        this.serviceFeeLevyTax = serviceFeeLevyTax;
    }

    /**
     * Sets the rate (a percent) of the named surcharge, replacing an earlier one of that name.
     */
    public void setAdditionalRatePriceItem(String name, BigDecimal rate) {
        // Scans in insertion order and compares names ignoring case: with an item named "Service"
        // already present, a call with "SERVICE" and 10 sets that item's rate to 10, keeps the
        // name "Service" and adds nothing.
        for (AdditionalRatePriceItem item : additionalRatePriceItems) {
            // Each stored item needs a non-null name, since getName() is called on it; a null name
            // argument matches nothing and is appended as a new item.
            if (item.getName().equalsIgnoreCase(name)) {
                item.setRate(rate);
                // Stops at the first match; since this method never appends a second item under
                // the same name, only a list handed in through the setter can hold duplicates.
                return;
            }
        }
        // New names go to the end, so items keep the order of their first setting.
        additionalRatePriceItems.add(new AdditionalRatePriceItem(name, rate));
    }

}
