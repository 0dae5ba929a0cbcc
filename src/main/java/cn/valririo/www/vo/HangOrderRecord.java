/*
 * Pairs a numeric uid with a JSON text and an int status; the class neither parses the JSON nor
 * checks status values, so callers own both formats.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class HangOrderRecord implements Serializable {
    private long uid;
    private String json;
    private int status;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
