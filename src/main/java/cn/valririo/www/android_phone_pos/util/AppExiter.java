package cn.valririo.www.android_phone_pos.util;

import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.app.PosApplication;

/**
 * 退出应用
 */
public class AppExiter {

    /**
     * 退出整个 App
     */
    public static final void exitApp() {
        // ValririoApp's exit runs before the shared PosApplication exit.
        ValririoApp.instance.exit();
        PosApplication.exitApp();
    }


}
