/*
 * Pairs a long uid with a JSON string; the uid is 0 and the JSON null until their setters run.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OperateLog implements Serializable {
    private long uid;
    private String json;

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
}
