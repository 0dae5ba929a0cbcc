/*
 * Turns any JSON element into plain Java values when Gson deserializes to Object. Null becomes
 * null, booleans and strings stay as they are, and numbers become Integer, Long or Double. Arrays
 * become Object[] and objects become HashMap<String, Object>. Nested elements go back through the
 * context as Object.class, so with this adapter registered for Object, as JsonUtil.getInstance
 * does, the whole tree is converted recursively.
 */
package cn.valririo.www.l.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ObjectDeserializer implements JsonDeserializer<Object> {

    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        if (json.isJsonNull()) {
            return null;
        } else if (json.isJsonPrimitive()) {
            return toPrimitiveValue(json.getAsJsonPrimitive());
        } else if (json.isJsonArray()) {
            return toArrayValue(json.getAsJsonArray(), context);
        } else {
            // Null, primitive and array are handled above, so the only kind left is a JSON object.
            return toMapValue(json.getAsJsonObject(), context);
        }
    }

    private Object toPrimitiveValue(JsonPrimitive primitive) {
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();

        // Strings and booleans have already returned, so the value is a number; BigDecimal keeps
        // its exact digits, so the integer tests below see no double rounding.
        BigDecimal decimal = primitive.getAsBigDecimal();
        try {
            // A whole number becomes Integer when it fits in int, otherwise Long when it fits
            // in long, otherwise Double. Any fraction becomes Double. Examples: 5 and 1.0 give
            // Integer, 3000000000 gives Long, 2.5 gives Double.
            decimal.toBigIntegerExact();
            try {
                return decimal.intValueExact();
            } catch (ArithmeticException ignore) {
                // If this also throws, the exception reaches the outer catch; a whole number
                // beyond the long range, such as 10000000000000000000, therefore becomes Double.
                return decimal.longValueExact();
            }
        } catch (ArithmeticException ignore) {
            return decimal.doubleValue();
        }
    }

    private Object toArrayValue(JsonArray array, JsonDeserializationContext context) {
        // Keeps the element order and length; an empty array gives an empty Object[].
        Object[] values = new Object[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = context.deserialize(array.get(i), Object.class);
        }
        return values;
    }

    private Object toMapValue(JsonObject object, JsonDeserializationContext context) {
        // HashMap does not keep the JSON key order.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
        }
        return map;
    }

}
