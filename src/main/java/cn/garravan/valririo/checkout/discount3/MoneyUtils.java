/*
 * Helpers for rounding money amounts and for comparing nullable numbers, where two nulls are equal
 * and a null never equals a value.
 */
package cn.garravan.valririo.checkout.discount3;

import java.math.BigDecimal;

public class MoneyUtils {
    public static BigDecimal roundMoney(BigDecimal amount) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        // Rounding mode 4 is half-up: 1.005 becomes 1.01 and 1.004 becomes 1.00; a null amount
        // gives zero.
        return amount.setScale(2, 4);
    }

    public static boolean amountEquals(BigDecimal a, BigDecimal b) {
        if ((a == null) && (b == null)) {
            return true;
        }
        if (a == null) {
            return b != null ? false : true;
        }
        if (b == null) {
            return a != null ? false : true;
        }
        // Compared as doubles, so scale is ignored: 1.0 equals 1.00, unlike BigDecimal.equals.
        return equals(a.doubleValue(), b.doubleValue());
    }

    public static boolean longObjectsEqual(Long a, Long b) {
        if ((a == null) && (b == null)) {
            return true;
        }
        if (a == null) {
            return b != null ? false : true;
        }
        if (b == null) {
            return a != null ? false : true;
        }
        return equals(a.longValue(), b.longValue());
    }

    private static boolean equals(double a, double b) {
        return a == b;
    }

    private static boolean equals(long a, long b) {
        return a == b;
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }
}
