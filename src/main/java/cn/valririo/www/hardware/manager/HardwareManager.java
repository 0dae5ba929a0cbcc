package cn.valririo.www.hardware.manager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import android_serialport_api.SerialPort;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.serial.SerialPortHelper;
import cn.valririo.www.log.AppLogger;

/**
 * The devices around the till: the customer LED display on its serial port, and the receipt
 * printer driver chosen at login.
 */
public class HardwareManager {

    /** Customer LED displays run at 2400 baud. */
    private static final int DISPLAY_BAUD_RATE = 2400;
    private static final byte CLEAR_SCREEN = 0x0C;

    private static SerialPort displayPort;

    private HardwareManager() {
    }

    /** Opens the customer display; without one, display commands are dropped. */
    public static synchronized void init() {
        if (displayPort != null) {
            return;
        }
        try {
            displayPort = new SerialPortHelper().open(AppSettings.serialLedDisplayPath, DISPLAY_BAUD_RATE);
        } catch (IOException | RuntimeException e) {
            AppLogger.log("customer display not available: " + e);
            displayPort = null;
        }
    }

    /**
     * Sends a command to the customer display: "cls" clears it; any other command shows value
     * (a price or amount) with the command's label character, e.g. ("price", "12.50", null).
     */
    public static synchronized void sendCommand(String command, String value, String extra) {
        if (displayPort == null || command == null) {
            return;
        }
        OutputStream out = displayPort.getOutputStream();
        try {
            if ("cls".equals(command)) {
                out.write(CLEAR_SCREEN);
            } else {
                // ESC s n selects the indicator lamp, ESC Q A shows the digits.
                char lamp = command.length() > 0 ? command.charAt(0) : '0';
                String text = "\u001Bs" + lamp + "\u001BQA" + (value == null ? "" : value) + "\r";
                out.write(text.getBytes(Charset.forName("US-ASCII")));
            }
            out.flush();
        } catch (IOException e) {
            AppLogger.logError(e);
        }
    }

    /** Closes the display and disconnects the receipt printer. */
    public static synchronized void releaseAll() {
        if (displayPort != null) {
            displayPort.close();
            displayPort = null;
        }
        if (RamStatic.printerDriver != null && RamStatic.printerDriver.getPrinter() != null) {
            RamStatic.printerDriver.getPrinter().disconnect();
        }
    }
}
