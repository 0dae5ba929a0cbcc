/*
 * Serializable record of one notification: a numeric uid, a type number, a title, content and a
 * date-time kept as text. Each field is set and read directly, with no validation and no defaults
 * beyond Java's 0 and null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkSystemNotification implements Serializable {
    private long uid;
    private int typeNumber;
    private String title;
    private String content;
    /**
     * Held as a String, so its format and any ordering of notifications by it depend on whoever
     * sets it.
     */
    private String dateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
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
}
