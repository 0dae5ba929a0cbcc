/*
 * Holds one redemption rule: the threshold amount, the joint price and the raw product-and-count
 * text. The text is turned into RedemptionBasketItem objects lazily, and the result is cached in
 * redemptionItems until the text is set again. Each parsed item carries the rule's uid as it stood
 * at parse time.
 */
package cn.garravan.valririo.checkout.model;

import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Redemption (换购): once the rest of the basket reaches requireTotalAmount, the redemption
 * products ("uid:qty|...") are sold together at redemptionPrice.
 */
public class PromotionProductRedemptionRule extends PromotionRule3 {
    private BigDecimal requireTotalAmount;
    private BigDecimal redemptionPrice;
    private String redemptionProductsAndCount;
    /**
     * Cache of the parsed text; null means not parsed yet, and setRedemptionProductsAndCount puts
     * it back to null.
     */
    private List<RedemptionBasketItem> redemptionItems;

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public void setRedemptionProductsAndCount(String redemptionProductsAndCount) {
        this.redemptionProductsAndCount = redemptionProductsAndCount;
        // Clearing the cache makes the next getRedemptionItems parse the new text instead of
        // returning items built from the old one.
        this.redemptionItems = null;
    }

    /**
     * Parsed on the first call, each item carrying this rule's uid; later calls return the same
     * list.
     */
    public List<RedemptionBasketItem> getRedemptionItems() {
        if (redemptionItems == null) {
            redemptionItems = new ArrayList<RedemptionBasketItem>();
            for (BasketItem item : BasketItems.parseItems(redemptionProductsAndCount)) {
                RedemptionBasketItem redemptionItem = new RedemptionBasketItem();
                // The parsed BasketItem's fields are copied into the redemption subtype so the
                // item can also carry a rule uid.
                BasketItems.copyInto(item, redemptionItem);
                // The uid is read when the list is built, so calling setPromotionRuleUid after the
                // first getRedemptionItems leaves the cached items with the old uid; set the uid
                // first.
                redemptionItem.setPromotionRuleUid(getPromotionRuleUid());
                redemptionItems.add(redemptionItem);
            }
        }
        return redemptionItems;
    }
}
