/*
 * Runs a checkout discount calculation. calculate stamps a default tax rate onto basket items,
 * builds a fixed ordered list of DiscountRule steps once, and loads customer categories. Each step
 * then changes one shared DiscountResult, and the result's resolver produces the final value.
 * Promotion strategies sit in three ChainedDiscount chains: one before the customer discount, one
 * after it, and one for cash back. A static instance is created eagerly, and its PromotionService
 * serves logging, categories and pass lookups for other rules, so that service must be set before
 * calculate.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.ChainedDiscount;
import cn.garravan.valririo.checkout.discount2.CustomerDiscountRule;
import cn.garravan.valririo.checkout.discount2.CustomerPassProductRule;
import cn.garravan.valririo.checkout.discount2.DiscountRule;
import cn.garravan.valririo.checkout.discount2.EntireDiscountRule;
import cn.garravan.valririo.checkout.discount2.ExpectedTotalRule;
import cn.garravan.valririo.checkout.discount2.ManualDiscount;
import cn.garravan.valririo.checkout.discount.point.CustomerPointExchangeDiscount;
import cn.garravan.valririo.checkout.discount.point.PointMoneyExchange;
import cn.garravan.valririo.checkout.discount.point.PointProductExchange;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.CashBackRuleApplier;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.ComboPromotionHandler;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.GiftQuorumPromotionApplier;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.GradientDiscountApplier;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.HalfPricePromotion;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.PromotionProductDiscount;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.PromotionProductRedemption;
import cn.garravan.valririo.checkout.discount.promotion.rule.strategy.RedemptionPromotion;
import cn.garravan.valririo.checkout.service.PromotionService;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountEngine {

    /**
     * Created when the class loads. Its PromotionService is the one that logPromotion,
     * attachCustomerCategories and CustomerPassProductRule read, whichever engine calculate runs
     * on.
     */
    private static DiscountEngine engine = new DiscountEngine();
    /**
     * Null until the first buildRuleList call, then the same list for every later calculation, so
     * the rule instances in it are shared across calls.
     */
    private List<DiscountRule> rules;

    private ChainedDiscount promotionsBeforeCustomerDiscount;
    private ChainedDiscount promotionsAfterCustomerDiscount;
    private ChainedDiscount cashBackPromotions;
    private CustomerPassProductRule customerPassProductRule = new CustomerPassProductRule();
    private PointMoneyExchange pointMoneyExchange = new PointMoneyExchange();

    private PromotionService promotionService;

    /**
     * Builds the three chains first so that buildRuleList can place these same chain objects into
     * the rule list.
     */
    public DiscountEngine() {
        initPromotionsBeforeCustomerDiscount();
        initPromotionsAfterCustomerDiscount();
        initCashBackPromotions();
    }

    private void initCashBackPromotions() {
        cashBackPromotions = new ChainedDiscount();
        List<AbstractPromotionRuleFilter> rules = new ArrayList<>();
        rules.add(new CashBackRuleApplier());
        cashBackPromotions.setRules(rules);
    }

    private void initPromotionsAfterCustomerDiscount() {
        promotionsAfterCustomerDiscount = new ChainedDiscount();
        List<AbstractPromotionRuleFilter> rules = new ArrayList<>();
        rules.add(new GradientDiscountApplier());
        rules.add(new RedemptionPromotion());
        rules.add(new PromotionProductRedemption());
        promotionsAfterCustomerDiscount.setRules(rules);
    }

    private void initPromotionsBeforeCustomerDiscount() {
        promotionsBeforeCustomerDiscount = new ChainedDiscount();
        List<AbstractPromotionRuleFilter> rules = new ArrayList<>();
        rules.add(new GiftQuorumPromotionApplier());
        rules.add(new ComboPromotionHandler());
        rules.add(new HalfPricePromotion());
        rules.add(new PromotionProductDiscount());
        promotionsBeforeCustomerDiscount.setRules(rules);
    }

    /**
     * Built on the first call and cached, so a different context on later calls does not change
     * it. Order matters: CustomerDiscountRule sits between the two promotion chains.
     * EntireDiscountRule runs after both chains and cash back, so it stacks on the entries they
     * collected, except the pass-product entries CustomerPassProductRule made earlier.
     */
    protected List<DiscountRule> buildRuleList(DiscountContext context){
        if (rules == null) {
            List<DiscountRule> rules = new ArrayList<>();
            rules.add(new PointProductExchange());
            rules.add(new ManualDiscount());
            rules.add(new ExpectedTotalRule());
            rules.add(new CustomerPointExchangeDiscount());
            rules.add(customerPassProductRule);
            rules.add(this.promotionsBeforeCustomerDiscount);
            rules.add(new CustomerDiscountRule());
            rules.add(this.promotionsAfterCustomerDiscount);
            rules.add(this.cashBackPromotions);
            rules.add(new EntireDiscountRule());
            rules.add(pointMoneyExchange);
            this.rules = rules;
        }
        return this.rules;
    }

    public DiscountResult calculate(DiscountContext context) {
        // Logging dereferences the shared instance's service first, so that service must already
        // be set.
        logPromotion(context);

        // Runs before the empty-basket check, but it has its own guard and does nothing for an
        // empty basket.
        applyTaxFeeRate(context);

        DiscountResult result = new DiscountResult(context);
        result.setSuccess(true);

        // A missing or empty basket returns the fresh result directly, without running its
        // resolver.
        if (context.getBasket() == null || context.getBasket().getBasketItems() == null || context.getBasket().getBasketItems().isEmpty()) {
            return result;
        }

        List<DiscountRule> rules = buildRuleList(context);

        attachCustomerCategories(context);

        // Every rule works on the same result, so each sees what earlier rules left in the
        // remaining items and the discount collection.
        for (DiscountRule rule : rules) {
            rule.apply(context, result);
        }

        return result.getDiscountResolver().resolve();
    }

    /**
     * Gives each item that has no rate of its own the context rate, once per context. Example:
     * context rate 6, item A null, item B 13 → A gets 6 and B keeps 13. The flag then makes later
     * calls on this context return early, even if the context rate changes.
     */
    private void applyTaxFeeRate(DiscountContext context) {
        // compareTo treats 0.00 as zero too; a null or zero rate leaves items alone and does not
        // set the flag.
        if(context.getTaxFeeRate() == null || context.getTaxFeeRate().compareTo(BigDecimal.ZERO) == 0){
            return;
        }

        if(context.getBasket() == null || context.getBasket().getBasketItems() == null || context.getBasket().getBasketItems().size() == 0){
            return;
        }

        if(context.isBasketItemTaxFeeRateAttached()){
            return;
        }

        for (BasketItem basketItem : context.getBasket().getBasketItems()) {
            if(basketItem.getTaxFeeRate() == null){
                basketItem.setTaxFeeRate(context.getTaxFeeRate());
            }
        }
        context.setBasketItemTaxFeeRateAttached(true);
    }

    private void attachCustomerCategories(DiscountContext context) {
        // Reads the shared instance's service, not this engine's field.
        context.setPromotionRuleCustomerCategories(getInstance().getPromotionService().getCustomerCategories(context.getUserId()));
    }


    public static DiscountEngine getInstance() {
        return engine;
    }

    public PromotionService getPromotionService() {
        return promotionService;
    }

    public void setPromotionService(PromotionService promotionService) {
        this.promotionService = promotionService;
        // keep the shared instance in sync with the service set on any engine
        if(getInstance().getPromotionService() != promotionService){
            getInstance().setPromotionService(promotionService);
        }
    }

    /**
     * Logs with a fixed prefix only when serialization gives non-empty text; null text is skipped.
     */
    public static void logPromotion(Object obj){
        String message = getInstance().getPromotionService().serialize(obj);
        if(message != null && message.length() > 0){
            getInstance().getPromotionService().log("valririo-promotion log message: " + message);
        }
    }
}
