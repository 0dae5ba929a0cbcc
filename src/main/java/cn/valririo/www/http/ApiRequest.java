/*
 * A Volley request that sends a map as a JSON POST body and turns every outcome, success or
 * transport error, into an ApiRespondData posted on the shared event bus. The body is serialized
 * once in the constructor and reused for each send. It is attached to every reply as
 * requestJsonStr, together with the tag, so subscribers can tell which request a reply belongs to.
 * parse is the common reply reader, and errorRespond also uses it for error bodies that carry
 * JSON. The static factories build retry policies with fixed timeouts and no retries.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous POST of the params as JSON. The reply is parsed into an ApiRespondData and posted
 * on the bus under the tag.
 */
public class ApiRequest<T> extends Request<ApiRespondData<T>> {
    /**
     * Dates are written in request bodies and read from payloads as "yyyy-MM-dd HH:mm:ss".
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    public static final String JSON_TYPE = "application/json; charset=utf-8";

    private final String body;
    private final Class<T> resultClass;
    private final String tag;
    private final String sign;

    public ApiRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag) {
        this(url, params, resultClass, tag, null);
    }

    public ApiRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag, String sign) {
        super(Method.POST, url, null);
        // Null params become "{}", so the body is never null. Because the body is serialized here,
        // later changes to the caller's map are not sent.
        this.body = GSON.toJson(params == null ? new HashMap<String, Object>() : params);
        this.resultClass = resultClass;
        this.tag = tag;
        this.sign = sign;
        // The tag also lets callers cancel pending requests through RequestQueue.cancelAll(tag).
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(defaultRetryPolicy());
    }

    /**
     * Each call returns a new instance, which matters because Volley's DefaultRetryPolicy keeps
     * per-request state such as the retry count and current timeout. The values give 30 seconds
     * per attempt, zero retries and a backoff multiplier of 1.
     */
    public static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    /** Payments must not be sent twice: one long try. */
    public static RetryPolicy payRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static RetryPolicy onlinePayRetryPolicy() {
        return payRetryPolicy();
    }

    public static RetryPolicy getPayRetryPolicy() {
        return payRetryPolicy();
    }

    public static RetryPolicy getOnlinePayRetryPolicy() {
        return payRetryPolicy();
    }

    public static RetryPolicy getCodeCheckRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    /** Policy of one pay-status long poll (the slot callers fill with the pay policy). */
    public static RetryPolicy nextRequestId() {
        return payRetryPolicy();
    }

    /** Policy of one scanned-code check (the slot callers fill with the code-check policy). */
    public static RetryPolicy nextScanRequestId() {
        return getCodeCheckRetryPolicy();
    }

