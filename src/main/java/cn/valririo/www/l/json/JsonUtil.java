package cn.valririo.www.l.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A new Gson is built on every call. Dates use "yyyy-MM-dd HH:mm:ss", and fields typed Object
     * go through ObjectDeserializer.
     */
    public static Gson getInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.registerTypeAdapter(Object.class, new ObjectDeserializer());
        return builder.create();
    }

    /**
     * 解析成JsonArray模型
     *
     * @param jsonStr    The json string that need to parse
     * @param arrayKey   主键,根据其解析JsonArray
     * @param returnType 元素类型
     * @param <T>        泛型
     */
    public static <T> List<T> parseList(String jsonStr, String arrayKey, Class<T> returnType) {
        // The result is never null. It is empty when the text is not a JSON object (a JSON array
        // when the key is empty), when the key is absent, or when the value is not an array.
        JsonParser parser = new JsonParser();
        Gson gson = getInstance();

        List<T> resultBeans = new ArrayList<>();

        // Only top-level JSON objects (arrays when the key is empty) get past this check. Any
        // other text returns the empty list.
        try {
            if (EmptyUtils.isEmpty(arrayKey)) {
                //noinspection ResultOfObjectAllocationIgnored
                new JSONArray(jsonStr);
            } else {
                //noinspection ResultOfObjectAllocationIgnored
                new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            //不是标准的json格式
            return resultBeans;
        }

        JsonElement rootElement;

        if (EmptyUtils.isEmpty(arrayKey) || EmptyUtils.isEmpty(jsonStr)) {
            rootElement = parser.parse(jsonStr).getAsJsonArray();
        } else {
            JsonObject rootObj = parser.parse(jsonStr).getAsJsonObject();
            rootElement = rootObj.get(arrayKey);
        }


        if (EmptyUtils.isNull(rootElement)) {
            return resultBeans;
        }

        if (rootElement.isJsonArray()) {
            JsonArray array = rootElement.getAsJsonArray();
            try {
                // The first element that fails to convert ends the loop. Elements converted before
                // it stay in the list.
                for (int i = 0; i < array.size(); i++) {
                    resultBeans.add(gson.fromJson(array.get(i), returnType));
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        return resultBeans;
    }


    public static <T> T parseObject(String jsonStr, Class<T> returnType) {
        return parseObjectByKey(jsonStr, null, returnType);
    }

    /**
     * An empty key means the whole object is converted. Returns null for non-object text, an
     * absent key, arrays, a failed conversion, or a primitive asked for as any type other than
     * String, Integer or Number.
     */
    public static <T> T parseObjectByKey(String jsonStr, String jsonKey, Class<T> returnType) {
        JsonParser parser = new JsonParser();
        Gson gson = getInstance();

        try {
            //noinspection ResultOfObjectAllocationIgnored
            new JSONObject(jsonStr);
        } catch (JSONException e) {
            //不是标准的json格式
            return null;
        }

        JsonElement rootElement;
        if (EmptyUtils.isEmpty(jsonKey)) {
            JsonObject rootObj = parser.parse(jsonStr).getAsJsonObject();
            rootElement = rootObj;
        } else {
            JsonObject rootObj = parser.parse(jsonStr).getAsJsonObject();
            rootElement = rootObj.get(jsonKey);
        }

        if (EmptyUtils.isNull(rootElement)) {
            return null;
        }

        if (rootElement.isJsonPrimitive()) {
            if (returnType == String.class) {
                return (T) rootElement.getAsString();
            } else if (returnType == Integer.class) {
                // Integer is parsed from the text form, so 12 and "12" both work, but 1.5 throws
                // NumberFormatException.
                return (T) Integer.valueOf(rootElement.getAsString());
            } else if (returnType == Number.class) {
                return (T) rootElement.getAsNumber();
            }
        } else if (rootElement.isJsonObject()) {
            JsonObject rootObj = rootElement.getAsJsonObject();
            try {
                return gson.fromJson(rootObj, returnType);
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        return null;
    }

}
