package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.storage.TokenStore;

/**
 * The launcher. With a stored account it goes on to the main screen (H5LoginActivity for the
 * self-service company); without one, or when asked to log in again ("relogin"), to the login.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean relogin = getIntent().getBooleanExtra("relogin", false);
        ValririoAccount account = relogin ? null : TokenStore.readAccount();
        if (account == null) {
            startActivity(new Intent(this, AccountLoginActivity.class));
        } else {
            RamStatic.valririoAccount = account;
            if ("selfhelpH5".equals(AppSettings.company)) {
                startActivity(new Intent(this, H5LoginActivity.class));
            } else {
                ActivityNavigator.startMain(this);
            }
        }
        finish();
    }
}
