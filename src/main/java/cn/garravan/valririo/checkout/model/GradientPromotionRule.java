/*
 * Mutable tiered-discount rule that extends PromotionRule3 with its own uid, a tier list, two mode
 * ints and a selection rule link. getTiers, getProductSelectionRuleUid, getTierType and
 * getDiscountMode are aliases for gradientTiers, promotionProductSelectionRuleUid, discountType
 * and preferentialType, so either name reads the same field.
 */
package cn.garravan.valririo.checkout.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiered discount. discountType: 1 = tiers by amount, 0 = by quantity; preferentialType: 1 = the
 * tier deducts an amount, otherwise it gives a percent.
 */
public class GradientPromotionRule extends PromotionRule3 {
    private long uid;
    /**
     * Starts empty, and the getters return this live list. Tiers keep whatever order they were
     * added in, because nothing here sorts them by requireValue.
     */
    private List<GradientTier> gradientTiers = new ArrayList<GradientTier>();
    private int discountType;
    /**
     * Any value other than 1 selects percent mode, including the default 0.
     */
    private int preferentialType;
    private Long promotionProductSelectionRuleUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<GradientTier> getGradientTiers() {
        return gradientTiers;
    }

    public void setGradientTiers(List<GradientTier> gradientTiers) {
        this.gradientTiers = gradientTiers;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public List<GradientTier> getTiers() {
        return gradientTiers;
    }

    public Long getProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public int getTierType() {
        return discountType;
    }

    public int getDiscountMode() {
        return preferentialType;
    }

}
