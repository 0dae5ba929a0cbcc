/*
 * Serializable record of a sync between userId and toUserId, with a key, a datetime string, an int
 * state and a separate createDate string. Unlike SdkSync, it carries no payload, type number or
 * user objects, only ids and metadata.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSyncRecord implements Serializable {
    private long id;
    private long uid;
    private long userId;
    private long toUserId;
    private String key;
    private String datetime;
    /**
     * Plain int, zero by default; its other values are not defined here.
     */
    private int state;
    /**
     * Kept apart from datetime; the two strings are set independently.
     */
    private String createDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
