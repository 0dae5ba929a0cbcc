/*
 * Reads an electronic scale on a serial port. start opens the port named in AppSettings and runs a
 * daemon thread that splits incoming bytes into lines at CR or LF, parsing each line into the last
 * weight. getWeight hands that weight to other threads through a volatile field. stop clears the
 * running flag, closes the port and drops the thread reference.
 */
package cn.valririo.www.hardware.scale;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import android_serialport_api.SerialPort;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.serial.SerialPortHelper;
import cn.valririo.www.log.AppLogger;

/**
 * A serial electronic scale. Once started it reads the weight lines the scale sends (text such as
 * "  1.250kg") and keeps the last weight.
 */
public class ScaleHardwareImpl implements ScaleHardware {

    private static final int DEFAULT_BAUD_RATE = 9600;

    private SerialPort serialPort;
    private Thread readThread;
    private volatile boolean running;
    private volatile BigDecimal weight;

    /** Opens the scale port from the settings and starts reading. */
    public synchronized void start() {
        // A second start while reading does nothing.
        if (running) {
            return;
        }
        int baudRate = DEFAULT_BAUD_RATE;
        try {
            // A non-numeric or null scaleBaudRate makes parseInt throw NumberFormatException,
            // which leaves the 9600 default.
            baudRate = Integer.parseInt(AppSettings.scaleBaudRate);
        } catch (NumberFormatException ignore) {
            // keep the default rate
        }
        try {
            serialPort = new SerialPortHelper().open(AppSettings.serialScalePath, baudRate);
        } catch (IOException e) {
            AppLogger.logError(e);
            return;
        }
        // The flag is set before the thread starts, so the loop's first check passes.
        running = true;
        final InputStream in = serialPort.getInputStream();
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder line = new StringBuilder();
                try {
                    int b;
                    // The loop ends when running turns false, when the stream reports end (-1), or
                    // when read throws.
                    while (running && (b = in.read()) != -1) {
                        if (b == '\r' || b == '\n') {
                            parseWeight(line.toString());
                            line.setLength(0);
                        } else {
                            line.append((char) b);
                        }
                    }
                } catch (IOException e) {
                    AppLogger.logError(e);
                } finally {
                    synchronized (ScaleHardwareImpl.this) {
                        // Only the thread still registered as readThread calls stop. After an
                        // outside stop, or a newer start, an old thread leaves the current port
                        // alone.
                        if (readThread == Thread.currentThread()) {
                            stop();
                        }
                    }
                }
            }
        });
        readThread.setDaemon(true);
        readThread.start();
    }

    private void parseWeight(String text) {
        // Everything except digits, dots and minus signs is dropped, so "  1.250kg" becomes
        // "1.250". The empty piece between CR and LF gives no digits and is skipped. Text such as
        // "1.2.3" fails to parse and keeps the previous weight.
        String digits = text.replaceAll("[^0-9.\\-]", "");
        if (!digits.isEmpty()) {
            try {
                weight = new BigDecimal(digits);
            } catch (NumberFormatException ignore) {
                // a line that is no weight
            }
        }
    }

    /** The last weight read, or null. */
    public BigDecimal getWeight() {
        return weight;
    }

    @Override
    public synchronized void stop() {
        running = false;
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        readThread = null;
    }

    @Override
    public void clear() {
        weight = null;
    }
}
