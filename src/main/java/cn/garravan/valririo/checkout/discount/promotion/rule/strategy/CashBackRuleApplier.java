/*
 * Applies cash-back promotions to a checkout basket: applyRules keeps asking findApplicableRule
 * for the next rule, at or after a moving index, whose product scope has basket items and whose
 * spend threshold is met. Candidate rules come from the promotion service plus rules built from
 * the customer's presented cash coupons, and the combined list goes through the inherited filter.
 * For each hit it works out how many times the cash back stacks. On each pass it lowers the
 * remaining total by the back amount and spreads that cut over the in-scope items as a percentage
 * rate through applyCashBackItem. The shared rule context's basket items, discount result and
 * credential list are changed in place, and the result is recalculated at the end.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.CashCouponRule;
import cn.garravan.valririo.checkout.promotion.PromotionContext;
import cn.garravan.valririo.checkout.model.PromotionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields: every value it reads or changes lives in the context holder and rule context
 * passed into each call.
 */
public class CashBackRuleApplier extends AbstractPromotionRuleFilter {

    /**
     * Scans from fromIndex for the first rule that has in-scope items and a met threshold, and
     * returns a three-element list of the rule, its item carrier and its index in the freshly
     * collected list. It returns an empty list when there are no rules and null when none
     * qualifies; applyRules treats both as the end. Rules are collected again on every call, and
     * the carrier is built from the current basket, so items removed by earlier applications no
     * longer count.
     */
    private List<Object> findApplicableRule(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext, int fromIndex) {
        List<Object> found = new ArrayList<Object>();
        List<PromotionRule> rules = collectRules(contextHolder, ruleContext);
        if (rules == null || rules.size() == 0) {
            return found;
        }
        for (int i = fromIndex; i < rules.size(); i++) {
            PromotionRule obj = rules.get(i);
            BasketItemCarrier carrier = new BasketItemCarrier();
            carrier.setBasketItems(ruleContext.getBasketItems());
            List<BasketItemDiscount> basketItemDiscounts = ruleContext.getDiscountResult().getDiscountsByType(DiscountType.ENJOY_CASH_BACK_DISCOUNT);
            // Rules that enjoy customer discounts also see the items' customer discounts next to
            // the cash-back ones; rules built from cash coupons always set this flag.
            if (obj.isEnjoyCustomerDiscount()) {
                basketItemDiscounts.addAll(ruleContext.getDiscountResult().getDiscountsByType(DiscountType.CUSTOMER_DISCOUNT));
            }
            carrier.setBasketItemDiscounts(basketItemDiscounts);
            carrier.setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getPromotionService().findSelectionScopes(
                    obj.getPromotionProductSelectionRuleUid(),
                    contextHolder.getContext().getUserId()
            ));

            // A rule whose carrier yields no merged items has nothing to act on and is skipped,
            // and the scan moves to the next index.
            if (carrier.getMergedBasketItems().isEmpty()) {
                continue;
            }

            BigDecimal total = BigDecimal.ZERO;
            // Picks the threshold base. When a first-phase result exists and no coupons were
            // presented, it uses the first-phase total after discounts with additional price;
            // otherwise it uses the carrier's own total. For example, a require amount of 100
            // against a total of 80 skips the rule.
            if (contextHolder.getContext().getFirstPhaseDiscountResult() != null && contextHolder.getContext().getDiscountCredential().getCoupons().size() <= 0) {
                total = ruleContext.getDiscountResult().getDiscountContext().getFirstPhaseDiscountResult().getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
            } else {
                total = carrier.getTotalAmount();
            }
            if (obj.getRequireAmount().compareTo(total) > 0) {
                continue;
            }

            // Positions 0, 1 and 2 are read back by applyRules with casts, so this order must be
            // kept.
            found.clear();
            found.add(obj);
            found.add(carrier);
            found.add(i);
            return found;
        }
        return null;
    }

    /**
     * 获取有效的优惠现金返券规则列表
     *
     * @param contextHolder 上下文持有者
     * @param ruleContext   规则上下文
     * @return 优惠现金返券规则列表
     */
    private List<PromotionRule> collectRules(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext) {
        // The customer uid is null when the context has no customer, and it is passed to the
        // service as null.
        Long customerUid = contextHolder.getContext().getCustomer() != null ? contextHolder.getContext().getCustomer().getUid() : null;

        List<PromotionRule> rules = new ArrayList<PromotionRule>();
        // Service rules are looked up by discount date, presented coupon uids, customer and user;
        // a null answer is treated as no rules.
        List<PromotionRule> rulesV2 = DiscountEngine.getInstance().getPromotionService().findPromotionRules(
                contextHolder.getContext().getDiscountDate(),
                contextHolder.getContext().getDiscountCredential().getCouponUids(),
                customerUid,
                contextHolder.getContext().getUserId()
        );
        if (rulesV2 != null) {
            rules.addAll(rulesV2);
        }
        // Cash-coupon rules are appended after the service rules, and the combined list goes
        // through the inherited filterRules; its result is cast back to a rule list.
        rules.addAll(collectCashCouponRules(contextHolder, ruleContext));
        if (rules == null) {
            return rules;
        }

        return (List<PromotionRule>) filterRules(contextHolder, ruleContext, rules);
    }

    /**
     * 根据优惠券uid，获取可使用的现金返券规则列表
     *
     * @param contextHolder 上下文持有者
     * @param ruleContext   规则上下文
     * @return 现金返券规则列表
     */
    private List<PromotionRule> collectCashCouponRules(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext) {
        List<PromotionRule> rules = new ArrayList<PromotionRule>();
        // Cash-coupon rules are only built when the credential asks to apply cash coupons;
        // otherwise the list stays empty.
        if (!contextHolder.getContext().getDiscountCredential().isApplyCashCoupon()) {
            return rules;
        }

        for (CashCouponRule cashCouponRule : DiscountEngine.getInstance().getPromotionService().findCashCouponRules(
                contextHolder.getContext().getDiscountDate(),
                contextHolder.getContext().getUserId()
        )) {
            // A rule is skipped when it is disabled (enable 0) or when the customer presented no
            // cash coupon carrying that rule's uid.
            if (cashCouponRule.getEnable() == 0) {
                continue;
            }
            boolean hasApplyCashCoupon = false;
            for (CashCoupon cashCoupon : contextHolder.getContext().getDiscountCredential().getCashCoupons()) {
                if (cashCouponRule.getUid() == cashCoupon.getCashCouponRuleUid()) {
                    hasApplyCashCoupon = true;
                    break;
                }
            }
            if (!hasApplyCashCoupon) {
                continue;
            }
            PromotionRule promotionRule = new PromotionRule();
            // The start becomes the earlier of the coupon start and the rule start, ignoring
            // whichever is null. A coupon start on day 10 and a rule start on day 1 gives day 1;
            // if both are null, the start stays null.
            promotionRule.setStartDateTime(cashCouponRule.getCouponStartDateTime());
            if (promotionRule.getStartDateTime() == null && cashCouponRule.getStartDatetime() != null) {
                promotionRule.setStartDateTime(cashCouponRule.getStartDatetime());
            } else {
                if (cashCouponRule.getStartDatetime() != null && cashCouponRule.getStartDatetime().before(promotionRule.getStartDateTime())) {
                    promotionRule.setStartDateTime(cashCouponRule.getStartDatetime());
                }
            }
            // The end mirrors the start: the later of the two non-null ends wins.
            promotionRule.setEndDateTime(cashCouponRule.getCouponEndDateTime());
            if (promotionRule.getEndDateTime() == null && cashCouponRule.getEndDatetime() != null) {
                promotionRule.setEndDateTime(cashCouponRule.getEndDatetime());
            } else {
                if (cashCouponRule.getEndDatetime() != null && cashCouponRule.getEndDatetime().after(promotionRule.getEndDateTime())) {
                    promotionRule.setEndDateTime(cashCouponRule.getEndDatetime());
                }
            }
            promotionRule.setStackableQuantity(cashCouponRule.getStackableQuantity());
            promotionRule.setPromotionProductSelectionRuleUid(cashCouponRule.getPromotionProductSelectionRuleUid());
            // This cash coupon rule uid on the credential is what applyRules later checks to treat
            // the rule as a cash-coupon rule and to cap stacking by presented cash coupons.
            promotionRule.getPromotionRuleCredential().setCashCouponRuleUid(cashCouponRule.getUid());
            // A zero threshold means the spend check in findApplicableRule only fails on a
            // negative total. The back amount is the coupon's cash amount.
            promotionRule.setEnjoyCustomerDiscount(true);
            promotionRule.setRequireAmount(BigDecimal.ZERO);
            promotionRule.setBackAmount(cashCouponRule.getCashAmount());
            rules.add(promotionRule);
        }
        return rules;
    }

    /**
     * Keeps applying rules until findApplicableRule finds none; each search resumes just past the
     * index of the rule last applied.
     */
    @Override
    public void applyRules(DiscountContextHolder contextHolder, DiscountRuleContext ruleContext) {
        int index = 0;
        while (true) {
            List<Object> found = findApplicableRule(contextHolder, ruleContext, index);
            if (found == null || found.size() == 0) break;
            PromotionRule rule = (PromotionRule) found.get(0);
            BasketItemCarrier carrier = (BasketItemCarrier) found.get(1);
            // The index moves past the hit so the same position is not picked again on the next
            // search.
            index = (int) found.get(2) + 1;

            // 设置规则应用成功标识
            ruleContext.setApplied(true);

            BigDecimal totalAmount = carrier.getTotalAmount();

            // 设置最高可用叠加数量,默认为1,否则为规则中的可叠加数量（不超过所用券的数量）
            int superpositionQuantity = 1;
            // With no positive stackable quantity the rule applies once. Otherwise a rule tied to
            // a promotion coupon is capped by the matching coupons presented, and a cash-coupon
            // rule by the matching cash coupons. For example, stackable 3 with 2 matching coupons
            // gives 2, and stackable 2 with 5 gives 2. If a rule carries both uids, the
            // cash-coupon count is the one kept.
            if (rule.getStackableQuantity() != null && rule.getStackableQuantity().intValue() > 0) {
                superpositionQuantity = rule.getStackableQuantity();
                if (rule.getPromotionCouponUid() != null && rule.getPromotionCouponUid() > 0) {
                    int couponCount = 0;
                    for (Coupon couponObj : contextHolder.getContext().getDiscountCredential().getCoupons()) {
                        if (rule.getPromotionCouponUid().equals(couponObj.getPromotionCouponUid())) {
                            couponCount += 1;
                        }
                    }
                    // With zero matching coupons this stays 0, so the pass loop below does not
                    // run.
                    superpositionQuantity = couponCount;
                    // 如果设置的叠加数量大于当前优惠券的可使用数量，则设置为当前优惠券可使用数量
                    if (rule.getStackableQuantity().compareTo(couponCount) <= 0) {
                        superpositionQuantity = rule.getStackableQuantity();
                    }
                }

                if (rule.getPromotionRuleCredential().getCashCouponRuleUid() != null && rule.getPromotionRuleCredential().getCashCouponRuleUid() > 0) {
                    int cashCouponCount = 0;
                    for (CashCoupon cashCoupon : contextHolder.getContext().getDiscountCredential().getCashCoupons()) {
                        if (rule.getPromotionRuleCredential().getCashCouponRuleUid().equals(cashCoupon.getCashCouponRuleUid())) {
                            cashCouponCount += 1;
                        }
                    }
                    // The same capping applies here, using cash coupons that carry this rule's
                    // uid.
                    superpositionQuantity = cashCouponCount;
                    // 如果设置的叠加数量大于当前优惠券的可使用数量，则设置为当前优惠券可使用数量
                    if (rule.getStackableQuantity().compareTo(cashCouponCount) <= 0) {
                        superpositionQuantity = rule.getStackableQuantity();
                    }
                }
            }

            // 有门槛金额时（如满100返20），叠加数量不超过 总金额/门槛金额 的整数部分
            // 消费300 能使用最大叠加数量为3
            // 消费320 能使用最大叠加数量为3
            if (rule.getRequireAmount().compareTo(BigDecimal.ZERO) > 0) {
                // intValue drops the fraction of the 10-place quotient, so a total of 90 against a
                // threshold of 100 gives 0 and no pass runs.
                superpositionQuantity = Math.min(superpositionQuantity, totalAmount.divide(rule.getRequireAmount(), 10, BigDecimal.ROUND_HALF_EVEN).intValue());
            }

            // Cash-coupon rules may take the remainder below zero; for other rules, the
            // non-first-phase branch below floors it at zero.
            boolean applyCashCoupon = rule.getPromotionRuleCredential().getCashCouponRuleUid() != null && rule.getPromotionRuleCredential().getCashCouponRuleUid() > 0;
            for (int i = 0; i < superpositionQuantity; i++) {
                // 获取每次应该抵扣的总金额
                BigDecimal totalDiscountAmount = totalAmount.subtract(rule.getBackAmount());
                // In the first-phase, no-coupon case the remainder never drops below the
                // first-phase total after discounts; otherwise non-cash-coupon remainders stop at
                // zero.
                if (contextHolder.getContext().getFirstPhaseDiscountResult() != null && contextHolder.getContext().getDiscountCredential().getCoupons().size() <= 0) {
                    if (totalDiscountAmount.compareTo(ruleContext.getDiscountResult().getDiscountContext().getFirstPhaseDiscountResult().getTotalAmountAfterDiscountAppliedWithAdditionalPrice()) < 0) {
                        totalDiscountAmount = ruleContext.getDiscountResult().getDiscountContext().getFirstPhaseDiscountResult().getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
                    }
                } else {
                    if (totalDiscountAmount.compareTo(BigDecimal.ZERO) < 0 && !applyCashCoupon) {
                        totalDiscountAmount = BigDecimal.ZERO;
                    }
                }

                // 获取要进行优惠的商品
                List<BasketItem> applyItems = carrier.getMergedBasketItems();

                // 获取使用现金抵扣券的优惠券编码
                String couponCategory = findCashCouponCode(rule.getPromotionRuleCredential().getCashCouponRuleUid(), ruleContext);
                PromotionContext promotionCredential = null;
                try {
                    // Each pass works on its own clone of the rule credential; the clone gets the
                    // cash coupon code and is recorded in the discount result after the pass.
                    promotionCredential = (PromotionContext) rule.getPromotionRuleCredential().clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // 设置现金券编码
                promotionCredential.setCashCouponCode(couponCategory);
                //如果需要返现的金额大于了总消费，则优惠为负数
                if (totalDiscountAmount.compareTo(BigDecimal.ZERO) < 0) {
                    //如果使用的是现金券抵扣，修正金额
                    if (applyCashCoupon) {
                        totalDiscountAmount = totalAmount.subtract(totalDiscountAmount);
                    }
                    // 设置折扣比率
                    BigDecimal discountRate = totalDiscountAmount.divide(totalAmount, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));

                    List<BasketItem> mergedItems = new ArrayList<BasketItem>();
                    for (BasketItem applyItem : applyItems) {
                        // Items already gathered from discounts handled in this pass are skipped,
                        // so each pass touches an item once.
                        if (mergedItems.contains(applyItem)) continue;
                        // This is checked before applyCashBackItem runs, because only a discount
                        // that call newly builds is moved out of the basket and into the carrier.
                        boolean isNew = carrier.getBasketItemDiscount(applyItem) == null;
                        BasketItemDiscount basketItemDiscount = applyCashBackItem(ruleContext, carrier, applyItem, discountRate, promotionCredential);
                        // In this branch the discount also goes through the shared ratio helper
                        // with a zero ratio under the cash-back type.
                        BasketDiscountUtils.applyDiscountRatioWithContext(basketItemDiscount, BigDecimal.ZERO, DiscountType.PROMOTION_CASH_BACK, promotionCredential);

                        // 只有新构建的BasketItemDiscount才加入载体
                        if (isNew) {
                            // 将商品从原有的购物篮中移除
                            BasketItems.removeItem(ruleContext.getBasketItems(), applyItem);
                            carrier.getBasketItemDiscounts().add(basketItemDiscount);
                        }

                        mergedItems.addAll(basketItemDiscount.getBasketItems());
                    }
                    // The remainder becomes the base for the next pass. With a back amount of 20
                    // it goes 200, 180, 160, so the second rate is 160/180 of 100.
                    totalAmount = totalDiscountAmount;
                } else {
                    //设置折扣比例
                    BigDecimal discountRate = totalDiscountAmount.divide(totalAmount, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));

                    List<BasketItem> mergedItems = new ArrayList<BasketItem>();
                    for (BasketItem applyItem : applyItems) {
                        if (mergedItems.contains(applyItem)) {
                            continue;
                        }
                        boolean isNew = carrier.getBasketItemDiscount(applyItem) == null;
                        BasketItemDiscount basketItemDiscount = applyCashBackItem(ruleContext, carrier, applyItem, discountRate, promotionCredential);

                        // 只有新构建的BasketItemDiscount才加入载体
                        if (isNew) {
                            // 将商品从原有的购物篮中移除
                            BasketItems.removeItem(ruleContext.getBasketItems(), applyItem);
                            carrier.getBasketItemDiscounts().add(basketItemDiscount);
                        }

                        mergedItems.addAll(basketItemDiscount.getBasketItems());
                    }
                    totalAmount = totalDiscountAmount;
                }

                ruleContext.getDiscountResult().getPromotionRuleCredentials().add(promotionCredential);

                // Stacking stops once nothing is left, even if passes remain. With a total of 30,
                // a back amount of 20 and three stacks allowed, the first pass leaves 10 and the
                // second is floored to 0, so the third never runs.
                if (totalAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
            // 规则带有促销规则uid时，排除参与此次优惠的商品，继续计算其他商品组的优惠规则
            boolean hasNoUsePromotionCoupon = rule.getPromotionRuleCredential().getPromotionRuleUid() == null || 0 == rule.getPromotionRuleCredential().getPromotionRuleUid();
            if (!hasNoUsePromotionCoupon) {
                // For each product uid in the carrier, one basket line found by that uid is
                // removed.
                List<Long> appliedProductUids = BasketItems.productUids(carrier.getMergedBasketItems());
                for (long productUid : appliedProductUids) {
                    BasketItem exceptProduct = BasketItems.findByProductUid(ruleContext.getBasketItems(), productUid);
                    if (exceptProduct != null) {
                        BasketItems.removeItem(ruleContext.getBasketItems(), exceptProduct);
                    }
                }
                // An emptied basket ends the search early, because no later rule could find items.
                if (ruleContext.getBasketItems().isEmpty()) {
                    break;
                }
            }
        }
        // Totals are recalculated once, after every applied rule has added its discounts.
        ruleContext.getDiscountResult().calculate();
    }


    /**
     * Returns the carrier's existing discount for the item with the new rate applied, or builds a
     * new one. For a new discount the cut is sell price times (100 - rate) / 100, so a sell price
     * of 50 at rate 90 gives 5. The new discount is grouped by the credential's promotion rule uid
     * and holds a copy of the item with its quantity. It is added to the result's discount list
     * but not to the carrier; the caller does that.
     */
    private BasketItemDiscount applyCashBackItem(DiscountRuleContext ruleContext,
                                                 BasketItemCarrier carrier,
                                                 BasketItem basketItem,
                                                 BigDecimal rate,
                                                 PromotionContext promotionCredential) {
        BasketItemDiscount basketItemDiscount = carrier.getBasketItemDiscount(basketItem);
        if (basketItemDiscount == null) {
            basketItemDiscount = new BasketItemDiscount(ruleContext.getDiscountResult(), basketItem.getProductUid());
            basketItemDiscount.setDiscount(rate);
            BigDecimal discountAmount = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(rate)).divide(BigDecimal.valueOf(100));
            //新建抵扣信息，需要将 抵扣明细复制进去
            basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_CASH_BACK, rate, discountAmount, promotionCredential);
            basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            basketItemDiscount.setPromotionRuleUid(promotionCredential.getPromotionRuleUid());
            basketItemDiscount.groupBy(promotionCredential.getPromotionRuleUid());

            // 主动设置优惠购物篮项的数量
            BigDecimal quantity = basketItem.getQuantity();
            basketItemDiscount.setQuantity(quantity);

            // 复制一份购物篮项
            BasketItem basketItemTmp = BasketItems.copyOf(basketItem);
            basketItemTmp.setQuantity(quantity);
            basketItemDiscount.getBasketItems().add(basketItemTmp);
            ruleContext.getDiscountResult().getBasketItemDiscounts().add(basketItemDiscount);
        } else {
            BasketDiscountUtils.applyDiscountRatioWithContext(basketItemDiscount, rate, DiscountType.PROMOTION_CASH_BACK, promotionCredential);
        }
        return basketItemDiscount;
    }


}
