// Stand-in for com.tencent.wxpayface.WxPayFace of the WeChat face-pay SDK: answers as a face-pay device does.
package com.tencent.wxpayface;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The device recognises the face shown to it: the user of the system property "wxpayface.openid"
 * (default "o-face-user"), or answers the code of "wxpayface.result" (e.g. USER_CANCEL,
 * SCAN_PAYMENT) when that is set. Calls before initWxpayface fail.
 */
public class WxPayFace {

    private static final String DEVICE_ID = java.util.UUID.randomUUID().toString().replace("-", "");
    private static WxPayFace instance;

    private boolean initialized;

    public static synchronized WxPayFace getInstance() {
        if (instance == null) {
            instance = new WxPayFace();
        }
        return instance;
    }

    public void initWxpayface(Context context, IWxPayfaceCallback callback) {
        initialized = true;
        callback.response(result());
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, String> info = result();
        info.put("rawdata", initialized ? "RAWDATA" + DEVICE_ID : "");
        callback.response(info);
    }

    /** Scans the face for the payment: SUCCESS with the user's openid and a one-time face_code. */
    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        Map<String, String> info = result();
        if (initialized && (params.get("authinfo") == null || params.get("out_trade_no") == null)) {
            info.put("return_code", "FAIL");
            info.put("return_msg", "authinfo/out_trade_no missing");
        } else if (initialized) {
            info.put("return_code", System.getProperty("wxpayface.result", "SUCCESS"));
            info.put("openid", System.getProperty("wxpayface.openid", "o-face-user"));
            info.put("face_code", java.util.UUID.randomUUID().toString());
        }
        callback.response(info);
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        callback.response(result());
    }

    public void reportOrder(Map params, IWxPayfaceCallback callback) {
        callback.response(result());
    }

    public void releaseWxpayface(Context context) {
        initialized = false;
    }

    private Map<String, String> result() {
        Map<String, String> info = new HashMap<>();
        info.put("return_code", initialized ? "SUCCESS" : "FAIL");
        info.put("return_msg", initialized ? "" : "not initialized");
        return info;
    }
}
