/*
 * Sends a JSON POST with an optional bearer token, and makes every outcome complete the same
 * RequestFuture with an ApiRespondData, whether a reply or a transport failure. The params map is
 * serialised once in the constructor. That text is reused as the body and as requestJsonStr on the
 * reply. parseNetworkResponse runs on a Volley worker thread. deliverResponse and deliverError
 * then pass the object to the future, which the blocked caller reads.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous, authorised POST: the reply (also a failed one) is handed to the future, so the
 * caller blocks on future.get() and always gets an ApiRespondData.
 */
public class ApiRequest3<T> extends Request<ApiRespondData<T>> {
    private final String body;
    private final Class<T> resultClass;
    /**
     * This future is also the error listener given to Request. deliverError is overridden, so its
     * onErrorResponse is never called by this class.
     */
    private final RequestFuture<ApiRespondData<T>> future;
    private final String accessToken;

    public ApiRequest3(String url, Map<String, ?> params, Class<T> resultClass, RequestFuture<ApiRespondData<T>> future, String accessToken) {
        super(Method.POST, url, future);
        // A null params map is sent as {} rather than null.
        this.body = ApiRequest.GSON.toJson(params == null ? new HashMap<String, Object>() : params);
        this.resultClass = resultClass;
        this.future = future;
        this.accessToken = accessToken;
        setShouldCache(false);
        setRetryPolicy(ApiRequest.defaultRetryPolicy());
        if (future != null) {
            // Links the future to this request, so cancelling the future cancels the request.
            future.setRequest(this);
        }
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
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // With no token the request goes out without an Authorization header.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        ApiRespondData<T> data = ApiRequest.parse(ApiRequest.readBody(response), resultClass);
        // The tag is an Object on Request. It is stored as its string form, or null when unset.
        data.setTag(getTag() == null ? null : String.valueOf(getTag()));
        data.setRequestJsonStr(body);
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (future != null) {
            future.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Turns the transport failure into a reply object and still calls onResponse, so
        // future.get() returns it instead of throwing.
        ApiRespondData<T> data = ApiRequest.errorRespond(error, resultClass);
        data.setTag(getTag() == null ? null : String.valueOf(getTag()));
        data.setRequestJsonStr(body);
        if (future != null) {
            future.onResponse(data);
        }
    }
}
