/*
 * Models a category that can point to a parent category, so categories form a tree through the
 * sdkParent references. Each category also carries a name, an enable flag, text timestamps, and a
 * separate parentUid, userId and sort order. Identity rests on uid alone: equals and hashCode
 * ignore every other field, so two objects with the same uid count as one category in sets and
 * maps even when their names or parents differ.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * 分类表
 *
 */
public class SdkCategory implements Serializable {
    private static final long serialVersionUID = 963805898367004274L;

    /**
     * 主键
     */
    private long uid;
    /**
     * 父分类
     */
    private SdkCategory sdkParent;
    /**
     * 名称
     */
    private String name;
    /**
     * 是否启用
     */
    private int enable;
    /**
     * 创建日期
     */
    private String createdDatetime;
    /**
     * 修改日期
     */
    private String updatedDatetime;

    /**
     * Only uid is set; sdkParent and name stay null, and parentUid, userId and categoryOrder stay
     * 0.
     */
    public SdkCategory(long uid) {
        this.uid = uid;
    }

    public SdkCategory(long uid, SdkCategory sdkParent, String name, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkParent = sdkParent;
        this.name = name;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkCategory getSdkParent() {
        return sdkParent;
    }

    public void setSdkParent(SdkCategory sdkParent) {
        this.sdkParent = sdkParent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * Held apart from sdkParent: setting either one leaves the other as it was, so the two can
     * disagree.
     */
    private long parentUid;
    private int userId;
    private int categoryOrder;


    public long getParentUid() {
        return parentUid;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof also accepts subclasses and rejects null, which then gives false.
        if (obj instanceof SdkCategory) {
            SdkCategory category = (SdkCategory) obj;
            return category.uid == uid;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: for uid 4294967301 the high word is 1, the xor gives
        // 4294967300, and the int cast keeps 4.
        return (int) (uid ^ (uid >>> 32));
    }
}
