/*
 * Carries one WeChat Pay call through Volley. The constructor fixes T from the listener, getBody
 * builds the POST payload, and parseNetworkResponse turns the reply into T with the shared Gson.
 * Volley then passes a success to deliverResponse or a ParseError to the error listener.
 */
package cn.valririo.www.wxfacepay.bean;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * POSTs a request bean ({"xml":{...}} in JSON form) to WeChat Pay as XML and parses the XML reply
 * into T. T is read from the listener's type argument.
 */
public class WxRequestXML<T> extends Request<T> {

    /**
     * Gson keeps no per-call state, so one static instance serves all requests.
     */
    private static final Gson GSON = new Gson();

    private final Object requestBean;
    private final Response.Listener<T> listener;
    private final Type responseType;

    public WxRequestXML(String url, Object requestBean, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.requestBean = requestBean;
        this.listener = listener;
        this.responseType = listenerType(listener);
    }

    private static Type listenerType(Object listener) {
        for (Type type : listener.getClass().getGenericInterfaces()) {
            // Only the interfaces of the listener's own class are checked. An anonymous new
            // Response.Listener<FacePayRespondXML>() {...} works, but a lambda's class carries no
            // type argument, so construction fails here.
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Response.Listener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("the listener must name its reply type");
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The bean's Gson JSON passes through a_3's WY and WX and is encoded as UTF-8, the charset
        // that getBodyContentType declares.
        return new a.a.a.a_2.a_3(GSON.toJson(requestBean)).WY().WX().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            String json = new a.a.a.d.a_2(xml).Xd().WX();
            T result = GSON.fromJson(json, responseType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
