package cn.valririo.www.hardware.device;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.BluetoothPrinter;
import cn.valririo.www.hardware.printer.SerialPrinter;
import cn.valririo.www.hardware.printer.UsbPrinter;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.storage.TokenStore;

/**
 * Builds the receipt printer driver the settings choose: Bluetooth, the serial printer port, or the
 * USB printer the hardware settings added.
 */
public class PrinterDriverFactory {

    /** Serial receipt printers run at 9600 baud. */
    public static final int SERIAL_PRINTER_BAUD_RATE = 9600;

    private PrinterDriverFactory() {
    }

    /**
     * The chosen driver, connecting, also made HardwareService's receipt printer; null when no
     * local receipt printer is set up.
     */
    public static HardwareInfo create() {
        BasePrinter printer;
        if (TokenStore.isBluetoothEnabled()) {
            printer = new BluetoothPrinter();
        } else if (TokenStore.isSerialPrinter()) {
            printer = new SerialPrinter(AppSettings.serialPrinterPath, SERIAL_PRINTER_BAUD_RATE);
        } else if (TokenStore.getUsbInfo() != null) {
            printer = new UsbPrinter(TokenStore.getUsbInfo());
        } else {
            return null;
        }
        printer.connect();
        HardwareService.getInstance().setReceiptPrinter(printer);
        return new HardwareInfo(printer.getName(), printer);
    }
}
