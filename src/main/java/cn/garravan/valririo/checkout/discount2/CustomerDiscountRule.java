/*
 * Applies each item's own customer discount percentage, where 100 means full price. Qualifying
 * remaining items and forgery items merge into one BasketItemDiscount per product in the result's
 * product map. Forgery items that do not qualify get a no-discount entry instead. The map entries
 * then join the discount collection, and every collected entry flagged to enjoy customer discount
 * has the customer rate stacked onto its current rate.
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

public class CustomerDiscountRule implements DiscountRule {

    @Override
    public void apply(DiscountContext discountContext, DiscountResult result) {
        if (!result.getRemainingBasketItems().isEmpty() || !discountContext.getForgeryBasketItemsForCustomerDiscount().isEmpty()) {
            result.clearDiscountGroups();
        }
        List<BasketItem> items = result.getRemainingBasketItems();
        // Walks backwards so that remove(i) never shifts an index not yet visited; items that fail
        // the merge stay for later rules.
        for (int i = items.size() - 1; i >= 0; --i) {
            BasketItem item = items.get(i);
            if (!tryMergeCustomerDiscount(result, item)) continue;
            items.remove(i);
        }
        List<BasketItem> virtualFoods = discountContext.getForgeryBasketItemsForCustomerDiscount();
        // Forgery items are not in the remaining list. Each becomes either part of a
        // customer-discount entry or its own no-discount entry, and the list is emptied afterwards
        // so a later pass does not count them again.
        for (int i = virtualFoods.size() - 1; i >= 0; --i) {
            BasketItem virtualFood = virtualFoods.get(i);
            if (!tryMergeCustomerDiscount(result, virtualFood)) {
                addForgeryDiscount(result, virtualFood);
            }
        }
        discountContext.getForgeryBasketItemsForCustomerDiscount().clear();

        // Added only after both loops, so each product's entry already holds every merged
        // quantity.
        result.getDiscountCollection().addAll(result.getProductDiscountMap().values());

        result.clearDiscountGroups();

        for (BasketItemDiscount discount : result.getDiscountCollection().getBasketItemDiscounts()) {
            applyCustomerDiscount(discount);
        }

    }

    /**
     * Uses the first basket item's customer rate. Example: sell price 50, rate 80, customer 90 →
     * 50×80/100 = 40, then 40×(100−90)/100 = 4, and the new rate is 80×90/100 = 72. Dividing by
     * 100 always terminates, so an unscaled divide is exact here.
     */
    private void applyCustomerDiscount(BasketItemDiscount discount) {
        if (!discount.containsForgeryDiscountTypes(DiscountType.ENJOY_CUSTOMER_DISCOUNT)) {
            return;
        }
        BasketItem basketItem = discount.getBasketItems().get(0);
        BigDecimal customerDiscount = basketItem.getCustomerDiscount();
        if (customerDiscount == null || customerDiscount.compareTo(new BigDecimal(100)) == 0) {
            return;
        }

        BigDecimal discountAmount = discount.getBasketItemSellPrice()
                .multiply(discount.getDiscount())
                .divide(BigDecimal.valueOf(100))
                //after origin discount
                .multiply(BigDecimal.valueOf(100).subtract(basketItem.getCustomerDiscount()))
                .divide(BigDecimal.valueOf(100));

        discount.setDiscount(discount.getDiscount().multiply(basketItem.getCustomerDiscount()).divide(BigDecimal.valueOf(100)));


        discount.addDiscountComposite(DiscountType.CUSTOMER_DISCOUNT, basketItem.getCustomerDiscount(), discountAmount);

    }

    /**
     * Records a forgery item at full price (rate 100, type NONE, zero amount), with a copy that
     * carries its quantity.
     */
    private void addForgeryDiscount(DiscountResult result, BasketItem virtualFood) {
        BasketItemDiscount discount = new BasketItemDiscount(result, virtualFood.getProductUid());
        discount.setDiscount(BigDecimal.valueOf(100L));
        discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100L), BigDecimal.ZERO);
        discount.setQuantity(virtualFood.getQuantity());
        discount.setBasketItemSellPrice(virtualFood.getSellPrice());
        BasketItem basketItem = BasketItems.copyOf(virtualFood);
        basketItem.setQuantity(virtualFood.getQuantity());
        discount.getBasketItems().add(basketItem);

        result.getDiscountCollection().add(discount);
    }

    /**
     * Returns false and leaves the item in place when the customer rate is missing or 100, the
     * sell price is not positive, the customer rate on the retail price would exceed the sell
     * price, or entire discount is disabled.
     */
    private boolean tryMergeCustomerDiscount(DiscountResult result, BasketItem basketItem) {
        BigDecimal consumerDiscount = basketItem.getCustomerDiscount();
        if (consumerDiscount == null || consumerDiscount.compareTo(new BigDecimal(100)) == 0) {
            return false;
        }
        if (basketItem.getSellPrice().compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        // Example: retail 100, sell 80, customer 90 → 100×90/100 = 90 > 80, so the item keeps its
        // lower sell price.
        if (basketItem.getRetailPrice() != null && basketItem.getRetailPrice().compareTo(basketItem.getSellPrice()) != 0) {
            if (basketItem.getRetailPrice().multiply(consumerDiscount).divide(BigDecimal.valueOf(100)).compareTo(basketItem.getSellPrice()) > 0) {
                return false;
            }
        }
        if (basketItem.isDisableEntireDiscount()) {
            return false;
        }
        BasketItemDiscount discount = null;
        if (result.getProductDiscountMap().containsKey(basketItem.getProductUid())) {
            discount = result.getProductDiscountMap().get(basketItem.getProductUid());
        }

        // A new entry takes its rate and per-unit amount from this first item; for example, sell
        // 20 and customer 85 → 20×15/100 = 3. Later items of the same product reuse that rate, and
        // the quantity starts at zero and grows below.
        if (null == discount) {
            discount = new BasketItemDiscount(result, basketItem.getProductUid());
            discount.setDiscount(consumerDiscount);
            BigDecimal discountAmount = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(consumerDiscount)).divide(BigDecimal.valueOf(100));

            discount.addDiscountComposite(DiscountType.CUSTOMER_DISCOUNT, consumerDiscount, discountAmount);

            discount.setQuantity(BigDecimal.ZERO);
            discount.setBasketItemSellPrice(basketItem.getSellPrice());
            result.getProductDiscountMap().put(basketItem.getProductUid(), discount);
        }

        BasketItem item = BasketItems.findSameItem(discount.getBasketItems(), basketItem);
        // Adds to an existing copy unless that copy has DisableMergeAndSplit set to 1; in that
        // case a separate copy is added.
        if (item != null && item.getDisableMergeAndSplit() != 1) {
            item.setQuantity(item.getQuantity().add(basketItem.getQuantity()));
        } else {
            item = BasketItems.copyOf(basketItem);
            item.setQuantity(basketItem.getQuantity());
            discount.getBasketItems().add(item);
        }
        discount.setQuantity(discount.getQuantity().add(basketItem.getQuantity()));

        return true;
    }
}
