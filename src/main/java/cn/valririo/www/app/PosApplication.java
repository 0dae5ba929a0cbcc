/*
 * Boots the main process of the app. It sets up crash reporting and the file downloader, creates
 * directories, loads configuration, opens the database, restores the login session, and builds the
 * Volley request queue and image loader. Most state is static and shared through RamStatic,
 * AppSettings and ApiConfig, so initServices must finish before other code reads the account,
 * settings or session. Order matters: directories, then configuration, then services, then the
 * request queue, then the image cache that needs it. It also suppresses repeated toasts, rebuilds
 * locale-dependent values when the configuration changes, restarts or stops SystemService, and
 * ends the process.
 */
package cn.valririo.www.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.DbInitializer;
import cn.valririo.www.hardware.manager.HardwareManager;
import cn.valririo.www.hardware.payment.PayMethodManager;
import cn.valririo.www.hardware.scale.DummyScaleHardware;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.i.FeatureFlags;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.upload.UploadConfig;
import cn.valririo.www.storage.AppBootstrap;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.view.MemoryLruCache;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.weborder.WebOrderAutoExecutor;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.Properties;

public abstract class PosApplication extends MultiDexApplication {

    /**
     * 配置文件参数，通过配置文件切换程序版本
     */
    //软件类型
    public static String softwareType = "pad";
    public static String appTag = "vendor-pos";
    public static int launchCount = 0;

    /**
     * Not assigned in this class. The handler reads it on message 1001, so it must be set before
     * that message is sent.
     */
    public static PayMethodManager payMethodManager;

    /**
     * Assigned only in onCreate of the main process. It stays null in every other process, so
     * static helpers that go through getInstance() must not run there.
     */
    protected static PosApplication instance;
    /**
     * Null until initAppState creates it. addRequestDelayed checks it, so a request made before
     * that point is dropped.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static MemoryLruCache memoryCache;
    private static boolean exiting = false;
    /**
     * Cached notification shared by buildNotification and startForegroundNotification. The latter
     * replaces it on the Android O path when extra sync is on.
     */
    private static Notification notification;
    /**
     * 当前进程名字
     */
    private String processName;
    //消息处理器
    private Handler handler;

    /**
     * 最后一条Toast信息
     */
    private int lastMessageId = 0;
    /**
     * The last text, the last resource id and the display time together drive the 2-second
     * duplicate check. A text toast resets the id and a resource toast resets the text, so each
     * kind only suppresses repeats of itself.
     */
    private String lastMessage = "";
    private long lastToastTime = 0;
    private final int toastIntervalMs = 2000;

    public final int toastDelayMs = 500;

    public Handler getHandler() {
        return handler;
    }

