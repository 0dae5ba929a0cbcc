/*
 * Gives one lazily built, shared EntityTable for the usbinfo table of SdkUsbInfo rows keyed by
 * deviceName; getInstance is synchronized, so racing first calls still create a single instance.
 */
package cn.valririo.www.dao;

import cn.valririo.www.database.EntityTable;
import cn.valririo.www.mo.SdkUsbInfo;

/**
 * The usbinfo table.
 */
public class UsbInfoTable extends EntityTable<SdkUsbInfo> {
    private static UsbInfoTable instance;

    private UsbInfoTable() {
        super("usbinfo", SdkUsbInfo.class, "deviceName", false);
    }

    public static synchronized UsbInfoTable getInstance() {
        if (instance == null) {
            instance = new UsbInfoTable();
        }
        return instance;
    }
}
