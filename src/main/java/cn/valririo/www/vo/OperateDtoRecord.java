/*
 * Carries its own uid, an int type, a second uid in hangOrderUid and a JSON text. The numeric
 * fields are primitives that read as 0 until set, the JSON is null until set, and no field is
 * validated or parsed here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OperateDtoRecord implements Serializable {
    private long uid;
    private int type;
    private long hangOrderUid;
    private String json;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
