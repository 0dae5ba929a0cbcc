/*
 * Bean for a user's discard reason text and an int enable field, with plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

public class SyncDiscardReason extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Free text, null until set. Neither its length nor its emptiness is checked.
     */
    private String reason;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
