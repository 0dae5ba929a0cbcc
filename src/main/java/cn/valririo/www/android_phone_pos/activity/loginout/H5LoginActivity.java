package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.SuperMainActivity;

/**
 * Entry of the self-service (selfhelpH5) company after login: opens the kiosk screen.
 */
public class H5LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SuperMainActivity.class));
        finish();
    }
}
