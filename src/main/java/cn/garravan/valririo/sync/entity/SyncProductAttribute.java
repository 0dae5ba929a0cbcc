/*
 * One attribute row: a name and a value that belong to a package by uid, with an optional order
 * and an int enable field. SyncProductAttributeMapping refers to rows like this through its
 * productAttributeUid field.
 */
package cn.garravan.valririo.sync.entity;

public class SyncProductAttribute extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * A primitive long, so an unset package reads 0.
     */
    private long packageUid;
    private String attributeName;
    private String attributeValue;
    /**
     * A boxed Integer that is null when no order was set. Unboxing a null here throws
     * NullPointerException.
     */
    private Integer attributeOrder;
    /**
     * An int, not a boolean, and it is stored unchecked.
     */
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

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Integer getAttributeOrder() {
        return attributeOrder;
    }

    public void setAttributeOrder(Integer attributeOrder) {
        this.attributeOrder = attributeOrder;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
