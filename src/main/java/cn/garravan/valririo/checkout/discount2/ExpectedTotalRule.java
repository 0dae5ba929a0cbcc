/*
 * Rescales discounts so that the basket's total after discounts, including additional prices,
 * matches an expected amount from the context. First, every remaining item moves into a
 * no-discount entry, which leaves the remaining list empty. Then each entry's scalable part is
 * scaled in proportion, so that the scalable parts add up to what is left of the expected total.
 * Entries whose first item disables entire discount keep their price and reduce that target
 * instead.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.List;

public class ExpectedTotalRule implements DiscountRule {

    @Override
    public void apply(DiscountContext discountContext, DiscountResult result) {
        if (discountContext.getExpectedEntireTotalAmountWithAdditionalPrice() == null) {
            return;
        }
        List<BasketItem> basketeItems = result.getRemainingBasketItems();

        BigDecimal totalPrice = result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        // A zero current total leaves the basket untouched.
        if (totalPrice.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BigDecimal allowTotal = discountContext.getExpectedEntireTotalAmountWithAdditionalPrice();

        for (int i = basketeItems.size() - 1; i >= 0; --i) {
            BasketItem basketItem = basketeItems.get(i);
            basketeItems.remove(i);
            BasketItemDiscount discount = createNoDiscount(result, basketItem);

            result.getDiscountCollection().add(discount);
        }
        // the groups built for the total above still hold the items just moved
        result.clearDiscountGroups();
        BigDecimal alterPrice;
        // After this loop, totalPrice holds only the scalable amount and allowTotal holds what it
        // must become. Fixed entries are subtracted whole; the others lose only the part from
        // BasketDiscountUtils.sumBasketItemPrices, which is kept out of the scaling.
        for (BasketItemDiscount discount : result.getAllDiscounts()) {
            BasketItem basketItem = discount.getBasketItems().get(0);
            if (basketItem.isDisableEntireDiscount()) {
                totalPrice = totalPrice.subtract(discount.getTotalBasketItemsPriceAfterDiscount());
                allowTotal = allowTotal.subtract(discount.getTotalBasketItemsPriceAfterDiscount());
            } else {
                alterPrice = BasketDiscountUtils.sumBasketItemPrices(discount);
                totalPrice = totalPrice.subtract(alterPrice);
                allowTotal = allowTotal.subtract(alterPrice);
            }
        }

        // Each scalable part keeps the share of the target that it had of the current total.
        // Example: parts 60 and 40 with alterPrice 0 and target 80 → 60/100×80 = 48 and 40/100×80
        // = 32.
        for (BasketItemDiscount discount : result.getAllDiscounts()) {
            BasketItem basketItem = discount.getBasketItems().get(0);
            if (basketItem.isDisableEntireDiscount()) {
                continue;
            }
            alterPrice = BasketDiscountUtils.sumBasketItemPrices(discount);
            BigDecimal newTotalPrice = discount.getTotalBasketItemsPriceAfterDiscount().subtract(alterPrice)
                    .divide(totalPrice, 10, BigDecimal.ROUND_HALF_EVEN).multiply(allowTotal)
                    .add(alterPrice);

            applyProportionalDiscount(result, discount, newTotalPrice);
        }
        result.clearDiscountGroups();
    }

    /**
     * discountValue is the scaling in percent, (expected − alterPrice)/(current − alterPrice)×100;
     * for example, 60 scaled to 48 gives 80, and an expected price of 0 gives 0. The new item rate
     * comes from BasketDiscountUtils.calcDiscountRate. The amount is the per-unit price drop from
     * the old rate to the new one.
     */
    private void applyProportionalDiscount(DiscountResult result, BasketItemDiscount discount, BigDecimal expectedPrice) {
        BasketItem basketItem = discount.getBasketItems().get(0);
        if (basketItem.isDisableEntireDiscount()) {
            return;
        }
        BigDecimal alterPrice = BasketDiscountUtils.sumBasketItemPrices(discount);
        BigDecimal discountValue = BigDecimal.valueOf(100);
        if (expectedPrice.compareTo(BigDecimal.ZERO) != 0) {
            discountValue = expectedPrice.subtract(alterPrice).divide(discount.getTotalBasketItemsPriceAfterDiscount()
                    .subtract(alterPrice), 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
        } else {
            discountValue = BigDecimal.ZERO;
        }
        BigDecimal basketItemDiscount = BasketDiscountUtils.calcDiscountRate(discount.getBasketItems(), expectedPrice, result.getHundred());
        BigDecimal discountAmount = discount.getBasketItemSellPrice().multiply(discount.getDiscount()).divide(BigDecimal.valueOf(100))
                .subtract(discount.getBasketItemSellPrice().multiply(basketItemDiscount).divide(BigDecimal.valueOf(100)));
        discount.setDiscount(basketItemDiscount);
        discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, discountValue, discountAmount);
    }


    /**
     * A full-price entry (rate 100, type NONE), so the item takes part in the rescaling.
     */
    private BasketItemDiscount createNoDiscount(DiscountResult result, BasketItem basketItem) {
        BasketItemDiscount discount = new BasketItemDiscount(result, basketItem.getProductUid());
        discount.setDiscount(BigDecimal.valueOf(100L));
        discount.setQuantity(basketItem.getQuantity());
        discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO);
        discount.setBasketItemSellPrice(basketItem.getSellPrice());
        BasketItem item = BasketItems.copyOf(basketItem);
        item.setQuantity(basketItem.getQuantity());
        discount.getBasketItems().add(item);
        return discount;
    }

}
