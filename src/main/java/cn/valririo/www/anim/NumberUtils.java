package cn.valririo.www.anim;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Money and quantity helpers. A discount is a percentage: 100 means none.
 */
public class NumberUtils {

    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal ONE_HUNDRED = HUNDRED;
    public static final BigDecimal NO_DISCOUNT = HUNDRED;
    public static final BigDecimal DEFAULT_DISCOUNT = HUNDRED;
    public static final BigDecimal DEFAULT_VALUE = HUNDRED;
    public static final BigDecimal discountScale = HUNDRED;
    public static final BigDecimal PERCENT_DIVISOR = HUNDRED;
    /** Scale barcodes carry grams and fen. */
    public static final BigDecimal QUANTITY_DIVISOR = new BigDecimal(1000);
    public static final BigDecimal AMOUNT_DIVISOR = HUNDRED;
    public static final BigDecimal MAX_QTY = new BigDecimal(99999);

    private static final Random RANDOM = new Random();
    private static long lastUid;

    private NumberUtils() {
    }

    // ---- formatting ----

    /** Two decimals, e.g. "12.50"; null counts as zero. */
    public static String format(BigDecimal value) {
        return format(value, "0.00", 2);
    }

    public static String format(float value) {
        return format(new BigDecimal(Float.toString(value)));
    }

    /** value at the given number of decimals; nullText when value is null. */
    public static String format(BigDecimal value, String nullText, int scale) {
        if (value == null) {
            return nullText;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    public static String formatNumber(BigDecimal value) {
        return format(value);
    }

    public static String formatDecimal(BigDecimal value) {
        return format(value);
    }

    public static String formatMoney(BigDecimal value) {
        return format(value);
    }

    public static String formatAmount(BigDecimal value) {
        return format(value);
    }

    /** The exact value as text for storage, or null. */
    public static String toDecimalString(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    public static String toPlainDecimalString(BigDecimal value) {
        return toDecimalString(value);
    }

    // ---- parsing ----

    /** A number from text; zero for null or text that isn't a number. */
    public static BigDecimal parse(String text) {
        return parse(text, BigDecimal.ZERO);
    }

    public static BigDecimal parse(String text, BigDecimal defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String value = text.trim().replace(",", "");
        if (value.isEmpty()) {
            return defaultValue;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static BigDecimal parseBigDecimal(String text) {
        return parse(text);
    }

    public static BigDecimal parseDecimal(String text) {
        return parse(text);
    }

    public static BigDecimal toDecimal(String text) {
        return parse(text);
    }

    /** A number from a BigDecimal, another Number or text; zero for null. */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        return parse(value.toString());
    }

    public static long parseLongValue(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- calculations ----

    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    public static boolean isPositive(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    /** Money rounded to cents. */
    public static BigDecimal round(BigDecimal value) {
        return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
    }

    /** a / b to two decimals; zero when b is zero. */
    public static BigDecimal calculateRate(BigDecimal a, BigDecimal b) {
        if (a == null || b == null || b.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return a.divide(b, 2, RoundingMode.HALF_UP);
    }

    // ---- ids ----

    /**
     * A new unique id: the time in microseconds-like resolution plus a random part, never equal to
     * or lower than the last one given out.
     */
    public static synchronized long generateUid() {
        long uid = System.currentTimeMillis() * 1000 + RANDOM.nextInt(1000);
        if (uid <= lastUid) {
            uid = lastUid + 1;
        }
        lastUid = uid;
        return uid;
    }

    public static long createUid() {
        return generateUid();
    }

    public static long newUid() {
        return generateUid();
    }

    public static long getCurrentUid() {
        return generateUid();
    }

    public static long newTicketUid() {
        return generateUid();
    }

    /** Merchant order number for a payment request. */
    public static long generateId() {
        return generateUid();
    }

    public static long generateSerial() {
        return generateUid();
    }

    /** A 13-digit in-store barcode (starting with 2). */
    public static long generateBarcodeNumber() {
        long uid = generateUid();
        return 2000000000000L + (uid / 10) % 1000000000000L;
    }

    public static Long generateBarcode() {
        return generateBarcodeNumber();
    }

    /** The same uid for the same barcode: the barcode itself when it is a number, else a hash. */
    public static long barcodeToUid(String barcode) {
        if (barcode == null) {
            return 0;
        }
        if (barcode.matches("\\d{1,18}")) {
            return Long.parseLong(barcode);
        }
        long h = 1125899906842597L;
        for (int i = 0; i < barcode.length(); i++) {
            h = 31 * h + barcode.charAt(i);
        }
        return Math.abs(h);
    }
}
