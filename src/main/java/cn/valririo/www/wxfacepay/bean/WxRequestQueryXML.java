package cn.valririo.www.wxfacepay.bean;

import com.android.volley.Response;

/**
 * The order query request; it is sent and parsed like WxRequestXML.
 */
public class WxRequestQueryXML<T> extends WxRequestXML<T> {

    public WxRequestQueryXML(String url, Object requestBean, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, requestBean, listener, errorListener);
    }
}
