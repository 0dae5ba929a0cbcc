/*
 * Bean for a category row with a nullable parent link and a nullable order. Unlike most other
 * entities here, its uid is a boxed Long.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCategory extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so getUid returns null until set, and unboxing it into a long at that point throws
     * NullPointerException.
     */
    private Long uid;
    private int userId;
    private String name;
    /**
     * Null until set. The bean does not check that it differs from uid.
     */
    private Long parentUid;
    private Integer categoryOrder;
    private int enable;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentUid() {
        return parentUid;
    }

    public void setParentUid(Long parentUid) {
        this.parentUid = parentUid;
    }

    public Integer getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(Integer categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
