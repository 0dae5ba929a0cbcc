package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.util.NetworkUtil;

/**
 * Base of the app's screens: registers on the bus, wires the title bar, keeps the request tags
 * whose replies the screen accepts, shows toasts and a loading dialog, and runs the load hook once
 * after the window first gets focus.
 */
public class BaseActivity extends Activity {

    private static long lastClickTime;

    protected String tag = getClass().getSimpleName() + "-";

    // One list under the names the screens use.
    protected final List<String> requestTags = new ArrayList<>();
    protected final List<String> pendingTags = requestTags;
    protected final List<String> acceptedTags = requestTags;
    protected final List<String> registeredTags = requestTags;

    protected Activity thisActivity;
    protected Activity hostActivity;
    protected Context context;

    protected boolean isActive;
    protected boolean isForeground;
    protected boolean resumed;
    protected boolean isResumed;
    protected boolean hasInited;
    protected boolean initialized;
    protected boolean createFinished;

    // Set when the screen is recreated from a saved state: it closes without building its views.
    protected boolean restored;
    protected boolean needFinish;
    protected boolean createAborted;
    protected boolean isRestarting;
    protected boolean killedBySystem;
    protected boolean skipCreate;

    // True while the loading dialog shows.
    protected boolean isBusy;
    protected boolean busy;
    protected boolean keyLocked;
    protected boolean inputBlocked;
    protected boolean isTouching;
    protected boolean handleInputEvent;
    protected boolean autoHideKeyboard;
    protected boolean scanInputEnabled;
    protected boolean isScanning;
    protected boolean retryOnNetError;
    protected BroadcastReceiver scanReceiver;
    protected Fragment currentFragment;

