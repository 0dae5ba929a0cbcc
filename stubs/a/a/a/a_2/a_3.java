// Stand-in for the obfuscated a.a.a.a_2.a_3 helper: turns a JSON object into the XML body WeChat Pay takes.
package a.a.a.a_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class a_3 {

    private final String json;
    private String xml;

    public a_3(String json) {
        this.json = json;
    }

    /**
     * Converts: {"xml":{"a":"1"}} becomes <xml><a><![CDATA[1]]></a></xml>.
     */
    public a_3 WY() {
        try {
            StringBuilder sb = new StringBuilder();
            append(sb, new JSONObject(json));
            xml = sb.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
        return this;
    }

    public String WX() {
        if (xml == null) {
            WY();
        }
        return xml;
    }

    private static void append(StringBuilder sb, JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    appendValue(sb, key, array.get(i));
                }
            } else {
                appendValue(sb, key, value);
            }
        }
    }

    private static void appendValue(StringBuilder sb, String key, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        sb.append('<').append(key).append('>');
        if (value instanceof JSONObject) {
            append(sb, (JSONObject) value);
        } else {
            sb.append("<![CDATA[").append(String.valueOf(value).replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        }
        sb.append("</").append(key).append('>');
    }
}
