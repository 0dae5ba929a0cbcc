/*
 * Applies the context's whole-order discount percentage, and does nothing when it is missing or
 * 100. First it stacks the rate onto each collected entry, except entries whose first item
 * disables entire discount or that carry a pass-product discount. Then it turns each eligible
 * remaining item into its own entry at that rate.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.List;

public class EntireDiscountRule implements DiscountRule {

    @Override
    public void apply(DiscountContext discountContext, DiscountResult result) {

        if (null == discountContext.getEntireDiscount() || BigDecimal.valueOf(100).compareTo(discountContext.getEntireDiscount()) == 0) {
            return;
        }

        // Existing entries are handled before new ones are added, so new entries get the rate
        // once, not twice. Example: sell 40, rate 90, entire 95 → amount 40×90/100×5/100 = 1.8,
        // and the new rate is 85.5.
        for (BasketItemDiscount discount : result.getDiscountCollection().getBasketItemDiscounts()) {
            BasketItem basketItem = discount.getBasketItems().get(0);
            if (basketItem.isDisableEntireDiscount() || discount.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                continue;
            }
            BigDecimal discountAmount = discount.getBasketItemSellPrice().multiply(discount.getDiscount()).divide(BigDecimal.valueOf(100))
                    .multiply(BigDecimal.valueOf(100).subtract(discountContext.getEntireDiscount())).divide(BigDecimal.valueOf(100));
            discount.setDiscount(discount.getDiscount().multiply(discountContext.getEntireDiscount()).divide(BigDecimal.valueOf(100)));
            discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, discountContext.getEntireDiscount(), discountAmount);
        }

        List<BasketItem> basketItems = result.getRemainingBasketItems();
        // Walks backwards so that remove(i) does not shift unvisited items; items that disable
        // entire discount stay in the remaining list.
        for (int i = basketItems.size() - 1; i >= 0; --i) {
            BasketItem basketItem = basketItems.get(i);
            if (basketItem.isDisableEntireDiscount()) {
                continue;
            }

            BasketItemDiscount discount = createEntireDiscount(result, basketItem, discountContext.getEntireDiscount());
            result.getDiscountCollection().add(discount);
            basketItems.remove(i);
        }
        // Cleared after both the collection and the remaining list have changed.
        result.clearDiscountGroups();
    }

    /**
     * The amount is per unit: sell price × (100 − rate)/100.
     */
    private BasketItemDiscount createEntireDiscount(DiscountResult result, BasketItem basketItem, BigDecimal discountValue) {
        BasketItemDiscount discount = new BasketItemDiscount(result, basketItem.getProductUid());
        discount.setDiscount(discountValue);
        discount.setQuantity(basketItem.getQuantity());
        BigDecimal discountAmount = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(discountValue)).divide(BigDecimal.valueOf(100));
        discount.addDiscountComposite(DiscountType.ENTIRE_DISCOUNT, discountValue, discountAmount);
        discount.setBasketItemSellPrice(basketItem.getSellPrice());
        BasketItem item = BasketItems.copyOf(basketItem);
        item.setQuantity(basketItem.getQuantity());
        discount.getBasketItems().add(item);
        return discount;
    }
}
