package cn.garravan.valririo.checkout.model;

import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gift promotion: buying the target products ("uid:qty|...") gives the gift products free. With
 * quorums, any requireItemsQuorumQuantity units of the targets give giftItemsQuorumQuantity of
 * them free.
 */
public class PromotionGiftRule extends PromotionRule3 {
    private BigDecimal requireItemsQuorumQuantity;
    private BigDecimal giftItemsQuorumQuantity;
    private List<BasketItem> targetItems = new ArrayList<BasketItem>();
    private List<BasketItem> giftItems = new ArrayList<BasketItem>();
    private Map<Long, BasketItem> requireItems = new HashMap<Long, BasketItem>();

    public BigDecimal getRequireItemsQuorumQuantity() {
        return requireItemsQuorumQuantity;
    }

    public void setRequireItemsQuorumQuantity(BigDecimal requireItemsQuorumQuantity) {
        this.requireItemsQuorumQuantity = requireItemsQuorumQuantity;
    }

    public BigDecimal getGiftItemsQuorumQuantity() {
        return giftItemsQuorumQuantity;
    }

    public void setGiftItemsQuorumQuantity(BigDecimal giftItemsQuorumQuantity) {
        this.giftItemsQuorumQuantity = giftItemsQuorumQuantity;
    }

    public void setBasketProductsAndCount(String basketProductsAndCount) {
        this.targetItems = BasketItems.parseItems(basketProductsAndCount);
        refreshGiftItems();
    }

    public void setGiftProductsAndCount(String giftProductsAndCount) {
        this.giftItems = BasketItems.parseItems(giftProductsAndCount);
        refreshGiftItems();
    }

    public List<BasketItem> getTargetItems() {
        return targetItems;
    }

    public List<BasketItem> getGiftItems() {
        return giftItems;
    }

    /**
     * What the basket must hold per product: the targets plus the gifts, which are taken from the
     * basket too.
     */
    public Map<Long, BasketItem> getRequireItems() {
        return requireItems;
    }

    /**
     * Recomputes the required quantities after the target or gift list changed.
     */
    public void refreshGiftItems() {
        this.requireItems = BasketItems.mergeItems(targetItems, giftItems);
    }
}
