/*
 * Declares static native methods backed by the mt332 library and loads that library once, when the
 * class is first initialized.
 */
package com.seldeto;

import android.util.Log;

public class NativeFun
{
    private static String     TAG = "NativeFun";

    public static native int opendevicefd(int fd); //为mt332 设置apk的句柄

    public static native int rfcard(byte[] s);

    public static native int hex2asc(byte[] buf, byte[] buf2, int len); //16进制转字符串

    public static native int devbeep(int Volume,int FreqDev1,int FreqDev2); //蜂鸣器

    static
    {
        // A load failure is only logged, so class initialization still succeeds and the native
        // methods fail only when they are called.
        try
        {
            System.loadLibrary("mt332");
            Log.d(TAG,"loadLibrary libmt332 succeed!");
        }
        catch (Throwable ict)
        {
            String err_log = ict.toString();
            Log.e(TAG,err_log);
        }
    }
}
