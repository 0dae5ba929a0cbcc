/*
 * Applies each basket item's manual discount percentage, then moves every handled item out of the
 * basket. Each one goes into both the gift discount list and the discount collection, so later
 * rules skip it.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.discount3.BasketItems;

import java.math.BigDecimal;
import java.util.List;

public class ManualDiscount implements DiscountRule {
	public ManualDiscount() {
	}

	@Override
	public void apply(DiscountContext context, DiscountResult result) {
		List<BasketItem> basketItems = result.getBasketItems();

		// Walks backwards so removing by index does not shift items not yet visited.
		for (int i = basketItems.size() - 1; i >= 0; --i) {
			BasketItem basketItem = basketItems.get(i);
			if (this.applyManualDiscount(result, basketItem)) {
				basketItems.remove(i);
			}
		}

	}

	/**
	 * Returns false, leaving the item in the basket, when the manual value is null or exactly 100.
	 * Items with discounts disabled are forced to 100, so they are taken out with zero money off.
	 */
	private boolean applyManualDiscount(DiscountResult result, BasketItem basketItem) {
		BigDecimal discount = basketItem.getManualDiscount();
		if (basketItem.isDisableDiscount()) {
			discount = BigDecimal.valueOf(100L);
		} else if (discount == null || discount.compareTo(new BigDecimal(100)) == 0) {
			return false;
		}

		BasketItemDiscount discount2 = new BasketItemDiscount(result, basketItem.getProductUid());
		discount2.setDiscount(discount);
		// Money off per unit is sellPrice * (100 - discount) / 100, e.g. 50 at 80 gives 10.
		BigDecimal discountMoney = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100L).subtract(discount))
				.divide(BigDecimal.valueOf(100L));
		discount2.addDiscountComposite(DiscountType.ITEM_MANUAL_DISCOUNT, discount, discountMoney);
		discount2.setQuantity(basketItem.getQuantity());
		discount2.setBasketItemSellPrice(basketItem.getSellPrice());
		BasketItem basketItem2 = BasketItems.copyOf(basketItem);
		basketItem2.setQuantity(basketItem.getQuantity());
		discount2.getBasketItems().add(basketItem2);
		result.getGiftDiscounts().add(discount2);
		result.getDiscountCollection().add(discount2);
		return true;
	}
}
