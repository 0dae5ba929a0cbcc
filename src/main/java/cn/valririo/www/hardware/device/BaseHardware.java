package cn.valririo.www.hardware.device;

import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;

/**
 * The profile of the POS device the app runs on: what it sets up at start, which function items
 * it offers and which USB printers are built in.
 */
public abstract class BaseHardware {

    /** Sets up the device; false when it can't be used. */
    public abstract boolean init();

    public abstract void initFunctionItems();

    public abstract List<SdkUsbInfo> getUsbInfos();
}
