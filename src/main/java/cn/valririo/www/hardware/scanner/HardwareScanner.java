package cn.valririo.www.hardware.scanner;

import android.content.BroadcastReceiver;

/**
 * The default scan input: codes typed in by a keyboard-wedge scanner or scanned with the camera.
 * Screens treat it as "no dedicated scanner device".
 */
public class HardwareScanner implements HardwareDriver {

    /** A keyboard-wedge scanner has no trigger to pull: its codes arrive as key input. */
    @Override
    public void startScan(BroadcastReceiver receiver) {
    }
}
