/*
 * Converts a customer's point balance into money off the remaining basket when the
 * point-for-product rule flag is off. apply asks calcExchangeMoney how much money the balance is
 * worth and caps that at the product total. It then asks calcPointsToUse how many points that
 * capped amount costs. If any points are used, every existing non-pass item discount is scaled by
 * the payable percentage, and each item still in the basket gets its own entry at that percentage.
 * The basket and the discount groups are then cleared. Both helpers pick the rate the same way,
 * from tiers or from the config's single rate.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.checkout.model.PointExchangeTier;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount2.DiscountRule;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PointMoneyExchange implements DiscountRule {
	public PointMoneyExchange() {
	}

	@Override
	public void apply(DiscountContext context, DiscountResult result) {
		// Runs only when point redemption is on, the product-and-money rule flag is off
		// (PointProductExchange handles that case) and the customer has a positive balance.
		if (context.isApplyCustomerPoint()) {
			if (!context.isApplyPointExchangeProductAndMoneyRule()) {
				if (context.getCustomer() != null && context.getCustomer().getPoint() != null) {
					if (context.getCustomer().getPoint().compareTo(BigDecimal.ZERO) > 0) {
						PointExchangeConfig configuration = DiscountEngine.getInstance().getPromotionService()
								.getPointExchangeConfig(context.getUserId());
						List<PointExchangeTier> pointExchangeTiers = DiscountEngine.getInstance()
								.getPromotionService().getPointExchangeTiers(context.getUserId());
						// Money from points is measured against the total after earlier discounts
						// and additional price, minus the amount already paid by pass products.
						BigDecimal productTotalAmount = result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice()
								.subtract(result.getPassProductAmount());
						BigDecimal pointTotalAmount = this.calcExchangeMoney(productTotalAmount,
								context.getCustomer().getPoint(), configuration, pointExchangeTiers,
								context.getRoundingType());
						// Null means the exchange is not configured or no rate applies; a zero
						// result still continues but yields zero points, and the check below stops
						// it.
						if (pointTotalAmount != null) {
							BigDecimal percentage = BigDecimal.valueOf(100L);
							BigDecimal rate;
							// Caps the money at the product total, e.g. points worth 60 against a
							// total of 50 give 50.
							if (productTotalAmount.compareTo(pointTotalAmount) < 0) {
								rate = productTotalAmount;
							} else {
								rate = pointTotalAmount;
							}

							// Points are recomputed from the capped money, so a cap spends only
							// the points that the capped amount needs.
							BigDecimal usePoint = this.calcPointsToUse(rate, productTotalAmount,
									context.getCustomer().getPoint(), configuration, pointExchangeTiers);
							if (usePoint != null && usePoint.compareTo(BigDecimal.ZERO) > 0) {
								// Points add onto any already applied, while the money value below
								// replaces any earlier value.
								result.setAppliedCustomerPoint(result.getAppliedCustomerPoint().add(usePoint));
								result.setAppliedMoneyFromCustomerPoint(rate);
								// From here rate is the percentage still payable: with a total of
								// 200 and 50 money from points, (200 - 50) / 200 * 100 = 75; the 6
								// is the HALF_EVEN rounding mode code at scale 10.
								rate = productTotalAmount.subtract(rate).divide(productTotalAmount, 10, 6)
										.multiply(BigDecimal.valueOf(100L));

								// Existing item discounts, except pass-product ones, are scaled by
								// rate, e.g. sell price 40 at discount 90 with rate 75 records 40
								// * 0.9 * 25 / 100 = 9 as point money and leaves discount 90 * 75
								// / 100 = 67.5.
								for (BasketItemDiscount basketItemDiscount : result.getDiscountCollection()
										.getBasketItemDiscounts()) {
									if (!basketItemDiscount.getDiscountTypes()
											.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
										BigDecimal discountAmount = basketItemDiscount.getBasketItemSellPrice()
												.multiply(basketItemDiscount.getDiscount())
												.divide(BigDecimal.valueOf(100L))
												.multiply(BigDecimal.valueOf(100L).subtract(rate))
												.divide(BigDecimal.valueOf(100L));
										basketItemDiscount.addDiscountComposite(
												DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT, rate,
												discountAmount);
										basketItemDiscount
												.setDiscount(basketItemDiscount.getDiscount().multiply(rate).divide(
														BigDecimal.valueOf(100L)));
									}
								}

								// The result's hundred value is scaled by the same payable
								// percentage.
								result.setHundred(result.getHundred()
										.multiply(rate)
										.divide(BigDecimal.valueOf(100L)));

								// Items not yet discounted get their own entry at rate; the basket
								// and discount groups are then cleared so no later rule sees them.
								for (BasketItem basketItem : result.getBasketItems()) {
									BasketItemDiscount tmp = this.createItemDiscount(result, basketItem, rate);
									result.getDiscountCollection().add(tmp);
								}

								this.clearBasketItems(result);
								result.clearDiscountGroups();
							}
						}
					}
				}
			}
		}
	}

	private void clearBasketItems(DiscountResult result) {
		result.getBasketItems().clear();
	}

	/**
	 * Money off per unit is sellPrice * (100 - discount) / 100, e.g. 40 at 75 gives 10; the entry
	 * holds a copy of the item with the same quantity.
	 */
	private BasketItemDiscount createItemDiscount(DiscountResult result, BasketItem basketItem, BigDecimal discount) {
		BasketItemDiscount discount2 = new BasketItemDiscount(result, basketItem.getProductUid());
		discount2.setDiscount(discount);
		discount2.setQuantity(basketItem.getQuantity());
		BigDecimal discountMoney = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(discount))
				.divide(BigDecimal.valueOf(100L));
		discount2.addDiscountComposite(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT, discount, discountMoney);
		discount2.setBasketItemSellPrice(basketItem.getSellPrice());
		BasketItem basketItem2 = BasketItems.copyOf(basketItem);
		basketItem2.setQuantity(basketItem.getQuantity());
		discount2.getBasketItems().add(basketItem2);
		return discount2;
	}

	/**
	 * Returns null when the config is absent, disabled or of another exchange type, or when the
	 * chosen point amount is zero. Returns zero when the chosen money amount is zero or the
	 * balance is below one point unit.
	 */
	private BigDecimal calcExchangeMoney(BigDecimal productTotalMoney, BigDecimal pointTotalAmount,
			PointExchangeConfig conf, List<PointExchangeTier> tiers, RoundingType roundingType) {
		if (conf != null && pointTotalAmount != null) {
			if (conf.getEnable() == 1 && conf.getPointExchangeType() == 1) {
				BigDecimal pointExchangeAmount = BigDecimal.ZERO;
				BigDecimal amountToExchange = BigDecimal.ZERO;
				// Tiers take precedence over the config's own rate. The chosen tier has the
				// largest money amount among those the balance and product total both reach; if
				// none qualifies, the point amount stays zero and null is returned.
				if (tiers.size() > 0) {
					for (PointExchangeTier tier : tiers) {
						if (pointTotalAmount.compareTo(tier.getPointExchangeAmount()) >= 0
								&& productTotalMoney.compareTo(tier.getAmountToExchange()) >= 0
								&& tier.getAmountToExchange().compareTo(amountToExchange) > 0) {
							pointExchangeAmount = tier.getPointExchangeAmount();
							amountToExchange = tier.getAmountToExchange();
						}
					}
				} else {
					pointExchangeAmount = conf.getPointExchangeAmount();
					amountToExchange = conf.getAmountToExchange();
				}

				if (pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				} else if (amountToExchange.compareTo(BigDecimal.ZERO) == 0) {
					return BigDecimal.ZERO;
				} else if (pointTotalAmount.compareTo(pointExchangeAmount) < 0) {
					return BigDecimal.ZERO;
				} else {
					// Money is points divided by the point unit, times the money amount, then
					// rounded up for the rounding type: 1050 points at 100 points per 5 gives
					// 52.5, which ROUNDING_YUAN makes 53. Other rounding types leave it unrounded.
					BigDecimal exchangedMoney = pointTotalAmount.divide(pointExchangeAmount, 10, RoundingMode.HALF_EVEN)
							.multiply(amountToExchange);
					if (roundingType == RoundingType.ROUNDING_FEN) {
						exchangedMoney = exchangedMoney.setScale(2, RoundingMode.UP);
					} else if (roundingType == RoundingType.ROUNDING_JIAO) {
						exchangedMoney = exchangedMoney.setScale(1, RoundingMode.UP);
					} else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
						exchangedMoney = exchangedMoney.setScale(1, RoundingMode.UP);
					} else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
						exchangedMoney = exchangedMoney.setScale(0, RoundingMode.UP);
					} else if (roundingType == RoundingType.ROUNDING_YUAN) {
						exchangedMoney = exchangedMoney.setScale(0, RoundingMode.UP);
					}

					return exchangedMoney;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Works as the inverse of calcExchangeMoney with the same tier choice: points = money *
	 * pointExchangeAmount / amountToExchange, capped at the balance. Rounding up earlier can
	 * exceed the balance, e.g. 53 * 100 / 5 = 1060 against 1050 returns 1050.
	 */
	private BigDecimal calcPointsToUse(BigDecimal exchangeMoney, BigDecimal productTotalPrice,
			BigDecimal pointTotalAmount, PointExchangeConfig conf, List<PointExchangeTier> tiers) {
		if (conf == null) {
			return null;
		} else if (conf.getEnable() == 1 && conf.getPointExchangeType() == 1) {
			BigDecimal pointExchangeAmount = BigDecimal.ZERO;
			BigDecimal amountToExchange = BigDecimal.ZERO;
			if (tiers.size() > 0) {
				for (PointExchangeTier tier : tiers) {
					if (pointTotalAmount.compareTo(tier.getPointExchangeAmount()) >= 0
							&& productTotalPrice.compareTo(tier.getAmountToExchange()) >= 0
							&& tier.getAmountToExchange().compareTo(amountToExchange) > 0) {
						pointExchangeAmount = tier.getPointExchangeAmount();
						amountToExchange = tier.getAmountToExchange();
					}
				}
			} else {
				pointExchangeAmount = conf.getPointExchangeAmount();
				amountToExchange = conf.getAmountToExchange();
			}

			if (pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0) {
				return null;
			} else if (amountToExchange.compareTo(BigDecimal.ZERO) == 0) {
				return BigDecimal.ZERO;
			} else {
				BigDecimal pointToExchange = exchangeMoney.multiply(pointExchangeAmount).divide(amountToExchange, 10,
						RoundingMode.HALF_EVEN);
				if (pointToExchange.compareTo(pointTotalAmount) < 0) {
					return pointToExchange;
				} else {
					return pointTotalAmount;
				}
			}
		} else {
			return null;
		}
	}
}
