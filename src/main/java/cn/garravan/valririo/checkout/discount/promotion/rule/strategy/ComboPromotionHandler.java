/*
 * Applies combo promotion rules to a basket, turning groups of matched basket items into
 * per-product discount entries on the discount result. applyRules fetches and filters the rules
 * and sorts each rule item's products by basket sell price. It then runs each rule against the
 * tracker's expected matches and, when the context enables auto matching, again with no expected
 * match, repeating a rule while it keeps matching. Matching walks the rule items in order through
 * matchItems, and applyCombo prices the match with calcDiscountPercent and removes the consumed
 * quantities from the shared basket list, so later rules only see what is left. Pass product use
 * counts live in a temporary property-bag map that clearTempProperties drops at the end.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.ComboProduct;
import cn.garravan.valririo.checkout.model.ComboRuleItem;
import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.model.PromotionRule2;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComboPromotionHandler extends AbstractPromotionRuleFilter {

    @Override
    public void applyRules(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext) {
        // Fetched once; the same list, already passed through the inherited filterRules, drives
        // the sort and both matching passes.
        List<PromotionRule2> comboRules = fetchRules(contextHolder, ruleContext);
        List<BasketItem> basketItems = ruleContext.getBasketItems();
        // 组合商品需按购物篮中的当前售价从高到低排列后再进行匹配
        for (PromotionRule2 comboRule : comboRules) {
            // Rules without items are skipped here and never match below either, since applyCombo
            // rejects null or empty item lists.
            List<ComboRuleItem> comboRuleItems = comboRule.getComboRuleItems();
            if (comboRuleItems == null) {
                continue;
            }
            for (ComboRuleItem comboRuleItem : comboRuleItems) {
                // Sorting reorders each rule item's product list in place, so matchCountedItems
                // later picks the highest-priced products first when an item only needs a count of
                // them.
                sortComboProducts(basketItems, comboRuleItem.getComboProducts());
            }
        }

        // basketItems is the live list that applyCombo shrinks, so once it is empty no later rule
        // can match and the loop stops.
        for (PromotionRule2 comboRule : comboRules) {
            if (basketItems.isEmpty()) {
                break;
            }

            // Repeats the same rule as long as the tracker allows it and the combo applies; each
            // success consumes basket quantity, so the loop ends when either check fails or the
            // basket is empty.
            for (;;) {
                if (basketItems.size() > 0) {
                    // The tracker supplies the expected matching entry for this rule; markMatched
                    // after a success lets canMatch stop the loop on a later pass once the rule
                    // needs no more matches.
                    ExpectedMatchingRuleItem matchedValue = ruleContext.getExpectedMatchingTracker().findExpectedItem(comboRule.getPromotionRuleUid(), basketItems);
                    // 该规则已经无须再匹配
                    if (ruleContext.getExpectedMatchingTracker().canMatch(matchedValue) == false) {
                        break;
                    }
                    List<ComboRuleItem> comboRuleItems = comboRule.getComboRuleItems();
                    if (comboRuleItems != null && comboRuleItems.size() != 0) {
                        // A false result leaves the basket untouched, because applyCombo removes
                        // quantities only after matching has succeeded.
                        if (applyCombo(basketItems, comboRule, ruleContext, matchedValue) == true) {
                            // 记录匹配过该规则
                            ruleContext.getExpectedMatchingTracker().markMatched(matchedValue);
                            continue;
                        }
                    }
                }

                break;
            }
        }

        // 开启组合自动匹配时，用剩余商品继续尝试匹配组合
        if (contextHolder.getContext().isComboShallAutoMatch() == true) {
            // Auto matching passes a null expected match, so filterComboProducts keeps every
            // product of each rule item and any remaining basket quantity can form a combo.
            if (basketItems.size() > 0) {
                for (PromotionRule2 comboRule : comboRules) {
                    if (basketItems.isEmpty()) {
                        break;
                    }
                    for (;;) {
                        if (basketItems.size() > 0) {
                            // applyCombo returns false once the remaining basket can no longer
                            // satisfy the rule; each true result has removed quantity, so the
                            // repetition makes progress.
                            if (applyCombo(basketItems, comboRule, ruleContext, null) == false) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // 把临时属性值剔除
        clearTempProperties(ruleContext);
    }

    /**
     * The customer uid is passed as null when the context has no customer; a null service result
     * becomes an empty list so applyRules never iterates null.
     */
    private List<PromotionRule2> fetchRules(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext) {
        Long customerUid = null;
        if (contextHolder.getContext().getCustomer() != null) {
            customerUid = Long.valueOf(contextHolder.getContext().getCustomer().getUid());
        }
        List<PromotionRule2> comboRules = DiscountEngine.getInstance().getPromotionService().findComboPromotionRules(contextHolder.getContext().getDiscountDate(), contextHolder.getContext().getDiscountCredential().getCouponUids(), customerUid, contextHolder.getContext().getUserId());
        if (comboRules == null) {
            return new ArrayList<PromotionRule2>();
        }

        comboRules = (List<PromotionRule2>) filterRules(contextHolder, ruleContext, comboRules);

        return comboRules;
    }

    /**
     * 清除以__TempCustomerPassProduct为前缀的临时属性
     */
    private void clearTempProperties(DiscountRuleContext ruleContext) {
        // Every property whose name starts with the prefix is removed, which includes the pass
        // product use-count map built in findPassProduct, so counts do not outlive this handler
        // run.
        List<String> propertyNames = ruleContext.getDiscountResult().getPropertyBag().getAllPropertyNames();
        for (String propertyName : propertyNames) {
            if (propertyName.startsWith("__TempCustomerPassProduct")) {
                ruleContext.getDiscountResult().getPropertyBag().removeProperty(propertyName);
            }
        }
    }

    /**
     * Returns the pass product to use for this combo and counts one use against it, or null when
     * there is no customer, pass products are turned off, or none bound to this rule has uses
     * left.
     */
    private PassProduct findPassProduct(PromotionRule2 comboRule, DiscountRuleContext ruleContext) {
        DiscountContext discountContext = ruleContext.getDiscountResult().getDiscountContext();
        if (discountContext.getCustomer() == null) {
            return null;
        }
        if (discountContext.isApplyPassProduct() == false) {
            return null;
        }

        // The map is built once per discount result and then shared by every applyCombo call, so
        // available times go down across rules and across repeated matches of the same rule.
        if (ruleContext.getDiscountResult().getPropertyBag().hasProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__") == false) {
            Map<PassProduct, Integer> passProduct2TimesMapper = new HashMap<PassProduct, Integer>();
            ruleContext.getDiscountResult().getPropertyBag().putProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__", passProduct2TimesMapper);

            List<PassProduct> passProducts = DiscountEngine.getInstance().getPromotionService().getCustomerPassProducts(discountContext.getCustomer().getUid(), discountContext.getExpectedCustomerPassProductUids(), discountContext.getUserId());
            // The empty map is already stored when the service returns null, so later calls find
            // nothing without asking the service again.
            if (passProducts == null) {
                return null;
            }
            for (PassProduct passProduct : passProducts) {
                // 次卡只执行与PromotionRule挂在一起的
                if (passProduct.getPromotionRuleUid() > 0) {
                    // Only pass products linked to a promotion rule, with a rule uid above zero,
                    // are tracked; each starts at the available times reported by the service.
                    passProduct2TimesMapper.put(passProduct, passProduct.getAvailableTimes());
                }
            }
        }

        Map<PassProduct, Integer> passProduct2TimesMapper = (Map<PassProduct, Integer>) ruleContext.getDiscountResult().getPropertyBag().getProperty("__TempCustomerPassProductPromotionRuleAvailableTimes__");
        PassProduct passProduct = null;
        // When several pass products for the same rule still have uses, HashMap iteration order
        // decides which one is picked.
        for (PassProduct tempPassProduct : passProduct2TimesMapper.keySet()) {
            if (tempPassProduct.getPromotionRuleUid().equals(comboRule.getPromotionRuleUid()) && passProduct2TimesMapper.get(tempPassProduct).intValue() > 0) {
                passProduct = tempPassProduct;
                break;
            }
        }

        if (passProduct == null) {
            return null;
        }

        // 修正可用次数
        passProduct2TimesMapper.put(passProduct, passProduct2TimesMapper.get(passProduct).intValue() - 1);

        // The use is counted before the discount is built; a pass product with 2 available times
        // backs two matches of its rule, and a third match gets null here and is priced at the
        // combo price.
        return passProduct;
    }

    /**
     * 使用指定的规则去尝试匹配组合
     *
     * @param basketItems
     * @param promotionRule
     * @return 返回是否成功匹配至组合
     */
    private boolean applyCombo(List<BasketItem> basketItems, PromotionRule2 promotionRule, DiscountRuleContext ruleContext, ExpectedMatchingRuleItem matchedValue) {
        // Filled by matchItems; a product appears once each time it is picked, so duplicates stand
        // for extra sets of the same product.
        List<ComboProduct> matchedComboProducts = new ArrayList<ComboProduct>();
        
        if (promotionRule.getComboRuleItems() == null || promotionRule.getComboRuleItems().isEmpty() || matchItems(basketItems, promotionRule.getComboRuleItems(), matchedValue, 0, matchedComboProducts) == false) {
            return false;
        }
        
        // Called only after a successful match, so a pass product use is counted only for combos
        // that actually apply.
        PassProduct appliedPassProduct = findPassProduct(promotionRule, ruleContext);
        
        // The result is the percent of sell price the customer pays, shared by every product in
        // the combo.
        BigDecimal discount = calcDiscountPercent(promotionRule.getComboPrice(), matchedComboProducts, appliedPassProduct, ruleContext);
        
        List<BasketItem> matchedBasketItemList = null;
        if (matchedValue != null) {
            // Copied so that removing quantities below does not alter the tracker's expected item.
            matchedBasketItemList = BasketItems.copyAll(matchedValue.getBasketItems());
        }
        List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();
        for (ComboProduct comboProduct : matchedComboProducts) {
            long productUid = comboProduct.getProductUid();
            BasketItem currentBasketItem = BasketItems.findByProductUid(basketItems, productUid);
            BigDecimal currSellPrice = currentBasketItem.getSellPrice();
            BasketItemDiscount currentBasketItemDiscount = new BasketItemDiscount(ruleContext.getDiscountResult(), productUid);            
            
            currentBasketItemDiscount.setDiscount(discount);
            // 有可能同一个商品在同一个组合规则中出现多次
            currentBasketItemDiscount.setQuantity(comboProduct.getProductQuantity());
            // Discount money is the amount taken off the unit sell price: with sell price 50 and
            // discount 80 it is 50 × 20 / 100 = 10; dividing by 100 always terminates, so no scale
            // is needed.
            BigDecimal discountMoney =  currSellPrice.multiply(BigDecimal.valueOf(100).subtract(discount)).divide(BigDecimal.valueOf(100));
            // With a pass product the whole reduction is recorded as a pass product discount and
            // the combo entry stays at 100 percent with zero money; otherwise the combo carries
            // the reduction and a cash-back entry at 100 percent with zero money is added.
            if (appliedPassProduct != null) {
                currentBasketItemDiscount.addDiscountComposite(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT, discount, discountMoney, promotionRule.getPromotionRuleUid());                
                currentBasketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_COMBO, BigDecimal.valueOf(100), BigDecimal.ZERO, promotionRule.getPromotionRuleUid());
                // 记录应用的会员持有的次卡
                currentBasketItemDiscount.setAppliedCustomerPassProductUid(appliedPassProduct.getCustomerPassProductUid());
            } else {
                currentBasketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_COMBO, discount, discountMoney, promotionRule.getPromotionRuleUid());
                currentBasketItemDiscount.addForgeryDiscountComposite(DiscountType.ENJOY_CASH_BACK_DISCOUNT, BigDecimal.valueOf(100), BigDecimal.ZERO);
            }
            currentBasketItemDiscount.setPromotionRuleUid(promotionRule.getPromotionRuleUid());
            currentBasketItemDiscount.setBasketItemSellPrice(currSellPrice);
            
            // Units still to take for this combo product; they may come from several basket lines,
            // so the loop takes from one line per pass.
            BigDecimal quantity = comboProduct.getProductQuantity();
            for (;;) {
                BasketItem currentItem = null;
                // 优先使用期望匹配项中的商品，找不到或其属性为空时使用购物篮中的商品
                if (matchedBasketItemList != null) {
                    currentItem = BasketItems.findByProductUid(matchedBasketItemList, productUid);
                }
                // Prefers the expected match's copy of the line so its properties travel with the
                // discount, falling back to the basket line when that copy is missing or its
                // property bag is empty.
                if ((currentItem == null) || (currentItem.getPropertyBag().toMap().isEmpty() == true)) {
                    currentItem = BasketItems.findByProductUid(basketItems, productUid);
                }
                
                BasketItem classifiedBasketItem = BasketItems.copyOf(currentItem);
                // Takes at most what the chosen line holds; needing 3 units from a line of 2 takes
                // 2, leaves 1 to take, and the next pass finds another line.
                BigDecimal tlq = BigDecimal.valueOf(Math.min(quantity.doubleValue(), currentItem.getQuantity().doubleValue()));
                classifiedBasketItem.setQuantity(tlq);
                currentBasketItemDiscount.getBasketItems().add(classifiedBasketItem);
                quantity = quantity.subtract(tlq);
                
                // 移除商品
                BasketItems.removeQuantity(basketItems, currentItem, tlq, true);
                // The same units leave the expected copy too, so a later pass or a later product
                // does not select that line again.
                BasketItems.removeQuantity(matchedBasketItemList, currentItem, tlq, true);
                
                // Ends once all units for this combo product are taken.
                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }               
            }

            // The rule credential is added once per matched combo product, not once per combo.
            basketItemDiscounts.add(currentBasketItemDiscount);
            // 增加命中规则
            ruleContext.getDiscountResult().addPromotionRuleCredential(promotionRule.getPromotionRuleCredential());
        }
        
        // Both keys are computed after all removals, so the quantity key reflects the basket left
        // after this combo.
        String discountsJson = BasketDiscountUtils.buildDiscountsKey(basketItemDiscounts);
        String goodsQuantitiesGrouppingKey = String.valueOf(BasketItems.totalQuantity(basketItems));
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            // 增加折扣对象分组信息
            basketItemDiscount.groupBy(promotionRule.getPromotionRuleUid(), discountsJson, goodsQuantitiesGrouppingKey);

            ruleContext.getDiscountResult().getBasketItemDiscounts().add(basketItemDiscount);
        }
        
        return true;
    }

    /**
     * pi indexes the rule item being matched; items are tried in list order and each success
     * recurses to pi + 1, so the combo matches only when every item does.
     */
    private boolean matchItems(List<BasketItem> basketItems, List<ComboRuleItem> comboRuleItems, ExpectedMatchingRuleItem matchedValue, int pi, List<ComboProduct> matchedComboProducts) {
        // A select count of zero means every listed product is required; otherwise the item needs
        // that many picks among its products.
        if (comboRuleItems.get(pi).getSelectCount() == 0) {
            return matchAllRequired(basketItems, comboRuleItems, matchedValue, pi, matchedComboProducts);
        }
        
        return matchCountedItems(basketItems, comboRuleItems, matchedValue, pi, matchedComboProducts);
    }
    
    /**
     * 按购物篮中的售价从高到低对组合商品排序
     * @param basketItems
     * @param comboProducts
     */
    private void sortComboProducts(final List<BasketItem> basketItems, List<ComboProduct> comboProducts) {
        // The sort is skipped when the basket is empty, leaving the configured order.
        if (comboProducts == null) {
            return;
        }
        if (basketItems.isEmpty() == true) {
            return;
        }
        // Sorts ascending on a key that negates the price, so higher prices come first.
        Collections.sort(comboProducts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareProducts((ComboProduct) o1, (ComboProduct) o2);
            }
            
            public int compareProducts(ComboProduct p1, ComboProduct p2) {
                int k1 = sellPriceKey(p1.getProductUid());
                int k2 = sellPriceKey(p2.getProductUid());
                return Integer.compare(k1, k2);
            }
            
            // The key is price times -100 truncated to int: prices 12.50 and 30.00 give -1250 and
            // -3000, so 30.00 sorts first; prices differing only below the second decimal share a
            // key.
            private int sellPriceKey(long productUid) {
                BasketItem basketItem = BasketItems.findByProductUid(basketItems, productUid);
                // 购物车中没有该商品，则排在最后
                if (basketItem == null) {
                    // Products missing from the basket sort after all present ones.
                    return Integer.MAX_VALUE;
                }
                
                // 按实际售价从大到小的顺序，有从大到小数值排序的效果
                return basketItem.getSellPrice().multiply(BigDecimal.valueOf(-100)).intValue();
            }
        });
    }
    
    /**
     * 仅仅会使用匹配自动过滤组件时识别的商品
     * @param comboProducts
     * @return 已使用自动匹配筛选的组合商品（如果有）
     */
    private List<ComboProduct> filterComboProducts(List<ComboProduct> comboProducts, ExpectedMatchingRuleItem matchedValue) {
        // Without an expected match, or with an empty one, every product of the item stays
        // eligible.
        if ((matchedValue == null) || (matchedValue.getBasketItems().size() == 0)) {
            return comboProducts;
        }
        
        // Keeps only products that appear in the expected items, preserving their sorted order.
        List<ComboProduct> comboProducts2 = new ArrayList<ComboProduct>();
        for (ComboProduct comboProduct : comboProducts) {
            for (BasketItem basketItem : matchedValue.getBasketItems()) {
                if (basketItem.getProductUid() == comboProduct.getProductUid()) {
                    comboProducts2.add(comboProduct);
                    break;
                }
            }
        }

        return comboProducts2;
    }
    
    private boolean matchCountedItems(List<BasketItem> basketItems, List<ComboRuleItem> comboRuleItems, ExpectedMatchingRuleItem matchedValue, int pi, List<ComboProduct> matchedComboProducts) {
        ComboRuleItem comboRuleItem = comboRuleItems.get(pi);

        // Counts picks made for this item across all of its products.
        int tdq = 0;

        for (ComboProduct comboProduct : filterComboProducts(comboRuleItem.getComboProducts(), matchedValue)) {
            // Quantity is summed over all basket lines of the product, so split lines count
            // together.
            BigDecimal productQuantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(basketItems, comboProduct.getProductUid()));
            BigDecimal expectedQuantity = comboProduct.getProductQuantity();
            BigDecimal matchedQuantity = null;
            if (matchedValue != null) {
                matchedQuantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(matchedValue.getBasketItems(), comboProduct.getProductUid()));
            }

            // Picks the same product again while enough units remain: with select count 3, product
            // A needing 1 with 2 in the basket and B needing 1 with 5, A is picked twice and B
            // once.
            for (;;) {
                if (productQuantity.compareTo(expectedQuantity) >= 0) {
                    ++tdq;
                    matchedComboProducts.add(comboProduct);
                    productQuantity = productQuantity.subtract(expectedQuantity);

                    if (tdq == comboRuleItem.getSelectCount()) {
                        break;
                    } else {
                        // When the expected match holds exactly one set of this product, only one
                        // pick is taken from it before moving to the next product.
                        if ((matchedQuantity != null) && (matchedQuantity.compareTo(expectedQuantity) == 0)) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }

            // Stops scanning products once the count is reached.
            if (tdq == comboRuleItem.getSelectCount()) {
                break;
            }
        }

        // Falling short of the select count fails the whole combo; select count 2 with one
        // eligible product having only one set's worth of units fails.
        if (tdq == comboRuleItem.getSelectCount()) {
            // 当前规则执行成功
            if (comboRuleItems.size() == (pi + 1)) {
                // 所有规则执行成功
                return true;
            } else {
                // No other selection is tried if the later items fail; matchedComboProducts keeps
                // what was added, but applyCombo then returns false and drops the list.
                if (matchItems(basketItems, comboRuleItems, matchedValue, pi + 1, matchedComboProducts) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every eligible product must have at least its quantity in the basket; picks go to a separate
     * list so a failed item adds nothing to matchedComboProducts.
     */
    private boolean matchAllRequired(List<BasketItem> basketItems, List<ComboRuleItem> comboRuleItems, ExpectedMatchingRuleItem matchedValue, int pi, List<ComboProduct> matchedComboProducts) {
        ComboRuleItem requiredComboRuleItem = comboRuleItems.get(pi);

        boolean matched = true;

        List<ComboProduct> matchedComboProducts2 = new ArrayList<ComboProduct>();

        // If filtering leaves no products, the loop does not run and the item counts as matched.
        for (ComboProduct requiredComboProduct : filterComboProducts(requiredComboRuleItem.getComboProducts(), matchedValue)) {
            BigDecimal productQuantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(basketItems, requiredComboProduct.getProductUid()));
            if (productQuantity.compareTo(requiredComboProduct.getProductQuantity()) >= 0) {
                matchedComboProducts2.add(requiredComboProduct);
            } else {
                matched = false;
                break;
            }
        }

        if (matched == true) {
            matchedComboProducts.addAll(matchedComboProducts2);
            if (comboRuleItems.size() == (pi + 1)) {
                // 所有规则执行成功
                return true;
            } else {
                if (matchItems(basketItems, comboRuleItems, matchedValue, pi + 1, matchedComboProducts) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 计算需要应用的促销百分比
     *
     * @param promotionPrice
     * @param comboProducts
     * @param passProduct
     */
    private BigDecimal calcDiscountPercent(BigDecimal promotionPrice, List<ComboProduct> comboProducts, PassProduct passProduct, DiscountRuleContext ruleContext) {
        // The expected price starts at the combo price and grows by each matched product's
        // addition money.
        BigDecimal expectedPrice = BigDecimal.ZERO.add(promotionPrice);
        BigDecimal actualPrice = BigDecimal.ZERO;

        for (ComboProduct comboProduct : comboProducts) {
            long productUid = comboProduct.getProductUid();
            // Each pick adds sell price times its quantity, so a product picked twice counts
            // twice.
            BigDecimal sellPrice = BasketItems.findByProductUid(ruleContext.getDiscountResult().getBasket().getBasketItems(), productUid).getSellPrice();
            actualPrice = actualPrice.add(sellPrice.multiply(comboProduct.getProductQuantity()));
            if (comboProduct.getAdditionMoney() != null) {
                expectedPrice = expectedPrice.add(comboProduct.getAdditionMoney());
            }
        }

        BigDecimal discount;
        // Combo price 80 over A at 60 and B at 40 gives 80 / 100 × 100 = 80, meaning 80 percent of
        // the sell price is paid.
        if (actualPrice.compareTo(BigDecimal.ZERO) != 0) {
            if (passProduct == null) {
                // 折扣= 促销价之和 / 售价之和
                discount = expectedPrice.divide(actualPrice, 10, RoundingMode.HALF_EVEN).multiply(BigDecimal.valueOf(100));
            } else {
                // 有次卡则再除以次卡包含的次数
                BigDecimal passProductPrice = passProduct.getPaidPrice();
                // The paid price is preferred; the list price is used when none is set.
                if (passProductPrice == null) {
                    passProductPrice = passProduct.getPrice();
                }

                // Price per use over the combo's sell total: paid 300 over 10 times is 30 per use,
                // and with a sell total of 100 the discount is 30.
                discount = passProductPrice.divide(BigDecimal.valueOf(passProduct.getTotalTimes()), 10, RoundingMode.HALF_EVEN).divide(actualPrice, 10, RoundingMode.HALF_EVEN).multiply(BigDecimal.valueOf(100));
            }
        } else {
            // A zero sell total yields 0, which makes discountMoney equal the full sell price.
            discount = BigDecimal.ZERO;
        }

        return discount;
    }

}
