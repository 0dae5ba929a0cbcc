package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Base of the settings screens: leaving checks the input, lets the screen save (exit) and closes.
 */
public class BaseSettingActivity extends BaseActivity {

    protected Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    @Override
    public void onTitleLeftClick(View view) {
        if (canGoBack() && checkInput()) {
            exit();
            finish();
        }
    }

    /** False keeps the screen open. */
    protected boolean checkInput() {
        return true;
    }

    /** Saves the screen's settings before it closes. */
    protected void exit() {
    }
}
