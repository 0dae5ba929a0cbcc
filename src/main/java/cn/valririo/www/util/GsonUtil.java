/*
 * Creates one Gson lazily on the first call and returns that same instance afterwards;
 * synchronized keeps two concurrent first calls from each building one.
 */
package cn.valririo.www.util;

import com.google.gson.Gson;

/** The shared Gson instance. */
public class GsonUtil {
    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
