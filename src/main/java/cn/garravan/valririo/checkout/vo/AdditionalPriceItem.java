/*
 * Holds one keyed add-on price of a basket item, with a flag for whether it takes part in
 * discounting. BasketItem.addAdditionalPriceItems builds these, and BasketItemDiscount prices them
 * through BasketItems helpers at the line's rate.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable because BasketItem is Serializable and keeps a list of these, which must serialize
 * too.
 */
public class AdditionalPriceItem implements Serializable {
    private String key;
    private BigDecimal price;
    private boolean enjoyDiscount;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(boolean enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    public AdditionalPriceItem() {
    }

    public AdditionalPriceItem(String key, BigDecimal price, boolean enjoyDiscount) {
        this.key = key;
        this.price = price;
        this.enjoyDiscount = enjoyDiscount;
    }

}
