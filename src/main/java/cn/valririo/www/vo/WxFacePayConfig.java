/*
 * Holds an appid, a mch_id and a key as Strings. The field and accessor names keep the underscore
 * form, so name-based mapping sees getMch_id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class WxFacePayConfig implements Serializable {
    private String appid;
    private String mch_id;
    private String key;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
