/*
 * Link row that names one product uid for one promotion rule uid; HalfPriceRule keeps a list of
 * these. All ids are primitive longs that read 0 when unset.
 */
package cn.garravan.valririo.checkout.model;

public class PromotionProductCondition {
    private long uid;
    private long promotionRuleUid;
    private long productUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

}
