package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the cloud stand-in: its endpoint path, query, headers and body. */
public final class Call {
    /** Endpoint path without the host, the API base and the slashes at its ends, e.g. "auth/user/signin". */
    public final String path;
    public final String method;
    /** Host the app addressed (e.g. "dispatch.vendor.example"). */
    public final String host;
    public final Map<String, String> query = new HashMap<>();
    public final byte[] bytes;
    private final HttpExchange exchange;

    Call(HttpExchange exchange, String path, byte[] bytes) {
        this.exchange = exchange;
        this.path = path;
        this.method = exchange.getRequestMethod();
        String h = exchange.getRequestURI().getHost();
        this.host = h != null ? h : exchange.getRequestHeaders().getFirst("Host");
        this.bytes = bytes;
        parseQuery(exchange.getRequestURI().getRawQuery(), query);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(text(), query);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
    }

    /** A request header (first value), or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The body as text. */
    public String text() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object ({} when the body is empty or not a JSON object). */
    public JsonObject json() {
        try {
            JsonElement e = new JsonParser().parse(text());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A text parameter: from the query (or form), else from the JSON body; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The access token of an "Authorization: Bearer ..." header, or null. */
    public String bearer() {
        String auth = header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }
}
