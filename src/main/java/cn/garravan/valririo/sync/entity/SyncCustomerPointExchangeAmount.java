/*
 * Bean that pairs a point value with an amount for a user, plus an int enable field.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerPointExchangeAmount extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * point and amount are both BigDecimal and may be null. The class stores the pair and computes
     * no rate from them.
     */
    private BigDecimal point;
    private BigDecimal amount;
    private int enable;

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

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
