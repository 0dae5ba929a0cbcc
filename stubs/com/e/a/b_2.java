// Stand-in for com.e.a.b_2 (an obfuscated crash/analytics SDK): dF switches its crash catching, fF names the signed-in user; they only record the values.
package com.e.a;

public class b_2 {

    private static boolean catchCrashes = true;
    private static String userId;

    private b_2() {
    }

    public static void dF(boolean enabled) {
        catchCrashes = enabled;
    }

    public static void fF(String account) {
        userId = account;
    }

    public static boolean isCatchingCrashes() {
        return catchCrashes;
    }

    public static String getUserId() {
        return userId;
    }
}
