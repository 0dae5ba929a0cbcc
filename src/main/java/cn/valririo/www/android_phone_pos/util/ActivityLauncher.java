/*
 * Sends a navigation request either to a hardware-driven screen or to the default one, depending
 * on the shared hardware driver. startScan and launch both delegate to launchWithHardware; launch
 * passes request code 0.
 */
package cn.valririo.www.android_phone_pos.util;

import android.app.Activity;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.scanner.HardwareScanner;

public class ActivityLauncher {

    public static void launchWithHardware(Activity activity, int requestCode) {
        // The hardware path is taken only when a driver exists and is not a HardwareScanner; any
        // exception it throws falls back to the default screen with the same request code.
        if (RamStatic.hardwareDriver != null
                && !(RamStatic.hardwareDriver instanceof HardwareScanner)) {
            try {
                ActivityNavigator.navigateHardware(activity, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                ActivityNavigator.navigateDefault(activity, requestCode);
            }

        } else {
            ActivityNavigator.navigateDefault(activity, requestCode);
        }
    }

    public static void startScan(Activity activity, int requestCode) {
        launchWithHardware(activity, requestCode);
    }

    public static void launch(Activity activity) {
        launchWithHardware(activity, 0);
    }

}
