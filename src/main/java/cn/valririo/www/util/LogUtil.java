/*
 * Writes operation and error lines to logcat and appends each one to a file for the current day
 * under the app's files directory. saveLog, record and logTicket log at info level, and logError
 * logs at error level. All of them end in write, which opens the file, appends one line and closes
 * it again. saveLog and logError are synchronized on the class, so file writes from different
 * threads run one at a time. toJsonString is separate from the file path and joins stored log JSON
 * into one array.
 */
package cn.valririo.www.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.OperateLog;

/** Operation log: lines appended to files/log/yyyy-MM-dd.log and to logcat. */
public class LogUtil {
    private static final String TAG = "valririo-log";

    public static synchronized void saveLog(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public static void record(String msg) {
        saveLog(msg);
    }

    public static synchronized void logError(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    /** Records an operation (type) on a ticket. */
    public static void logTicket(Ticket ticket, int type) {
        if (ticket == null || ticket.getSdkTicket() == null) {
            return;
        }
        // Produces lines such as "ticket op 3: uid=12 sn=A1"; the check above guarantees
        // getSdkTicket is non-null here.
        saveLog("ticket op " + type + ": uid=" + ticket.getSdkTicket().getUid() + " sn=" + ticket.getSdkTicket().getSn());
    }

    /** The stored JSON of each log as one JSON array. */
    public static String toJsonString(List<OperateLog> logs) {
        // Example: logs whose JSON is "{a}", null, "{b}" give "[{a},{b}]", and a null or empty
        // list gives "[]". A comma is added only once sb holds more than "[", so skipped null
        // entries leave no stray commas.
        StringBuilder sb = new StringBuilder("[");
        if (logs != null) {
            for (OperateLog log : logs) {
                if (log.getJson() == null) {
                    continue;
                }
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(log.getJson());
            }
        }
        return sb.append(']').toString();
    }

    private static void write(String level, String msg) {
        // With no application instance there is no files directory, so the line reaches logcat
        // only.
        if (PosApplication.getInstance() == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(PosApplication.getInstance().getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The name is today's date in yyyy-MM-dd with Locale.US, so lines move to a new file when
        // the local date changes.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        FileWriter writer = null;
        try {
            // The true flag opens the file in append mode, so earlier lines of the day are kept.
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat and not rethrown, so logging cannot break the
            // caller.
            Log.e(TAG, "log write failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
