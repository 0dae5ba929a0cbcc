package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reply bodies in the form the app's http layer (ApiRequest.parse) reads: an object with
 * "status" ("success" or anything else for a failure), "errorCode", "message"/"messages" and the
 * payload under "data".
 */
public final class Reply {
    private Reply() {
    }

    /** {"status":"success","messages":[],"data":data} (data may be null). */
    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("messages", new JsonArray());
        o.add("data", data instanceof JsonElement ? (JsonElement) data : CloudServer.GSON.toJsonTree(data));
        return o;
    }

    /** {"status":"error","errorCode":code,"message":message,"messages":[message]}. */
    public static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errorCode", code);
        o.addProperty("message", message);
        JsonArray messages = new JsonArray();
        messages.add(message);
        o.add("messages", messages);
        return o;
    }
}
