/*
 * Drives the stock-taking screens end to end under Robolectric against the local CloudServer,
 * which is started once for the class and restarted after every test so each test begins from the
 * same seeded rows. The tests share a set of helpers. enter and enterAndJoin log in through
 * LoginAndMainTest and walk from the main menu through the download, join and progress screens to
 * the counting screen. scan, camera, menu, typeQuantity and commit then act on that counting
 * screen. Every screen built by open is kept in opened so tearDown can destroy it. Assertions read
 * the till's tables through LoginAndMainTest.count and the cloud's rows through
 * CloudServer.store().
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.lang.reflect.Field;

import android.view.View;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.android_phone_pos.activity.newCheck.CommitConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckStartActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSubprojectCreateConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;

/** Stock taking against the cloud stand-in: enter, join, count, commit, review. */
@RunWith(RobolectricTestRunner.class)
public class StockTakingTest {

    /**
     * Runs once before any test, so the server answers the first login and download.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    /**
     * tearDown restarts the server after each test, so this stops the instance left by the last
     * tearDown.
     */
    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        opened.addAll(LoginAndMainTest.opened); // the login and main screens
        // Cleared so that a later test does not try to destroy these controllers a second time.
        LoginAndMainTest.opened.clear();
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            try {
                // Each controller is taken through pause, stop and destroy in turn. A
                // RuntimeException from one controller is swallowed, so the rest are still
                // destroyed.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the test itself
            }
        }
        opened.clear();
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
        // Reset so the next test's download starts with no earlier sync.
        // enterDownloadsStocksJoinsThePlanAndStartsCounting checks that the value becomes positive
        // again.
        PlanSyncSender.lastSyncTime = 0;
        DbHelper.closeAll(); // the next test's app opens its own database
    }

    /** The next screen the activity starts (waiting for the replies that lead there). */
    static Intent next(Activity activity) throws Exception {
        // A one-element array lets the lambda hand out the intent it finds, because a lambda may
        // only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the intent the
        // lambda found is kept and returned rather than fetched a second time.
        LoginAndMainTest.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The screens a test opened: destroyed after it, so that they leave the app's bus. */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the intent targets another class than the caller expects, before any
        // screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // the window gets focus, as on a device: screens load their data then
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        // Recorded before returning, so tearDown destroys the screen even when an assertion fails
        // later in the test.
        opened.add(controller);
        return controller.get();
    }

    static void click(Activity activity, int id) {
        // Idling the main looper afterwards runs whatever the click posted, so the caller sees its
        // effects straight away.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in (cashier 1001), then opens stock taking from the main menu: the data download screen. */
    static Activity enter(Runnable afterLogin) throws Exception {
        MainActivity main = LoginAndMainTest.login();
        // the cashier sign-in (a screen not in this app) leaves cashier 1001 logged in
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        // The hook runs after login but before the menu is opened, so any cloud rows it changes
        // are what the stock-taking download fetches.
        afterLogin.run();
        // Opens the popup menu behind the right icon and then triggers the menu's first item.
        click(main, R.id.right_iv);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getItemId(), 0);
        // The download screen's class is loaded by name through loadGet and must match the intent
        // the main screen just started.
        return open(loadGet(), next(main));
    }

    /** From the main menu to the counting screen of the seeded whole-store plan, joining it. */
    static CheckingModeActivity enterAndJoin(Runnable afterLogin) throws Exception {
        // The plan here must not have been joined yet, because the download screen is expected to
        // start the join page first.
        Activity get = enter(afterLogin);
        // whole-store plan, not joined yet: the plan's join page
        ProjectJoinActivity join = open(ProjectJoinActivity.class, next(get));
        // The join page finishes on its own once the cloud answers, so await polls isFinishing.
        click(join, R.id.join_btn);
        LoginAndMainTest.await(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        // Robolectric does not route results between activities, so the join page's result code
        // and intent are handed back to the download screen by hand. Only after that does the
        // download screen start the progress screen.
        shadowOf(get).receiveResult(shadowOf(get).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(join).getResultIntent());
        ProgressActivity progress = open(ProgressActivity.class, next(get));
        // The start button on the progress screen leads to the counting screen, which the test
        // returns.
        click(progress, R.id.start_btn);
        return open(CheckingModeActivity.class, next(progress));
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> loadGet() throws Exception {
        // Uses Class.forName with an unchecked cast; it throws ClassNotFoundException if no class
        // has that name.
        return (Class<Activity>) Class.forName("cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivity");
    }

    @Test
    public void enterDownloadsStocksJoinsThePlanAndStartsCounting() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> {
            // since the login the cloud's stock changed, and one product is new to the till
            CloudServer.store().find("product", "uid", "101").addProperty("stock", 77);
            CloudServer.store().insert("product", new JsonParser().parse("{\"uid\":108,\"userId\":3001,\"categoryUid\":11,"
                    + "\"name\":\"Juice\",\"barcode\":\"6900000000108\",\"sellPrice\":5,\"stock\":9,\"enable\":1}").getAsJsonObject());
        });
        assertNotNull(checking);
        // Stock 77 for 101 and stock 9 for 108 must each appear exactly once locally after the
        // download.
        assertEquals(1, LoginAndMainTest.count("SELECT count(*) FROM product WHERE uid=101 AND stock=77"));
        assertEquals(1, LoginAndMainTest.count("SELECT count(*) FROM product WHERE uid=108 AND stock=9"));
        assertTrue(PlanSyncSender.lastSyncTime > 0);
        // the cloud holds the new participant, who is the session's
        JsonObject participant = CloudServer.store().find("stockTakingParticipant", "participantUid", "1001");
        assertEquals(participant.get("uid").getAsLong(), StockTakingSession.currentParticipant.getUid());
        // 5001 is the plan uid the other tests also use for the whole-store plan.
        assertEquals(5001, StockTakingSession.currentPlan.getUid());
    }

    static void scan(String barcode) {
        // The barcode is posted on the app's bus as an input event of type 0, so only a screen
        // still registered on the bus receives it.
        InputEvent event = new InputEvent();
        event.setType(0);
        event.setData(barcode);
        BusProvider.getInstance().post(event);
        // Idling lets the subscriber finish handling the scan before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count menu's entry (auto add, manual input, exit...). */
    static void menu(CheckingModeActivity checking, int id) {
        // The count menu is a popup window, so the entry is looked up by id in the latest popup's
        // content view. The click just before must have opened it.
        click(checking, R.id.right_iv);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Commits the count through the confirm screen (printing when asked); returns the count's receipt text. */
    static void commit(CheckingModeActivity checking, boolean print) throws Exception {
        click(checking, R.id.commit_tv);
        // The confirm screen is the next activity the counting screen started after commit_tv was
        // clicked.
        Intent confirmIntent = next(checking);
        Activity confirm = open(CommitConfirmActivity.class, confirmIntent);
        ((android.widget.CheckBox) confirm.findViewById(R.id.print_cb)).setChecked(print);
        click(confirm, R.id.ok_btn);
        // The confirm screen's own result code is passed on, so a cancelled confirm would reach
        // the count as cancelled too.
        shadowOf(checking).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // the loading dialog shows the outcome; its OK closes the count
        LoginAndMainTest.await(() -> okButton() != null);
        // Clicking OK on the outcome dialog is what finishes the counting screen, which the commit
        // tests check with isFinishing.
        okButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.widget.Button okButton() {
        // Returns null rather than failing while no dialog or window exists yet, so await can keep
        // polling until the outcome dialog appears.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return null;
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The button is found by the text of android.R.string.ok in the dialog's own context, not
        // by an id.
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        // Only the first view with that text is used, and it is cast to Button.
        return found.isEmpty() ? null : (android.widget.Button) found.get(0);
    }

    @Test
    public void countByScannerWithAutoAddAndCommitWithPrint() throws Exception {
        // The Bluetooth printer is prepared before the count opens. The stream that reads what is
        // printed is taken only once the counting screen exists.
        CheckoutTest.bluetoothPrinter();
        CheckingModeActivity checking = enterAndJoin(() -> { });
        InputStream printer = CheckoutTest.receiptPrinter();
        // With auto add on, scanning 101 twice and 201 once gives two productcheck rows. 101's
        // committed count in the cloud is then 2.
        menu(checking, R.id.auto_add_tv);
        scan("6900000000101");
        scan("6900000000101");
        scan("6900000000201");
        assertEquals(2, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
        commit(checking, true);
        assertTrue(checking.isFinishing());
        // After commit the local productcheck table is empty and each counted product is held in
        // the cloud's stockTakingItem.
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
        JsonObject cola = CloudServer.store().find("stockTakingItem", "productUid", "101");
        assertEquals(2, cola.get("takingStock").getAsInt());
        // Status 15 is the participant status after a commit. joinAndCommitErrorsFromTheCloud sets
        // the same value to mark the count as committed already.
        assertEquals(15, CloudServer.store().find("stockTakingParticipant", "participantUid", "1001").get("status").getAsInt());
        assertTrue(CheckoutTest.printed(printer, "Cola").contains("Cola"));
    }

    /** Presses the positive button of the latest confirm dialog. */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types keys on the quantity popup the count opened and returns its result to the count. */
    static void typeQuantity(Activity checking, int... keys) throws Exception {
        // The popup is taken as the next activity the given screen started, so the scan or tap
        // that opens it must come just before this call.
        Intent popIntent = next(checking);
        PopMultiCheckActivity pop = open(PopMultiCheckActivity.class, popIntent);
        for (int key : keys) {
            // Each key id is clicked in turn. For example num_3, num_add, num_2 types 3 + 2, which
            // the manual-input test expects to store as 5.
            click(pop, key);
        }
        click(pop, R.id.ok_btn);
        assertTrue(pop.isFinishing());
        // The popup's result is delivered to the screen that started it by hand, and the looper is
        // idled so the count is written before the caller reads it.
        shadowOf(checking).receiveResult(popIntent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long counted(long productUid) {
        // The query selects updateStock, not count(*), so callers compare the counted quantity
        // itself, such as 5 after typing 3 + 2.
        return LoginAndMainTest.count("SELECT updateStock FROM productcheck WHERE uid=" + productUid);
    }

    @Test
    public void manualInputSumsTheTypedQuantitiesAndARecountReplacesThem() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        // In manual input mode a scan opens the quantity popup instead of adding one.
        menu(checking, R.id.manual_input_tv);
        scan("6900000000102");
        typeQuantity(checking, R.id.num_3, R.id.num_add, R.id.num_2);
        assertEquals(5, counted(102));
        // a second scan of the same product opens the popup again: the new count replaces the old one
        scan("6900000000102");
        typeQuantity(checking, R.id.num_4);
        // 4 rather than 9: the second entry replaced the first instead of adding to it.
        assertEquals(4, counted(102));
        // Still a single row, so a recount updates the existing row rather than adding another.
        assertEquals(1, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
    }

    @Test
    public void leavingThePlanClearsTheCount() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        menu(checking, R.id.auto_add_tv);
        scan("6900000000101");
        // Leaving asks two confirmations in turn, then shows an outcome dialog whose OK closes the
        // counting screen.
        menu(checking, R.id.exit_tv);
        confirm();
        confirm();
        LoginAndMainTest.await(() -> okButton() != null);
        okButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Result code 1 is what the counting screen sets after leaving the plan.
        assertEquals(1, shadowOf(checking).getResultCode());
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
        // The cloud marks the participant who left with status -1.
        assertEquals(-1, CloudServer.store().find("stockTakingParticipant", "participantUid", "1001").get("status").getAsInt());
    }

    @Test
    public void joinAndCommitErrorsFromTheCloud() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        menu(checking, R.id.auto_add_tv);
        scan("6900000000101");
        // the count was committed already (e.g. from another till): 6015 counts as committed
        CloudServer.store().find("stockTakingParticipant", "participantUid", "1001").addProperty("status", 15);
        // The commit goes through with printing off, against a participant the cloud already holds
        // as committed.
        commit(checking, false);
        assertTrue(checking.isFinishing());
        // No stockTakingItem row for 101 is written, yet the counting screen still finishes.
        assertEquals(null, CloudServer.store().find("stockTakingItem", "productUid", "101"));

        // joining a plan that has ended meanwhile: the join page closes with 6013
        Intent joinIntent = new Intent(RuntimeEnvironment.getApplication(), ProjectJoinActivity.class);
        // The plan comes from the session that enterAndJoin left, so this half depends on the
        // first half having run.
        joinIntent.putExtra("plan", StockTakingSession.currentPlan);
        // Status 20 is the value groupPlanCreatorSeesAParticipantsCountAndEndsThePlan also uses
        // for an ended plan.
        CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("status", 20);
        ProjectJoinActivity join = open(ProjectJoinActivity.class, joinIntent);
        click(join, R.id.join_btn);
        LoginAndMainTest.await(join::isFinishing);
        assertEquals(6013, shadowOf(join).getResultCode());
        // joining twice: 6021
        CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("status", 1);
        // The same intent is reused to open a fresh join page.
        join = open(ProjectJoinActivity.class, joinIntent);
        click(join, R.id.join_btn);
        LoginAndMainTest.await(join::isFinishing);
        assertEquals(6021, shadowOf(join).getResultCode());
    }

    static JsonObject row(String json) {
        // Gson's JsonParser.parse reads leniently, so the unquoted keys and single-quoted strings
        // in the rows below are accepted.
        return new JsonParser().parse(json).getAsJsonObject();
    }

    @Test
    public void groupPlanCreatorSeesAParticipantsCountAndEndsThePlan() throws Exception {
        Activity get = enter(() -> {
            // the whole-store plan has ended; a group plan of cashier 1001 runs, Ben has committed his count
            CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("status", 20);
            // Group plan 5002 is created by cashier 1001, so the logged-in cashier is its creator.
            CloudServer.store().insert("stockTakingPlan", row("{uid:5002,userId:3001,planName:'Group',planType:2,status:1,"
                    + "createCashierUid:1001,createTime:'2026-12-02 09:00:00',scopes:[]}"));
            CloudServer.store().insert("stockTakingParticipant", row("{uid:6102,userId:3001,stockTakingPlanUid:5002,"
                    + "participantUid:1002,participantType:1,status:15,lastUpdateTime:'2026-12-02 10:00:00'}"));
            // The two items belong to the other participant (uid 6102) in plan 5002: product 101
            // counted 7 and product 102 counted 3.
            CloudServer.store().insert("stockTakingItem", row("{id:7001,stockTakingPlanUid:5002,participantUid:6102,productUid:101,takingStock:7}"));
            CloudServer.store().insert("stockTakingItem", row("{id:7002,stockTakingPlanUid:5002,participantUid:6102,productUid:102,takingStock:3}"));
        });
        // The whole-store plan has ended, so the download screen goes straight to the group plan's
        // progress screen with no join page.
        ProgressActivity progress = open(ProgressActivity.class, next(get));
        // everyone has committed: the creator may go on
        assertTrue(progress.findViewById(R.id.check_next_btn).isEnabled());
        android.widget.ListView others = progress.findViewById(R.id.progress_slv);
        // One row only: the other participant, not the creator.
        assertEquals(1, others.getAdapter().getCount());

        // Ben's committed count is downloaded for the count-per-category screen
        shadowOf(others).performItemClick(0);
        // Tapping the row starts the category screen for participant 1002. By then that
        // participant's two items are stored in tempParticipantStockTaking.
        Intent history = next(progress);
        assertEquals(CheckCtgActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(1002, history.getLongExtra("participantUid", 0));
        assertEquals(2, LoginAndMainTest.count("SELECT count(*) FROM tempParticipantStockTaking"));

        // The creator's next button ends the group plan, which shows as status 20 in the cloud.
        click(progress, R.id.check_next_btn);
        LoginAndMainTest.await(progress::isFinishing);
        assertEquals(20, CloudServer.store().find("stockTakingPlan", "uid", "5002").get("status").getAsInt());
    }

    @Test
    public void countByBrowsingCategories() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        // Both lists are part of the counting screen itself.
        android.widget.ListView categories = checking.findViewById(R.id.ctg_ls);
        android.widget.ListView products = checking.findViewById(R.id.product_ls);
        // whole store: every category (Drinks, Snacks, Fruit); Snacks holds two products
        assertEquals(3, categories.getAdapter().getCount());
        // Index 1 is the second category in the adapter's order.
        shadowOf(categories).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the two snacks and the list's end
        LoginAndMainTest.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
        shadowOf(products).performItemClick(0);
        // a product tapped in the list always asks for its quantity, also in auto-add mode
        typeQuantity(checking, R.id.num_6);
        // The join with product ties the quantity-6 row to category 12, the category whose product
        // was tapped.
        assertEquals(1, LoginAndMainTest.count("SELECT count(*) FROM productcheck p JOIN product ON product.uid=p.uid"
                + " WHERE product.categoryUid=12 AND p.updateStock=6"));
    }

    /** The camera stand-in: the scanner view hands the barcode a run gives to the screen's decode callback. */
    static void camera(CheckingModeActivity checking, String barcode) throws Exception {
        // The decorated scanner view from the layout is unwrapped to its inner BarcodeView, which
        // holds the decode callback.
        com.journeyapps.barcodescanner.BarcodeView view = ((com.journeyapps.barcodescanner.DecoratedBarcodeView)
                checking.findViewById(R.id.barcode_v)).getBarcodeView();
        // getDeclaredField looks up the field on BarcodeView itself, and setAccessible lifts
        // Java's access check so the test can read it.
        Field callback = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((com.journeyapps.barcodescanner.BarcodeCallback) callback.get(view)).barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result(barcode, null, null, com.google.zxing.BarcodeFormat.EAN_13), null));
        // Idling lets the screen's handling of the decoded barcode finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countByCameraAndAnUnknownBarcodeOffersToAddTheProduct() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        // the beep after a scan: the media player stand-in knows the sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        menu(checking, R.id.auto_add_tv);
        camera(checking, "6900000000301");
        // Product 301 found by the camera in auto-add mode is counted once.
        assertEquals(1, counted(301));
        // A barcode that matches no product shows a dialog whose message says so and whose
        // positive button offers to add the product.
        camera(checking, "6900000000999");
        assertEquals(checking.getString(R.string.barcode_product_not_found),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(checking.getString(R.string.menu_product_add), ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aBarcodeOfSeveralProductsIsChosenFromAList() throws Exception {
        // A second product, 104, shares 101's barcode, so the scan matches two products and the
        // chooser opens.
        CheckingModeActivity checking = enterAndJoin(() -> CloudServer.store().insert("product", row(
                "{uid:104,userId:3001,categoryUid:11,name:'Cola light',barcode:'6900000000101',sellPrice:3,stock:5,enable:1}")));
        menu(checking, R.id.auto_add_tv);
        scan("6900000000101");
        Intent chooseIntent = next(checking);
        Activity choose = open(PopProductSelectActivity.class, chooseIntent);
        // The chooser's list is reached as the first child of the content view.
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not rely on the order of the two rows, so it finds the row whose text
        // contains "light".
        int light = list.getAdapter().getItem(0).toString().contains("light") ? 0 : 1;
        shadowOf(list).performItemClick(light);
        shadowOf(checking).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the chosen product, 104, is counted; 101 gets no row.
        assertEquals(1, counted(104));
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck WHERE uid=101"));
    }

    @Test
    public void countByKeyword() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        menu(checking, R.id.search_tv);
        Intent searchIntent = next(checking);
        @SuppressWarnings("unchecked")
        Activity search = open((Class<Activity>) Class.forName("cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckProductSearchActivity"), searchIntent);
        android.widget.EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("Apple");
        click(search, R.id.ok_btn); // the in-app keyboard's OK
        // the one hit is taken at once: its quantity is asked
        typeQuantity(search, R.id.num_2);
        // The single hit for "Apple" is stored as product 301 with the typed quantity 2.
        assertEquals(2, counted(301));
    }

    /** As the category check's start and join screens leave it: the group plan 5001, the name, the first category (Drinks). */
    static CtgCheckSubprojectCreateConfirmActivity confirmSubPlan() throws Exception {
        // Logs in and sets cashier 1001 directly, without going through the stock-taking menu.
        LoginAndMainTest.login();
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        // Plan 5001 is turned into a group plan (planType 2) in the cloud before the categories
        // load.
        CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("planType", 2);
        // Loading categories fills topCategoryOptions, and the first entry is taken below.
        StockTakingSession.loadCategories(2);
        // The create screen reads the parent plan and the sub-plan name from these static fields,
        // so they must be set before it opens.
        CtgCheckStartActivity.currentPlan = new cn.garravan.valririo.sync.entity.SyncStockTakingPlan();
        CtgCheckStartActivity.currentPlan.setUid(5001);
        CtgCheckJoinActivity.projectName = "Drinks shelf";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtgCheckSubprojectCreateConfirmActivity.class);
        // A new ArrayList holding only the first top category is passed as the sub-plan's scope.
        intent.putExtra("subprojectCategories", new java.util.ArrayList<>(StockTakingSession.topCategoryOptions.subList(0, 1)));
        CtgCheckSubprojectCreateConfirmActivity create = open(CtgCheckSubprojectCreateConfirmActivity.class, intent);
        click(create, R.id.create_btn);
        // The screen finishes on its own once the cloud answers the create request.
        LoginAndMainTest.await(create::isFinishing);
        return create;
    }

    @Test
    public void aCategorySubPlanIsCreated() throws Exception {
        CtgCheckSubprojectCreateConfirmActivity create = confirmSubPlan();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The new sub-plan is found by its parent's uid, 5001.
        JsonObject subPlan = CloudServer.store().find("stockTakingPlan", "parentPlanUid", "5001");
        // planType 3 marks a sub-plan, and its first scope's entityKey 11 is the Drinks category
        // chosen above.
        assertEquals(3, subPlan.get("planType").getAsInt());
        assertEquals("Drinks shelf", subPlan.get("planName").getAsString());
        assertEquals(11, subPlan.getAsJsonArray("scopes").get(0).getAsJsonObject().get("entityKey").getAsInt());
    }

    @Test
    public void aSubPlanForACategoryThatHasOneTakesTheRunningOne() throws Exception {
        // A running sub-plan (status 1) for category 11 already exists under 5001, created by
        // cashier 1002.
        CloudServer.store().insert("stockTakingPlan", row("{uid:5003,userId:3001,planName:'Cold drinks',planType:3,status:1,"
                + "parentPlanUid:5001,createCashierUid:1002,createTime:'2026-12-02 09:00:00',scopes:[{scopeType:1,entityKey:11}]}"));
        CtgCheckSubprojectCreateConfirmActivity create = confirmSubPlan();
        // 6014: the group plan with its running sub-plan is taken over
        assertEquals(1, shadowOf(create).getResultCode());
        // Still exactly one sub-plan under 5001, so the create request did not add a second one.
        assertEquals(1, CloudServer.store().where("stockTakingPlan", "parentPlanUid", "5001").size());
    }
}
