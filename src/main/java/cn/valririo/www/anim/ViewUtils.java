package cn.valririo.www.anim;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.valririo.www.app.PosApplication;

/**
 * Device, system and view helpers.
 */
public class ViewUtils {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /** Set when a screen starts without showing its form (it acts at once and closes). */
    private static boolean hiddenLaunch;

    private ViewUtils() {
    }

    private static Context appContext() {
        return PosApplication.getInstance();
    }

    // ---- taps ----

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** A timer of its own: a screen's check must not swallow the check of the code it calls. */
    public static boolean isFastDoubleClick() {
        return isFastClick("doubleClick");
    }

    public static synchronized boolean isFastClick(String key) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        lastClickTimes.put(key, now);
        return last != null && now - last < FAST_CLICK_INTERVAL;
    }

    // ---- keyboard ----

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    /** Gives the field back to the system keyboard after an on-screen number pad was shown. */
    public static void restoreInput(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setShowSoftInputOnFocus(true);
        editText.setSelection(editText.getText().length());
        showKeyboard(editText);
    }

    /** Loading views belong to their screens; there is no app-wide one to hide. */
    public static void hideLoading() {
    }

    public static void prepareHiddenLaunch() {
        hiddenLaunch = true;
    }

    /** Holds for one launch: reading it clears it, so a later screen opens as usual. */
    public static boolean isHiddenLaunch() {
        boolean hidden = hiddenLaunch;
        hiddenLaunch = false;
        return hidden;
    }

    // ---- display settings ----

    /** This build has no setting that hides the struck-through old price. */
    public static boolean isOldPriceHidden() {
        return false;
    }

    /** This build has no setting that hides the discount block. */
    public static boolean shouldHideDiscount() {
        return false;
    }

    /** This build has no setting that turns uploads off. */
    public static boolean isUploadDisabled() {
        return false;
    }

    /** A discount percentage kept within 0..100. */
    public static BigDecimal normalizeDiscount(BigDecimal discount) {
        if (discount == null) {
            return NumberUtils.NO_DISCOUNT;
        }
        if (discount.signum() < 0) {
            return BigDecimal.ZERO;
        }
        if (discount.compareTo(NumberUtils.HUNDRED) > 0) {
            return NumberUtils.HUNDRED;
        }
        return discount;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    // ---- locale and currency ----

    public static String getCurrencySymbol(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            return Currency.getInstance(locale).getSymbol(locale);
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }

    public static String getDefaultCurrencySymbol(Context context) {
        return getCurrencySymbol(context);
    }

    /** Language and country, e.g. "zh_CN". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    // ---- time ----

    public static String getCurrentTimeStr() {
        return DateUtils.getCurrentDateTime();
    }

    /** Seconds from the second date-time to the first. */
    public static long getSecondsBetween(String later, String earlier) {
        Date a = DateUtils.parse(later);
        Date b = DateUtils.parse(earlier);
        if (a == null || b == null) {
            return 0;
        }
        return (a.getTime() - b.getTime()) / 1000;
    }

    // ---- device ----

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getVersionName() {
        Context context = appContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceNumber() {
        return getDeviceId();
    }

    public static boolean hasFlashLight() {
        return appContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** Codes can be scanned with a camera. */
    public static boolean supportScan() {
        return getCameraCount() > 0;
    }

    public static void playErrorTone() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        // released once the tone has played, so each call frees its native player
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 300);
    }

    /** The first IPv4 address of this device that is not loopback, or "". */
    public static String getLocalIp() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interface to read
        }
        return "";
    }

    public static boolean isIpValid(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** The object's own fields as request parameters (null fields left out). */
    public static Map<String, Object> toParamMap(Object object) {
        Map<String, Object> params = new HashMap<>();
        if (object == null) {
            return params;
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(object);
                    if (value != null && !params.containsKey(field.getName())) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // skipped
                }
            }
        }
        return params;
    }
}
