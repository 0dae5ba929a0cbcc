/*
 * Drives category stock taking end to end against CloudServer, whose store each test seeds before
 * entry and reads back after each commit. A group plan (planType 2) owns category sub-plans
 * (planType 3) linked by parentPlanUid. The tests walk the real screens: join page, start page,
 * naming dialog, confirmation, progress page and counting screen. Robolectric does not carry
 * results between separately built activities, so each result is handed back by hand with
 * receiveResult. The static helpers groupPlan, joinAndStart, rowText and reenter are shared with
 * StockTakingResultsTest. The server runs once for the whole class, and per-test cleanup is
 * delegated to StockTakingTest.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.StockTakingTest.click;
import static cn.valririo.www.android_phone_pos.StockTakingTest.next;
import static cn.valririo.www.android_phone_pos.StockTakingTest.open;
import static cn.valririo.www.android_phone_pos.StockTakingTest.row;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckStartActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSubprojectCreateConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckProjectDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckSubCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/** Stock taking by categories: a group plan (type 2) and its category sub-plans (type 3). */
@RunWith(RobolectricTestRunner.class)
public class StockTakingCategoryTest {

    @BeforeClass
    public static void cloud() {
        // One server serves every test in the class. Any state a test leaves in its store has to
        // be undone by the shared tearDown or by later seeding.
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Delegating to StockTakingTest's tearDown gives both classes the same cleanup, so their
        // tests can share one process in any order.
        new StockTakingTest().tearDown();
    }

    /** The whole-store plan has ended; Ben's group plan 5002 runs. */
    static void groupPlan() {
        // Edits stored plan 5001 in place and adds plan 5002. It must run before any screen loads
        // plans, which is why the tests pass it to enter as the seeding step rather than calling
        // it afterwards.
        CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("status", 20);
        // The empty scopes list and creator 1002 are the defaults. The creator test overrides
        // createCashierUid to 1001 so that the entry opens the creator's page instead.
        CloudServer.store().insert("stockTakingPlan", row("{uid:5002,userId:3001,planName:'Group',planType:2,status:1,"
                + "createCashierUid:1002,createTime:'2026-12-02 09:00:00',scopes:[]}"));
    }

    /** Joins the sub-plan the entry screen offers, then starts counting on the plan's page. */
    static CheckingModeActivity joinAndStart(Activity from) throws Exception {
        // The caller has already started the join screen for a result, and next(from) supplies
        // that intent.
        ProjectJoinActivity join = open(ProjectJoinActivity.class, next(from));
        click(join, R.id.join_btn);
        // Joining completes asynchronously, so the test polls until the join screen finishes
        // before reading its result code.
        LoginAndMainTest.await(join::isFinishing);
        // Pairs the caller's pending for-result intent with the join screen's result code and
        // data. The caller can then react, for example by starting ProgressActivity, which the
        // next line expects.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        ProgressActivity progress = open(ProgressActivity.class, next(from));
        click(progress, R.id.start_btn);
        // The counting screen that the progress page starts once start_btn is pressed.
        return open(CheckingModeActivity.class, next(progress));
    }

