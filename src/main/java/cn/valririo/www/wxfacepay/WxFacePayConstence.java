/*
 * Fills the merchant identity and per-call values (nonce, time, device serial, IP) into the
 * face-pay auth-info, payment and order-query requests, and signs each one. Each set*Params method
 * copies the request's signed fields into a key-sorted TreeMap and stores the result of sign in
 * the request's sign field. Fields the caller supplies, such as rawdata, out_trade_no or
 * face_code, are read into the signature, so they must be set before the call and left unchanged
 * after it.
 */
package cn.valririo.www.wxfacepay;

import android.os.Build;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.WxFacePayConfig;
import cn.valririo.www.wxfacepay.bean.FacePayQuery;
import cn.valririo.www.wxfacepay.bean.FacePayRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Fills the common WeChat Pay parameters of the face-pay requests and signs them (MD5 with the
 * merchant key, as WeChat Pay v2 requires).
 */
public class WxFacePayConstence {

    public static final String VERSION = "1";
    public static final String SIGN_TYPE = "MD5";
    /**
     * Fixed body text of every payment request; setFacePayRequestParams sets it and signs it with
     * the other fields.
     */
    public static final String FACE_PAY_BODY = "刷脸支付";

    /**
     * The signed-in account is the demo account of the stored SDK configuration.
     */
    public static boolean isTestAccount() {
        SdkConfiguration configuration = TokenStore.loadSdkConfiguration();
        // If any piece is missing (the stored configuration, its demo user or the signed-in
        // account), the method answers false rather than throwing.
        if (configuration == null || configuration.getDemoUser() == null || RamStatic.valririoAccount == null) {
            return false;
        }
        String demoAccount = configuration.getDemoUser().getAccount();
        return demoAccount != null && demoAccount.equals(RamStatic.valririoAccount.getAccount());
    }

    public static void setCommonParams(Map<String, String> params, WxFacePayConfig config) {
        params.put("appid", config.getAppid());
        params.put("mch_id", config.getMch_id());
    }

    public static AuthInfoRequest setAuthInfoParams(AuthInfoRequest request, WxFacePayConfig config) {
        request.setAppid(config.getAppid());
        request.setMch_id(config.getMch_id());
        // Unix time in whole seconds; for example, 12345678 ms becomes "12345".
        request.setNow(String.valueOf(System.currentTimeMillis() / 1000));
        request.setVersion(VERSION);
        request.setSign_type(SIGN_TYPE);
        request.setNonce_str(nonce());
        // RamStatic.store must already be set; a null store throws NullPointerException here,
        // before anything is signed.
        request.setStore_id(String.valueOf(RamStatic.store.getId()));
        // Without an sdkUser the store name is empty, and sign skips empty values, so store_name
        // then drops out of the signature.
        request.setStore_name(RamStatic.sdkUser == null ? "" : RamStatic.sdkUser.getCompany());
        request.setDevice_id(Build.SERIAL);

        // TreeMap orders keys by string comparison, giving the sorted order the signature needs:
        // appid, device_id, mch_id, nonce_str, now, rawdata, sign_type, store_id, store_name,
        // version.
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", request.getAppid());
        fields.put("mch_id", request.getMch_id());
        fields.put("now", request.getNow());
        fields.put("version", request.getVersion());
        fields.put("sign_type", request.getSign_type());
        fields.put("nonce_str", request.getNonce_str());
        fields.put("store_id", request.getStore_id());
        fields.put("store_name", request.getStore_name());
        fields.put("device_id", request.getDevice_id());
        // rawdata is not filled here; the caller must set it beforehand, or it is left out of the
        // signature as null.
        fields.put("rawdata", request.getRawdata());
        request.setSign(sign(fields, config.getKey()));
        return request;
    }

    public static FacePayRequest setFacePayRequestParams(FacePayRequest request, WxFacePayConfig config) {
        request.setAppid(config.getAppid());
        request.setMch_id(config.getMch_id());
        request.setDevice_info(Build.SERIAL);
        request.setNonce_str(nonce());
        request.setBody(FACE_PAY_BODY);
        request.setSpbill_create_ip(localIp());

        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", request.getAppid());
        fields.put("mch_id", request.getMch_id());
        fields.put("device_info", request.getDevice_info());
        fields.put("nonce_str", request.getNonce_str());
        fields.put("body", request.getBody());
        fields.put("out_trade_no", request.getOut_trade_no());
        // total_fee is an int, so it is always signed, as "0" when never set; a null openid,
        // face_code or goods_tag is skipped by sign.
        fields.put("total_fee", String.valueOf(request.getTotal_fee()));
        fields.put("spbill_create_ip", request.getSpbill_create_ip());
        fields.put("openid", request.getOpenid());
        fields.put("face_code", request.getFace_code());
        fields.put("goods_tag", request.getGoods_tag());
        request.setSign(sign(fields, config.getKey()));
        return request;
    }

    public static FacePayQuery setFacePayQueryParams(FacePayQuery query, WxFacePayConfig config) {
        query.setAppid(config.getAppid());
        query.setMch_id(config.getMch_id());
        query.setNonce_str(nonce());

        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", query.getAppid());
        fields.put("mch_id", query.getMch_id());
        fields.put("out_trade_no", query.getOut_trade_no());
        fields.put("nonce_str", query.getNonce_str());
        query.setSign(sign(fields, config.getKey()));
        return query;
    }

    /**
     * MD5 over the non-empty fields in key order, "k=v" joined by '&', then "&key=" + key; upper-case hex.
     */
    static String sign(Map<String, String> sortedFields, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedFields.entrySet()) {
            // Null and empty values are skipped entirely, key included, so an unset optional field
            // adds nothing to the signed string.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Worked example: {appid=a, mch_id=m, nonce_str=""} with key K gives
        // "appid=a&mch_id=m&key=K". The key always comes last, after the sorted fields.
        sb.append("key=").append(key);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff lifts the signed byte into 0..255, so a byte of -1 prints "FF" instead
                // of a sign-extended value; the 16 digest bytes give 32 hex characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this only wraps the checked
            // exception of getInstance into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String nonce() {
        // A random UUID without its four dashes: 32 lowercase hex characters, new for every
        // request.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String localIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte address is IPv4. The first non-loopback one in interface
                    // enumeration order is returned, which on a device with several networks may
                    // be any of them.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no address qualifies and after any exception, including a null interface
        // enumeration failing inside Collections.list.
        return "127.0.0.1";
    }
}
