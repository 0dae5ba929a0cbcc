/*
 * Parses and formats dates with fixed patterns and gives each thread its own SimpleDateFormat
 * through ThreadLocal, since one SimpleDateFormat instance must not be shared across threads.
 * parseDateTime tries the date-time pattern first and falls back to the date-only one.
 */
package cn.garravan.valririo.checkout.discount3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {
    private static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private static ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    /**
     * A null date formats as an empty string rather than throwing.
     */
    public static String formatDate(Date date) {
        return date == null ? "" : dateFormat.get().format(date);
    }

    /**
     * The first ParseException is swallowed; only a failure of the date-only pattern reaches the
     * caller, so a string with no time part still parses to the start of that day.
     */
    public static Date parseDateTime(String dateTimeStr) throws ParseException {
        try {
            return dateTimeFormat.get().parse(dateTimeStr);
        } catch (ParseException e) {
        }
        return parseDate(dateTimeStr);
    }

    public static Date parseDate(String dateTimeStr) throws ParseException {
        return dateFormat.get().parse(dateTimeStr);
    }
}
