/*
 * Serializable sync record that carries a JSON string from one user id to another. It is tagged
 * with a numeric sync type, a time string and a key, and has int confirmed and hasSent flags. It
 * also holds SdkUser objects for sender and receiver. These are set separately from fromUserId and
 * toUserId, and nothing here keeps the ids and objects in step.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSync implements Serializable {
    private long id;
    /**
     * id and uid are separate longs; both are zero until set.
     */
    private long uid;
    private long fromUserId;
    private long toUserId;
    private int syncTypeNumber;
    /**
     * The payload is kept as raw text and is not parsed here.
     */
    private String json;
    private String datetime;
    private String key;
    /**
     * confirmed and hasSent are ints that are zero until set; their other values are not defined
     * here.
     */
    private int confirmed;
    private int hasSent;
    /**
     * Null until set, even when fromUserId is non-zero.
     */
    private SdkUser fromSdkUser;
    /**
     * Likewise null until set, independent of toUserId.
     */
    private SdkUser toSdkUser;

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

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public int getSyncTypeNumber() {
        return syncTypeNumber;
    }

    public void setSyncTypeNumber(int syncTypeNumber) {
        this.syncTypeNumber = syncTypeNumber;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public int getHasSent() {
        return hasSent;
    }

    public void setHasSent(int hasSent) {
        this.hasSent = hasSent;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public void setFromSdkUser(SdkUser fromSdkUser) {
        this.fromSdkUser = fromSdkUser;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public void setToSdkUser(SdkUser toSdkUser) {
        this.toSdkUser = toSdkUser;
    }
}
