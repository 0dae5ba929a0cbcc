package hardware.device;

import cn.valririo.www.hardware.device.BaseHardware;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.wxfacepay.WxApiHelper;
import hardware.printer.PrinterHardware;

/**
 * Starts the device profile once the background services are up: the printer terminal with its
 * USB card reader, and the WeChat face-pay device when face pay is on.
 */
public class HardwareInit {

    private static BaseHardware hardware;

    private HardwareInit() {
    }

    public static synchronized void init() {
        BaseHardware profile = new PrinterHardware();
        try {
            if (profile.init()) {
                profile.initFunctionItems();
            }
        } catch (LinkageError e) {
            // The card reader's native library (libmt332) is missing on this machine.
            AppLogger.log("device profile not started: " + e);
        }
        hardware = profile;
        if (TokenStore.isFacePayEnabled()) {
            // the WeChat face-pay device: its rawdata is needed for the authinfo
            WxApiHelper.initWxpayface();
        }
    }

    public static BaseHardware getHardware() {
        return hardware;
    }
}
