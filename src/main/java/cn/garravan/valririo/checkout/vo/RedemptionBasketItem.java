/*
 * A BasketItem that also records a promotion rule uid, which reads 0 until set.
 */
package cn.garravan.valririo.checkout.vo;

public class RedemptionBasketItem extends BasketItem {
    private long promotionRuleUid;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

}
