/*
 * Robolectric tests that drive the account login screen, the first download of a shop's data and
 * the main selling screen against a local CloudServer, which the class starts once and tearDown
 * restarts after every test so each test sees a new store. Screens are built through open(), which
 * records each ActivityController in the static opened list so tearDown can pause, stop and
 * destroy them. Replies arrive on other threads, so await() pumps the main looper until a
 * condition holds. typeAndLogin, login and signIn chain into a signed-in main screen that
 * MembersTest reuses, and count reads single numbers from the app's local database.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.UploadPictureActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.ProductDao;

/** Logging in against the cloud stand-in, the first download, and the main selling screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMainTest {

    /**
     * Runs once before the first test of the class; noCloud stops the server after the last test.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    /** Screens opened by a test; destroyed after it, as Android would, so none listens on the bus on. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup() takes the screen through create, start and resume, and the controller is recorded so
     * tearDown can destroy the screen later. MembersTest's tearDown drains this same list. The
     * intent may be null, as it is for the login screen.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Each screen goes through pause, stop and destroy in that order, which is the order
        // Android uses when a screen closes.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Clearing the list means the next test does not destroy these controllers a second time.
        opened.clear();
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /** Idles the main looper until the condition holds (Volley and the sync answer from other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // There are at most 1200 rounds, each an idle and then a 25 ms sleep, so the wait gives up
        // after about 30 seconds of sleeping. The condition is checked right after the idle, so
        // callbacks that background threads posted to the main thread have already run.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // This is reached only when the condition stayed false in every round.
        throw new AssertionError("timed out");
    }

    /**
     * The query must return at least one row with a number in its first column, such as SELECT
     * count(*). The cursor is closed before the value is returned.
     */
    static long count(String sql) {
        android.database.Cursor c = DbHelper.getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /**
     * Grid positions depend on the chosen category and its order, so the product is found by
     * comparing each position's item id with its uid. If the product is not in the grid, the test
     * fails.
     */
    static int positionOf(GridView grid, long uid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == uid) {
                return i;
            }
        }
        throw new AssertionError("product " + uid + " not shown");
    }

    /**
     * The login request is answered on another thread, so the single idle here does not wait for
     * the outcome. Callers await the screen finishing or a toast.
     */
    static AccountLoginActivity typeAndLogin(String account, String password) {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        ((android.widget.EditText) login.findViewById(R.id.account_name_et)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.account_psw_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Signs in, downloads the shop's data and opens the main screen. */
    static MainActivity login() throws Exception {
        // shop1 is the account whose rows loginDownloadsTheShopsData counts.
        final AccountLoginActivity login = typeAndLogin("shop1", "123456");
        // The login screen finishes only after the download is complete. Its next started intent
        // is then checked to be the main screen.
        await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is opened with the exact intent the login screen started, so any extras
        // it carries reach it.
        MainActivity main = open(MainActivity.class, next);
        // The main screen shows its cashier sign-in dialog as soon as it opens. Here job number
        // 1001 signs in with its password.
        signIn(main, "1001", "1234"); // Anna
        return main;
    }

    /** Types a cashier's job number and password into the main screen's sign-in dialog. */
    static void signIn(Activity main, String jobNumber, String password) {
        // The dialog is an AuthDialog fragment, found on the screen's fragment manager by the tag
        // of its class name. getDialog() gives the views that the test types into.
        android.app.Dialog dialog = ((AuthDialog) main.getFragmentManager().findFragmentByTag(AuthDialog.class.getName())).getDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.job_number_tv)).setText(jobNumber);
        ((android.widget.EditText) dialog.findViewById(R.id.password_tv)).setText(password);
        dialog.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.reset(); // later checks of the latest dialog see the screens' own
    }

    @Test
    public void aCashierSignsInOnTheMainScreenAndTheCloudHearsOfIt() throws Exception {
        final AccountLoginActivity login = typeAndLogin("shop1", "123456");
        await(() -> login.isFinishing());
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // A wrong password for job number 1001 shows the password error toast and leaves no
        // cashier signed in.
        signIn(main, "1001", "0000");
        assertEquals(main.getString(R.string.cashier_password_error), ShadowToast.getTextOfLatestToast());
        assertNull(RamStatic.cashierData.getLoginCashier());
        // The same dialog accepts a second attempt, and job number 1002 with its own password
        // signs in.
        signIn(main, "1002", "5678");
        assertEquals("Ben", RamStatic.cashierData.getLoginCashier().getName());
        cn.valririo.www.service.SystemService service = HistoryTest.startServices(); // DataUploader replays the sign-in to the cloud
        try {
            // The cashierSignin table of the cloud gets a row for cashier uid 1002 only once the
            // started services upload the sign-in.
            await(() -> !CloudServer.store().where("cashierSignin", "cashierUid", 1002).isEmpty());
        } finally {
            // The service is destroyed in finally, so its threads stop even when the wait times
            // out.
            service.onDestroy();
        }
    }

    @Test
    public void loginDownloadsTheShopsData() throws Exception {
        login();
        // the shop's own rows only (the demo shop's are not sent)
        assertEquals(7, count("SELECT count(*) FROM product"));
        // These counts are 7 products, 3 categories, 6 promotion rules and 2 cashiers. They are
        // lower than the demo account's rows, which shows the download is filtered to this shop.
        assertEquals(3, count("SELECT count(*) FROM category"));
        assertEquals(6, count("SELECT count(*) FROM promotionrule"));
        assertEquals(2, count("SELECT count(*) FROM cashier"));
        // This checks that the stored values of one product arrive, not only that rows exist.
        assertEquals(1, count("SELECT count(*) FROM product WHERE uid=202 AND sellPrice=10 AND stock=30"));
    }

    @Test
    public void mainScreenListsCategoriesAndATapAddsToTheSale() throws Exception {
        final MainActivity main = login();
        ListView categories = main.findViewById(R.id.ctg_ls);
        GridView products = main.findViewById(R.id.product_gv);
        assertEquals(3, categories.getAdapter().getCount());
        // At start the product grid shows the first category's products.
        assertEquals(3, products.getAdapter().getCount()); // Drinks: Cola, Green tea, Water

        main.findViewById(R.id.checkout_tv).performClick(); // nothing to check out yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.car_empty), ShadowToast.getTextOfLatestToast());
        // With an empty sale, no checkout screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Snacks; the chocolate is 10 with a 80% promotion
        shadowOf(categories).performItemClick(1);
        // Position 1 of the category list holds two products.
        assertEquals(2, products.getAdapter().getCount());
        // Two taps on product 202 at a price of 10 with the 80% promotion give 2 × 10 × 0.8 =
        // 16.00. The amount label must end with that total.
        shadowOf(products).performItemClick(positionOf(products, 202));
        shadowOf(products).performItemClick(positionOf(products, 202));
        final TextView amount = main.findViewById(R.id.amount_tv);
        // The total is recalculated off the main thread, so the test waits for the label rather
        // than reading it at once.
        await(() -> amount.getText().toString().endsWith("16.00"));
        assertEquals("2.00", ((TextView) main.findViewById(R.id.all_qty_tv)).getText().toString());
        // without "combine lines" each tap is a line of its own
        assertEquals(2, ((ListView) main.findViewById(R.id.product_ls)).getAdapter().getCount());
        main.findViewById(R.id.checkout_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the sale is not empty, the checkout button starts CheckoutActivity.
        assertEquals(CheckoutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productDetailChangesTheLineWithinStock() throws Exception {
        final MainActivity main = login();
        // the cashier's sign-in screen is not in this app yet: Anna signs in as it would
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().query("jobNumber=?", new String[]{"1001"}).get(0));
        GridView products = main.findViewById(R.id.product_gv);
        // This tap makes one sale line, which the await below waits for.
        shadowOf(products).performItemClick(positionOf(products, 103)); // Water: 2 in stock
        ListView lines = main.findViewById(R.id.product_ls);
        await(() -> lines.getAdapter().getCount() == 1);
        shadowOf(lines).performItemClick(0);
        // Tapping the sale line starts the product detail screen. The intent is kept so that the
        // result can be routed back to this request.
        Intent open = shadowOf(main).getNextStartedActivity();
        ProductDetailActivity detail = open(ProductDetailActivity.class, open);
        android.widget.EditText qty = detail.findViewById(R.id.qty_et);

        qty.setText("3");
        detail.findViewById(R.id.choose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.stock_not_enough), ShadowToast.getTextOfLatestToast());
        // A quantity of 3 is above the stock of 2, so a toast appears and the detail screen stays
        // open.
        assertTrue(!detail.isFinishing());

        qty.setText("2");
        detail.findViewById(R.id.choose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not deliver results by itself, so the detail screen's result is handed
        // to the main screen against the intent that opened it.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        final TextView amount = main.findViewById(R.id.amount_tv);
        // Two units for a total of 4.00 means 2.00 each for this product.
        await(() -> amount.getText().toString().endsWith("4.00"));
        assertEquals("2.00", ((TextView) main.findViewById(R.id.all_qty_tv)).getText().toString());

        // two taps on Cola are two lines; the second set to 2 folds into the first, whose row shows 3
        shadowOf(products).performItemClick(positionOf(products, 101));
        shadowOf(products).performItemClick(positionOf(products, 101));
        // One line for the first product and two for the two taps on product 101 make three lines.
        await(() -> lines.getAdapter().getCount() == 3);
        // Position 2 is the second line of product 101.
        shadowOf(lines).performItemClick(2);
        open = shadowOf(main).getNextStartedActivity();
        detail = open(ProductDetailActivity.class, open);
        ((android.widget.EditText) detail.findViewById(R.id.qty_et)).setText("2");
        detail.findViewById(R.id.choose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Setting that line to 2 merges it into the first line of the same product, so three lines
        // become two and that row's quantity is 1 + 2 = 3.
        await(() -> lines.getAdapter().getCount() == 2);
        // The extra idle lets the list lay out its child rows before a row view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the merged line of product 101, which sits after the line at child 0.
        assertEquals("3.00", ((TextView) lines.getChildAt(1).findViewById(R.id.qty_tv)).getText().toString());
    }

    @Test
    public void coverPictureIsUploadedAndMadeTheCover() throws Exception {
        login();
        // A small temporary file with a .png name serves as the picked picture.
        java.io.File picture = java.io.File.createTempFile("cover", ".png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The product with uid 101 is passed to the upload screen as the "product" extra.
        Intent pick = new Intent().putExtra("product", ProductDao.getInstance().getSdkProduct(101));
        pick.setClass(RuntimeEnvironment.getApplication(), UploadPictureActivity.class);
        final UploadPictureActivity upload = open(UploadPictureActivity.class, pick);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getPath());
        // Tapping add-photo starts a picker. The test answers that picker with a SELECTED_PHOTOS
        // list that holds the temporary file's path.
        upload.findViewById(R.id.fl_photo_add).performClick(); // the photo picker answers with the file
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        // Confirming uploads the picture, and the screen finishes when the upload is done.
        upload.findViewById(R.id.btn_confirm).performClick();
        await(() -> upload.isFinishing());

        // The screen's result gives the local path back as cover_path.
        assertEquals(picture.getPath(), shadowOf(upload).getResultIntent().getStringExtra("cover_path"));
        List<com.google.gson.JsonObject> stored = CloudServer.store().table("productImage");
        assertEquals(1, stored.size());
        // The cloud row belongs to product 101's barcode, and it is flagged as the cover. A
        // matching row is also stored locally.
        assertEquals("6900000000101", stored.get(0).get("barcode").getAsString());
        assertEquals(1, stored.get(0).get("isCover").getAsInt());
        assertEquals(1, count("SELECT count(*) FROM productimage WHERE barcode='6900000000101'"));
    }

    @Test
    public void demoAccountIsFetchedAndLogsIn() throws Exception {
        final AccountLoginActivity login = open(AccountLoginActivity.class, null);
        // The try button fetches the demo account, fills in its name and logs in without typing.
        login.findViewById(R.id.try_btn).performClick();
        await(() -> login.isFinishing());
        assertEquals("demo", ((android.widget.EditText) login.findViewById(R.id.account_name_et)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The demo shop has a single product, against the seven that shop1 downloads.
        assertEquals(1, count("SELECT count(*) FROM product"));
    }

    @Test
    public void quickLoginIsNotInThisAppAndLeavesTheLoginScreen() throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        // Quick login finishes the screen and starts the account login screen again.
        login.findViewById(R.id.quick_login_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInShowsWhy() throws Exception {
        final AccountLoginActivity login = typeAndLogin("shop1", "wrong");
        // A wrong password maps to this string resource. After it the progress bar is invisible
        // again and the screen stays.
        String expected = login.getString(R.string.http_error_account_password);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_sub_pb).getVisibility());

        // any other refusal shows the server's own message
        ((android.widget.EditText) login.findViewById(R.id.account_name_et)).setText("nobody");
        // With the account changed to nobody, the toast shows the message text that the server
        // itself sent back.
        login.findViewById(R.id.login_btn).performClick();
        await(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void blankPasswordIsRefusedOnTheScreen() throws Exception {
        // an empty field keeps the button disabled; blanks enable it and FormEditText refuses them
        AccountLoginActivity login = typeAndLogin("shop1", "   ");
        // The field shows an error, no progress bar appears and no token row exists in the cloud
        // store, so no login was issued.
        assertNotNull(((android.widget.EditText) login.findViewById(R.id.account_psw_et)).getError());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_sub_pb).getVisibility());
        assertTrue(CloudServer.store().table("token").isEmpty());
    }
}
