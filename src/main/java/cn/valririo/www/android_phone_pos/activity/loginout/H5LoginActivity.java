package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.SuperMainActivity;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.device.PrinterDriverFactory;
import cn.valririo.www.hardware.manager.HardwareManager;

/**
 * Entry of the self-service (selfhelpH5) company after login: starts the background services and
 * opens the kiosk screen.
 */
public class H5LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background services (sync, DataUploader) start with the kiosk, as MainActivity
        // starts them with the till's selling screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PosApplication.getInstance().startServices();
                HardwareManager.init();
                RamStatic.printerDriver = PrinterDriverFactory.create();
            }
        }).start();
        startActivity(new Intent(this, SuperMainActivity.class));
        finish();
    }
}
