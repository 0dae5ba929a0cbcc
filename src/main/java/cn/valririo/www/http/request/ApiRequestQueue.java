/*
 * Sends JSON POSTs whose outcome goes to an ApiCallback. The caller's requestType is copied onto
 * each reply, so one callback can serve several calls. All requests share one cached RequestQueue
 * and the tag QUEUE_TAG, which is what clear() cancels by. Nothing is delivered when the callback
 * is null.
 */
package cn.valririo.www.http.request;

import android.content.Context;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback style requests: the reply goes to the ApiCallback, carrying the caller's requestType.
 */
public class ApiRequestQueue {
    /**
     * Set on every CallbackRequest. cancelAll with it touches no request tagged otherwise, even in
     * a shared queue.
     */
    private static final String QUEUE_TAG = "ApiRequestQueue";
    private static RequestQueue requestQueue;

    /** The app's request queue; a queue of its own when the app has none (yet). */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The first non-null queue is kept for later calls, even if the app supplies a different
        // one afterwards.
        if (requestQueue == null) {
            requestQueue = PosApplication.getRequestQueue();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static <T> void enqueue(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                   Integer requestType, ApiCallback callback) {
        getRequestQueue(context).add(new CallbackRequest<>(url, params, resultClass, requestType, callback));
    }

    /**
     * Same as enqueue, with no behaviour of its own.
     */
    public static <T> void sendRequest(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                       Integer requestType, ApiCallback callback) {
        enqueue(url, context, params, resultClass, requestType, callback);
    }

    /** Cancels every request of this queue that has not been answered yet. */
    public static synchronized void clear() {
        // Before the first getRequestQueue call there is no queue, so nothing is cancelled.
        // Cancelled requests get no delivery from Volley.
        if (requestQueue != null) {
            requestQueue.cancelAll(QUEUE_TAG);
        }
    }

    /**
     * Builds the JSON body once from params and tags itself with QUEUE_TAG. It turns both a reply
     * and a failure into an ApiRespondData marked with requestType and the sent body.
     */
    private static class CallbackRequest<T> extends Request<ApiRespondData<T>> {
        private final String body;
        private final Class<T> resultClass;
        private final Integer requestType;
        private final ApiCallback callback;

        CallbackRequest(String url, Map<String, ?> params, Class<T> resultClass, Integer requestType, ApiCallback callback) {
            super(Method.POST, url, null);
            // A null params map is sent as {}.
            this.body = ApiRequest.GSON.toJson(params == null ? new HashMap<String, Object>() : params);
            this.resultClass = resultClass;
            this.requestType = requestType;
            this.callback = callback;
            setTag(QUEUE_TAG);
            setShouldCache(false);
            setRetryPolicy(ApiRequest.defaultRetryPolicy());
        }

        @Override
        public String getBodyContentType() {
            return ApiRequest.JSON_TYPE;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return body.getBytes();
            }
        }

        @Override
        protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
            ApiRespondData<T> data = ApiRequest.parse(ApiRequest.readBody(response), resultClass);
            // Copied onto the reply so the callback can tell which call answered.
            data.setRequestType(requestType);
            data.setRequestJsonStr(body);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(ApiRespondData<T> response) {
            // Without a callback the reply is dropped.
            if (callback == null) {
                return;
            }
            // a reply of the server, also a refusal (the callers check isSuccess); error() is for
            // transport failures
            callback.success(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            // The failure also becomes an ApiRespondData carrying requestType and the body, so
            // error() gets the same shape as success().
            ApiRespondData<T> data = ApiRequest.errorRespond(error, resultClass);
            data.setRequestType(requestType);
            data.setRequestJsonStr(body);
            if (callback != null) {
                callback.error(data);
            }
        }
    }
}
