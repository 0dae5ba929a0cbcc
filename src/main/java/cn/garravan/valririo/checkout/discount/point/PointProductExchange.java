/*
 * Lets a customer redeem points for specific products when the product-and-money rule flag is on.
 * Each point promotion that is active on the discount date and lists the customer is matched
 * against the basket through the result's expected-rule tracker. Each matched item whose points
 * fit the unspent balance gets a discount entry, adds its points and money to the result totals,
 * and leaves the basket. The rule item is then recorded as matched so it is not applied again.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.model.PointPromotion;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount2.DiscountRule;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.List;

public class PointProductExchange implements DiscountRule {
	public PointProductExchange() {
	}

	@Override
	public void apply(DiscountContext context, DiscountResult result) {
		if (context.isApplyCustomerPoint()) {
			if (context.isApplyPointExchangeProductAndMoneyRule()) {
				if (context.getCustomer() != null) {
					BigDecimal customerCurrentPoint = context.getCustomer().getPoint();
					if (customerCurrentPoint != null) {
						if (customerCurrentPoint.compareTo(BigDecimal.ZERO) > 0) {
							List<PointPromotion> rules = DiscountEngine.getInstance().getPromotionService()
									.getPointPromotions(context.getUserId());
							if (rules != null && !rules.isEmpty()) {
								List<BasketItem> basketItems = result.getBasketItems();

								for (PointPromotion r : rules) {
									// Skips promotions that start after the discount date, ended
									// before it, or do not list this customer.
									if (r.getBeginDateTime().compareTo(context.getDiscountDate()) > 0
											|| r.getEndDateTime().compareTo(context.getDiscountDate()) < 0
											|| !r.getCustomerUids().contains(context.getCustomer().getUid())) {
										continue;
									}

									ExpectedMatchingRuleItem item = result.getExpectedPointRule()
											.matchItem(r.getUid(), basketItems);
									// Null means nothing matched; a rule item already recorded as
									// matched is not applied twice.
									if (item != null && result.getExpectedPointRule().isUnmatched(item)) {
										for (BasketItem basketItem : BasketItems.copyAll(item.getBasketItems())) {
											// Points per unit times quantity must fit within the
											// balance minus points already applied, e.g. 200 * 2 =
											// 400 needed against 1000 - 700 = 300 free skips the
											// item.
											if (r.getRequiredPoint().multiply(basketItem.getQuantity()).compareTo(
													customerCurrentPoint.subtract(result.getAppliedCustomerPoint())) <= 0) {
												BasketItemDiscount discount = this.createExchangeDiscount(
														basketItem, r, result);

												// Composite amounts are per unit, so they are
												// multiplied by quantity before being added to the
												// result totals.
												for (DiscountComposite composite : discount.getDiscountComposites()) {
													if (composite.getAppliedCustomerPoint() != null) {
														BigDecimal appliedCustomerPoint = composite
																.getAppliedCustomerPoint()
																.multiply(basketItem.getQuantity());
														result.setAppliedCustomerPoint(
																result.getAppliedCustomerPoint()
																		.add(appliedCustomerPoint));
													}

													if (composite.getAppliedMoneyFromCustomerPoint() != null) {
														BigDecimal appliedMoneyFromCustomerPoint = composite
																.getAppliedMoneyFromCustomerPoint()
																.multiply(basketItem.getQuantity());
														result.setAppliedMoneyFromCustomerPoint(
																result.getAppliedMoneyFromCustomerPoint()
																		.add(appliedMoneyFromCustomerPoint));
													}
												}

												// Removed from the basket so later rules cannot
												// discount this item again.
												BasketItems.removeItem(basketItems, basketItem);
												result.getDiscountCollection().add(discount);
											}
										}

										// Recorded as matched even when no basket item had enough
										// points.
										result.getExpectedPointRule().addMatched(item);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds an entry with two composites. One records money off equal to the promotion's exchange
	 * money times quantity. The other records the required points per unit, with discount 100 and
	 * zero price.
	 */
	private BasketItemDiscount createExchangeDiscount(BasketItem basketItem, PointPromotion r, DiscountResult result) {
		BasketItemDiscount discount = new BasketItemDiscount(result, basketItem.getProductUid());
		discount.getBasketItems().add(basketItem);
		discount.setBasketItemSellPrice(basketItem.getSellPrice());
		discount.setQuantity(basketItem.getQuantity());
		DiscountComposite composite = new DiscountComposite();
		composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		composite.setPointExchangeRuleUid(r.getUid());
		// Read before setDiscount so the difference below is the reduction the computed rate
		// produces. Despite its name, priceAfter holds that reduction; dividing by quantity gives
		// money per unit, e.g. 30 off for 3 units gives 10.
		BigDecimal priceBefore = discount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
		BigDecimal discountRate = BasketDiscountUtils.calcDiscountRate(discount.getBasketItems(),
				r.getExchangeMoney().multiply(basketItem.getQuantity()), BigDecimal.valueOf(100L));
		composite.setDiscount(discountRate);
		discount.setDiscount(discountRate);
		BigDecimal priceAfter = priceBefore.subtract(discount.getTotalBasketItemsPriceAfterDiscountWithoutTax());
		BigDecimal discountMoney = priceAfter.divide(discount.getQuantity(), 10, 6);
		composite.setDiscountPrice(discountMoney);
		composite.setAppliedMoneyFromCustomerPoint(discountMoney);
		discount.addDiscountComposite(composite);
		DiscountComposite composite2 = new DiscountComposite();
		composite2.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
		composite2.setPointExchangeRuleUid(r.getUid());
		composite2.setAppliedCustomerPoint(r.getRequiredPoint());
		composite2.setDiscount(BigDecimal.valueOf(100L));
		composite2.setDiscountPrice(BigDecimal.ZERO);
		discount.addDiscountComposite(composite2);
		return discount;
	}
}
