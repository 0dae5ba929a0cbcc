/*
 * Static wrapper over android.util.Log with one default tag. The log-style aliases all route to
 * debug, info always writes, and the error aliases all write the throwable with its stack trace.
 */
package cn.valririo.www.log;

import android.util.Log;

/** The app's logger over android.util.Log; debug lines only when debugSwitch is on. */
public class AppLogger {
    public static final String TAG = "valririo";
    /**
     * Off by default, so debug, log, logTag, logWithTag and debugWithTag print nothing until it is
     * set.
     */
    public static boolean debugSwitch;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugSwitch) {
            // String.valueOf makes a null message print as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void printException(Throwable e) {
        error(e);
    }
}
