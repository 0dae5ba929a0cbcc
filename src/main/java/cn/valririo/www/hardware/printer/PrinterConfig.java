/*
 * Static printer settings: a fixed table of device IDs checked by linear search in isKnownDevice,
 * and getLineWidth, which maps the paper-width setting in AppSettings to characters per line.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.AppSettings;

/**
 * 打印机全局配置
 * <p>
 * 提供已知设备表、纸张宽度等判断逻辑
 */
public class PrinterConfig {

    /**
     * 已知打印机设备 ID 列表
     */
    private static final int[] knownIds = {
            0x2303,
            0x2549,
            0x2305,
            0x811E,
            0x7584,
            0x55,
            0x0500,
    };

    /**
     * 判断是否为已知打印机
     */
    public static boolean isKnownDevice(int vendorId) {
        // Any vendorId missing from the table, including 0, gives false.
        for (int id : knownIds) {
            if (vendorId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取打印机纸张宽度（字符数）
     */
    public static int getLineWidth() {
        int width = 32;
        // Values are matched exactly, and any unlisted one, such as "76mm", keeps the default of
        // 32; "80mm" gives 48. The setting must not be null, since a switch on a null string
        // throws NullPointerException.
        switch (AppSettings.printPaperWidth) {
            case "58mm":
                width = 32;
                break;
            case "80mm":
                width = 48;
                break;
            case "110mm":
                width = 64;
                break;
            case "针式基础模板":
                width = 106;
                break;
        }
        return width;
    }
}
