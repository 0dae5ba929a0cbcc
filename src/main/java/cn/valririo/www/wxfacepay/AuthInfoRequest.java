/*
 * Carries the fields of an authorization info request as Strings with snake_case names such as
 * mch_id, nonce_str and sign_type. Each field is stored exactly as set. No value is generated or
 * computed here, so the caller must fill in the time, the nonce and the sign before the request is
 * used.
 */
package cn.valririo.www.wxfacepay;

import java.io.Serializable;

public class AuthInfoRequest implements Serializable {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * now is a String, so the caller chooses its format. Nothing here fills it with the current
     * time.
     */
    private String now;
    private String version;
    private String sign_type;
    /**
     * This class generates no random value for nonce_str, so the caller must supply a fresh one.
     */
    private String nonce_str;
    private String store_id;
    private String store_name;
    private String device_id;
    /**
     * rawdata is kept as an opaque String. It is neither parsed nor checked.
     */
    private String rawdata;
    private String attach;
    /**
     * sign is a plain field like the others. If the sign is built from the other values, any later
     * change to one of them leaves the stored sign out of date.
     */
    private String sign;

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

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRawdata() {
        return rawdata;
    }

    public void setRawdata(String rawdata) {
        this.rawdata = rawdata;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
