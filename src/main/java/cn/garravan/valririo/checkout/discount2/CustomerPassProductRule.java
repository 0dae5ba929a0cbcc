/*
 * Spends a customer's pass products on matching basket items when the context allows it. Pass
 * products come from the shared engine's PromotionService. For each pass, units of its product are
 * taken out of the remaining items, up to the pass's available times. Those units are gathered in
 * one supplement discount per product and pass pair, priced at the pass's cost per use. All
 * supplement discounts are then copied into the discount collection, where EntireDiscountRule
 * leaves entries of this type alone.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CustomerPassProductRule implements DiscountRule {
    @Override
    public void apply(DiscountContext discountContext, DiscountResult result) {
        if (!discountContext.isApplyPassProduct()) {
            return;
        }
        List<PassProduct> passProducts = getPassProducts(discountContext);

        for (PassProduct passProduct : passProducts) {
            applyPassProduct(passProduct, result);
        }

        // Copies every supplement discount, not only the ones created in this call.
        if (result.getSupplementDiscounts().size() > 0) {
            Iterator<BasketItemDiscount> iter = result.getSupplementDiscounts().iterator();
            while (iter.hasNext()) {
                result.getDiscountCollection().add(iter.next());
            }
        }
    }

    private void applyPassProduct(PassProduct passProduct, DiscountResult result) {
        // Passes with a null or zero product uid take nothing from the basket.
        if (passProduct.getProductUid() == null || passProduct.getProductUid().equals(0l)) {
            return;
        }
        List<BasketItem> basketItems = result.getRemainingBasketItems();
        BasketItem item1 = BasketItems.findByProductUid(basketItems, passProduct.getProductUid());

        BigDecimal resetCount;
        BigDecimal discountCount;
        // Each round takes the smaller of the uses left and the found item's quantity, then
        // removes that amount from the remaining items. The product is looked up again because the
        // removal may have taken the item out or reduced it. Example: 5 uses and two lines of 3 →
        // take 3 (2 left), then 2 from the next line (0 left), then stop. The loop also ends when
        // no item is found.
        for (resetCount = BigDecimal.valueOf(passProduct.getAvailableTimes())
                ; item1 != null && resetCount.compareTo(BigDecimal.ZERO) > 0
                ; resetCount = resetCount.subtract(discountCount)
                , item1 = BasketItems.findByProductUid(basketItems, passProduct.getProductUid())) {
            if (resetCount.compareTo(item1.getQuantity()) < 0) {
                discountCount = resetCount;
            } else {
                discountCount = item1.getQuantity();
            }
            BasketItems.removeQuantity(basketItems, item1, discountCount, true);
            if (result.getSupplementDiscounts() != null) {
                // Matched on both product and pass, so two passes on the same product keep
                // separate entries.
                BasketItemDiscount discount = findPassDiscount(result.getSupplementDiscounts(), passProduct.getProductUid(), passProduct.getPassProductUid());
                if (null == discount) {
                    discount = createPassDiscount(result, passProduct, item1);
                    result.getSupplementDiscounts().add(discount);
                }

                BasketItem targetItem = BasketItems.findSameItem(discount.getBasketItems(), item1);
                // createPassDiscount leaves a placeholder copy with quantity zero. The first batch
                // fills it even when merge and split are disabled; later batches for such items
                // get their own copy.
                if (targetItem != null && (targetItem.getDisableMergeAndSplit() != 1 || targetItem.getQuantity().compareTo(BigDecimal.ZERO) <= 0)) {
                    targetItem.setQuantity(targetItem.getQuantity().add(discountCount));
                } else {
                    targetItem = BasketItems.copyOf(item1);
                    targetItem.setQuantity(discountCount);
                    discount.getBasketItems().add(targetItem);
                }
                discount.setQuantity(discount.getQuantity().add(discountCount));

            }
        }
    }

    /**
     * The rate is the pass price per use as a percentage of the sell price, preferring the custom
     * price. Example: price 90 over 10 uses = 9, sell price 12 → 9/12×100 = 75, amount 12×25/100 =
     * 3. These divisions use scale 10 with half-even rounding because they need not terminate.
     * With no pass quantity or a non-positive sell price, the rate stays 0 and the recorded sell
     * price is 0.
     */
    private BasketItemDiscount createPassDiscount(DiscountResult result, PassProduct passProduct, BasketItem basketItem) {
        BasketItemDiscount discount = new BasketItemDiscount(result, basketItem.getProductUid());

        BigDecimal discountRate = BigDecimal.ZERO;

        if (passProduct.getPassQuantity() > 0) {
            if (basketItem.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal price = passProduct.getCustomPrice() == null ? passProduct.getPrice() : passProduct.getCustomPrice();

                discountRate = price.divide(BigDecimal.valueOf(passProduct.getPassQuantity()), 10, BigDecimal.ROUND_HALF_EVEN).divide(basketItem.getSellPrice(), 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));

                discount.setBasketItemSellPrice(basketItem.getSellPrice());
            } else {
                discount.setBasketItemSellPrice(BigDecimal.ZERO);
            }
        } else {
            discount.setBasketItemSellPrice(BigDecimal.ZERO);
        }
        discount.setDiscount(discountRate);

        BigDecimal discountAmount = basketItem.getSellPrice().multiply(BigDecimal.valueOf(100).subtract(discountRate)).divide(BigDecimal.valueOf(100));
        discount.addDiscountComposite(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT, discountRate, discountAmount);

        // The entry and its copy start at zero; applyPassProduct adds each batch it takes.
        discount.setQuantity(BigDecimal.ZERO);
        discount.setAppliedCustomerPassProductUid(passProduct.getPassProductUid());
        BasketItem item = BasketItems.copyOf(basketItem);
        item.setQuantity(BigDecimal.ZERO);
        discount.getBasketItems().add(item);

        return discount;
    }

    private BasketItemDiscount findPassDiscount(Collection<BasketItemDiscount> discounts, long productUid, long passProductUid) {
        Iterator<BasketItemDiscount> iterator = discounts.iterator();
        while (iterator.hasNext()) {
            BasketItemDiscount itemDiscount = iterator.next();
            if (itemDiscount.getProductUid() == productUid && itemDiscount.getAppliedCustomerPassProductUid() == passProductUid)
                return itemDiscount;
        }
        return null;
    }

    /**
     * Returns an empty list without calling the service when the basket has no items, there is no
     * customer, or the customer uid is 0.
     */
    public List<PassProduct> getPassProducts(DiscountContext discountContext) {
        List<PassProduct> passProducts = new ArrayList<>();

        if (discountContext.getBasket() == null || discountContext.getBasket().getBasketItems() == null
                || discountContext.getBasket().getBasketItems().isEmpty()) {
            return passProducts;
        }

        if (discountContext.getCustomer() == null || discountContext.getCustomer().getUid() == 0) {
            return passProducts;
        }

        passProducts = DiscountEngine.getInstance().getPromotionService().getCustomerPassProducts(discountContext.getCustomer().getUid(), discountContext.getExpectedCustomerPassProductUids(), discountContext.getUserId());

        return passProducts;
    }
}
