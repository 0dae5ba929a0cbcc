/*
 * One discount entry of the kind held in Product.discountDetails: the type as text, a rate, an
 * amount and the rule uid.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkDiscountDetail implements Serializable {
    /**
     * Free text, not the DiscountType values that Product.discountTypes holds.
     */
    private String discountType;
    /**
     * Rate and amount are stored side by side; nothing here derives one from the other.
     */
    private BigDecimal discountRate;
    private BigDecimal discountAmount;
    private long discountRuleUid;

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }
}
