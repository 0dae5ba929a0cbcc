package cn.valririo.www.android_phone_pos;

/**
 * Switches read by the checkout.
 */
public class AppFlags {

    /** Payments through the device's payment app are on; the same flag as Constants.TRUE_FLAG_ALT. */
    public static boolean thirdPayEnabled = Constants.TRUE_FLAG_ALT;
}
