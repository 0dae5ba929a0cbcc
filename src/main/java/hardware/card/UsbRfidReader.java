/*
 * Finds a USB RFID reader by a fixed vendor and product id, gets permission and a connection from
 * UsbManager, and passes the connection's file descriptor to NativeFun.opendevicefd. A positive
 * result sets the shared static ready flag. If permission is missing, a broadcast receiver for a
 * custom action repeats the open once the user answers. startRead then polls NativeFun.rfcard
 * every 500 ms on a daemon thread, beeps, converts the card bytes with hex2asc and posts the text
 * as an InputEvent of type 1. stopRead ends the loop by clearing the flag and the thread reference
 * the loop checks.
 */
package hardware.card;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import com.seldeto.NativeFun;

import java.util.HashMap;
import java.util.Iterator;

/**
 * USB方式的RFID刷卡器
 * <p/>
 * 调用native方法前先获取usb设备通道
 * 创建了接收usb权限广播的内部类
 */
public class UsbRfidReader {
    /**
     * Stays -1 until a connection is opened, and opendevicefd is still called with whatever value
     * it holds.
     */
    private int fileDescriptor = -1;

    private boolean running;

    private volatile Thread readThread;

    private final int vendorId = 0x23A4;
    private final int productId = 0x20C;

    /**
     * Static, so it is shared by every instance. It is set only when opendevicefd returns a
     * positive value and cleared only when permission is denied.
     */
    public static boolean ready = false;

    private int deviceStatus;

    private UsbPermissionReceiver permissionReceiver;

    public UsbRfidReader() {

    }

    public void startRead() {
        if (!ready) {
            return;
        }
        running = true;

        readThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The identity check lets a thread from an earlier startRead exit once a newer
                // thread replaces readThread or stopRead nulls it.
                while (running && readThread == Thread.currentThread()) {
                    AppLogger.logTag("chl", "startRead >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                    // hex2asc converts 4 bytes of buffer2 into buffer, and all 8 bytes of buffer
                    // become the posted string.
                    byte[] buffer = new byte[8];
                    byte[] buffer2 = new byte[20];

                    // A return of 0 is treated as a card found. Any other value just waits for the
                    // next poll.
                    if (NativeFun.rfcard(buffer2) == 0) {
                        NativeFun.devbeep(3, 0, 1);
                        NativeFun.hex2asc(buffer2, buffer, 4);
                        String num = new String(buffer);

                        AppLogger.logTag("chl", "寻卡成功：" + num);

                        InputEvent event = new InputEvent();
                        event.setType(1);
                        event.setData(num);

                        BusProvider.getInstance().post(event);
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        readThread.setDaemon(true);
        readThread.start();
    }

    public void stopRead() {
        AppLogger.logTag("chl", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
        running = false;
        // Nulling the reference also fails the loop's identity check, so the thread stops even if
        // it reads running late.
        readThread = null;
    }

    /**
     * Only the first device matching both ids is handled, because of the break below. If none
     * matches, fileDescriptor keeps its old value.
     */
    public void openUsbDevice(Context pContext) {
        UsbManager usbManager = (UsbManager) pContext.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (device.getVendorId() == vendorId
                    && device.getProductId() == productId) {

                if (usbManager.hasPermission(device)) {
                    UsbDeviceConnection mUsbConnection;
                    mUsbConnection = usbManager.openDevice(device);
                    if (mUsbConnection != null) {
                        fileDescriptor = mUsbConnection.getFileDescriptor();
                        AppLogger.logTag("chl", " fd ==== " + fileDescriptor);
                    }
                } else {
                    // The receiver is registered once and reused while a permission request is
                    // pending. It unregisters itself when the answer arrives.
                    if (permissionReceiver == null) {
                        permissionReceiver = new UsbPermissionReceiver();

                        IntentFilter usbFilter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");

                        pContext.registerReceiver(permissionReceiver, usbFilter);
                    }

                    // The action string must match the receiver's IntentFilter and the check in
                    // onReceive, or the answer is never handled.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(pContext, 0, new Intent("cn.valririo.www.action.USB_PERMISSION"), 0);
                    usbManager.requestPermission(device, mPermissionIntent);
                }

                break;
            }
        }

        // This runs even when permission was just requested. Then opendevicefd gets -1 or an old
        // descriptor, and ready depends on the receiver instead.
        deviceStatus = NativeFun.opendevicefd(fileDescriptor);
        AppLogger.logTag("chl", "dev ====" + deviceStatus);
        if (deviceStatus > 0) {
            ready = true;
        }
    }

    class UsbPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.valririo.www.action.USB_PERMISSION".equals(action)) {
                // It unregisters and clears the field first, so the next openUsbDevice that lacks
                // permission registers a new receiver.
                context.unregisterReceiver(this);
                permissionReceiver = null;
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    // On a grant, the id check and open repeat the permitted branch of
                    // openUsbDevice, using the device carried in the intent.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            if (device.getVendorId() == vendorId
                                    && device.getProductId() == productId) {
                                UsbDeviceConnection mUsbConnection;
                                mUsbConnection = usbManager.openDevice(device);
                                if (mUsbConnection != null) {
                                    fileDescriptor = mUsbConnection.getFileDescriptor();
                                    AppLogger.logTag("chl", " fd ==== " + fileDescriptor);
                                    deviceStatus = NativeFun.opendevicefd(fileDescriptor);
                                    AppLogger.logTag("chl", "dev ====" + deviceStatus);
                                    if (deviceStatus > 0) {
                                        ready = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // On denial, ready is cleared only if permission is really absent, so a
                        // reader that is already open keeps working.
                        if (!usbManager.hasPermission(device)) {
                            ready = false;
                        }
                    }
                }
            }
        }
    }
}