    @Test
    public void startACategorySubPlanOfTheGroupPlanCountItAndCommit() throws Exception {
        // Drinks has a sub-category (before the login, which downloads the categories)
        CloudServer.store().insert("category", row("{uid:111,userId:3001,name:'Soft drinks',enable:1,parentUid:11,categoryOrder:4}"));
        // Seeds the group plan before entry, so the entry routes to the category check instead of
        // a whole-store plan.
        Activity get = StockTakingTest.enter(StockTakingCategoryTest::groupPlan);
        // no sub-plan runs: the category check's join page is empty; its right button starts one
        CtgCheckJoinActivity joinPage = open(CtgCheckJoinActivity.class, next(get));
        // No plan yet has parentPlanUid 5002, so the join list starts with zero rows.
        assertEquals(0, ((ListView) joinPage.findViewById(R.id.lv)).getAdapter().getCount());
        click(joinPage, R.id.right_iv);
        CtgCheckStartActivity start = open(CtgCheckStartActivity.class, next(joinPage));
        ListView categories = start.findViewById(R.id.lv);
        // Three rows for the three top-level categories. The sub-category inserted above is not
        // offered at this level.
        assertEquals(3, categories.getAdapter().getCount());
        categories.setItemChecked(0, true); // Drinks
        click(start, R.id.right_iv);
        // The naming dialog is looked up by its tag, the class name, and confirmed with its
        // default name unchanged.
        CheckProjectDialog name = (CheckProjectDialog) start.getFragmentManager().findFragmentByTag(CheckProjectDialog.class.getName());
        name.getDialog().findViewById(R.id.ok_btn).performClick();
        // Lets the dialog's confirmation finish its posted work so the confirmation screen's
        // intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent createIntent = next(start);
        CtgCheckSubprojectCreateConfirmActivity create = open(CtgCheckSubprojectCreateConfirmActivity.class, createIntent);
        click(create, R.id.create_btn);
        LoginAndMainTest.await(create::isFinishing);
        // Returns the confirmation screen's result to the start page, as Robolectric will not
        // deliver it on its own.
        shadowOf(start).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The new sub-plan is the store row whose parentPlanUid is 5002. Its name is the default
        // that the untouched dialog supplied.
        JsonObject subPlan = CloudServer.store().find("stockTakingPlan", "parentPlanUid", "5002");
        assertEquals("Anna的子盘点", subPlan.get("planName").getAsString());

        // the entry again: Anna's new sub-plan of Drinks, joined and counted
        CheckingModeActivity checking = joinAndStart(open(StockTakingTest.loadGet(), next(start)));
        ListView ctgs = checking.findViewById(R.id.ctg_ls);
        ListView products = checking.findViewById(R.id.product_ls);
        // The sub-plan was created for Drinks alone, so the category list holds just that one row.
        assertEquals(1, ctgs.getAdapter().getCount());
        // Products fill in after the screen opens, so the test polls until the adapter exists and
        // holds four rows.
        LoginAndMainTest.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 4);
        shadowOf(products).performItemClick(0);
        StockTakingTest.typeQuantity(checking, R.id.num_7);
        StockTakingTest.commit(checking, false);
        JsonObject item = CloudServer.store().find("stockTakingItem", "stockTakingPlanUid", subPlan.get("uid").getAsString());
        // The item is looked up by the sub-plan's uid, which proves the count of 7 was committed
        // to the sub-plan and not to group plan 5002.
        assertEquals(7, item.get("takingStock").getAsInt());