    private ProgressDialog loadingDialog;
    private boolean busRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        hostActivity = this;
        context = this;
        if (savedInstanceState != null) {
            restored = true;
            needFinish = true;
            createAborted = true;
            isRestarting = true;
            killedBySystem = true;
            skipCreate = true;
            relaunchWelcome();
            return;
        }
        BusProvider.getInstance().register(this);
        busRegistered = true;
        createFinished = true;
    }

    // The title bar's buttons also work on screens that call none of the init methods below.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActive(true);
    }

    @Override
    protected void onPause() {
        setActive(false);
        super.onPause();
    }

    private void setActive(boolean active) {
        isActive = active;
        isForeground = active;
        resumed = active;
        isResumed = active;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasInited && !restored) {
            hasInited = onLoadData();
            initialized = hasInited;
        }
    }

    // Load hook run once when the window first has focus; the names below are one chain, so a
    // screen overrides the one it knows and calls super to end the chain.
    protected boolean onLoadData() { return initData(); }
    protected boolean initData() {
        // A screen that starts the chain itself (from onCreate) is not loaded again on focus.
        hasInited = true;
        return loadData();
    }
    protected boolean loadData() { return onReady(); }
    protected boolean onReady() { return onDataReady(); }
    protected boolean onDataReady() { return delayInit(); }
    protected boolean delayInit() { return onBootCompleted(); }
    protected boolean onBootCompleted() { return reloadTickets(); }
    protected boolean reloadTickets() { return onRefreshData(); }
    protected boolean onRefreshData() { return handleBack(); }
    protected boolean handleBack() { return true; }

    /** Ends the stock-taking entry: the loading dialog closes and so does the screen. */
    protected void finishCheck() {
        hideLoading();
        finish();
    }

    /** Called when the screen is recreated from a saved state: it closes. */
    protected void relaunchWelcome() {
        finish();
    }

    // View set-up after setContentView/ButterKnife.bind: wires the title bar buttons.
    protected void initViews() {
        bindTitleButton(R.id.left_iv, true);
        bindTitleButton(R.id.right_iv, false);
        bindTitleButton(R.id.right_tv, false);
    }
    protected void initBaseViews() { initViews(); }
    protected void initBaseView() { initViews(); }
    protected void initView() { initViews(); }
    protected void initTitle() { initViews(); }
    protected void initTitleBar() { initViews(); }
    protected void afterViewsBound() { initViews(); }
    protected void initCommonViews() { initViews(); }
    protected void initActivity() { initViews(); }

    private void bindTitleButton(int id, final boolean left) {
        View view = findViewById(id);
        if (view != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (left) {
                        onTitleLeftClick(v);
                    } else {
                        onTitleRightClick(v);
                    }
                }
            });
        }
    }

    public void onTitleLeftClick(View view) {
        if (canGoBack()) {
            finish();
        }
    }

    public void onTitleRightClick(View view) {
    }

    protected boolean canGoBack() {
        return !busy && !isBusy;
    }

    protected void goBack() {
        onTitleLeftClick(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Request tags: a reply is handled only when its tag was added here.
    public void addRequestTag(String requestTag) {
        if (!requestTags.contains(requestTag)) {
            requestTags.add(requestTag);
        }
    }
    public void registerRequestTag(String requestTag) { addRequestTag(requestTag); }
    public void waitForResult(String requestTag) { addRequestTag(requestTag); }
    public void trackRequest(String requestTag) { addRequestTag(requestTag); }
    public void registerTag(String requestTag) { addRequestTag(requestTag); }
    public void requestTag(String requestTag) { addRequestTag(requestTag); }
    public void waitForResponse(String requestTag) { addRequestTag(requestTag); }

    /** Sends the download PlanSyncSender prepared under requestTag, and accepts its reply. */
    public void sendRequest(String requestTag) {
        addRequestTag(requestTag);
        PlanSyncSender.send(requestTag);
    }

    public List<String> getRequestTags() {
        return requestTags;
    }

    public String getTag() {
        return tag;
    }

    /** A reply came back: the loading dialog closes. */
    protected void onRequestEnd() {
        hideLoading();
    }

    // Toasts and messages.
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    public void toast(int resId) { showToast(resId); }
    public void toast(String msg) { showToast(msg); }
    public void showToastRes(int resId) { showToast(resId); }
    public void showToastResource(int resId) { showToast(resId); }
    public void showToastResourceDefault(int resId) { showToast(resId); }
    public void toastResource(int resId) { showToast(resId); }
    public void showErrorRes(int resId) { showToast(resId); }
    public void showTip(int resId) { showToast(resId); }
    public void showMessage(int resId) { showToast(resId); }
    public void showToastDefault(String msg) { showToast(msg); }
    public void showToastText(String msg) { showToast(msg); }
    public void toastMessage(String msg) { showToast(msg); }
    public void showError(String msg) { showToast(msg); }
    public void showErrorMessage(String msg) { showToast(msg); }
    public void showMessage(String msg) { showToast(msg); }

    // Loading dialog.
    public void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        busy = true;
        isBusy = true;
    }
    public void showLoading(int resId) { showLoading(getString(resId)); }
    public void showLoading() { showLoading(""); }
    public void showDefaultLoading() { showLoading(); }
    public void showProgress(int resId) { showLoading(resId); }
    public void showLoadingWithText(int resId) { showLoading(resId); }
    public void showLoadingDialog(int resId) { showLoading(resId); }
    public void showLoadingRes(int resId) { showLoading(resId); }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        busy = false;
        isBusy = false;
    }
    public void dismissLoading() { hideLoading(); }
    public void dismissProgress() { hideLoading(); }
    public void hideLoadingDialog() { hideLoading(); }

    // Checks.
    public boolean isNetworkReady() {
        return NetworkUtil.isNetworkAvailable();
    }

    /** False for a second tap within half a second, so one action does not run twice. */
    public boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Pre-check before handing a payment to a payment app or terminal. */
    protected boolean canStartCheckout() {
        return !isFinishing() && isClickAllowed();
    }
    protected boolean checkBeforePay() { return canStartCheckout(); }
    protected boolean isPayReady() { return canStartCheckout(); }

    public boolean isActive() {
        return isActive;
    }

    /** Posts the last known device states again, so status icons refresh. */
    protected void refreshStatus() {
        for (DeviceEvent event : new ArrayList<>(RamStatic.deviceEvents)) {
            BusProvider.getInstance().post(event);
        }
    }

    /** Self-service (managerCommType 4) screens keep the system bar hidden. */
    protected void syncManagerComm() {
        Intent intent = new Intent();
        intent.setAction("com.outform.hidebar");
        sendBroadcast(intent);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /** Stops a running hardware scan: the scan receiver is dropped. */
    protected void stopHardwareScan() {
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        isScanning = false;
    }
}
