/*
 * Computes the points a ticket earns from a DiscountResult. The PointExchangeConfig is loaded once
 * per instance; no points are given when reward is disabled, the customer is missing or the
 * customer category does not earn points. The reward type then picks a strategy. Types 1, 2 and 4
 * work from calcDiscountedTotal, the discounted total minus lines that may not earn points. Types
 * 5 and 6 walk each discount line through calcCategoryReward with an AmountCalculator. Type 3 uses
 * calcCategoryReward with no calculator. Sales then pass through MemberMultipleCalculator; other
 * sales types return the raw figure.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.checkout.entity.CustomerCategoryDiscount;
import cn.garravan.valririo.checkout.discount3.MoneyUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointRewardCalculator {
    private DiscountResult discountResult;

    /**
     * Cached after the first successful lookup in calculatePointReward and shared by every
     * strategy method below.
     */
    private PointExchangeConfig pointRewardConfig;

    public PointRewardCalculator(DiscountResult discountResult) {
        this.discountResult = discountResult;
    }

    public BigDecimal calculatePointReward() {
        if (this.pointRewardConfig == null) {
            DiscountEngine discountEngine = DiscountEngine.getInstance();
            this.pointRewardConfig = discountEngine.getPromotionService().getPointExchangeConfig(this.discountResult.getDiscountContext().getUserId());
        }

        // Only an enable value of 1 turns point reward on.
        if (this.pointRewardConfig == null || this.pointRewardConfig.getPointRewardEnable() != 1) {
            return BigDecimal.ZERO;
        }

        // A customer whose category is-point flag is 0 earns nothing, whatever the reward type.
        if (this.discountResult.getDiscountContext().getCustomer() == null || this.discountResult.getDiscountContext().getCustomer().getCustomerCategoryIsPoint() == 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal originalPointReward;

        // Mapping: 1 = whole points per amount, 2 = points per amount with two decimals, 3 =
        // per-item and category points only, 4 = one point when a threshold is met, 5 = per-line
        // exchange, 6 = per-line exchange truncated to whole points. Any other type earns 0.
        switch (this.pointRewardConfig.getPointRewardType()) {
            case 1:
                originalPointReward = calcPointsByAmount();
                break;
            case 2:
                originalPointReward = calcPointsByAmountDecimal();
                break;
            case 3:
                // With no calculator, lines that have neither item reward points nor a category
                // config earn 0.
                originalPointReward = calcCategoryReward(null);
                break;
            case 4:
                originalPointReward = calcRequiredAmountReward();
                break;
            case 5:
                originalPointReward = calcPointExchangeReward();
                break;
            case 6:
                // Example: an exchange total of 12.75 becomes 12.
                originalPointReward = calcPointExchangeReward().setScale(0, BigDecimal.ROUND_DOWN);
                break;
            default:
                originalPointReward = BigDecimal.ZERO;
                break;
        }
        // Member multiples are applied to the raw strategy result, so the largest multiple scales
        // the whole figure.
        if (discountResult.getDiscountContext().getSalesType() == SalesType.SALE) {
            //多倍积分建立在原始计算积分基础上
            MemberMultipleCalculator memberMultipleCalculator = new MemberMultipleCalculator(discountResult);
            return memberMultipleCalculator.calculateMemberMultiple(originalPointReward);
        }
        if (discountResult.getDiscountContext().getSalesType() == SalesType.REFUND) {
            //退货直接返回原始积分，不乘会员倍率
            return originalPointReward;
        }
        // Sales types other than SALE and REFUND also return the unscaled figure.
        return originalPointReward;
    }

    /**
     * Threshold reward: with a required amount of 100, a qualifying total of 120 gives 1 point and
     * 80 gives 0. A missing or non-positive amount gives 0.
     */
    private BigDecimal calcRequiredAmountReward() {
        BigDecimal amount = this.pointRewardConfig.getPointRewardRequiredAmount();
        if (amount == null || BigDecimal.ZERO.compareTo(amount) >= 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal totalDiscountedPrice = calcDiscountedTotal();
        if (totalDiscountedPrice.compareTo(amount) >= 0) {
            return BigDecimal.ONE;
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Starts from the discounted total and subtracts each excluded line's value, worked out as
     * sell price × quantity × discount / 100. For example, price 10, quantity 2 and discount 80
     * remove 16. The result is floored at zero.
     */
    private BigDecimal calcDiscountedTotal() {
        BigDecimal totalDiscountedPrice = this.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        if (totalDiscountedPrice == null) {
            return BigDecimal.ZERO;
        }

        for (BasketItemDiscount discount : this.discountResult.getAllDiscounts()) {
            // Lines with a null quantity are neither checked nor subtracted, so their value stays
            // in the total.
            if (discount.getQuantity() == null) continue;

            //客户单品券与积分兑换商品不参加
            if (discount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) || !isNotPointExchange(discount)) {
                totalDiscountedPrice = totalDiscountedPrice.subtract(discount.getBasketItemSellPrice().multiply(discount.getQuantity()).multiply(discount.getDiscount().divide(new BigDecimal(100))));
            } else if (discount.getBasketItems().get(0).getBarcode() == null || discount.getBasketItems().get(0).getBarcode().length() == 0) {
                //无条码商品按配置决定是否参与积分计算
                if (!this.pointRewardConfig.isNonBarcodeItemPointEnabled()) {
                    totalDiscountedPrice = totalDiscountedPrice.subtract(discount.getBasketItemSellPrice().multiply(discount.getQuantity()).multiply(discount.getDiscount().divide(new BigDecimal(100))));
                }
            } else if (discount.getBasketItems().get(0).getIsPoint() != null && discount.getBasketItems().get(0).getIsPoint() != 1) {
                //不可获积分的商品，不参与积分计算
                totalDiscountedPrice = totalDiscountedPrice.subtract(discount.getBasketItemSellPrice().multiply(discount.getQuantity()).multiply(discount.getDiscount().divide(new BigDecimal(100))));
            }
        }

        //限制不可为负金额
        return BigDecimal.ZERO.compareTo(totalDiscountedPrice) == 1 ? BigDecimal.ZERO : totalDiscountedPrice;
    }

    private BigDecimal calcPointsByAmount() {
        BigDecimal amount = this.pointRewardConfig.getAmountExchangePoint();
        if (amount == null || BigDecimal.ZERO.compareTo(amount) >= 0) {
            return BigDecimal.ZERO;
        }

        // Whole points, rounded down: a total of 95 with amount 10 gives 9.
        return calcDiscountedTotal().divide(amount, 0, BigDecimal.ROUND_DOWN);
    }

    private BigDecimal calcPointsByAmountDecimal() {
        BigDecimal amount = this.pointRewardConfig.getAmountExchangePoint();
        if (amount == null || BigDecimal.ZERO.compareTo(amount) >= 0) {
            return BigDecimal.ZERO;
        }

        // Two decimals, rounded down: 95 / 10 gives 9.50, and 7 / 3 gives 2.33.
        return calcDiscountedTotal().divide(amount, 2, BigDecimal.ROUND_DOWN);
    }

    /**
     * Sums points over every discount line, judging each line by its first basket item. Lines
     * without a barcode go to the calculator when one is given. Otherwise an item with reward
     * points is used, then the item's category config, then the calculator. Pass-product and
     * point-exchange lines earn nothing.
     */
    private BigDecimal calcCategoryReward(AmountCalculator calculator) {
        // 查询商品分类的积分配置
        DiscountEngine discountEngine = DiscountEngine.getInstance();
        List<CustomerCategoryDiscount> discounts = discountEngine.getPromotionService().getCustomerCategoryDiscounts(this.discountResult.getDiscountContext().getUserId());
        // Keyed by category uid; if the service returns duplicates, the later entry wins.
        Map<Long, CustomerCategoryDiscount> categoryNormalDisMap = new HashMap<Long, CustomerCategoryDiscount>();
        if (discounts != null) {
            for (CustomerCategoryDiscount discount : discounts) {
                categoryNormalDisMap.put(discount.getCategoryUid(), discount);
            }
        }

        // The sum is truncated to two decimals at the end, e.g. 3.456 becomes 3.45.
        BigDecimal totalPoints = BigDecimal.ZERO;
        // 计算当前小票可获得的积分
        for (BasketItemDiscount discount : this.discountResult.getAllDiscounts()) {
            if (discount.getQuantity() == null) continue;
            // 客户单品券散件不参加积分计算
            if (discount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                continue;
            }
            // 积分兑换商品不参加积分计算
            if (!isNotPointExchange(discount)) {
                continue;
            }
            //无条码商品在有计算器时由计算器计算积分
            if ((discount.getBasketItems().get(0).getBarcode() == null || discount.getBasketItems().get(0).getBarcode().length() == 0) && calculator != null) {
                totalPoints = totalPoints.add(calculator.calculateAmount(discount));
            } else {
                // Here only an is-point value of exactly 0 excludes the line.
                if (discount.getBasketItems().get(0).getIsPoint() != null && discount.getBasketItems().get(0).getIsPoint() == 0) {
                    //不可获积分的商品,不参与积分计算
                    continue;
                } else if (discount.getBasketItems().get(0).isGift()) {
                    // Gift items earn points only when their price after discount is not zero.
                    if (discount.getSingleBasketItemPriceAfterDiscount(discount.getBasketItems().get(0)).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                }
                //1、判断是否指定返回的积分
                if (discount.getBasketItems().get(0).getRewardPoint() != null && discount.getBasketItems().get(0).getRewardPoint().compareTo(BigDecimal.ZERO) > 0) {
                    //判断指定积分类型：开启百分比。即积分是购买的百分比
                    BigDecimal rewardPointType = discount.getBasketItems().get(0).getRewardPointType();
                    // Percentage type: a tax-free discounted line total of 200 with reward point 5
                    // adds 200 × 5 / 100 = 10.
                    if (rewardPointType != null && MoneyUtils.amountEquals(rewardPointType, BigDecimal.ONE)) {
                        totalPoints = totalPoints.add(discount.getTotalBasketItemsPriceAfterDiscountWithoutTax().multiply(discount.getBasketItems().get(0).getRewardPoint()).divide(BigDecimal.valueOf(100)));
                        //其他未知积分类型不计积分
                    } else if (rewardPointType != null && !MoneyUtils.amountEquals(rewardPointType, BigDecimal.ZERO)) {
                        // Any reward point type other than 0 or 1 earns nothing for the line.
                        continue;
                    } else {
                        // A null or 0 type means fixed points per unit, adjusted by
                        // scaleRewardByDiscount and then multiplied by quantity.
                        BigDecimal rewardPoint = discount.getBasketItems().get(0).getRewardPoint();
                        if (rewardPoint == null) {
                            rewardPoint = BigDecimal.ZERO;
                        }
                        //2、当商品有积分赠送时候，不判断商品分类，如果有优惠，则根据优惠比例计算赠送积分
                        rewardPoint = scaleRewardByDiscount(discount, discount.getBasketItems().get(0), rewardPoint);
                        totalPoints = totalPoints.add(discount.getQuantity().multiply(rewardPoint));
                    }
                    //3、如果商品分类中有指定积分，则按照指定分类积分计算获得
                } else if (discount.getBasketItems().get(0).getCategoryUid() != 0 && categoryNormalDisMap.containsKey(discount.getBasketItems().get(0).getCategoryUid())) {
                    // The category config computes points from quantity and the discounted line
                    // total.
                    CustomerCategoryDiscount categoryDiscount = categoryNormalDisMap.get(discount.getBasketItems().get(0).getCategoryUid());
                    totalPoints = totalPoints.add(categoryDiscount == null ? BigDecimal.ZERO : categoryDiscount.calculatePoint(discount.getQuantity(), discount.getTotalBasketItemsPriceAfterDiscount()));
                } else {
                    // This is the last fallback; without a calculator, as in type 3, such lines
                    // add nothing.
                    if (calculator != null)
                        totalPoints = totalPoints.add(calculator.calculateAmount(discount));
                }
            }
        }
        //保留两位小数
        totalPoints = totalPoints.setScale(2, BigDecimal.ROUND_DOWN);
        return totalPoints;
    }


    /**
     * 获取积分兑换值
     */
    private BigDecimal calcPointExchangeReward() {
        // Per-line exchange used by types 5 and 6: a line's value divided by the exchange amount,
        // two decimals, rounded down. A non-positive or missing amount gives 0 for every line.
        return calcCategoryReward(new AmountCalculator() {
            @Override
            public BigDecimal calculateAmount(BasketItemDiscount discount) {
                BigDecimal amount = pointRewardConfig.getAmountExchangePoint();
                if (amount == null || BigDecimal.ZERO.compareTo(amount) >= 0) {
                    return BigDecimal.ZERO;
                }

                // Line value is sell price × quantity × discount percentage / 100, the same figure
                // calcDiscountedTotal subtracts.
                BigDecimal curPointReward = discount.getBasketItemSellPrice().multiply(discount.getQuantity()).multiply(discount.getDiscount().divide(new BigDecimal(100)));
                //客户单品券散件不参加积分计算
                if (discount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    curPointReward = BigDecimal.ZERO;
                } else if (!isNotPointExchange(discount)) {
                    curPointReward = BigDecimal.ZERO;
                } else
                //无条码商品按配置决定是否参与积分计算
                if (discount.getBasketItems().get(0).getBarcode() == null || discount.getBasketItems().get(0).getBarcode().length() == 0) {
                    // Barcode-less lines earn here only when the non-barcode setting is on.
                    if (!pointRewardConfig.isNonBarcodeItemPointEnabled()) {
                        curPointReward = BigDecimal.ZERO;
                    }
                } else if (discount.getBasketItems().get(0).getIsPoint() != null && discount.getBasketItems().get(0).getIsPoint() != 1) {
                    //不可获积分的商品，不参与积分计算
                    curPointReward = BigDecimal.ZERO;
                }
                curPointReward = curPointReward == null ? BigDecimal.ZERO : curPointReward;
                // Example: a line value of 25 with amount 10 gives 2.50.
                return curPointReward.divide(amount, 2, BigDecimal.ROUND_DOWN);
            }
        });
    }

    /**
     * When the line carries a manual, promotion-product, customer or entire discount, points are
     * prorated by the share of price left after discount. The ratio is rounded to three decimals,
     * half up. Example: 10 points, sell price 20 × quantity 2 = 40 and a discounted total of 30
     * give a ratio of 0.750, so 7.5 points. Other discount types leave the points unchanged.
     */
    private BigDecimal scaleRewardByDiscount(BasketItemDiscount discount, BasketItem basketItem, BigDecimal rewardPoint) {
        boolean isChecked = false;
        for (DiscountComposite discountComposite : discount.getDiscountComposites()) {
            DiscountType discountType = discountComposite.getDiscountType();
            if (DiscountType.ITEM_MANUAL_DISCOUNT.equals(discountType) ||
                    DiscountType.PROMOTION_PRODUCT_DISCOUNT.equals(discountType) ||
                    DiscountType.CUSTOMER_DISCOUNT.equals(discountType) ||
                    DiscountType.ENTIRE_DISCOUNT.equals(discountType)) {
                isChecked = true;
                break;
            }
        }

        if (isChecked) {
            BigDecimal totalCost = basketItem.getSellPrice().multiply(discount.getQuantity());
            //分摊法
            return rewardPoint.multiply(discount.getTotalBasketItemsPriceAfterDiscount().divide(totalCost, 3, RoundingMode.HALF_UP));
        }
        return rewardPoint;
    }

    /**
     * Per-line points strategy that calcCategoryReward calls for lines not covered by item or
     * category settings.
     */
    public interface AmountCalculator {
        BigDecimal calculateAmount(BasketItemDiscount discount);
    }

    /**
     * Returns false only when a point-exchange discount type is present; an empty type list counts
     * as not exchanged.
     */
    private boolean isNotPointExchange(BasketItemDiscount discount) {
        List<DiscountType> discountTypeList = discount.getDiscountTypes();
        if (discountTypeList.isEmpty()) {
            return true;
        }
        for (DiscountType discountType : discountTypeList) {
            if (DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.equals(discountType)) {
                return false;
            }
        }
        return true;
    }
}
