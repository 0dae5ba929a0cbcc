/*
 * Bean for one gift item under a charge rule uid. It holds a gift type, amount and point values,
 * the uids of a shopping card rule and a coupon, and three reward ints, each copied in and out as
 * given.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncChargeRuleGiftItem extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Links to the parent rule by uid only; no object reference is kept.
     */
    private long chargeRuleUid;
    /**
     * An int code that the class gives no meaning to. Nothing checks which gift fields go with a
     * given type.
     */
    private int giftType;
    /**
     * giftAmount and giftPoint are BigDecimal and null until set. The uid fields below are
     * primitive and read 0 when unset, so 0 and "not set" look the same.
     */
    private BigDecimal giftAmount;
    private BigDecimal giftPoint;
    private long giftShoppingCardRuleUid;
    private long giftCouponUid;
    /**
     * rewardType, rewardTimes and rewardCycle are independent ints with no range checks, so
     * negative values are stored as given.
     */
    private int rewardType;
    private int rewardTimes;
    private int rewardCycle;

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

    public long getChargeRuleUid() {
        return chargeRuleUid;
    }

    public void setChargeRuleUid(long chargeRuleUid) {
        this.chargeRuleUid = chargeRuleUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public int getRewardCycle() {
        return rewardCycle;
    }

    public void setRewardCycle(int rewardCycle) {
        this.rewardCycle = rewardCycle;
    }
}
