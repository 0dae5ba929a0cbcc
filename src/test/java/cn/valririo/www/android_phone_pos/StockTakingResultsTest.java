/*
 * Checks the later stages of a stock take against CloudServer. These cover the review screen
 * reached from counting, the correction count, paged download and commit with receipt printing,
 * the five result buckets and the plan counts, the check-zero keypad, a failed sub-plan creation,
 * and camera scans that must be refused. Most tests enter and join through
 * StockTakingTest.enterAndJoin, then drive the counting screen and assert on the local
 * productcheck table, the store and toasts. The helpers printed, summary and bucket collect
 * printed text, build summary lines and read one bucket screen.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.StockTakingTest.click;
import static cn.valririo.www.android_phone_pos.StockTakingTest.counted;
import static cn.valririo.www.android_phone_pos.StockTakingTest.enterAndJoin;
import static cn.valririo.www.android_phone_pos.StockTakingTest.menu;
import static cn.valririo.www.android_phone_pos.StockTakingTest.next;
import static cn.valririo.www.android_phone_pos.StockTakingTest.open;
import static cn.valririo.www.android_phone_pos.StockTakingTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigDecimal;

import cloud.CloudServer;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSummaryProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.database.TempProductStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Stock taking on the cloud stand-in: the review of a count, lack mode, paging, result buckets. */
@RunWith(RobolectricTestRunner.class)
public class StockTakingResultsTest {

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // checkType is static and outlives a test. The correction test sets it to 1, so it is put
        // back to 0 before the shared cleanup runs.
        ProgressActivity.checkType = 0;
        new StockTakingTest().tearDown();
    }

    @Test
    public void backFromTheCountReviewsTheCheckedItemsPerCategory() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        menu(checking, R.id.auto_add_tv);
        scan("6900000000101");
        scan("6900000000102");
        click(checking, R.id.left_iv);
        Intent reviewIntent = next(checking);
        // A default of -1 makes a missing "from" extra fail the check instead of passing as 0.
        assertEquals(0, reviewIntent.getIntExtra("from", -1));
        CheckCtgActivity review = open(CheckCtgActivity.class, reviewIntent);
        ListView categories = review.findViewById(R.id.lv);
        LoginAndMainTest.await(() -> categories.getAdapter() != null);
        // all categories, Drinks, Snacks, Fruit: both counted products are drinks
        assertEquals(4, categories.getAdapter().getCount());
        // Row 1 (Drinks) shows 2 and row 2 (Snacks) shows 0. Both scanned barcodes are drinks.
        assertEquals("2", ((TextView) categories.getAdapter().getView(1, null, categories).findViewById(R.id.checked_tv)).getText().toString());
        assertEquals("0", ((TextView) categories.getAdapter().getView(2, null, categories).findViewById(R.id.checked_tv)).getText().toString());
        // the review asks to leave and clear (result 1): the count is cleared after a confirmation
        shadowOf(checking).receiveResult(reviewIntent, 1, null);
        // Idling lets the confirmation dialog come up before StockTakingTest.confirm answers it.
        shadowOf(Looper.getMainLooper()).idle();
        StockTakingTest.confirm();
        assertTrue(checking.isFinishing());
        // Nothing is left in productcheck after the confirmed clear.
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
    }

    @Test
    public void lackModeShowsTheCountedStockBeforeARecount() throws Exception {
        ProgressActivity.checkType = 1; // the correction ("补盘校正") count
        CheckingModeActivity checking = enterAndJoin(() -> { });
        // Every media source reports a 100 ms duration with no preparation delay, so players set
        // up by the scan screen can prepare under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        menu(checking, R.id.auto_add_tv);
        menu(checking, R.id.camera_mode_tv);
        scan("6900000000301");
        scan("6900000000301");
        assertEquals(2, counted(301));
        // tapping the counted product on the camera page shows what it counted so far
        ListView checked = checking.findViewById(R.id.checked_ls);
        shadowOf(checked).performItemClick(0);
        Intent hasCheckedIntent = next(checking);
        PopProductHasChecked hasChecked = open(PopProductHasChecked.class, hasCheckedIntent);
        // The pop-up shows the stock counted so far, 2 from the two scans, formatted with two
        // decimals.
        assertEquals("2.00", ((TextView) hasChecked.findViewById(R.id.stock_tv)).getText().toString());
        click(hasChecked, R.id.ok_btn);
        shadowOf(checking).receiveResult(hasCheckedIntent, shadowOf(hasChecked).getResultCode(), shadowOf(hasChecked).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the recount starts from it and replaces it; a further scan adds one
        StockTakingTest.typeQuantity(checking, R.id.num_5);
        assertEquals(5, counted(301));
        scan("6900000000301");
        assertEquals(6, counted(301));
        StockTakingTest.commit(checking, false);
        // Worked through: two scans give 2, typing 5 replaces it with 5, one more scan gives 6,
        // and 6 is what reaches the store. The participant's status afterwards is 15, the same
        // value the paging test expects after its commit.
        assertEquals(6, CloudServer.store().find("stockTakingItem", "productUid", "301").get("takingStock").getAsInt());
        assertEquals(15, CloudServer.store().find("stockTakingParticipant", "participantUid", "1001").get("status").getAsInt());
    }

    @Test
    public void downloadsOfMoreThan1000ProductsAndCommitsOfMoreThan500ItemsRunInPages() throws Exception {
        // Sets up the Bluetooth printer that CheckoutTest uses, so the commit below has somewhere
        // to print.
        CheckoutTest.bluetoothPrinter();
        CheckingModeActivity checking = enterAndJoin(() -> {
            // 1100 products the till does not hold yet: two stock pages, three product pages
            for (int i = 1; i <= 1100; i++) {
                // Product i gets uid 20000+i, name Item plus i in four digits, barcode 691 plus i
                // in ten digits, and stock i % 7. For example, i = 1100 gives uid 21100, name
                // Item1100 and stock 1.
                CloudServer.store().insert("product", StockTakingTest.row(String.format("{uid:%d,userId:3001,categoryUid:12,"
                        + "name:'Item%04d',barcode:'691%010d',sellPrice:1,stock:%d,enable:1}", 20000 + i, i, i, i % 7)));
            }
        });
        assertEquals(1100, LoginAndMainTest.count("SELECT count(*) FROM product WHERE uid>20000"));
        // Reads the stock of the last product. It must be 1100 % 7 = 1, which shows the final
        // download page arrived intact.
        assertEquals(1100 % 7, LoginAndMainTest.count("SELECT stock FROM product WHERE uid=21100"));
        // 600 products counted (as each scan saves them), committed in two pages, each printed
        for (int i = 1; i <= 600; i++) {
            // Saves 600 counts of 3 straight through the DAOs rather than 600 scans. This needs
            // the current plan and participant that enterAndJoin set up.
            SdkProduct product = ProductDao.getInstance().queryByUid(20000 + i);
            ProductCheckDao.getInstance().save(new Product(product, BigDecimal.valueOf(3)).productConvert2Ck(
                    StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid()));
        }
        // The printer stream is taken before the commit, so the reader set up in printed can drain
        // it while printing runs.
        InputStream printer = CheckoutTest.receiptPrinter();
        StockTakingTest.commit(checking, true);
        JsonObject participant = CloudServer.store().find("stockTakingParticipant", "participantUid", "1001");
        assertEquals(15, participant.get("status").getAsInt());
        // All 600 items are stored under the one participant, even though the commit went in
        // pages.
        assertEquals(600, CloudServer.store().where("stockTakingItem", "participantUid", participant.get("uid").getAsString()).size());
        // Item0600 is the last counted product, so its arrival means both pages' receipts have
        // printed.
        String printed = printed(printer, "Item0600");
        assertTrue(printed.contains("Item0001"));
        // Splitting with limit -1 keeps empty trailing pieces, so the piece count minus one equals
        // the number of time labels. Three pieces mean two receipts, one per commit page.
        assertEquals(2, printed.split(checking.getString(R.string.time_str) + ": ", -1).length - 1);
    }

    /** The receipt printer's output up to the awaited text, read as it comes (the pipe is small). */
    static String printed(InputStream sink, String awaited) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A daemon reader copies bytes as they arrive and does not keep the JVM alive if it is
        // still blocked in read. It stops when read returns end of stream or when the socket
        // closes.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (java.io.IOException closed) {
                // the printer's socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Polls every 20 ms up to 1000 times, about 20 seconds. Decoding as GBK happens under the
        // same lock as the writes.
        for (int i = 0; i < 1000; i++) {
            synchronized (out) {
                // Both toString calls sit inside one synchronized block, so the returned text is
                // the exact text that was found to contain the awaited string.
                if (out.toString("GBK").contains(awaited)) {
                    return out.toString("GBK");
                }
            }
            Thread.sleep(20);
        }
        // If the text never appears, whatever arrived is returned, and the caller's assertions
        // report what was missing.
        return out.toString("GBK");
    }

    /**
     * Builds a summary line holding just a product uid and its old and new stock. Examples from
     * the bucket test: 100 to 100 lands under 持平, 50 to 60 under 盘盈, and 40 to 35 under 盘亏.
     */
    static SyncStockTakingItem summary(long productUid, int oldStock, int newStock) {
        SyncStockTakingItem item = new SyncStockTakingItem();
        item.setProductUid(productUid);
        item.setOldStock(BigDecimal.valueOf(oldStock));
        item.setNewStock(BigDecimal.valueOf(newStock));
        return item;
    }

    /** The products of one bucket, with the bucket's title. */
    static String bucket(int summaryType) {
        // The screen picks its bucket from the summaryType extra alone. For example, type 0 with a
        // single row Cola yields "持平: Cola".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtgCheckSummaryProductActivity.class);
        intent.putExtra("summaryType", summaryType);
        Activity list = open(CtgCheckSummaryProductActivity.class, intent);
        ListView lv = list.findViewById(R.id.lv);
        StringBuilder names = new StringBuilder(((TextView) list.findViewById(R.id.title_tv)).getText() + ":");
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.append(' ').append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name_tv)).getText());
        }
        return names.toString();
    }

    @Test
    public void theResultBucketsOfAWholeStorePlan() throws Exception {
        enterAndJoin(() -> { });
        // the plan's summary: Cola as counted, Green tea found more, Crisps found fewer; Water added during the plan
        StockTakingSummaryStore.getInstance().insertItems(new SyncStockTakingItem[]{
                summary(101, 100, 100), summary(102, 50, 60), summary(201, 40, 35)});
        // Product 103 (Water) goes into the temporary product store. It then appears under 新增 as
        // well as under 漏盘, which lists the products with no summary line.
        TempProductStore.getInstance().insertProducts(new SdkProduct[]{ProductDao.getInstance().queryByUid(103)});
        assertEquals("持平: Cola", bucket(0));
        assertEquals("盘盈: Green tea", bucket(1));
        assertEquals("盘亏: Crisps", bucket(2));
        assertEquals("漏盘: Water Chocolate Apple", bucket(3));
        assertEquals("新增: Water", bucket(4));
        // the plan's counts: products in scope, summary lines, found more (compare 3), found fewer (compare 4)
        long[] counts = StockTakingPlanHelper.getPlanCounts(StockTakingSession.currentPlan);
        // Three products have summary lines, and Green tea and Crisps give one found-more and one
        // found-fewer line each.
        assertEquals(3, counts[1]);
        assertEquals(1, counts[2]);
        assertEquals(1, counts[3]);
        assertEquals(3, counts[4]);
    }

    @Test
    public void theCheckZeroKeyboardKeepsItsRecoveryKey() throws Exception {
        CheckingModeActivity checking = enterAndJoin(() -> { });
        cn.valririo.www.app.RamStatic.loginData.checkZero = true; // the shop counts unchecked stock as zero
        // Manual input mode makes a scan open the quantity pop-up instead of adding one directly.
        menu(checking, R.id.manual_input_tv);
        scan("6900000000102");
        Activity pop = open(cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity.class, next(checking));
        // With checkZero set, the pop-up's num_00 key shows the check_zero_recovery label in place
        // of its usual one.
        assertEquals(pop.getString(R.string.check_zero_recovery), ((TextView) pop.findViewById(R.id.num_00)).getText().toString());
    }

    @Test
    public void aSubPlanThatCannotReachTheCloudStaysOpen() throws Exception {
        LoginAndMainTest.login();
        // Takes the first cashier with job number 1001 as the login cashier, so the creation
        // request has a cashier to send.
        cn.valririo.www.app.RamStatic.cashierData.setLoginCashier(cn.valririo.www.database.CashierDao.getInstance()
                .queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        StockTakingSession.loadCategories(2);
        // An empty plan object stands as the start page's static current plan, since the
        // confirmation screen is opened here without going through that page.
        cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckStartActivity.currentPlan = new cn.garravan.valririo.sync.entity.SyncStockTakingPlan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSubprojectCreateConfirmActivity.class);
        // The subList view is copied into an ArrayList, which is Serializable, because the extra
        // needs a serializable value.
        intent.putExtra("subprojectCategories", new java.util.ArrayList<>(StockTakingSession.topCategoryOptions.subList(0, 1)));
        Activity create = open(cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSubprojectCreateConfirmActivity.class, intent);
        // The server is stopped only after the screen is open, so its setup is unaffected and only
        // the create request fails.
        CloudServer.stop();
        // Resetting toasts ensures the toast awaited below comes from this create attempt.
        org.robolectric.shadows.ShadowToast.reset();
        click(create, R.id.create_btn);
        // the network failure is told, not taken for an existing sub-plan (6014)
        LoginAndMainTest.await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // On the failed request the screen stays open instead of finishing as it would after a
        // successful creation.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void aCaseProductScannedByCameraIsNotCounted() throws Exception {
        // Product 105 is flagged isCaseProduct:1 and is seeded before joining, so it is downloaded
        // with the rest.
        CheckingModeActivity checking = enterAndJoin(() -> CloudServer.store().insert("product", StockTakingTest.row(
                "{uid:105,userId:3001,categoryUid:11,name:'Cola case',barcode:'6900000000105',sellPrice:30,stock:5,enable:1,isCaseProduct:1}")));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        menu(checking, R.id.auto_add_tv);
        StockTakingTest.camera(checking, "6900000000105");
        assertEquals(checking.getString(R.string.case_product_can_not_check), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refusal saves nothing, so productcheck stays empty.
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck"));
    }

    @Test
    public void aCategorySubPlanCountsByCameraOnlyItsCategories() throws Exception {
        // Unlike joinAnothersSubPlan, no participant row is seeded for 5003. The join page still
        // lists the sub-plan.
        Activity get = StockTakingTest.enter(() -> {
            StockTakingCategoryTest.groupPlan();
            // Ben's sub-plan counts Snacks
            CloudServer.store().insert("stockTakingPlan", StockTakingTest.row("{uid:5003,userId:3001,planName:'Snacks shelf',planType:3,status:1,"
                    + "parentPlanUid:5002,createCashierUid:1002,createTime:'2026-12-02 09:10:00',scopes:[{scopeType:1,entityKey:12}]}"));
        });
        Activity joinPage = open(cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckJoinActivity.class, next(get));
        shadowOf((ListView) joinPage.findViewById(R.id.lv)).performItemClick(0);
        CheckingModeActivity checking = StockTakingCategoryTest.joinAndStart(joinPage);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        menu(checking, R.id.auto_add_tv);
        StockTakingTest.camera(checking, "6900000000101"); // Cola, a drink
        assertEquals(checking.getString(R.string.product_under_other_category), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        StockTakingTest.camera(checking, "6900000000201"); // Crisps, a snack
        // The out-of-scope Cola is refused by the camera path just as by the scanner path in
        // StockTakingCategoryTest. The in-scope Crisps counts once.
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck WHERE uid=101"));
        assertEquals(1, counted(201));
    }
}