    public static PosApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Does nothing when the queue does not exist yet. The queue is checked again after the sleep
     * before the request is added.
     */
    public void addRequestDelayed(final ApiRequest request, final int delayMs) {
        if (requestQueue != null) {
            // Each call starts its own thread, so the caller is not blocked. For example, delayMs
            // 500 enqueues the request about half a second later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(delayMs);
                    if (requestQueue != null) {
                        requestQueue.add(request);
                    }
                }
            }).start();
        }
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onCreate() {
        // LeakCanary runs heap analysis in a separate process, and all app setup is skipped there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        processName = ViewUtils.getProcessName(this, android.os.Process.myPid());
        //非主进程无需处理
        if (StringUtils.isEmpty(processName) || !processName.equals(PosApplication.this.getPackageName())) {
            return;
        }

        // Set before the init steps because they reach the application through instance and
        // getInstance().
        instance = this;
        LeakCanary.install(instance);

        // The handler is created first, then crash reporting, so failures in the later steps occur
        // after the reporter is initialized.
        initMessageHandler();
        initCrashReporting();
        initDownloader();
        initAppState();
        savePetProtocol();

        super.onCreate();
    }

    public void initAppState() {
        //初始化文件夹
        try {
            // A directory failure is only printed and startup continues. reinitStorage, by
            // contrast, lets the same failure reach its caller.
            AppPaths.initDirs(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before initServices, which reads AppSettings.enableExtraSync as set during this
        // load.
        loadOptionsProperties();
        initServices();
        AppConstants.initPromotionTypeMap();
        // The image loader built in initImageCache wraps this queue, so the queue must exist
        // first.
        requestQueue = Volley.newRequestQueue(instance, new CustomHurlStack());

        // Without storage write permission, imageLoader stays null until reinitStorage builds the
        // cache.
        if (!PermissionUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initImageCache();
        }

        if (TokenStore.isWebOrderAutoExecuteEnabled()) {
            WebOrderAutoExecutor.getInstance().start();
        }
    }

    /**
     * Recreates the directories and the image cache that initAppState may have skipped for lack of
     * permission.
     */
    public void reinitStorage() {
        AppPaths.initDirs(instance, true);
        initImageCache();
    }

    private void initImageCache() {
        // Example: a 192 MB heap limit gives 201326592 / 12 = 16777216 bytes, that is 16 MB of
        // image cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 使用最大可用内存值的1/12作为图片缓存空间
        int imageCacheSize = maxMemory / 12;
        memoryCache = new MemoryLruCache(imageCacheSize);
        imageLoader = new ImageLoader(requestQueue, memoryCache);
    }

    /**
     * 启动时, 加载配置参数
     */
    private void loadOptionsProperties() {
        InputStream inputStream = null;
        try {
            // Only SOFTWARE and COMPANY are read from option.properties. The endpoints and flags
            // below are set in code.
            inputStream = getAssets().open("option.properties");
            Properties options = new Properties();
            options.load(inputStream);

            //是否启用单机
            AppSettings.enableOfflineMode = FeatureFlags.flagGamma;
            AppSettings.enableExtraSync = FeatureFlags.flagDelta;
            ApiConfig.dispatchUrl = "http://dispatch.vendor.example/";
            ApiConfig.apiUrl = "https://service.vendor.example/shop-api/api/";
            //sdk api地址
            ApiConfig.storeApiUrl = "http://storeapi.vendor.example/";
            // Swaps the path segment of apiUrl, so a base ending in shop-api/api/ becomes one
            // ending in shop-api2/.
            ApiConfig.apiV2Url = ApiConfig.apiUrl.replace("shop-api/api", "shop-api2");
            // Must follow apiV2Url because it is appended to it.
            ApiConfig.ticketAddUrl = ApiConfig.apiV2Url + "pos/v1/ticket/add";
            //ws 域名
            UploadConfig.wsHost = "ws.vendor.example";

            ApiConfig.storeImageUrl = "http://storeimg.vendor.example/";

            //发票查询地址
            ApiConfig.URL_INVOICE = "http://stores.vendor.example/";

            ApiConfig.companyUrl = "http://company.vendor.example:28080/";

            AppLogger.debugSwitch = FeatureFlags.flagAlpha;
            // Properties.getProperty returns null for a missing key, which would replace the "pad"
            // default.
            softwareType = options.getProperty("SOFTWARE");
            AppSettings.company = options.getProperty("COMPANY");

            AppSettings.isUseDispatch = true;
            AppLogger.debug("D.DEBUG_SWITCH = " + AppLogger.debugSwitch);
            AppLogger.debug("software = " + softwareType);
            AppLogger.debug("AppConfig.company = " + AppSettings.company);

            inputStream.close();
        } catch (IOException e) {
            // If opening or parsing fails, none of the assignments above run, so endpoints, flags
            // and company keep their previous values.
            AppLogger.error(e);
        }
    }

    /**
     * 退出整个程序
     */
    public static void exitApp() {
        AppLogger.debug("exitApp now");
        exiting = true;

        // Hardware is released before the scale and the service are stopped.
        HardwareManager.releaseAll();

        // Only a scale that is not exactly the dummy class is stopped and cleared.
        if (RamStatic.scaleHardware.getClass() != DummyScaleHardware.class) {
            RamStatic.scaleHardware.stop();
            RamStatic.scaleHardware.clear();
        }

        /*
         * 检查是否已启动
         */
        try {
            // When the service exists, only stopSelf is called and this method does not end the
            // process. With no service, or when stopping throws, exitProcess ends it.
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            } else {
                exitProcess();
            }

        } catch (Exception e) {
            AppLogger.error(e);
            exitProcess();
        }
    }

    /**
     * 退出整个进程
     */
    public static void exitProcess() {
        // Closes the databases and clears session fields before System.exit(0), which does not
        // return.
        DbHelper.closeAll();

        //清除变量
        RamStatic.userOption = null;
        RamStatic.sdkGuiders = null;
        System.exit(0);
    }

    /**
     * 初始化服务
     */
    public static void initServices() {
        AppBootstrap.init(instance);

        //组织信息
        if (AppSettings.enableExtraSync && !TokenStore.hasValidToken()) {
            TokenStore.refreshToken();
        }

        // Both fields point at the same loaded account. initLoginState later reassigns
        // loginAccount from valririoAccount.
        RamStatic.valririoAccount = RamStatic.loginAccount = TokenStore.loadAccount();

        AppBootstrap.init(instance);
        //启用数据库服务
        DbHelper.open(instance);
        //切换或初始化
        DbHelper.upgrade();
        // Runs after open and upgrade, so it works on the upgraded schema. The shift record and
        // the sale manager are set up only after it.
        new DbInitializer().init();
        // The shift record and the sale manager the screens share.
        RamStatic.cashierData = CashierData.load();
        RamStatic.newSellingManager();

        //登录情况
        initLoginState();

        //Usb
        RamStatic.loadUsbInfos();

    }

    public static void initLoginState() {
        RamStatic.loginAccount = RamStatic.valririoAccount;
        // With no account or an invalid one, this returns before loading the user or settings, and
        // the account common parameter is never set.
        if (RamStatic.valririoAccount == null || !RamStatic.valririoAccount.isCorrect()) {
            return;
        }
        RamStatic.sdkUser = RamStatic.store = TokenStore.loadUser();

        // Without extra sync, stored settings load and all cached data reloads. With it, user
        // configs, dispatch areas, paper width and scan type are read instead.
        if (!AppSettings.enableExtraSync) {
            AppSettings.loadSettings();
            RamStatic.reloadAll(false);
        } else {
            //加载配置参数
            AppSettings.loadUserConfigs();
            //加载派号列表
            AppSettings.loadDispatchAreas();

            AppSettings.printPaperWidth = TokenStore.getPrintPaperWidth();

            AppSettings.scanTypeOverride = TokenStore.getScanType();
        }
        // Adds the account to the parameters shared through ApiConfig.commonParams.
        ApiConfig.commonParams.put("account", RamStatic.valririoAccount.getAccount());
    }

    /**
     * 显示Toast提示
     *
     * @param msg
     * @param duration
     */
    private void displayToast(String msg, int duration) {
        // Recorded before showing, so the duplicate check measures from the latest display.
        lastToastTime = System.currentTimeMillis();

        // Built on a custom layout instead of Toast.makeText, with the text placed in the layout's
        // msg TextView.
        Toast toast = new Toast(PosApplication.this);
        View layout = View.inflate(PosApplication.this, R.layout.toast, null);
        TextView txtMsg = (TextView) layout.findViewById(R.id.msg);
        txtMsg.setText(msg);
        toast.setView(layout);
        toast.setDuration(duration);
        // Two company codes center the toast. Every other code places it at the top, offset by the
        // toast_margin_top integer resource.
        if ("siupo".equals(AppSettings.company) || "elc".equals(AppSettings.company)) {
            toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, getResources().getInteger(R.integer.toast_margin_top));
        }

        toast.show();
    }

    /**
     * 显示 Toast(资源文件)
     *
     * @param messageId
     * @param duration
     */
    public void showToastResource(int messageId, int duration) {
        // Does nothing before onCreate has set instance in the main process.
        if (instance != null) {
            long currentTime = System.currentTimeMillis();
            //2秒内重复显示一样的信息，将忽略
            if ((messageId == lastMessageId && (currentTime - lastToastTime) < 2000)) {
                return;
            }

            lastMessageId = messageId;
            // Clearing the text means a later text toast repeating the earlier message is not
            // treated as a duplicate.
            lastMessage = "";

            displayToast(getString(messageId), duration);
        }
    }

    public void showToastResourceDefault(int messageId) {
        showToastResource(messageId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示 Toast(文本)
     *
     * @param message
     * @param duration
     */
    public void showToast(String message, int duration) {
        // A null message is ignored before any state changes.
        if (message == null) {
            return;
        }

        if (instance != null) {
            long currentTime = System.currentTimeMillis();
            //2秒内重复显示一样的信息，将忽略
            if ((message.equals(lastMessage) && (currentTime - lastToastTime) < 2000)) {
                return;
            }

            lastMessage = message;
            // Resets the id, so a following resource toast with the earlier id is shown.
            lastMessageId = 0;

            displayToast(message, duration);
        }
    }

    public void showToastDefault(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.debug("ManagerApp onConfigurationChanged newConfig = " + newConfig);

        // Non-main processes only forward the change to the superclass.
        processName = ViewUtils.getProcessName(this, android.os.Process.myPid());
        //非主进程无需处理
        if (StringUtils.isEmpty(processName) || !processName.equals(PosApplication.this.getPackageName())) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        AppSettings.languageCode = TokenStore.getLanguageCode();
        int currencyIndex = TokenStore.getCurrencyIndex();
        // Index 0 takes the device locale's symbol. Any other index picks from the currency_symbol
        // array, so index 2 takes its third entry.
        if (currencyIndex == 0) {
            AppConstants.currencySymbol = ViewUtils.getCurrencySymbol(this);
        } else {
            AppConstants.currencySymbol = getResources().getStringArray(R.array.currency_symbol)[currencyIndex];
        }

        // Promotion names and language are reapplied before the change is passed to the
        // superclass.
        AppConstants.initPromotionTypeMap();
        RamStatic.applyLocalLanguage(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 启动全部服务
     */
    public void startServices() {
        startAllService();
    }

    public static void loadConfig() {
        // Re-runs only the login-state step, not the database or account loading from
        // initServices.
        initLoginState();
    }

    public void toast(String message) {
        showToastDefault(message);
    }

    /** Drops the in-memory session: a fresh shift record and an empty sale. */
    public static void clearSession() {
        // The new empty shift record is saved, so it persists, and the current sale is replaced
        // with a new manager.
        RamStatic.cashierData = new CashierData();
        CashierData.saveCashierData();
        RamStatic.newSellingManager();
    }

    public void startAllService() {
        AppLogger.debug("startAllService");

        try {
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }

        // Polls every 100 ms until the old service instance is gone. This blocks the calling
        // thread and has no time limit.
        while (SystemService.getInstance() != null) {
            SystemClock.sleep(100);
        }

        // A new service starts only with a valid account. Otherwise the method ends with no
        // service running.
        if (RamStatic.valririoAccount != null && RamStatic.valririoAccount.isCorrect()) {
            startService(new Intent(this, SystemService.class));
        }

        AppLogger.debug("startAllService end");
    }

    /**
     * 初始化消息处理器
     */
    @SuppressLint("HandlerLeak")
    private void initMessageHandler() {
        // Created without a looper argument, so it binds to the thread that runs onCreate, the
        // main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1001 appends each pay method from payMethodManager to
                // RamStatic.payMethods. It then refills sortedPayMethods, in the same order, with
                // the deepCopy result of every entry.
                if (msg.what == 1001) {
                    for (SdkCustomerPayMethod sdkCustomerPayMethod : payMethodManager.getPayMethods()) {
                        Log.e("devlog", ">>>>>>>>>> code : " + sdkCustomerPayMethod.getCode() + " ; name : " + sdkCustomerPayMethod.getApiName()+ " ; enable : " + sdkCustomerPayMethod.getEnable());
                        RamStatic.payMethods.add(sdkCustomerPayMethod);
                    }

                    RamStatic.sortedPayMethods.clear();
                    for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
                        RamStatic.sortedPayMethods.add(payMethod.deepCopy());
                    }
                }
            }
        };
    }

    /**
     * Empty here, so nothing happens unless a subclass overrides it.
     */
    public void onDataReceived(ApiRespondData dataJson) {
    }

    private void initCrashReporting() {
        CrashReport.initCrashReport(getApplicationContext());
        // The crash reporter is initialized first and disabled when flagGamma is set.
        if (FeatureFlags.flagGamma) {
            CrashReport.enableBugly(false);
        } else {
            com.e.a.b_2.dF(false);
        }
    }

    private void initDownloader() {
        // The same 15000 ms limit applies to connecting and reading. NO_PROXY makes downloads
        // ignore any system proxy.
        int timeout = 15000;

        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(timeout)
                        .readTimeout(timeout)
                        .proxy(Proxy.NO_PROXY)))
                .commit();
    }

    public static Notification buildNotification(Context context) {
        // Built once and cached, so later calls return the same notification even when passed a
        // different context.
        if (null == notification) {
            Bitmap bm;

            // Extra-sync mode uses the queue icon as the large icon, and other modes use the
            // launcher icon.
            if (AppSettings.enableExtraSync) {
                bm = BitmapFactory.decodeResource(PosApplication.getInstance().getResources(), R.drawable.icon_queue);
            } else {
                bm = BitmapFactory.decodeResource(PosApplication.getInstance().getResources(), R.mipmap.ic_launcher);
            }

            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(PosApplication.getInstance().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("程序运行中")
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.ic_launcher_tr)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        return notification;
    }

    /**
     * 为服务设置前台显示
     */
    public static void startForegroundNotification(final Service service) {
        // On Android O and later with extra sync, a "queue" channel is created and the
        // notification is posted through NotificationManager under id 5789. Otherwise the service
        // enters the foreground with the cached notification under the same id.
        if (AppSettings.enableExtraSync && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = PosApplication.getInstance().getPackageManager().getLaunchIntentForPackage(PosApplication.getInstance().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(PosApplication.getInstance(), 0, notificationIntent, 0);
            NotificationChannel channel = new NotificationChannel("queue", "云店排队通知", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) PosApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(PosApplication.getInstance(), "queue")
                    .setContentText("程序运行中")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("云店排队")
                    .setSmallIcon(R.drawable.icon_queue)
                    .setAutoCancel(false)  //点击后不自动取消
                    .setContentIntent(pendingIntent) //设置 PendingIntent
                    .setOngoing(true)  //true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .build();
            manager.notify(5789, notification);
        } else {
            service.startForeground(5789, buildNotification(service));
        }
    }

    private void savePetProtocol() {
        // Called after initAppState in onCreate, so the directories already exist. The copy
        // happens only when the file is missing, so an existing copy is never refreshed from
        // assets.
        File file = new File(AppPaths.rootPath + "/pet_protocol");
        if (!file.exists()) {
            AppLogger.info("devlog", "savePetProtocolToSdcard========");
            // The asset copy runs on a background thread, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        in = getAssets().open("pet_protocol");
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // asset.
                        byte[] bts = new byte[1024];
                        int length = -1;
                        while ((length = in.read(bts)) != -1) {
                            out.write(bts, 0, length);
                        }
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial file is deleted on failure, so the next start sees it missing
                        // and copies again.
                        file.delete();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }
}
