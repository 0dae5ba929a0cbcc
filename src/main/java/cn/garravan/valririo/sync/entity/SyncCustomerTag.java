/*
 * Bean for a named customer tag owned by a userId, with an int enable field. It has getters and
 * setters only.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCustomerTag extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private String name;
    /**
     * An int, not a boolean, and values are stored unchecked.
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
}
