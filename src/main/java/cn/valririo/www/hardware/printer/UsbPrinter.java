/*
 * Drives a receipt printer over USB host mode. openChannel finds the attached device whose vendor
 * and product ids match the saved SdkUsbInfo, opens it and claims the interface that holds its
 * first bulk OUT endpoint. An inner OutputStream turns each write from BasePrinter.print into one
 * bulk transfer on that endpoint. openChannel sets connection, usbInterface and endpoint together;
 * a null connection means unconnected, and then getOutputStream returns null.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.mo.SdkUsbInfo;

/**
 * Receipt printer on USB (the one UsbPrinterAddActivity saved): the plugged-in device with its
 * vendor and product ids, written through its bulk OUT endpoint.
 */
public class UsbPrinter extends BasePrinter {

    /**
     * How many milliseconds one bulk transfer may take before bulkTransfer gives up with a
     * negative result.
     */
    private static final int TRANSFER_TIMEOUT_MS = 3000;

    private final SdkUsbInfo usbInfo;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The slice is copied so that the transfer starts at the buffer's first byte. A closed
            // connection or a negative result becomes an IOException, which BasePrinter.print logs
            // before returning false.
            if (connection == null
                    || connection.bulkTransfer(endpoint, Arrays.copyOfRange(b, off, off + len), len, TRANSFER_TIMEOUT_MS) < 0) {
                throw new IOException("USB printer write failed");
            }
        }
    };

    public UsbPrinter(SdkUsbInfo usbInfo) {
        this.usbInfo = usbInfo;
        connectionType = CONNECTION_USB;
        lineWidth = PrinterConfig.getLineWidth();
    }

    /** Opens the device now, as the Bluetooth printer opens its socket. */
    @Override
    public boolean connect() {
        // BasePrinter.print calls connect() and then openChannel(). Once this has opened the
        // device, the second call returns true at once.
        return openChannel();
    }

    @Override
    public boolean openChannel() {
        if (connection != null) {
            return true;
        }
        UsbManager usbManager = (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() != usbInfo.getVendorId() || device.getProductId() != usbInfo.getProductId()) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface candidate = device.getInterface(i);
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint out = candidate.getEndpoint(j);
                    if (out.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && out.getDirection() == UsbConstants.USB_DIR_OUT) {
                        // Only the first bulk OUT endpoint found is tried. If the device can't be
                        // opened, or the interface can't be claimed (true lets Android detach a
                        // kernel driver), the search stops with false instead of trying other
                        // endpoints or devices.
                        connection = usbManager.openDevice(device);
                        if (connection != null && connection.claimInterface(candidate, true)) {
                            usbInterface = candidate;
                            endpoint = out;
                            return true;
                        }
                        // Closes a device that opened but whose interface could not be claimed;
                        // with a null connection this does nothing.
                        disconnect();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    protected InputStream getInputStream() {
        return null;
    }

    @Override
    protected OutputStream getOutputStream() {
        return connection == null ? null : outputStream;
    }

    @Override
    public String getName() {
        return "USB Printer " + usbInfo.getDeviceName();
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            // The interface is released before the device is closed. The endpoint field stays set,
            // but nothing reaches it while connection is null.
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            connection = null;
            usbInterface = null;
        }
    }
}
