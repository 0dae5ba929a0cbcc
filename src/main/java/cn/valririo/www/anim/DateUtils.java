package cn.valririo.www.anim;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and compares them: "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" text.
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String[] PARSE_PATTERNS = {
            DATE_TIME_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss",
            DATE_PATTERN,
            "yyyy/MM/dd",
    };

    private DateUtils() {
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Reads date text in any of the usual layouts; null when none fits. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(value);
            } catch (ParseException ignore) {
                // try the next layout
            }
        }
        return null;
    }

    public static String getCurrentDateTime() {
        return format(new Date(), DATE_TIME_PATTERN);
    }

    public static String getNowDatetime() {
        return getCurrentDateTime();
    }

    public static String getNowDateTimeStr() {
        return getCurrentDateTime();
    }

    public static String getDateTimeStr() {
        return getCurrentDateTime();
    }

    public static String getNowDateTime() {
        return getCurrentDateTime();
    }

    public static String getDateTime() {
        return getCurrentDateTime();
    }

    public static String now() {
        return getCurrentDateTime();
    }

    public static String getCurrentDate() {
        return format(new Date(), DATE_PATTERN);
    }

    public static String getDateStr() {
        return getCurrentDate();
    }

    public static String getNowDateStr() {
        return getCurrentDate();
    }

    public static String getToday() {
        return getCurrentDate();
    }

    /** The date part of ticket serial numbers, e.g. "20190312153045". */
    public static String getSnDatePrefix() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    public static String getNowDateSn() {
        return getSnDatePrefix();
    }

    public static String formatDate(Date date) {
        return date == null ? null : format(date, DATE_PATTERN);
    }

    public static String formatDate(String dateTime) {
        return formatDate(parse(dateTime));
    }

    public static String formatDateTime(Date date) {
        return date == null ? null : format(date, DATE_TIME_PATTERN);
    }

    /** Date-time text in the app's layout; text that can't be read is returned as it is. */
    public static String formatDateTime(String dateTime) {
        Date date = parse(dateTime);
        return date == null ? dateTime : format(date, DATE_TIME_PATTERN);
    }

    public static String formatDatetime(String dateTime) {
        return formatDateTime(dateTime);
    }

    /** A date given as text (a bare date means the end of that day), or null. */
    public static Date normalizeDate(String text) {
        Date date = parse(text);
        if (date != null && text.trim().length() <= DATE_PATTERN.length()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            date = calendar.getTime();
        }
        return date;
    }

    public static Date normalizeDate(Date date) {
        return date;
    }

    /** The day that lies offset days from today, "yyyy-MM-dd". */
    public static String getDateByDayOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return format(calendar.getTime(), DATE_PATTERN);
    }

    public static String getDateOffset(int offset) {
        return getDateByDayOffset(offset);
    }

    /** Seconds since the epoch for date-time text; 0 when it can't be read. */
    public static long toSeconds(String dateTime) {
        Date date = parse(dateTime);
        return date == null ? 0 : date.getTime() / 1000;
    }
}
