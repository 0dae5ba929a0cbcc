/*
 * Supplies one shared printer whose output is always null: toPrintStrings hands off to buildLines,
 * which ignores the given printer, and both getInstance and create return the single instance
 * built when the class loads.
 */
package cn.valririo.www.hardware.print.receipt;

import cn.valririo.www.hardware.printer.ReceiptPrinter;

import java.util.ArrayList;
import java.util.List;

public class EmptyPrinter extends BasePrinter {
    private static final EmptyPrinter instance = new EmptyPrinter();

    @Override
    public List toPrintStrings(ReceiptPrinter printer) {
        return buildLines(printer);
    }

    public static final EmptyPrinter getInstance() {
        return instance;
    }

    public static EmptyPrinter create() {
        return getInstance();
    }

    private EmptyPrinter() {
    }

    public synchronized ArrayList<String> buildLines(ReceiptPrinter printer) {
        return null;
    }
}
