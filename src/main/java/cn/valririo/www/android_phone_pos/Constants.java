/*
 * Holds shared constant values: empty int arrays and boxed Boolean flags, with
 * supportPaymentDevice pointing at the alternate true flag.
 */
package cn.valririo.www.android_phone_pos;

/**
 * 常用静态常量
 */
public final class Constants {

    public static final int[] EMPTY_INTS = new int[0];

    public static final Boolean TRUE_FLAG = Boolean.valueOf(true);                                      // true 静态实例
    public static final Boolean FALSE_FLAG = Boolean.valueOf(false);

    public static final int[] EMPTY_INTS_ALT = new int[0];

    public static final Boolean FALSE_FLAG_ALT = Boolean.valueOf(false);

    /**
     * Boolean.valueOf returns the cached Boolean.TRUE, so this is the same object as TRUE_FLAG and
     * identity comparisons between them hold.
     */
    public static final Boolean TRUE_FLAG_ALT = Boolean.valueOf(true);
    /** The same flag as the pass-product screen names it. */
    public static final Boolean supportPaymentDevice = TRUE_FLAG_ALT;
}
