// Stand-in for com.tencent.wxpayface.WxPayFace of the WeChat face-pay SDK: answers as the SDK does when no face device is present.
package com.tencent.wxpayface;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WxPayFace {

    private static final String NO_DEVICE_MSG = "no WeChat face-pay device";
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
        callback.response(fail());
    }

    /**
     * Without a device there is no rawdata: the reply carries an empty one.
     */
    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, String> info = fail();
        info.put("rawdata", "");
        callback.response(info);
    }

    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        callback.response(fail());
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        callback.response(fail());
    }

    public void reportOrder(Map params, IWxPayfaceCallback callback) {
        callback.response(fail());
    }

    public void releaseWxpayface(Context context) {
        initialized = false;
    }

    private Map<String, String> fail() {
        Map<String, String> info = new HashMap<>();
        info.put("return_code", "FAIL");
        info.put("return_msg", initialized ? NO_DEVICE_MSG : "not initialized");
        return info;
    }
}
