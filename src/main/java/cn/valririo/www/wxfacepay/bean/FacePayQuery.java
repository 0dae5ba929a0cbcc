/*
 * Order-query request fields. setFacePayQueryParams fills appid, mch_id and nonce_str, signs them
 * together with out_trade_no, which the caller sets first, and stores the result in sign.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class FacePayQuery implements Serializable {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    private String out_trade_no;
    private String nonce_str;
    /**
     * Derived from the signed fields; changing any of them after signing leaves this value stale.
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

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
