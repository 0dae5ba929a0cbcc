/*
 * Drives a receipt printer over a serial port. BasePrinter.print opens the port through
 * openChannel the first time it finds the printer unconnected, and writes through the port's
 * output stream. disconnect closes the port, so the next print opens it again.
 */
package cn.valririo.www.hardware.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android_serialport_api.SerialPort;
import cn.valririo.www.hardware.serial.SerialPortHelper;
import cn.valririo.www.log.AppLogger;

/**
 * Receipt printer on a serial port (AppSettings.serialPrinterPath).
 */
public class SerialPrinter extends BasePrinter {

    private final String path;
    private final int baudRate;
    private SerialPort serialPort;

    public SerialPrinter(String path, int baudRate) {
        this.path = path;
        this.baudRate = baudRate;
        connectionType = CONNECTION_SERIAL;
        // The width comes from PrinterConfig and replaces the 32 columns that ReceiptPrinter
        // starts with.
        lineWidth = PrinterConfig.getLineWidth();
    }

    @Override
    public boolean openChannel() {
        // An open port is reused, so repeated calls open the device only once.
        if (serialPort != null) {
            return true;
        }
        try {
            serialPort = new SerialPortHelper().open(path, baudRate);
            return true;
        } catch (IOException e) {
            AppLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        return serialPort != null;
    }

    @Override
    protected InputStream getInputStream() {
        return serialPort == null ? null : serialPort.getInputStream();
    }

    @Override
    protected OutputStream getOutputStream() {
        return serialPort == null ? null : serialPort.getOutputStream();
    }

    @Override
    public String getName() {
        return "Serial Printer " + path;
    }

    /**
     * Closes the port, where BasePrinter's version only flushes. Nulling the field makes
     * isConnected false, so the next print reopens the port.
     */
    @Override
    public void disconnect() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }
}
