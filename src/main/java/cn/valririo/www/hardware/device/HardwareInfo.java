package cn.valririo.www.hardware.device;

import cn.valririo.www.hardware.printer.BasePrinter;

/**
 * The receipt printer driver in use, and its name.
 */
public class HardwareInfo {

    private String name;
    private BasePrinter printer;

    public HardwareInfo(String name, BasePrinter printer) {
        this.name = name;
        this.printer = printer;
    }

    public String getName() {
        return name;
    }

    public BasePrinter getPrinter() {
        return printer;
    }
}
