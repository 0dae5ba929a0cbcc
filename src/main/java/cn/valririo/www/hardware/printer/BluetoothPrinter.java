/*
 * Drives a printer over a Bluetooth RFCOMM socket that lives in the shared static
 * RamStatic.bluetoothSocket rather than in the instance, so every BluetoothPrinter sees the same
 * connection. connect() builds that socket from the stored device address and starts a background
 * thread to connect it, returning before the link is up. openChannel() and isConnected() then
 * succeed only once the socket reports connected and an output stream can be taken from it. The
 * stream is cached per instance and cleared by close(), which also drops the shared socket.
 * Reading is not supported, since getInputStream returns null.
 */
package cn.valririo.www.hardware.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.storage.TokenStore;

public class BluetoothPrinter extends BasePrinter {

    /**
     * 已知蓝牙打印机设备类
     */
    private static final int[] deviceIds = {
            0x0680,
            0x1f00,
    };

    private static final String NAME = PosApplication.getInstance().getString(R.string.printer_name_bluetooth);

    /**
     * Device class of the remote device; it stays 0 when the device reports no Bluetooth class.
     */
    private int deviceClass = 0;

    /**
     * 连接的蓝牙设备
     */
    private BluetoothDevice device;

    /**
     * Stream cached from the shared socket; it is discarded when a new socket is built or close()
     * runs.
     */
    private OutputStream outputStream;


    public BluetoothPrinter() {
        connectionType = 3;
        lineWidth = PrinterConfig.getLineWidth();
    }


    /**
     * True only when the shared socket exists and getOutputStream yields a stream, which in turn
     * needs the socket to be connected, so this also refreshes the cached stream.
     */
    private boolean ensureSocketStream() {
        if (RamStatic.bluetoothSocket != null) {
            outputStream = getOutputStream();
            return outputStream != null;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean connect() {
        super.connect();
        try {
            AppLogger.log("KKKKKKKK RamStatic.bluetoothSocket  = " + RamStatic.bluetoothSocket);
            // When Bluetooth is off in the stored settings, nothing is attempted and false is
            // returned.
            if (TokenStore.isBluetoothEnabled()) {
                // A new socket is built only when none is shared; an existing one is reused even
                // if it is not yet connected.
                if (RamStatic.bluetoothSocket == null) {
                    // A stream cached from an earlier socket belongs to a dropped connection, so
                    // it is closed and cleared before the new socket is made.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        outputStream = null;
                    }
                    String address = TokenStore.getBluetoothDeviceAddress();
                    // An empty stored address means no printer has been chosen, so no connection
                    // is tried.
                    if (address.equals("")) {
                        return false;
                    }

                    //获得远程设备
                    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                    if (device == null) {
                        AppLogger.log("KKKKKKKK bondDevice  = null");
                        return false;
                    }
                    if (device.getBluetoothClass() != null) {
                        deviceClass = device.getBluetoothClass().getDeviceClass();
                    }

                    //UUID
                    UUID uuid = HardwareService.serialPortUuid;
                    // On API 15 or later, for devices not named "BT Printer", the first advertised
                    // service UUID replaces the default serial-port UUID; with no advertised UUIDs
                    // the default is kept.
                    if (Build.VERSION.SDK_INT >= 15 && !"BT Printer".equals(device.getName())) {
                        ParcelUuid[] uuids = device.getUuids();
                        AppLogger.log("KKKKKKKK uuids = " + uuids);
                        if (uuids != null && uuids.length > 0) {
                            for (ParcelUuid parcelUuid : uuids) {
                                AppLogger.log("KKKKKKKK parcelUuid = " + parcelUuid);
                            }
                            uuid = uuids[0].getUuid();
                        }
                    }
                    AppLogger.log("KKKKKKKK bondDevice  = " + device);
                    RamStatic.bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    AppLogger.logWithTag("jdoe", "RamStatic.bluetoothSocket ==== " + RamStatic.bluetoothSocket);
                    // If socket creation returned null, up to three more attempts are made 200 ms
                    // apart, so this waits at most about 600 ms.
                    int x = 3;
                    while (RamStatic.bluetoothSocket == null && x != 0) {
                        x--;
                        SystemClock.sleep(200);
                        RamStatic.bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    }

                    AppLogger.log("KKKKKKKKK bondDevice.getBondState" + device.getBondState());
                }

                // True means the socket is already connected or the connect thread was started; in
                // the latter case it is not connected yet.
                if (RamStatic.bluetoothSocket == null || !RamStatic.bluetoothSocket.isConnected()) {
                    startConnectThread();
                }
                return true;
            }
        } catch (IOException idc) {
            idc.printStackTrace();
            // 通过反射调用 createRfcommSocket 作为备用连接方式
            try {
                AppLogger.log("KKKKKKKK bluetoothSocket.connect() 111 start");
                // Reached when creating the socket threw IOException: a socket on RFCOMM channel 1
                // is obtained through createRfcommSocket by reflection and connected in the
                // background; if that also fails, the shared socket is cleared and false is
                // returned.
                RamStatic.bluetoothSocket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(device, new Object[]{Integer.valueOf(1)});
                startConnectThread();
                AppLogger.log("KKKKKKKK bluetoothSocket.connect() 111 end");
                return true;
            } catch (Exception e) {
                RamStatic.bluetoothSocket = null;
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean openChannel() {
        return ensureSocketStream();
    }

    @Override
    public boolean isConnected() {
        return ensureSocketStream();
    }

    @Override
    protected InputStream getInputStream() {
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Stream and socket are closed in separate try blocks so a failure on one still lets the other
     * close; all three references are cleared so the next connect() builds a fresh socket.
     */
    public void close() {
        AppLogger.log("KKKKKKKKKK PrintByBluetooth close");
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        try {
            if (RamStatic.bluetoothSocket != null) {
                RamStatic.bluetoothSocket.close();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        outputStream = null;
        RamStatic.bluetoothSocket = null;
        device = null;

        AppLogger.log("KKKKKKKKKK PrintByBluetooth close end");
    }

    @Override
    protected OutputStream getOutputStream() {
        // A stream is handed out only from a connected socket; otherwise null is returned and the
        // cache is left as it is.
        if (RamStatic.bluetoothSocket != null && RamStatic.bluetoothSocket.isConnected()) {
            if (outputStream != null) {
                return outputStream;
            }

            try {
                if (RamStatic.bluetoothSocket != null) {
                    outputStream = RamStatic.bluetoothSocket.getOutputStream();
                    return outputStream;
                }
            } catch (IOException e) {
                e.printStackTrace();
                outputStream = null;
            }
        }

        return null;
    }

    @Override
    public void disconnect() {
        close();
    }

    @Override
    public void releaseResources() {
        // Unlike disconnect(), this leaves the shared socket open and only calls the base
        // closeOutput().
        closeOutput();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    /**
     * BluetoothSocket.connect blocks, so it runs on a new thread; on failure the socket is closed
     * and the shared reference nulled, so the next connect() creates a new one, and callers learn
     * the outcome only by polling isConnected().
     */
    protected void startConnectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RamStatic.bluetoothSocket.connect();
                } catch (Exception e) {
                    AppLogger.log("connect fail");
                    try {
                        RamStatic.bluetoothSocket.close();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                    RamStatic.bluetoothSocket = null;
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
