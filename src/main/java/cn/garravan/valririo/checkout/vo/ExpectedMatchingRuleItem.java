/*
 * Pairs one expected rule uid with the basket items it should take; ruleUid reads 0 until set, and
 * basketItems starts empty until replaced by the caller's list.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

public class ExpectedMatchingRuleItem {
    private long ruleUid;
    private List<BasketItem> basketItems = new ArrayList<BasketItem>();

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

}
