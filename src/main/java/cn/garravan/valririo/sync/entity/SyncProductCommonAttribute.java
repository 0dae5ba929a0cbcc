/*
 * Bean that holds reward point settings for one product of a user, tied to the product by
 * productUid.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductCommonAttribute extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private long productUid;
    /**
     * A BigDecimal that is null until set. Nothing here multiplies it by a price or a quantity.
     */
    private BigDecimal rewardPoint;
    /**
     * Typed BigDecimal, unlike the int type codes on other entities here, so it can hold
     * fractions. No set of allowed values is enforced.
     */
    private BigDecimal rewardPointType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }
}
