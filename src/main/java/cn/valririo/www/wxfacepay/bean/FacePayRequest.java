/*
 * Payment request fields under WeChat Pay's snake_case names. setFacePayRequestParams fills appid,
 * mch_id, device_info, nonce_str, body and spbill_create_ip. The caller supplies out_trade_no,
 * total_fee, openid, face_code and goods_tag before that call, because all eleven fields are read
 * into the signature stored in sign.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class FacePayRequest implements Serializable {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * setFacePayRequestParams sets this to the Android Build.SERIAL value.
     */
    private String device_info;
    private String nonce_str;
    /**
     * Written last by setFacePayRequestParams; it is not itself one of the signed fields.
     */
    private String sign;
    private String body;
    private String out_trade_no;
    /**
     * Signed as its decimal string, so 0 goes into the signature as "0" instead of being skipped
     * like an empty field.
     */
    private int total_fee;
    private String spbill_create_ip;
    private String openid;
    private String face_code;
    private String goods_tag;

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

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getFace_code() {
        return face_code;
    }

    public void setFace_code(String face_code) {
        this.face_code = face_code;
    }

    public String getGoods_tag() {
        return goods_tag;
    }

    public void setGoods_tag(String goods_tag) {
        this.goods_tag = goods_tag;
    }
}