        // later, from the main menu: Anna has committed; her plan's page shows her count per category
        ProgressActivity progress = open(ProgressActivity.class, next(reenter()));
        click(progress, R.id.mine_ll);
        // (the instrumentation's list is the app's: a late second start of the plan page is passed over)
        final Intent[] shown = new Intent[1];
        LoginAndMainTest.await(() -> (shown[0] = shadowOf(progress).getNextStartedActivity()) != null
                && shown[0].getComponent().getClassName().equals(CheckCtgActivity.class.getName()));
        CheckCtgActivity perCategory = open(CheckCtgActivity.class, shown[0]);
        ListView rows = perCategory.findViewById(R.id.lv);
        LoginAndMainTest.await(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        // Worked example of rowText: name "Drinks", a space, then the checked and quantity texts
        // joined give "Drinks 1/3", one of Drinks' three products counted.
        assertEquals("Drinks 1/3", rowText(rows, 0));
        // Drinks has a sub-category: the pick of Drinks itself or Soft drinks (no products)
        shadowOf(rows).performItemClick(0);
        Intent subIntent = next(perCategory);
        PopMultiCheckSubCategoryActivity sub = open(PopMultiCheckSubCategoryActivity.class, subIntent);
        ListView subRows = sub.findViewById(R.id.item_ls);
        assertEquals("Soft drinks 0/0", rowText(subRows, 1));
        // Soft drinks has no products, so picking it only raises a toast. The pop-up stays open
        // for the second pick of Drinks itself at row 0.
        shadowOf(subRows).performItemClick(1);
        assertEquals(sub.getString(R.string.ctg_has_no_product), ShadowToast.getTextOfLatestToast());
        shadowOf(subRows).performItemClick(0);
        // Handing the pop-up's result to the per-category page makes that page start the product
        // list for the chosen category.
        shadowOf(perCategory).receiveResult(subIntent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        // Drinks' counted products
        Activity drinks = open(CheckCtgProductActivity.class, next(perCategory));
        ListView counted = drinks.findViewById(R.id.lv);
        assertEquals(1, counted.getAdapter().getCount());
        // The row's string form ends with two spaces and the committed quantity, so "  7" ties the
        // row to the count made above.
        assertTrue(counted.getAdapter().getItem(0).toString().endsWith("  7"));
    }

    /**
     * Builds a fresh row with getView(position, null, list), so rows off screen can be read
     * without scrolling. The name is followed by a space, but the checked and quantity texts are
     * joined with nothing between them.
     */
    static String rowText(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.checked_tv)).getText()
                + ((TextView) row.findViewById(R.id.qty_tv)).getText();
    }

    /** Stock taking from the main screen's menu again. */
    static Activity reenter() throws Exception {
        // The loop keeps the last MainActivity in LoginAndMainTest.opened. At least one must be
        // there, or main stays null and shadowOf fails.
        Activity main = null;
        for (org.robolectric.android.controller.ActivityController<?> controller : LoginAndMainTest.opened) {
            main = controller.get() instanceof MainActivity ? controller.get() : main;
        }
        // Drains the main screen's recorded starts so that next(main) below returns the start
        // caused by the menu pick, not an older one.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far were opened already
        }
        click(main, R.id.right_iv);
        // Runs the first item of the popup that right_iv opened. This helper relies on stock
        // taking being that first item.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getItemId(), 0);
        return open(StockTakingTest.loadGet(), next(main));
    }

    @Test
    public void withoutAPlanTheCashierStartsAGroupPlan() throws Exception {
        // Only the whole-store plan is ended here and no group plan exists, so the entry goes
        // straight to the start page.
        Activity get = StockTakingTest.enter(() -> CloudServer.store().find("stockTakingPlan", "uid", "5001").addProperty("status", 20));
        CtgCheckStartActivity start = open(CtgCheckStartActivity.class, next(get));
        assertEquals(0, ((ListView) start.findViewById(R.id.lv)).getAdapter().getCount());
        click(start, R.id.right_iv);
        CheckProjectDialog name = (CheckProjectDialog) start.getFragmentManager().findFragmentByTag(CheckProjectDialog.class.getName());
        name.getDialog().findViewById(R.id.ok_btn).performClick();
        // Creating the group plan finishes the start page, and the test waits for that before
        // reading the store.
        LoginAndMainTest.await(start::isFinishing);
        JsonObject group = CloudServer.store().find("stockTakingPlan", "planName", "Anna的盘点");
        // The plan is found by the default name the dialog left unchanged, and must be a group
        // plan, type 2.
        assertEquals(2, group.get("planType").getAsInt());
        // the entry again: the creator's page of the new group plan
        ProgressActivity progress = open(ProgressActivity.class, next(open(StockTakingTest.loadGet(), next(start))));
        // On the second entry the session's current plan is the new group plan. The check_next_btn
        // being shown marks the page as its creator's.
        assertEquals(group.get("uid").getAsLong(), StockTakingSession.currentPlan.getUid());
        assertTrue(progress.findViewById(R.id.check_next_btn).isShown());
    }

    @Test
    public void joinAnothersSubPlan() throws Exception {
        Activity get = StockTakingTest.enter(() -> {
            // Sub-plan 5003 is scoped to entity key 12, which the comment below calls Snacks, and
            // already has one participant, 1002.
            groupPlan();
            // Ben counts Snacks in his sub-plan
            CloudServer.store().insert("stockTakingPlan", row("{uid:5003,userId:3001,planName:'Snacks shelf',planType:3,status:1,"
                    + "parentPlanUid:5002,createCashierUid:1002,createTime:'2026-12-02 09:10:00',scopes:[{scopeType:1,entityKey:12}]}"));
            CloudServer.store().insert("stockTakingParticipant", row("{uid:6103,userId:3001,stockTakingPlanUid:5003,"
                    + "participantUid:1002,participantType:1,status:1,lastUpdateTime:'2026-12-02 09:10:00'}"));
        });
        CtgCheckJoinActivity joinPage = open(CtgCheckJoinActivity.class, next(get));
        ListView subPlans = joinPage.findViewById(R.id.lv);
        // Only sub-plan 5003 is open under 5002, so the join list has one row.
        assertEquals(1, subPlans.getAdapter().getCount());
        shadowOf(subPlans).performItemClick(0);
        CheckingModeActivity checking = joinAndStart(joinPage);
        // Two participants after joining: the seeded 1002 plus the one added by this join.
        assertEquals(2, CloudServer.store().where("stockTakingParticipant", "stockTakingPlanUid", "5003").size());
        assertEquals(5003, StockTakingSession.currentPlan.getUid());
        // the sub-plan counts Snacks only
        StockTakingTest.menu(checking, R.id.auto_add_tv);
        StockTakingTest.scan("6900000000101");
        // Product 101 lies outside the sub-plan's scope, so scanning it gives a toast. The count
        // below shows nothing was saved for it.
        assertEquals(checking.getString(R.string.product_under_other_category), ShadowToast.getTextOfLatestToast());
        StockTakingTest.scan("6900000000201");
        assertEquals(0, LoginAndMainTest.count("SELECT count(*) FROM productcheck WHERE uid=101"));
        assertEquals(1, StockTakingTest.counted(201));
    }

    @Test
    public void theGroupCreatorSeesAParticipantsCountPerCategoryOfTheSubPlans() throws Exception {
        Activity get = StockTakingTest.enter(() -> {
            groupPlan();
            // Moving the creator to 1001 makes the entry open the creator's ProgressActivity
            // directly, as the next open expects.
            CloudServer.store().find("stockTakingPlan", "uid", "5002").addProperty("createCashierUid", 1001);
            CloudServer.store().insert("stockTakingPlan", row("{uid:5003,userId:3001,planName:'Snacks shelf',planType:3,status:20,"
                    + "parentPlanUid:5002,createCashierUid:1002,createTime:'2026-12-02 09:10:00',scopes:[{scopeType:1,entityKey:12}]}"));
            // Participant 6102 of group plan 5002 has two downloaded items, products 201 (7) and
            // 202 (3). These give the row its counted figure.
            CloudServer.store().insert("stockTakingParticipant", row("{uid:6102,userId:3001,stockTakingPlanUid:5002,"
                    + "participantUid:1002,participantType:1,status:15,lastUpdateTime:'2026-12-02 10:00:00'}"));
            CloudServer.store().insert("stockTakingItem", row("{id:7001,stockTakingPlanUid:5002,participantUid:6102,productUid:201,takingStock:7}"));
            CloudServer.store().insert("stockTakingItem", row("{id:7002,stockTakingPlanUid:5002,participantUid:6102,productUid:202,takingStock:3}"));
        });
        ProgressActivity progress = open(ProgressActivity.class, next(get));
        shadowOf((ListView) progress.findViewById(R.id.progress_slv)).performItemClick(0);
        CheckCtgActivity perCategory = open(CheckCtgActivity.class, next(progress));
        ListView rows = perCategory.findViewById(R.id.lv);
        LoginAndMainTest.await(() -> rows.getAdapter() != null);
        // the sub-plans' categories, with the downloaded count (not this till's own)
        assertEquals(1, rows.getAdapter().getCount());
        // Two counted products of two, taken from the downloaded items. Sub-plan 5003 is already
        // status 20 here, yet its Snacks scope still sets which categories appear.
        assertEquals("Snacks 2/2", rowText(rows, 0));
    }
}
