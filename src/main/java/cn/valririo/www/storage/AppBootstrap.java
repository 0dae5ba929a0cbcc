package cn.valririo.www.storage;

import android.content.Context;

import cn.valririo.www.app.PosApplication;

/**
 * Holds the application context the settings store works on, and writes single start-up values
 * into that store.
 */
public class AppBootstrap {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context getContext() {
        if (context == null) {
            init(PosApplication.getInstance());
        }
        return context;
    }

    public static void putString(String key, String value) {
        TokenStore.prefs().edit().putString(key, value).apply();
    }
}
