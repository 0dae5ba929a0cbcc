/*
 * Single shared access point to the usbinfo table of SdkUsbInfo rows, with deviceName given to the
 * inherited table code as the key column.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkUsbInfo;

/**
 * The usbinfo table.
 */
public class UsbInfoDao extends EntityTable<SdkUsbInfo> {
    private static UsbInfoDao instance;

    private UsbInfoDao() {
        super("usbinfo", SdkUsbInfo.class, "deviceName", false);
    }

    public static synchronized UsbInfoDao getInstance() {
        if (instance == null) {
            instance = new UsbInfoDao();
        }
        return instance;
    }
}
