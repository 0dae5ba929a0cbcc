/*
 * Shows the logged-in account and offers a manual sync, limited by a stored last-sync time, and a
 * logout. Logout erases the token, login info, in-memory device events and all database tables. It
 * then shows a loading dialog and stops background services on a worker thread. The end of the
 * clear arrives later as an InitEvent through an Otto subscription, which resets local settings
 * and finishes with result 1 so the screen that opened this one can close as well. The clearing
 * flag links the two halves, so init events that arrive when no clear is running are ignored.
 */
package cn.valririo.www.android_phone_pos;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.SystemService;

import com.squareup.otto.Subscribe;

import me.grantland.widget.AutofitTextView;

public class H5AccountActivity extends BaseSettingActivity {

    @Bind(R.id.account_tv)
    TextView accountTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.logout_btn)
    Button logoutBtn;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.sync_btn)
    Button syncBtn;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    /**
     * Set when a clear starts; onInitEvent acts only while it is true.
     */
    private boolean clearing = false;

    @OnClick({R.id.logout_btn, R.id.sync_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_btn:
                // Only logout has the fast-click guard; sync is limited by the stored time
                // instead.
                if (ViewUtils.isFastClick()) {
                    return;
                }
                // With no network a dialog is shown and nothing is erased.
                if (!NetworkUtil.isNetworkAvailable()) {
                    AccountDialogHelper.getInstance().show(this);
                    return;
                }
                logoutAndClear();
                break;
            case R.id.sync_btn:
                // If the service is absent, the tap does nothing and shows no toast.
                if (SystemService.getInstance() != null) {
                    // Example: last sync stored at second 1000 and now at 1200 gives a gap of 200,
                    // so the "too soon" toast is shown; at 1300 or later the sync starts.
                    long lastSyncTime = DateUtils.toSeconds(TokenStore.getLastSyncTime());
                    long now = System.currentTimeMillis() / 1000;
                    long gap = now - lastSyncTime;
                    // at most one manual sync every 300 seconds
                    if (gap >= 300) {
                        SystemService.getInstance().startSync();
                        // The time is saved only after startSync is called, and this saved value
                        // is what the next tap compares against.
                        TokenStore.setLastSyncTime(DateUtils.getCurrentDateTime());
                        showToast(R.string.start_sync);
                    } else {
                        showToast(R.string.query_sync_time_less);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_activity_setting_account);

        ButterKnife.bind(this);

        initViews();
        titleTv.setText(R.string.menu_account);
        // RamStatic.loginAccount is dereferenced directly, so an account must be loaded before
        // this screen opens.
        accountTv.setText(getString(R.string.current_login_account) + RamStatic.loginAccount.getAccount());
    }

    private void clearAccountInfo() {
        AppLogger.log("清除账号信息中……");
        clearing = true;
        showLoading(getString(R.string.account_clearing));
        // The services are stopped off the UI thread and not awaited here; completion is reported
        // by the InitEvent handled below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.stopBackgroundServices();
            }
        }).start();
    }

    private void logoutAndClear() {
        // Token, login info, device events and tables are all cleared on the calling thread before
        // the worker thread starts.
        TokenStore.saveToken(null);
        TokenStore.clearLoginInfo();

        RamStatic.deviceEvents.clear();

        DbHelper.clearAllTables();

        clearAccountInfo();
    }

    @Override
    protected boolean canGoBack() {
        // Back navigation is refused while the inherited busy flag is set.
        return !busy;
    }

    @Subscribe
    public void onInitEvent(InitEvent event) {
        //初始化本地数据后的回调
        if (clearing && event.getType() == 6) {
            AppSettings.resetLocalSettings();
            AppLogger.log("清除账号信息完成");
            // runOnUiThread runs at once when already on the UI thread and otherwise queues the
            // work there, so the dialog and finish touch views only on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // H5SettingActivity checks for this 1 on its request 72 and finishes in turn.
                    setResult(1);
                    finish();
                }
            });
        }
    }
}
