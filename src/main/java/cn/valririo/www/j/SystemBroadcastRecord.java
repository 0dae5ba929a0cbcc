/*
 * Data holder for one broadcast notice with its owner and read flag, built on Entity, with no
 * behaviour beyond its accessors.
 */
package cn.valririo.www.j;

import cn.garravan.valririo.sync.entity.Entity;

/** A system broadcast (notice) and whether it has been read (readState 1). */
public class SystemBroadcastRecord extends Entity {
    /**
     * A long key, separate from the int userId.
     */
    private long uid;
    private int userId;
    private String title;
    private String content;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String dateTime;
    /**
     * An int rather than a boolean, 0 on a new object.
     */
    private int readState;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
