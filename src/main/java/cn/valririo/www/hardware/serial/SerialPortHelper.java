package cn.valririo.www.hardware.serial;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

import android_serialport_api.SerialPort;

public class SerialPortHelper {

    /** Opens the serial device at path (e.g. "/dev/ttyS1") with the baud rate. */
    public SerialPort open(String path, int baudRate) throws IOException {
        if (path == null || path.length() == 0 || baudRate <= 0) {
            throw new InvalidParameterException("serial port " + path + " @ " + baudRate);
        }
        return new SerialPort(new File(path), baudRate, 0);
    }
}
