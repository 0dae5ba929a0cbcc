/*
 * Bean for a named option on one product, with its own price and an int enable field.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductOption extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * A primitive link to the product, so an unset value reads 0.
     */
    private long productUid;
    private String name;
    /**
     * A BigDecimal that is null until set. Nothing here adds it to the product's price.
     */
    private BigDecimal price;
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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
