/*
 * Carries one promotion rule uid and the basket items expected to match it; the setter keeps the
 * list reference it is given, so later changes to that list show through the getter.
 */
package cn.valririo.www.checkout;

import java.io.Serializable;
import java.util.List;

import cn.garravan.valririo.checkout.vo.BasketItem;

/** Basket items the cashier expects one promotion rule (a combo) to match. */
public class ExpectPromotion implements Serializable {
    private long promotionRuleUid;
    private List<BasketItem> basketItems;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
