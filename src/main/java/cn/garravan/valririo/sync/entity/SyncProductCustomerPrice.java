/*
 * A price for one product that can target a customer category uid, a customer uid or both, with
 * base and minimum quantity values. The bean only stores these values and applies none of them.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductCustomerPrice extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private long productUid;
    /**
     * customerCategoryUid and customerUid are boxed, so either can be null. The class does not
     * require exactly one of them, so both may be set or both may be null.
     */
    private Long customerCategoryUid;
    private Long customerUid;
    /**
     * price, baseQuantity and minQuantity are BigDecimal, with no scale or sign checks.
     */
    private BigDecimal price;
    private BigDecimal baseQuantity;
    /**
     * Not compared with baseQuantity, so a minQuantity below or above it is stored as given.
     */
    private BigDecimal minQuantity;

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

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }

    public BigDecimal getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }
}
