/*
 * Robolectric tests that drive the kiosk build end to end: signing in as the kiosk company and
 * following the login screens into SuperMainActivity, then exercising the WebView page's localcall
 * bridge, the cashier-guarded settings, the account screen and the payment screens. A local
 * CloudServer runs for the whole class and is restarted after each test, so every test starts on a
 * fresh store. The helpers depend on each other in order: kiosk() comes first, settings() needs
 * the activity it returns, pay() relies on the signed-in RamStatic data, and sold() reads the sale
 * serial that pay() left. Static fields carry controllers and intents from the helpers to the test
 * bodies and to tearDown.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import cn.valririo.www.android_phone_pos.newHys.HysCustomerPayActivity;
import cn.valririo.www.android_phone_pos.newHys.HysNewPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.newHys.HysPaySuccessActivity;
import cn.valririo.www.android_phone_pos.newHys.SecondScreenHelper;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.OnlinePayMethodDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cloud.CloudServer;
import com.liulishuo.filedownloader.services.FileDownloadService;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.H5LoginActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.service.SystemService;

/** The self-service kiosk: its web page shell and bridge, its settings and its payment screens. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /**
     * Runs once, before any test, so kiosk() can sign in against the local server.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        // Runs once, after the last test; tearDown has already restarted the server between tests.
        CloudServer.stop();
    }

    /**
     * The SystemService controller that kiosk() builds. It is static so tearDown and the tests can
     * reach it, and it is replaced on each kiosk() call.
     */
    private static ServiceController<SystemService> services;

    @After
    public void tearDown() throws Exception {
        // Tests that wait for the service to stop itself destroy the controller themselves, so it
        // is destroyed here only while an instance still exists.
        if (SystemService.getInstance() != null) {
            services.destroy();
        }
        // Each screen opened through LoginAndMainTest is taken down in the lifecycle order Android
        // uses, so no activity outlives its test.
        for (ActivityController<?> controller : LoginAndMainTest.opened) {
            controller.pause().stop().destroy();
        }
        // The list is static and shared, so it must be emptied, or the next test's tearDown would
        // try to close these controllers again.
        LoginAndMainTest.opened.clear();
        SecondScreenHelper.dismiss(); // the adverts shown, kept by the helper
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /** Signs in as a kiosk build (company "selfhelpH5") and follows the login to the kiosk screen. */
    static SuperMainActivity kiosk() throws Exception {
        // This is set before the login, because the login that follows is expected to hand over to
        // H5LoginActivity rather than another screen.
        AppSettings.company = "selfhelpH5";
        // FileDownloader's download service, bound as Android would bind it
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric has no binder to deliver for a bindService call, so a freshly created
        // download service's onBind result is registered for this exact intent and component.
        Class<FileDownloadService.SeparateProcessService> downloads = FileDownloadService.SeparateProcessService.class;
        Intent bind = new Intent(app, downloads);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, downloads), Robolectric.buildService(downloads).create().get().onBind(bind));
        // shop1 with password 123456 is the account the login expects on the cloud server.
        final AccountLoginActivity login = LoginAndMainTest.typeAndLogin("shop1", "123456");
        // The next started activity is only read after the login screen has finished, so the
        // handover intent is already queued.
        LoginAndMainTest.await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // The kiosk login goes through H5LoginActivity, whose own next start is the kiosk screen.
        assertEquals(H5LoginActivity.class.getName(), next.getComponent().getClassName());
        H5LoginActivity h5 = LoginAndMainTest.open(H5LoginActivity.class, next);
        // setup() runs create, start, postCreate and resume. Window focus is then given as a
        // device would give it.
        ActivityController<SuperMainActivity> controller = Robolectric.buildActivity(SuperMainActivity.class,
                shadowOf(h5).getNextStartedActivity()).setup().windowFocusChanged(true);
        // Recorded so that tearDown closes the kiosk.
        LoginAndMainTest.opened.add(controller);
        // the background services H5LoginActivity started
        services = Robolectric.buildService(SystemService.class, startedSystemService()).create().startCommand(0, 1);
        final WebView page = controller.get().findViewById(R.id.vb_content);
        // kiosk() returns only after the WebView's first load, so lastUrl never returns null for
        // its callers.
        LoginAndMainTest.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        return controller.get();
    }

    /** The next start of SystemService (FileDownloader starts its own service too). */
    static Intent startedSystemService() throws Exception {
        // A one-slot array, because the lambda passed to await can only capture effectively final
        // variables.
        final Intent[] found = new Intent[1];
        LoginAndMainTest.await(() -> {
            Intent next;
            // Drains the application's started-service queue and discards intents for any other
            // service, such as the download service. The loop stops at the first SystemService
            // intent, leaving any later starts in the queue.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                found[0] = next.getComponent().getClassName().equals(SystemService.class.getName()) ? next : null;
            }
            // await retries the lambda until a matching intent has been queued.
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Robolectric records every loadUrl argument, including javascript: calls, so this is the last
     * script or page the kiosk sent to the WebView.
     */
    static String lastUrl(Activity kiosk) {
        return shadowOf((WebView) kiosk.findViewById(R.id.vb_content)).getLastLoadedUrl();
    }

    /** The page navigates to a URL: what the kiosk's WebViewClient does with it. */
    static boolean navigate(Activity kiosk, String url) {
        WebView page = kiosk.findViewById(R.id.vb_content);
        // The WebViewClient is called directly, as the WebView would call it on a navigation. true
        // means the app took the URL, false means the WebView loads it itself.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // Work that the client posts to the main thread runs before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** A "localcall" URL as the page builds it: key and value, URL-encoded twice. */
    static String localCall(String key, String value) throws Exception {
        // For example, key "print1" with value "Queue number 08" gives "::_0_::print1::_1_::Queue
        // number 08". The first encoding turns each ':' into %3A and each space into '+'. The
        // second turns '%' into %25, so the call starts "%253A%253A_0_%253A%253Aprint1".
        String call = "::_0_::" + key + "::_1_::" + value;
        return "http://localcall/" + URLEncoder.encode(URLEncoder.encode(call, "utf-8"), "utf-8");
    }

    @Test
    public void kioskOpensTheShopsPageClearsTheCartWhenIdleAndShowsAdverts() throws Exception {
        final SuperMainActivity kiosk = kiosk();
        // The home page URL is built from the local server's port, so it differs from run to run.
        String home = "https://127.0.0.1:" + CloudServer.get().port() + "/m/kiosk?qrc=queue";
        assertEquals(home, lastUrl(kiosk));

        // the shop's screen advert, synced at login, is downloaded from the cloud
        final File ad = new File(AppPaths.adPrimaryDir + "cloud_welcome.png");
        // The download runs in the background, so the test polls until the file has content.
        LoginAndMainTest.await(() -> ad.length() > 0);

        // a touch re-arms both timers: adverts after the idle level (0: 30 s), the cart cleared after 90 s
        kiosk.onUserInteraction();
        // Worked timeline from the touch: nothing at 29 s, the advert dialog at 30 s, the URL
        // still home at 89 s (29 + 1 + 59), and "#/cartClear" appended at exactly 90 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog adverts = ShadowDialog.getLatestDialog();
        assertTrue(adverts != null && adverts.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(home, lastUrl(kiosk));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(home + "#/cartClear", lastUrl(kiosk));
    }

    @Test
    public void scannedCodeReachesThePage() throws Exception {
        SuperMainActivity kiosk = kiosk();
        EditText keyword = kiosk.findViewById(R.id.keyword_et);
        // The leading space and trailing newline are dropped before the code reaches the page, as
        // the expected script call shows.
        keyword.setText(" 6900000000101\n");
        // Only an Enter key-down is sent, which is enough for the code to reach the page.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("javascript:getCodeFromAndroid(\"6900000000101\")", lastUrl(kiosk));
    }

    /**
     * Set by settings() and kept so a later test can deliver the settings screen's result back to
     * the kiosk with the same intent the kiosk started.
     */
    private static Intent settingsIntent;

    /** "goSetting": a cashier's job number and password open the settings (request 59). */
    static H5SettingActivity settings(SuperMainActivity kiosk) throws Exception {
        // An empty value is enough for goSetting. The call opens a job-number and password dialog
        // rather than the settings themselves.
        navigate(kiosk, localCall("goSetting", ""));
        Dialog auth = ShadowDialog.getLatestDialog();
        ((EditText) auth.findViewById(R.id.job_number_tv)).setText("1002");
        ((EditText) auth.findViewById(R.id.password_tv)).setText("5678");
        // Job number 1002 with password 5678 is the pair that passes the check, unlike the wrong
        // password tried in another test.
        auth.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, with request code 59, so the kiosk can
        // react to what it returns.
        ShadowActivity.IntentForResult open = shadowOf(kiosk).getNextStartedActivityForResult();
        assertEquals(H5SettingActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(59, open.requestCode);
        settingsIntent = open.intent;
        // Robolectric queues a start-for-result in both the result queue and the plain queue. This
        // pops the plain copy, so later getNextStartedActivity calls on the kiosk see only newer
        // starts.
        shadowOf(kiosk).getNextStartedActivity();
        return LoginAndMainTest.open(H5SettingActivity.class, open.intent);
    }

    static String read(File file) throws Exception {
        // Printer output is decoded as GBK. A file not yet written reads as empty, so await loops
        // keep polling instead of failing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "GBK") : "";
    }

    @Test
    public void pageCallsPrintReloadAndOpenTheSettings() throws Exception {
        // The printer preference has to be written before kiosk() starts the app.
        final File out = serialPrinter();
        SuperMainActivity kiosk = kiosk();
        String home = lastUrl(kiosk);

        // Three print shapes are sent: a single content, a windowName with a printLists array of
        // two entries, and print1 with plain text.
        assertTrue(navigate(kiosk, localCall("print", "{\"content\":\"Order 17: 2 x Cola\"}")));
        assertTrue(navigate(kiosk, localCall("print", "{\"windowName\":\"bar\",\"printLists\":"
                + "[{\"content\":\"Kitchen: noodles\"},{\"content\":\"Bar: tea\"}]}")));
        assertTrue(navigate(kiosk, localCall("print1", "Queue number 08")));
        // Waiting for the last text is enough because the checks below require all four texts to
        // appear in the order they were sent, list entries in list order.
        LoginAndMainTest.await(() -> read(out).contains("Queue number 08"));
        String printed = read(out);
        assertTrue(printed, printed.indexOf("Order 17: 2 x Cola") < printed.indexOf("Kitchen: noodles")
                && printed.indexOf("Kitchen: noodles") < printed.indexOf("Bar: tea")
                && printed.indexOf("Bar: tea") < printed.indexOf("Queue number 08"));

        // the page's own links are left to the WebView; reLoadData goes home again
        assertFalse(navigate(kiosk, home + "#/menu"));
        ((WebView) kiosk.findViewById(R.id.vb_content)).loadUrl(home + "#/menu");
        assertTrue(navigate(kiosk, localCall("reLoadData", "")));
        assertEquals(home, lastUrl(kiosk));

        // a wrong password opens nothing
        navigate(kiosk, localCall("goSetting", ""));
        Dialog auth = ShadowDialog.getLatestDialog();
        ((EditText) auth.findViewById(R.id.job_number_tv)).setText("1002");
        ((EditText) auth.findViewById(R.id.password_tv)).setText("1234");
        // Password 1234 does not match, so the kiosk shows the cashier-password toast and starts
        // nothing.
        auth.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kiosk.getString(R.string.cashier_password_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(kiosk).getNextStartedActivity());
        // Cancel closes the failed dialog. The correct pair then still opens the settings from a
        // fresh goSetting call.
        auth.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings(kiosk);
    }

    @Test
    public void settingsOpenEachEntryAndApplyOnLeaving() throws Exception {
        SuperMainActivity kiosk = kiosk();
        H5SettingActivity settings = settings(kiosk);
        ListView menu = settings.findViewById(R.id.menu_ls);
        // The menu shows one row for each string in h5_menu.
        String[] titles = settings.getResources().getStringArray(R.array.h5_menu);
        assertEquals(titles.length, menu.getAdapter().getCount());
        // Row 2 is the entry labelled with the fun_hys string, opened below as FunActivity.
        View fun = menu.getAdapter().getView(2, null, menu);
        assertEquals(settings.getString(R.string.fun_hys), ((TextView) fun.findViewById(R.id.option_tv)).getText().toString());

        String[] opened = new String[6];
        for (int i = 0; i < 6; i++) {
            Thread.sleep(600); // the list's fast-click guard
            // Resets the toast so the previous item's toast cannot be mistaken for this item's.
            ShadowToast.reset();
            shadowOf(menu).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // Each result is recorded as the toast text when nothing started, the action for an
            // intent without a component, or the short class name otherwise.
            opened[i] = next == null ? ShadowToast.getTextOfLatestToast()
                    : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
        }
        // Row 0 opens the system settings; rows 1 and 5 only show a toast; rows 2 to 4 open
        // activities of this app.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, opened[0]);
        assertEquals("This screen is not part of this app", opened[1]);
        assertTrue(opened[2], opened[2].endsWith("FunActivity"));
        assertTrue(opened[3], opened[3].endsWith("HardwareSettingActivity"));
        assertTrue(opened[4], opened[4].endsWith("H5AccountActivity"));
        assertEquals("This screen is not part of this app", opened[5]);

        // leaving applies the settings: the services start again and the printer set there is taken
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("serialPrinter", true).commit();
        // The driver is cleared so the non-null check below shows that leaving the settings builds
        // a new driver from the preference written just above.
        RamStatic.printerDriver = null;
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving first stops the background service, which the test sees as the service stopping
        // itself.
        LoginAndMainTest.await(() -> shadowOf(services.get()).isStoppedBySelf());
        services.destroy(); // as Android ends a service that stopped itself
        LoginAndMainTest.await(() -> settings.isFinishing());
        // The settings screen finishes with RESULT_OK toward the kiosk.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(RamStatic.printerDriver != null);
        // Succeeds only once a new SystemService start is queued, which shows the services start
        // again.
        startedSystemService();
    }

    @Test
    public void accountSyncsByHandAndLogsOutWipingTheDevice() throws Exception {
        SuperMainActivity kiosk = kiosk();
        H5SettingActivity settings = settings(kiosk);
        // Waits out the list's fast-click guard again, since settings() opened the screen moments
        // ago.
        Thread.sleep(600);
        // Row 4 opens the account screen, started for a result with request code 72.
        shadowOf((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(4);
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(72, open.requestCode);
        final H5AccountActivity account = LoginAndMainTest.open(H5AccountActivity.class, open.intent);
        assertEquals(account.getString(R.string.current_login_account) + "shop1",
                ((TextView) account.findViewById(R.id.account_tv)).getText().toString());

        // a manual sync, then none again within 300 s
        CloudServer.store().find("product", "uid", "202").addProperty("sellPrice", 12);
        account.findViewById(R.id.sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.getString(R.string.start_sync), ShadowToast.getTextOfLatestToast());
        LoginAndMainTest.await(() -> LoginAndMainTest.count("SELECT count(*) FROM product WHERE uid=202 AND sellPrice=12") == 1);
        account.findViewById(R.id.sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second sync straight after the first is refused with the too-soon toast.
        assertEquals(account.getString(R.string.query_sync_time_less), ShadowToast.getTextOfLatestToast());

        // The logout button also sits behind the fast-click guard.
        Thread.sleep(600);
        account.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginAndMainTest.await(() -> shadowOf(services.get()).isStoppedBySelf());
        services.destroy(); // as Android ends a service that stopped itself
        LoginAndMainTest.await(() -> account.isFinishing());
        // Logout returns result code 1. The local product table and the stored account are then
        // empty, and the settings preferences are reset.
        assertEquals(1, shadowOf(account).getResultCode());
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM product"));
        assertNull(TokenStore.readAccount());
        // the settings are back to their defaults: the serial port is the printer's, not the scale's
        assertEquals(AppSettings.serialPrinterPath, RuntimeEnvironment.getApplication()
                .getSharedPreferences("valririo_settings", Context.MODE_PRIVATE).getString("serialPortPath", null));

        // the settings and the kiosk close, and the login comes again
        shadowOf(settings).receiveResult(open.intent, 1, null);
        assertTrue(settings.isFinishing());
        // Relays the settings screen's result through the intent saved in settings(), so the
        // kiosk's request 59 matches. The kiosk then finishes and starts WelcomeActivity with
        // relogin set.
        shadowOf(kiosk).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        assertTrue(kiosk.isFinishing());
        Intent welcome = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("relogin", false));
    }

    /** A receipt printer on the serial port stand-in, switched on before the app starts (no screen sets it); what it printed goes to the file. */
    static File serialPrinter() throws Exception {
        // A new temporary directory is made on each call, so tests never read each other's printer
        // output.
        File port = Files.createTempDirectory("kiosk").toFile();
        System.setProperty("serialport.dir", port.getPath());
        // commit() writes synchronously, so the preference is in place before kiosk() starts the
        // app.
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("serialPrinter", true).commit();
        return new File(port, "ttySerialPrinter.out");
    }

    /**
     * The shop's online pay methods (a code shown to the customer, his own code read by the kiosk)
     * and a sale of one chocolate, then the customer-pay screen: returns the pay screen it opens.
     */
    static HysNewPayQrcodeActivity pay() throws Exception {
        // the kiosk's cashier, as a cashier sign-in (not in this app) leaves it: CashierData's login cashier
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        // Pay method 14 is the code shown to the customer, and pay method 13 is the customer's own
        // code read by the kiosk. Both are enabled with 1.
        SdkCustomerPayMethod shown = new SdkCustomerPayMethod();
        shown.setCode(14);
        shown.setName("clientScanWxPay");
        shown.setEnable(1);
        SdkCustomerPayMethod read = new SdkCustomerPayMethod();
        read.setCode(13);
        read.setName("wxpayInStore");
        read.setEnable(1);
        OnlinePayMethodDao.getInstance().insert(shown);
        OnlinePayMethodDao.getInstance().insert(read);
        RamStatic.reloadPayMethods(); // as a pay-method sync does
        // One unit of product 202 is added to the sale.
        RamStatic.loginData.addProductToTop(new Product(ProductDao.getInstance().getSdkProduct(202), BigDecimal.ONE));
        // The pay screens are opened only after the sale total has been recalculated and is above
        // zero.
        LoginAndMainTest.await(() -> !SellingManager.recalculating && RamStatic.loginData.saleData.amount.signum() > 0);
        // HysCustomerPayActivity opens without an intent and starts the pay screen for a result.
        // That intent is kept so its result can be delivered back later.
        customerPay = LoginAndMainTest.open(HysCustomerPayActivity.class, null);
        payIntent = shadowOf(customerPay).getNextStartedActivityForResult().intent;
        HysNewPayQrcodeActivity pay = LoginAndMainTest.open(HysNewPayQrcodeActivity.class, payIntent);
        final GridView codes = pay.findViewById(R.id.payment_gv);
        // The grid must hold one cell whose code image has been drawn before scanShownCode can
        // read it.
        LoginAndMainTest.await(() -> codes.getAdapter().getCount() == 1
                && ((ImageView) codes.getAdapter().getView(0, null, codes).findViewById(R.id.qrcode_iv)).getDrawable() != null);
        return pay;
    }

    /** The ticket of the sale the pay screen was paying (the sale's serial is its uid). */
    static List<Ticket> sold() {
        // The serial is turned into a String by concatenation, because the query takes String
        // arguments.
        return TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + RamStatic.loginData.saleSn});
    }

    /**
     * Set by pay() and used by the tests to hand the pay screen's result back to the customer-pay
     * screen.
     */
    private static HysCustomerPayActivity customerPay;
    private static Intent payIntent;

    /** The text of the QR code shown on the pay screen, as the customer's phone reads it. */
    static String scanShownCode(HysNewPayQrcodeActivity pay) throws Exception {
        GridView codes = pay.findViewById(R.id.payment_gv);
        // getView builds a fresh cell from the adapter, whose image holds the rendered code.
        ImageView code = codes.getAdapter().getView(0, null, codes).findViewById(R.id.qrcode_iv);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap's ARGB pixels row by row, the input RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // ZXing throws NotFoundException when no QR code is found, so a missing or blurred code
        // fails the test here.
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void payByTheShownCodeThenClaimAnAllianceCoupon() throws Exception {
        File printer = serialPrinter();
        kiosk();
        final HysNewPayQrcodeActivity pay = pay();
        // The total is read before payment, so it can be compared with what the ticket records.
        BigDecimal amount = RamStatic.loginData.saleData.amount;
        // the customer's phone opens the shown code's address and pays there
        HttpURLConnection phone = (HttpURLConnection) new URL(scanShownCode(pay)).openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(200, phone.getResponseCode());
        LoginAndMainTest.await(() -> pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // the sale is settled: the ticket with the queue number and the code's pay method
        List<Ticket> tickets = sold();
        assertEquals(1, tickets.size());
        // The first sale of the day gets the queue prefix followed by 01.
        assertEquals(AppSettings.queueNumberPrefix + "01", tickets.get(0).getMarkNO()); // the day's first queue number
        SdkTicketPayment paid = tickets.get(0).getSdkTicketpayments().get(0);
        assertEquals(14, paid.getPayMethodCode().intValue());
        // compareTo ignores scale, so 12 and 12.00 count as equal, which BigDecimal.equals would
        // not.
        assertEquals(0, amount.compareTo(paid.getAmount()));

        // the paid page: the alliance's coupon still in stock, claimed and printed
        shadowOf(customerPay).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        Intent next = shadowOf(customerPay).getNextStartedActivity();
        assertEquals(HysPaySuccessActivity.class.getName(), next.getComponent().getClassName());
        final HysPaySuccessActivity success = LoginAndMainTest.open(HysPaySuccessActivity.class, next);
        final LinearLayout coupons = success.findViewById(R.id.coupon_content_ll);
        LoginAndMainTest.await(() -> coupons.getChildCount() == 1);
        assertEquals("Coffee 5 off", ((TextView) coupons.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        coupons.getChildAt(0).findViewById(R.id.receive_btn).performClick();
        // Claiming the coupon adds one allianceCode row on the server, and that code must then
        // appear in the printer output.
        LoginAndMainTest.await(() -> CloudServer.store().table("allianceCode").size() == 1);
        String code = CloudServer.store().table("allianceCode").get(0).get("code").getAsString();
        LoginAndMainTest.await(() -> read(printer).contains(code));

        // it closes by itself, also after having been hidden a while
        LoginAndMainTest.opened.get(LoginAndMainTest.opened.size() - 1).pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(success.isFinishing());
    }

    @Test
    public void payByOwnCodeOrCancel() throws Exception {
        kiosk();
        final HysNewPayQrcodeActivity pay = pay();
        EditText scanner = pay.findViewById(R.id.ed_pay);
        // The customer's own code is entered where the scanner types. An Enter key-up submits it,
        // and the server then holds an order with this code under method wxpayInStore.
        scanner.setText("134567890123456789");
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        LoginAndMainTest.await(() -> pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        JsonObject order = CloudServer.store().find("payOrder", "code", "134567890123456789");
        assertEquals("wxpayInStore", order.get("paymethod").getAsString());
        SdkTicketPayment paid = sold().get(0).getSdkTicketpayments().get(0);
        // The server stores the total as a string, which is turned into a number to compare with
        // the ticket's payment.
        assertEquals(0, new BigDecimal(order.get("totalAmount").getAsString()).compareTo(paid.getAmount()));

        // the next customer gives up: the shown code's order is cancelled, nothing is sold
        for (ActivityController<?> closed : LoginAndMainTest.opened) {
            if (closed.get().isFinishing()) {
                closed.pause().stop().destroy(); // as Android ends finished screens
            }
        }
        LoginAndMainTest.opened.removeIf(closed -> closed.get().isFinishing());
        final HysNewPayQrcodeActivity second = pay();
        second.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginAndMainTest.await(() -> second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        List<JsonObject> orders = CloudServer.store().table("payOrder");
        // The newest payOrder on the server belongs to the cancelled screen's shown code.
        assertEquals("cancelled", orders.get(orders.size() - 1).get("state").getAsString());
        // sold() reads the current sale serial, so this checks that the second sale left no
        // ticket.
        assertTrue(sold().isEmpty());
    }
}
