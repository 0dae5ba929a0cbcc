/*
 * Runs a self-service ordering screen that shows a web page in a WebView and links that page to
 * local hardware. The page reaches the app in two ways: through the @JavascriptInterface methods
 * exposed as "android", or by navigating to URLs that contain localcall. handleLocalCall turns
 * those URLs into receipt print jobs, a guarded settings screen or a page reload. Scanner text
 * typed into the edit field and card reads from the event bus are pushed into the page as
 * JavaScript calls. One Handler drives two idle timers: one loads the cart-clear URL after 90
 * seconds without a touch, the other opens the ad screen after a configurable delay.
 * refreshAdDownloads syncs ad images on background threads, deleting stale files and queuing
 * missing ones for download.
 */
package cn.valririo.www.android_phone_pos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newHys.SecondScreenHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ImageUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.print.receipt.ReceiptPrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.StoreDomain;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5SuperPrintContent;
import cn.valririo.www.vo.SdkCashier;

import com.squareup.otto.Subscribe;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadListener;

import hardware.card.UsbRfidReader;
import hardware.device.HardwareInit;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自助点餐
 */

public class SuperMainActivity extends BaseActivity {

    //管理器
    private UsbRfidReader hardwareManager;

    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areamain);

        ButterKnife.bind(this);

        initViews();

        AppSettings.enableKitchenPrint = true;
        AppSettings.managerCommType = 4;

        //配置网络地址
        homeUrl = "https://" + RamStatic.valririoAccount.getAccount() + ".valririo.cn/m/kiosk?qrc=queue";
        cartClearUrl = "https://" + RamStatic.valririoAccount.getAccount() + ".valririo.cn/m/kiosk?qrc=queue#/cartClear";

        webSettings = vbContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished unblocks them, so page text renders
        // before any images are fetched.
        webSettings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, http resources inside the https page are allowed to load.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Exposes this activity's @JavascriptInterface methods, such as androidFocus, to page
        // scripts under the name android.
        vbContent.addJavascriptInterface(this, "android");
        vbContent.setWebViewClient(new WebViewClient() {

            //开始加载页面时显示loading
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                rlLoading.setVisibility(View.VISIBLE); //显示loading
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.debug("url..." + url);
                // A URL containing localcall is a command, not a navigation. It is decoded twice,
                // so a doubly encoded %253A becomes %3A and then a colon. It is then handled
                // locally and consumed by returning true.
                if (url.contains("localcall")) {
                    try {
                        String decode = URLDecoder.decode(URLDecoder.decode(url, "utf-8"), "utf-8");
                        handleLocalCall(decode);

                        AppLogger.debug("url...decodeUrl=" + decode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Other URLs load as usual; a toast only warns when no network is available.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        Toast.makeText(SuperMainActivity.this, getString(R.string.hys_customer_pay_net_error), Toast.LENGTH_LONG).show();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            //插入完成部分内容之后隐藏loading
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webSettings.setBlockNetworkImage(false);
                rlLoading.setVisibility(View.GONE);//隐藏loading

            }
        });

        // Scanner input arrives as typed characters ending in an Enter-like key. The code is read
        // once on key down, and returning true for these keys also swallows the matching key up.
        keywordEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String returnStr = keywordEt.getText().toString().trim();
                        // Quotes, line breaks and spaces are stripped before sanitizing; for
                        // example, a scan of " 69 01" followed by a newline becomes 6901.
                        returnStr = returnStr.replace("'", "");
                        returnStr = returnStr.replace("\"", "");
                        returnStr = returnStr.replace("\n", "");
                        returnStr = returnStr.replace("\r", "");
                        returnStr = returnStr.trim().replace(" ", "");

                        returnStr = StringUtils.sanitize(returnStr);

                        if (StringUtils.isNotEmpty(returnStr)) {
                            // An Enter inside the fast-click window is dropped by returning false.
                            // The text stays in the field then, because only requestKeywordFocus
                            // clears it.
                            if (ViewUtils.isFastClick()) {
                                return false;
                            }

                            sendCodeToJs(returnStr);
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        // The page is first loaded from this request's callbacks, after the URLs have their
        // defaults.
        loadStoreDomain();

        // The reader is started here and again when the type 0 init event arrives.
        hardwareManager = new UsbRfidReader();
        hardwareManager.startRead();
    }

    /**
     * 会员刷卡监听
     */
    @Subscribe
    public void onKeyboardEvent(final InputEvent event) {
        // Card reads are ignored while isActive is false.
        if (!isActive) {
            return;
        }

        final String data = event.getData();

        if (event.getType() == 1) {
            AppLogger.debug("InputEvent.TYPE_IC...." + data);
            // Type 1 reads are debounced. A read is dropped while isBusy is set or within 500 ms
            // of the last accepted read. For example, reads at 0 ms and 300 ms send only the
            // first. Dropped reads do not update lastInputTime.
            if (isBusy || System.currentTimeMillis() - lastInputTime < 500) {
                return;
            }
            lastInputTime = System.currentTimeMillis();

            if (data != null && !data.equals("")) {
                // The WebView call is moved onto the UI thread, because WebView methods must run
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCustomerToJs(data);
                    }
                });
            }
        }
    }

    @Override
    protected boolean onBootCompleted() {
        // Ad sync touches files and starts downloads, so it runs on a new thread rather than in
        // the boot callback.
        new Thread() {
            @Override
            public void run() {
                refreshAdDownloads();

                super.run();
            }
        }.start();

        return super.onBootCompleted();
    }

    //扫码枪获取光标
    private void requestKeywordFocus() {
        // Posting to rlMain runs the reset on the UI thread. Clearing the text first means the
        // next scan starts from an empty field.
        rlMain.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");

                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });

        AppLogger.debug("keywordEtRequestFocus");
    }

    private void loadStoreDomain() {
        Integer tag = 1;

        // Asks the server for the store's full web domain, parsing the reply as StoreDomain and
        // sending the common request parameters.
        String url = ApiConfig.buildUrl(ApiConfig.apiBase, "pos/v1/user/queryStoreWebSizeFullDomain");
        HashMap<String, String> priceParams = new HashMap<>(ApiConfig.commonParams);

        ApiRequestQueue.enqueue(url, SuperMainActivity.this, priceParams, StoreDomain.class, tag, new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                if (respond.isSuccess()) {
                    StoreDomain result = (StoreDomain) respond.getResult();
                    if (result != null) {
                        AppLogger.debug("response...." + result.getDomain());

                        // 设置url
                        homeUrl = "https://" + result.getDomain() + "/m/kiosk?qrc=queue";

                        cartClearUrl = "https://" + result.getDomain() + "/m/kiosk?qrc=queue#/cartClear";

                        AppLogger.debug("homeUrl..." + homeUrl);

                        vbContent.loadUrl(homeUrl);
                    }
                } else {
                    // When the lookup fails or errors, the page still opens with the account-based
                    // homeUrl built in onCreate.
                    vbContent.loadUrl(homeUrl);

                    String errorMsg = respond.getAllErrorMessage();
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        showError(errorMsg);
                    } else {
                        showErrorRes(R.string.json_error);
                    }
                }
            }

            @Override
            public void error(ApiRespondData respond) {
                vbContent.loadUrl(homeUrl);
            }
        });

    }

    //处理html调用本地的方法
    private void handleLocalCall(String decodeUrl) {
        Map<String, String> result = new HashMap<>();
        if (!TextUtils.isEmpty(decodeUrl)) {
            // Only one command is read per URL. The text after the last ::_0_:: is split on
            // ::_1_:: into a key and a value, and the value is empty when none follows. For
            // example, ending ::_0_::print1::_1_::abc gives key print1 and value abc, while ending
            // ::_0_::reLoadData gives reLoadData with an empty value.
            String[] decodeArray = decodeUrl.split("::_0_::");
            String decodeArr = decodeArray[decodeArray.length - 1];
            String[] keyValueArr = decodeArr.split("::_1_::");
            result.put(keyValueArr[0], (keyValueArr.length >= 2) ? keyValueArr[1] : "");
        }
        if (result != null && result.size() > 0) {
            // The print value holds JSON. Text containing windowName is parsed as
            // H5SuperPrintContent, and one print task is submitted per entry in printLists, each
            // given its index. Any other text is parsed as H5PrintContent and printed once.
            if (result.containsKey("print")) {
                String printStr = result.get("print");
                AppLogger.debug("printStr....." + printStr);
                if (printStr.contains("windowName")) {
                    H5SuperPrintContent h5PrintContent = JsonUtil.parseObject(printStr, H5SuperPrintContent.class);
                    if (h5PrintContent != null && h5PrintContent.getPrintLists() != null && h5PrintContent.getPrintLists().size() > 0) {
                        for (int i = 0; i < h5PrintContent.getPrintLists().size(); i++) {
                            ReceiptPrintTask printTask = new ReceiptPrintTask(null, h5PrintContent, i);
                            HardwareService.getInstance().submit(printTask);
                        }
                    }

                } else {
                    H5PrintContent h5PrintContent = JsonUtil.parseObject(printStr, H5PrintContent.class);
                    if (h5PrintContent != null) {
                        ReceiptPrintTask printTask = new ReceiptPrintTask(h5PrintContent, null, 0);
                        HardwareService.getInstance().submit(printTask);
                    }
                }


            }
            if (result.containsKey("print1")) {
                String printStr = result.get("print1");
                if (printStr != null) {
                    // print1 hands the raw value straight to the print task without parsing it.
                    ReceiptPrintTask printTask = new ReceiptPrintTask(printStr);
                    HardwareService.getInstance().submit(printTask);
                }
            }
            if (result.containsKey("goSetting")) {
                // goSetting opens the settings screen only after the AuthDialog succeeds;
                // onActivityResult matches request code 59.
                AuthDialog authDialog = AuthDialog.newInstance(-1L);
                authDialog.setCallback(new AuthDialog.AuthCallback() {
                    @Override
                    public void onSuccess(SdkCashier sdkCashier) {
                        startActivityForResult(new Intent(SuperMainActivity.this, H5SettingActivity.class), 59);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                authDialog.show(SuperMainActivity.this);

            }

            // reLoadData returns the WebView to homeUrl.
            if (result.containsKey("reLoadData")) {
                vbContent.loadUrl(homeUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent service = new Intent();
        service.setAction("com.outform.hidebar");
        sendBroadcast(service);

        refreshStatus();

        // The ad delay is read from TokenStore again on every resume. A delay of 0 schedules no ad
        // message.
        updateAdIdleDelay();

        if (adIdleDelay > 0) {
            // Removing first keeps at most one ad message pending.
            handler.removeMessages(adMessageWhat);
            handler.sendEmptyMessageDelayed(adMessageWhat, adIdleDelay);
        }
    }

    @Override
    protected void relaunchWelcome() {
        super.relaunchWelcome();
        ActivityNavigator.start(this, new Intent(this, WelcomeActivity.class));
    }

    @Override
    public void onUserInteraction() {
        AppLogger.debug("ActivityMain onUserInteraction");
        // Each touch re-arms the pending flag and pushes the 90 000 ms idle timer back. For
        // example, touches at 0 s and 60 s move the cart clear to 150 s.
        homeReloadPending = true;
        handler.removeMessages(idleMessageWhat);
        handler.sendEmptyMessageDelayed(idleMessageWhat, 1000 * 90);

        // The ad timer also restarts on each touch, so the ad screen appears only after
        // adIdleDelay passes with no interaction.
        if (adIdleDelay > 0) {
            handler.removeMessages(adMessageWhat);
            handler.sendEmptyMessageDelayed(adMessageWhat, adIdleDelay);
        }

        super.onUserInteraction();
    }

    private void updateAdIdleDelay() {
        // Converts the idle level to milliseconds. Level 0 gives 30 000, 1 gives 60 000, 2 gives
        // 180 000, 3 gives 300 000 and 4 gives 600 000. Level 5 gives 0, which turns the ad timer
        // off, and any other level gives 60 000.
        switch (TokenStore.getIdleLevel()) {
            case 0:
                adIdleDelay = 1000 * 30;
                break;
            case 1:
                adIdleDelay = 1000 * 60;
                break;
            case 2:
                adIdleDelay = 1000 * 60 * 3;
                break;
            case 3:
                adIdleDelay = 1000 * 60 * 5;
                break;
            case 4:
                adIdleDelay = 1000 * 60 * 10;
                break;
            case 5:
                adIdleDelay = 0;
                break;
            default:
                adIdleDelay = 1000 * 60;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from the settings screen ends the session, closes this activity and
        // reopens the welcome screen with relogin set to true; other results are ignored.
        switch (requestCode) {
            case 59:
                switch (resultCode) {
                    case 1:
                        ValririoApp.sessionManager.exit();

                        finish();
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        intent.putExtra("relogin", true);
                        ActivityNavigator.start(this, intent);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending idle and ad messages are removed before the WebView is destroyed, so no later
        // message calls loadUrl on it.
        handler.removeCallbacksAndMessages(null);
        if (vbContent != null) {
            vbContent.destroy();
        }
        super.onDestroy();
        // Stops the card reader that onCreate and the init event started.
        if (hardwareManager != null) {
            hardwareManager.stopRead();
        }
    }

    /**
     * 订阅通信服务初始化完毕的消息
     */
    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        AppLogger.debug("DDDDDDDDD onSericeInitedOK");

        // Only type 0 initialises the hardware; other types are ignored.
        if (event.getType() == 0) {
            HardwareInit.init();
            // The reader started in onCreate did nothing while the device was not open yet.
            hardwareManager.startRead();
        }
    }

    @JavascriptInterface
    public void androidFocus() {
        AppLogger.debug("JsInteration.....androidFocus");
        // Page scripts call this on a WebView background thread, so the focus work is moved to the
        // UI thread.
        SuperMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestKeywordFocus();
            }
        });

    }

    /**
     * One animation instance is shared by the inner and offline states, and its duration is set
     * again on each use.
     */
    private AlphaAnimation netStateAnimation;

    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        final int eventType = event.getType();
        SuperMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 shows the ok icon without blinking. Type 5 blinks the inner icon with
                // 1000 ms fades, and type 3 blinks the offline icon with 500 ms fades. With
                // reverse repeat, one fade-out plus fade-in takes twice the duration, so 1000 ms
                // for offline. Other types leave the icon unchanged.
                if (eventType == 1) {
                    netStateIv.clearAnimation();
                    netStateIv.setImageResource(R.drawable.net_state_ok);

                } else if (eventType == 5) {
                    netStateIv.clearAnimation();
                    netStateIv.setImageResource(R.drawable.net_state_inner);
                    if (netStateAnimation == null) {
                        netStateAnimation = new AlphaAnimation(1.0F, 0.0F);
                        netStateAnimation.setDuration(1000);
                        netStateAnimation.setFillAfter(true);
                        netStateAnimation.setRepeatMode(Animation.REVERSE);
                        netStateAnimation.setRepeatCount(Animation.INFINITE);

                    } else {
                        netStateAnimation.setDuration(1000);

                    }

                    netStateIv.startAnimation(netStateAnimation);
                } else if (eventType == 3) {
                    netStateIv.clearAnimation();
                    netStateIv.setImageResource(R.drawable.net_state_offline);

                    if (netStateAnimation == null) {
                        netStateAnimation = new AlphaAnimation(1.0F, 0.0F);
                        netStateAnimation.setDuration(500);
                        netStateAnimation.setFillAfter(true);
                        netStateAnimation.setRepeatMode(Animation.REVERSE);
                        netStateAnimation.setRepeatCount(Animation.INFINITE);

                    } else {
                        netStateAnimation.setDuration(500);

                    }

                    netStateIv.startAnimation(netStateAnimation);
                }
            }
        });

    }

    private void sendCodeToJs(String code) {
        AppLogger.debug("getCodeToJs....." + code);
        // JSONObject.quote escapes the code into a JavaScript string literal, so 6901 becomes
        // getCodeFromAndroid("6901"). The field is then cleared and refocused for the next scan.
        vbContent.loadUrl("javascript:getCodeFromAndroid(" + JSONObject.quote(code) + ")");
        requestKeywordFocus();
    }

    private void sendCustomerToJs(String code) {
        AppLogger.debug("getCustomerNumToJs....." + code);
        // Unlike sendCodeToJs, this leaves the edit field and its focus unchanged.
        vbContent.loadUrl("javascript:getCustomerFromAndroid(" + JSONObject.quote(code) + ")");
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        AppLogger.debug("onRefreshEvent type = " + type);

        if (isFinishing()) {
            return;
        }

        // Type 28 starts an ad sync on a new thread. Because refreshAdDownloads is synchronized,
        // this sync waits if one started at boot is still running.
        if (type == 28) {
            new Thread() {
                @Override
                public void run() {
                    refreshAdDownloads();

                    super.run();
                }
            }.start();

        }
    }

    /**
     * Codes 666 and 667 keep the idle timer and the ad timer apart on the one handler.
     */
    private int adMessageWhat = 667;

    /**
     * Built without a Looper, so it binds to the thread that constructs the activity, and its
     * messages run where WebView calls are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == idleMessageWhat) {
                // The flag makes the cart clear run once per idle period; another touch is needed
                // before the next timeout reloads again.
                if (homeReloadPending) {
                    homeReloadPending = false;
                    vbContent.loadUrl(cartClearUrl);
                }
            } else if (msg.what == adMessageWhat) {
                // The ad screen opens only while the activity is active and only if adPrimaryDir
                // holds at least one regular file.
                if (isActive) {
                    File localADDir = new File(AppPaths.adPrimaryDir);
                    if (localADDir.exists() && localADDir.isDirectory()) {
                        File[] adFile = localADDir.listFiles();
                        for (File file : adFile) {
                            if (file.isFile()) {
                                SecondScreenHelper.showAdScreen(SuperMainActivity.this);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private List<Long> downloadIds;
    private int adIdleDelay = 0;
    private String cartClearUrl = "";

    private int downloadedCount = 0;
    List<BaseDownloadTask> downloadTasks = new ArrayList<>();

    /**
     * Synchronized because the boot callback and type 28 refresh events each run it on their own
     * thread, and it shares downloadTasks. It first deletes stale primary images, then queues
     * downloads for enabled range-type-1 ads not yet on disk. Finally it posts a type 29 refresh
     * event whether or not anything was queued.
     */
    private synchronized void refreshAdDownloads() {
        downloadedCount = 0;
        if (downloadIds != null) {
            downloadIds.clear();
        }

        if (downloadTasks != null) {
            downloadTasks.clear();
        }

        FileDownloadListener downloadListener = new FileDownloadListener() {

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                AppLogger.debug("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
                AppLogger.debug("queueTarget retry = " + retryingTimes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Each finished file also posts a type 29 refresh event, in addition to the one
                // posted at the end of refreshAdDownloads.
                AppLogger.debug("queueTarget completed = " + task);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(29);
                BusProvider.getInstance().post(refreshEvent);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                AppLogger.debug("queueTarget paused = " + task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                AppLogger.debug("queueTarget error = " + e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                AppLogger.debug("queueTarget warn = " + task);
            }
        };

        final FileDownloadQueueSet queueTarget = new FileDownloadQueueSet(downloadListener);

        downloadTasks.clear();

        //首先删除本地存在的不需要显示的图片
        File localADDir = new File(AppPaths.adPrimaryDir);

        if (localADDir.exists() && localADDir.isDirectory()) {
            File[] localFiles = localADDir.listFiles();
            for (File localFile : localFiles) {
                // A local image is kept when its path contains the cloud path of any ad with
                // adType 0 and rangeType 1. Otherwise it is deleted, but only if its path contains
                // StringUtils.cloudDirMark, so files without that marker stay.
                if (localFile.isFile() && ImageUtils.isImage(localFile)) {
                    String localFileName = localFile.getAbsolutePath();
                    AppLogger.debug("startADDownload...本地存在的图片=" + localFileName);
                    boolean isContained = false;
                    for (SyncSecondScreenAD image : RamStatic.secondScreenAds) {
                        String cloudFileName = image.getFileUrl();
                        cloudFileName = StringUtils.toCloudPath(cloudFileName);

                        //只处理主屏
                        if (!(image.getAdType() == 0 && image.getRangeType() == 1)) {
                            continue;
                        }

                        AppLogger.debug("startADDownload...云端存在的图片路径=" + cloudFileName);
                        if (localFileName.contains(cloudFileName)) {
                            isContained = true;
                            break;
                        }
                    }

                    if (!isContained && localFile.getPath() != null && localFile.getPath().contains(StringUtils.cloudDirMark)) {
                        AppLogger.debug("startADDownload...云端不存在的图片路径=" + localFileName);
                        localFile.delete();
                    }
                }
            }
        }

        for (SyncSecondScreenAD image : RamStatic.secondScreenAds) {
            String file = image.getFileUrl();

            String target = "";
            // adType 0 files go to the primary directory and all others to the secondary one,
            // named after the file name in the URL.
            if (image.getAdType() == 0) {   // 主屏图片
                target = AppPaths.adPrimaryDir + StringUtils.getFileName(file);

            } else {
                target = AppPaths.adSecondaryDir + StringUtils.getFileName(file);

            }
            String imageUrl = ApiConfig.getBaseUrl() + file;
            AppLogger.debug("startADDownload...url = " + imageUrl);
            AppLogger.debug("startADDownload...path = " + target);

            File targetFile = new File(target);
            // Ads that are disabled or not range type 1 are never downloaded. Their existing file
            // is deleted when its path carries the cloud marker.
            if (!(image.getEnabled() == 1 && image.getRangeType() == 1)) {   // 如果没有启用或者不是主屏
                if (targetFile.exists() && targetFile.isFile() && targetFile.getPath() != null && targetFile.getPath().contains(StringUtils.cloudDirMark)) {
                    targetFile.delete();
                }
                continue;
            }

            // An existing file counts as complete and is not downloaded again.
            if (targetFile.exists() && !targetFile.isDirectory()) {
                continue;
            }

            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(imageUrl)
                    .setPath(target)
                    .setTag(image.getUid());

            downloadTasks.add(task);
        }

        if (ListUtils.isNotEmpty(downloadTasks)) {
            // Progress callbacks are turned off and each failed task is retried once.
            // FileDownloader.setup runs before the tasks start together in parallel.
            queueTarget.disableCallbackProgressTimes();
            queueTarget.setAutoRetryTimes(1);

            AppLogger.debug("start download ads");

            FileDownloader.setup(this);

            queueTarget.downloadTogether(downloadTasks);
            downloadIds = new ArrayList<>(downloadTasks.size() / 2);

            queueTarget.start();  // 开始下载
        }

        RefreshEvent event = new RefreshEvent();
        event.setType(29);
        BusProvider.getInstance().post(event);
    }

    //数据清除标识
    private int idleMessageWhat = 666;
    private boolean homeReloadPending = true;
    /**
     * Empty until onCreate builds it from the account, and replaced when the domain lookup
     * succeeds.
     */
    private String homeUrl = "";
    private WebSettings webSettings;

    /**
     * Time of the last accepted type 1 card read, used for the 500 ms debounce.
     */
    protected long lastInputTime = 0;

    /**
     * These six fields are assigned by the generated binder during ButterKnife.bind in onCreate.
     */
    @Bind(R.id.vb_content)
    WebView vbContent;
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.rl_loading)
    RelativeLayout rlLoading;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.net_state_iv)
    ImageView netStateIv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    /**
     * Every key down that reaches the activity is consumed, so Back and any key the focused view
     * does not handle have no effect here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
