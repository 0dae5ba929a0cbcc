/*
 * Mutable tier row with its own uid, holding the same pointExchangeAmount and amountToExchange
 * pair as PointExchangeConfig. Both may be null, and nothing here orders or validates tiers.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

public class PointExchangeTier {
    private long uid;
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

}