    @Override
    public String getBodyContentType() {
        return JSON_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The catch exists only because getBytes(String) declares a checked exception. UTF-8
            // is a charset every Java platform supports.
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return body.getBytes();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The signature header is added only when a sign was given. Otherwise no extra headers are
        // sent.
        if (sign != null) {
            headers.put("data-signature", sign);
        }
        return headers;
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String raw = readBody(response);
        ApiRespondData<T> data = parse(raw, resultClass);
        data.setTag(tag);
        data.setRequestJsonStr(body);
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        // A reply is posted even when success is false, so subscribers have to check isSuccess
        // themselves.
        BusProvider.getInstance().post(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Transport failures post the same type as replies do, so a single subscriber handles both
        // outcomes.
        ApiRespondData<T> data = errorRespond(error, resultClass);
        data.setTag(tag);
        data.setRequestJsonStr(body);
        BusProvider.getInstance().post(data);
    }

    public static String readBody(NetworkResponse response) {
        // Returns null when there is no network response, such as after a timeout or with no
        // connection, or when the response has no body. Otherwise it decodes with the Content-Type
        // charset, falling back to UTF-8.
        if (response == null || response.data == null) {
            return null;
        }
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    /**
     * Parses a reply body. An object carries status, messages, errorCode and the payload under
     * "data" (or "result"); any other JSON value is itself the payload of a successful reply.
     */
    @SuppressWarnings("unchecked")
    public static <T> ApiRespondData<T> parse(String raw, Class<T> resultClass) {
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setRaw(raw);
        JsonElement root;
        try {
            // Malformed JSON makes the parser throw a RuntimeException, which is turned into a
            // failed reply that keeps the raw text in its message.
            root = raw == null ? null : new JsonParser().parse(raw);
        } catch (RuntimeException e) {
            data.setSuccess(false);
            data.setMessages(new String[]{"invalid reply: " + raw});
            return data;
        }
        if (root == null || root.isJsonNull()) {
            data.setSuccess(false);
            return data;
        }
        JsonElement payload = root;
        if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            String status = obj.has("status") && !obj.get("status").isJsonNull() ? obj.get("status").getAsString() : null;
            data.setStatus(status);
            // A missing status counts as success, and any status other than "success" (ignoring
            // case) counts as failure. For example, {"status":"ERROR"} fails while {"data":5}
            // succeeds.
            data.setSuccess(status == null || "success".equalsIgnoreCase(status));
            if (obj.has("messages") && obj.get("messages").isJsonArray()) {
                JsonArray arr = obj.getAsJsonArray("messages");
                String[] messages = new String[arr.size()];
                for (int i = 0; i < arr.size(); i++) {
                    messages[i] = arr.get(i).isJsonNull() ? null : arr.get(i).getAsString();
                }
                data.setMessages(messages);
            } else if (obj.has("message") && obj.get("message").isJsonPrimitive()) {
                data.setMessages(new String[]{obj.get("message").getAsString()});
            }
            if (obj.has("errorCode") && obj.get("errorCode").isJsonPrimitive()) {
                try {
                    // A non-numeric code such as "E12" makes getAsInt throw, and the error code
                    // then keeps its default value.
                    data.setErrorCode(obj.get("errorCode").getAsInt());
                } catch (NumberFormatException ignored) {
                }
            }
            // "data" wins over "result". An object with neither key yields no result, even when
            // the status says success.
            if (obj.has("data")) {
                payload = obj.get("data");
            } else if (obj.has("result")) {
                payload = obj.get("result");
            } else {
                payload = null;
            }
        } else {
            // A root that is not an object, such as an array or a number, is itself the payload
            // and always counts as success.
            data.setSuccess(true);
        }
        if (resultClass != null && payload != null && !payload.isJsonNull()) {
            try {
                if (resultClass == String.class) {
                    // For String results, a primitive gives its bare text (abc, without quotes),
                    // while an object or array gives its JSON text.
                    data.setResult((T) (payload.isJsonPrimitive() ? payload.getAsString() : payload.toString()));
                } else {
                    data.setResult(GSON.fromJson(payload, resultClass));
                }
            } catch (RuntimeException e) {
                // A payload that does not map onto resultClass turns the reply into a failure and
                // replaces any messages from the server.
                data.setSuccess(false);
                data.setMessages(new String[]{"invalid data: " + e.getMessage()});
            }
        }
        return data;
    }

    /** The failure of a transport error; a JSON error body still gives its messages and code. */
    public static <T> ApiRespondData<T> errorRespond(VolleyError error, Class<T> resultClass) {
        String raw = error == null ? null : readBody(error.networkResponse);
        // A JSON error body keeps the server's messages and errorCode, but success is forced to
        // false on the next line even if the body said success.
        ApiRespondData<T> data = raw == null ? new ApiRespondData<T>() : parse(raw, resultClass);
        data.setSuccess(false);
        data.setVolleyError(error);
        // Falls back to the Volley message, or to the error's toString when it has no message, but
        // only if the body gave no messages.
        if (data.getMessages() == null && error != null) {
            data.setMessages(new String[]{String.valueOf(error.getMessage() != null ? error.getMessage() : error.toString())});
        }
        return data;
    }
}
