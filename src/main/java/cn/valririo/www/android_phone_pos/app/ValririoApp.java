package cn.valririo.www.android_phone_pos.app;

import android.os.Build;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.hardware.payment.PayMethodManager;
import hardware.printer.PrinterHardware;

/** The Application named in the manifest. */
public class ValririoApp extends PosApplication {
    public static ValririoApp instance;
    /** The cashier session; exit() logs out without ending the process. */
    public static final SessionManager sessionManager = new SessionManager();

    @Override
    public void onCreate() {
        instance = this;
        // this device: the printer terminal, with no pay methods or payment terminal of its own
        payMethodManager = new PayMethodManager(new PrinterHardware());
        super.onCreate();
    }

    /** Ends the app (releases hardware, stops the services, exits the process). */
    public void exit() {
        exitApp();
    }

    /** The device description sent with an account sign-in. */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static class SessionManager {
        public void exit() {
            clearSession();
        }
    }
}
