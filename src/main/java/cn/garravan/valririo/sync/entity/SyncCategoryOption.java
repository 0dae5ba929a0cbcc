/*
 * Per-user settings for one category: an order, a discount and display fields. Fields mirror the
 * row directly, and no method derives or checks a value.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCategoryOption extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * The boxed Long and Integer here may be null, while uid and userId default to 0.
     */
    private Long categoryUid;
    private Integer categoryOrder;
    /**
     * A BigDecimal with no scale or range enforced. It is null until set.
     */
    private BigDecimal discount;
    /**
     * Both hide fields are ints, not booleans, and their values are not checked here.
     */
    private int hideFromClient;
    private int hideFromEShop;
    /**
     * The accessors are named getEShopDisplayName and setEShopDisplayName. java.beans.Introspector
     * keeps that property name as EShopDisplayName because its first two letters are capitals, so
     * it does not match the field name.
     */
    private String eShopDisplayName;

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

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Integer getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(Integer categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public int getHideFromClient() {
        return hideFromClient;
    }

    public void setHideFromClient(int hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public int getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(int hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public String getEShopDisplayName() {
        return eShopDisplayName;
    }

    public void setEShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }
}
