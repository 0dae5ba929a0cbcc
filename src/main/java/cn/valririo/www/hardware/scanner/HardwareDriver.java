package cn.valririo.www.hardware.scanner;

import android.content.BroadcastReceiver;

/** A device that delivers scanned codes to the app. */
public interface HardwareDriver {

    /** Triggers a scan; the code arrives as a broadcast to the receiver. */
    void startScan(BroadcastReceiver receiver);
}
