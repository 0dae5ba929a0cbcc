package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The discount lines of a result. Adding a line merges it into an equal line already present.
 */
public class BasketItemDiscountCollection {
    private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();

    /**
     * The live list; adding to it directly skips the merge.
     */
    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basketItemDiscounts;
    }

    public void add(BasketItemDiscount discount) {
        BasketDiscountUtils.addOrMergeDiscount(basketItemDiscounts, discount, false);
    }

    public void addAll(Collection<BasketItemDiscount> discounts) {
        for (BasketItemDiscount discount : discounts) {
            add(discount);
        }
    }

    /**
     * Appends the other collection's lines as they are, without merging.
     */
    public void appendAll(BasketItemDiscountCollection other) {
        basketItemDiscounts.addAll(other.getBasketItemDiscounts());
    }
}
