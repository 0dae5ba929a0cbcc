/*
 * Posts a form-encoded body and reads the JSON reply into an ApiRespondData on the network thread.
 * An enclosing "Response" object is unwrapped. An "Error" object inside it marks failure;
 * otherwise the body is mapped to resultClass. Delivery then picks a path: with no callback the
 * object goes on the event bus, otherwise success() or error() is called by the success flag.
 * Transport failures take the same two paths through deliverError.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * Form-encoded POST to Tencent Cloud. The reply's "Response" object is the result (an "Error" in
 * it makes the reply a failure); it goes to the callback, or on the bus under the tag.
 */
public class HttpRequest<T> extends Request<ApiRespondData<T>> {
    private final String formBody;
    private final String tag;
    private final Class<T> resultClass;
    private final ApiCallback callback;

    public HttpRequest(String url, String formBody, String tag, Class<T> resultClass, ApiCallback callback) {
        // No error listener is given, because deliverError is overridden and routes failures
        // itself.
        super(Method.POST, url, null);
        // A null form body is sent as an empty one.
        this.formBody = formBody == null ? "" : formBody;
        this.tag = tag;
        this.resultClass = resultClass;
        this.callback = callback;
        // Tagging with the caller's tag lets the queue cancel these requests by that tag, and the
        // reply carries the same tag.
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(ApiRequest.defaultRetryPolicy());
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return formBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return formBody.getBytes();
        }
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String raw = ApiRequest.readBody(response);
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setTag(tag);
        data.setRaw(raw);
        try {
            JsonElement root = new JsonParser().parse(raw);
            JsonObject body = root.getAsJsonObject();
            if (body.has("Response") && body.get("Response").isJsonObject()) {
                body = body.getAsJsonObject("Response");
            }
            // raw now holds only the unwrapped object, e.g. {"RequestId":"r"} taken out of
            // {"Response":{"RequestId":"r"}}. It stays the full reply text when parsing fails
            // below.
            data.setRaw(body.toString());
            if (body.has("Error") && body.get("Error").isJsonObject()) {
                JsonObject error = body.getAsJsonObject("Error");
                data.setSuccess(false);
                // Example: {"Error":{"Code":"C1","Message":"m"}} gives status C1 and messages [m].
                // A missing Code gives status error, and a missing Message gives an empty message.
                data.setStatus(error.has("Code") ? error.get("Code").getAsString() : "error");
                data.setMessages(new String[]{error.has("Message") ? error.get("Message").getAsString() : ""});
            } else {
                data.setSuccess(true);
                data.setStatus("success");
                if (resultClass != null) {
                    data.setResult(ApiRequest.GSON.fromJson(body, resultClass));
                }
            }
        } catch (RuntimeException e) {
            // Reached when the text is not JSON, is not an object, or does not map to resultClass.
            // The object still goes out through Response.success, but it carries success false.
            data.setSuccess(false);
            data.setMessages(new String[]{"invalid reply: " + raw});
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        // Bus posting is used only when no callback was given; the tag lets subscribers tell
        // replies apart.
        if (callback == null) {
            BusProvider.getInstance().post(response);
        } else if (response.isSuccess()) {
            callback.success(response);
        } else {
            callback.error(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        ApiRespondData<T> data = ApiRequest.errorRespond(error, resultClass);
        data.setTag(tag);
        if (callback == null) {
            BusProvider.getInstance().post(data);
        } else {
            callback.error(data);
        }
    }
}
