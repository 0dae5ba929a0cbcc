/*
 * Keeps int settings in one private preferences file, opened by name on each call, so putInt and
 * getInt under the same key share one store.
 */
package cn.valririo.www.anim;

import android.content.Context;
import android.content.SharedPreferences;

/** Small values in the app's default shared preferences. */
public class PrefsUtils {

    private static final String PREFS_NAME = "valririo_prefs";

    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    /**
     * apply saves in the background, but a getInt that follows already sees the new value.
     */
    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
