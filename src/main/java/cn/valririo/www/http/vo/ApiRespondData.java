/*
 * Plain holder that the request classes fill from a reply or from a transport failure. isSuccess
 * is the flag that callers and delivery code branch on. Besides the payload, it keeps the raw
 * text, the sent JSON, and a tag or requestType that ties the reply to its call.
 */
package cn.valririo.www.http.vo;

import com.android.volley.VolleyError;

/**
 * Reply of one server call: {"status":"success"|..., "messages":[...], "errorCode":n, "data"|"result": payload}.
 * Posted on the bus under the request tag, or handed to an ApiCallback.
 */
public class ApiRespondData<T> {
    private String tag;
    private boolean success;
    private String status;
    /**
     * HttpRequest leaves this null on failure or when its resultClass is null.
     */
    private T result;
    /**
     * Holds the reply text; HttpRequest stores the unwrapped Response object here.
     */
    private String raw;
    private String[] messages;
    private Integer errorCode;
    /**
     * Set by ApiRequestQueue's requests, where the tag is QUEUE_TAG for all of them.
     */
    private Integer requestType;
    private String requestJsonStr;
    private transient VolleyError volleyError; // not in the JSON logs (Gson cannot read Throwable on this JVM)

    public ApiRespondData() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    /** The first message, or "" when there is none. */
    public String getMessage() {
        // Null entries count as missing: [null, "b"] gives "".
        return messages != null && messages.length > 0 && messages[0] != null ? messages[0] : "";
    }

    /** All messages joined by a line break; "" when there are none. */
    public String getAllErrorMessage() {
        StringBuilder sb = new StringBuilder();
        if (messages != null) {
            for (String message : messages) {
                if (message == null) {
                    continue;
                }
                // Null entries are skipped, and the separator goes only between kept ones: ["a",
                // null, "b"] gives "a\nb".
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(message);
            }
        }
        return sb.toString();
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    @Override
    public String toString() {
        // Leaves out result, status, messages and the request fields.
        return "ApiRespondData{tag='" + tag + "', success=" + success + ", errorCode=" + errorCode
                + ", raw=" + raw + "}";
    }
}
