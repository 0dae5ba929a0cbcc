/*
 * Pairs a name with a rate as a mutable value object; unlike AdditionalPriceItem it is not
 * Serializable and has no discount flag.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class AdditionalRatePriceItem {
    private String name;
    private BigDecimal rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public AdditionalRatePriceItem() {
    }

    public AdditionalRatePriceItem(String name, BigDecimal rate) {
        this.name = name;
        this.rate = rate;
    }

}
