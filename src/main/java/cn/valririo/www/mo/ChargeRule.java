/*
 * Holds one charge rule as a serializable bean: a uid, two BigDecimal amounts (requireAmount and
 * giftAmount), an int giftType code and a shopping-card rule name, all read and written through
 * plain accessors with no validation.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ChargeRule implements Serializable {
    private long uid;
    /**
     * Both BigDecimal amounts start as null, not zero, until they are set, so callers doing
     * arithmetic on them must handle null.
     */
    private BigDecimal requireAmount;
    private BigDecimal giftAmount;
    private int giftType;
    private String giftShoppingCardRuleName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getGiftShoppingCardRuleName() {
        return giftShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }
}
