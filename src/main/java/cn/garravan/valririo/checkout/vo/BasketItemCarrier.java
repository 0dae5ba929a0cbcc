/*
 * Gathers the candidate items of a promotion step and answers price questions about them.
 * getAllItems joins the remaining items with the items in each discount and sorts the result when
 * a comparator is set. getMergedBasketItems then applies the selection scopes, and the totals and
 * lookups build on one of these two views. Each query rebuilds its lists, so removeBasketItem and
 * removeBasketItemDiscount show in the next call. Totals price an item through the discount that
 * holds it, which is found by identity.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.rule.BasketItemFilters;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.model.EntityScope;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The working set of a promotion step: the remaining basket items plus the items inside the given
 * discounts, narrowed by the rule's selection scopes. Items are the live objects, not copies.
 */
public class BasketItemCarrier {
    /**
     * Passed as both rates to unitTotal for items that no discount holds.
     */
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private List<BasketItem> basketItems = new ArrayList<BasketItem>();
    private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();
    /**
     * getMergedBasketItems narrows by these scopes, while the UnFiltered methods ignore them.
     */
    private List<EntityScope> promotionProductSelectionRuleItems;
    /**
     * Optional; when it is null, getAllItems keeps remaining items first, in insertion order.
     */
    private Comparator<BasketItem> basketItemComparator;

    /**
     * Keeps the caller's list itself, so removeBasketItem edits that list.
     */
    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basketItemDiscounts;
    }

    public void setBasketItemDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
        this.basketItemDiscounts = basketItemDiscounts;
    }

    public void setPromotionProductSelectionRuleItems(List<EntityScope> promotionProductSelectionRuleItems) {
        this.promotionProductSelectionRuleItems = promotionProductSelectionRuleItems;
    }

    public void setBasketItemComparator(Comparator<BasketItem> basketItemComparator) {
        this.basketItemComparator = basketItemComparator;
    }

    /**
     * Remaining items first, then the items of each discount, sorted by the comparator if set.
     */
    private List<BasketItem> getAllItems() {
        // Copies the remaining items, so the adds and the sort below never reorder or grow
        // basketItems.
        List<BasketItem> items = new ArrayList<BasketItem>(basketItems);
        for (BasketItemDiscount discount : basketItemDiscounts) {
            items.addAll(discount.getBasketItems());
        }
        if (basketItemComparator != null) {
            Collections.sort(items, basketItemComparator);
        }
        return items;
    }

    public List<BasketItem> getMergedBasketItems() {
        return BasketItemFilters.filterByScopes(getAllItems(), promotionProductSelectionRuleItems);
    }

    public BasketItemDiscount getBasketItemDiscount(BasketItem basketItem) {
        for (BasketItemDiscount discount : basketItemDiscounts) {
            for (BasketItem item : discount.getBasketItems()) {
                // Matches the exact object, so an item is found only in the discount whose list
                // holds it, and the first such discount wins.
                if (item == basketItem) {
                    return discount;
                }
            }
        }
        // Null marks a remaining item, which totalOf prices at full rate.
        return null;
    }

    /**
     * Items inside a discount count at their discounted price, the others at full price.
     */
    private BigDecimal totalOf(List<BasketItem> items) {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : items) {
            BasketItemDiscount discount = getBasketItemDiscount(item);
            // Each item searches every discount line, so the cost grows with items times lines.
            BigDecimal unitPrice = discount == null ? BasketItems.unitTotal(item, HUNDRED, HUNDRED)
                    : discount.getSingleBasketItemPriceAfterDiscount(item);
            // Unit price times quantity, so a fractional quantity scales the price.
            total = total.add(unitPrice.multiply(item.getQuantity()));
        }
        return total;
    }

    public BigDecimal getTotalAmount() {
        return totalOf(getMergedBasketItems());
    }

    public BasketItem getItemByProductUid(long productUid) {
        // Searches only the scoped view; getUnFilteredItemByProductUid looks past the scopes.
        return BasketItems.findByProductUid(getMergedBasketItems(), productUid);
    }

    public BasketItem getUnFilteredItemByProductUid(long productUid) {
        return BasketItems.findByProductUid(getAllItems(), productUid);
    }

    public List<BasketItem> getUnFilteredItemsByProductUid(long productUid) {
        return BasketItems.filterByProductUid(getAllItems(), productUid);
    }

    public BigDecimal getUnFilteredTotalAmount(long productUid) {
        // Totals every item of the product, whether remaining or inside a discount, and ignores
        // the scopes.
        return totalOf(getUnFilteredItemsByProductUid(productUid));
    }

    public void removeBasketItem(long productUid, BigDecimal quantity) {
        // Acts only on remaining items; items inside a discount stay until their discount is
        // removed.
        BasketItems.removeProduct(basketItems, productUid, quantity);
    }

    public void removeBasketItemDiscount(BasketItemDiscount discount) {
        // Drops the whole line, so its items also leave getAllItems.
        basketItemDiscounts.remove(discount);
    }
}
