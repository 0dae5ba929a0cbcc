/*
 * Drives the wholesale screens of the point-of-sale app through Robolectric while CloudServer
 * answers the app's network calls, then checks the screens, the shared RamStatic state and the
 * rows CloudServer stores. Each test signs in through LoginAndMainTest, opens billing from the
 * main screen's popup menu, picks a customer and opens the wholesale cart. It then adds products
 * by search, bus scan events or taps, and settles. Screens are chained by next, which starts
 * whatever activity the previous one launched, and by returnResult, which hands a finished
 * screen's result back to its caller. Every created controller is recorded in
 * LoginAndMainTest.opened so that tearDown can destroy it.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static cn.valririo.www.android_phone_pos.MembersTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.comm.InputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BillingActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.ProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WarehouseSelectActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.anim.ViewUtils;

/** Wholesale orders and returns: billing, the wholesale cart and placing the order (on the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class WholesaleTest {

    @BeforeClass
    public static void cloud() {
        // Runs once for the whole class, so every test shares one server and its store; tests that
        // edit rows with cloudRow rely on later logins reading those edits.
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // RamStatic holds the basket and totals in static fields, so they are reset before
        // LoginAndMainTest closes the opened screens; wholesaleCartFindsAddsEditsAndClears expects
        // an empty basket at its start.
        RamStatic.loginData.reset(true);
        new LoginAndMainTest().tearDown();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void billingChoosesCustomerOutboundAndGuiderThenAddsProducts() throws Exception {
        // Billing with the outbound permission, so the outbound row starts on normal billing and
        // the cashier may change it.
        BillingActivity billing = billing(false, true);
        TextView outbound = billing.findViewById(R.id.outbound_tv);
        assertEquals(billing.getString(R.string.normal_billing), outbound.getText().toString());
        assertEquals(billing.getString(R.string.billing), ((TextView) billing.findViewById(R.id.title_tv)).getText().toString());

        chooseCustomer(billing, "Dora");
        assertEquals("Dora 13800000001", ((TextView) billing.findViewById(R.id.customer_tv)).getText().toString());

        click(billing.findViewById(R.id.warehouse_ll)); // the shop's own warehouse
        WarehouseSelectActivity warehouses = next(billing, WarehouseSelectActivity.class);
        // Position 0 is the shop's own warehouse; the label below joins the default warehouse text
        // with the shop name.
        find(warehouses, ListView.class).performItemClick(null, 0, 0);
        returnResult(billing, warehouses);
        assertEquals(billing.getString(R.string.default_warehouse) + "(Corner Shop)",
                ((TextView) billing.findViewById(R.id.warehouse_tv)).getText().toString());

        click(billing.findViewById(R.id.outbound_ll)); // the cashier may choose: picking
        SingleSelectActivity ways = next(billing, SingleSelectActivity.class);
        ListView items = find(ways, ListView.class);
        // Item 1 of the single-select list is picking; the same mode shows up below as
        // stockFlowType 2, while normal billing is sent as 1 in
        // placingTheOrderOpensTheOrderNumberAndTakesTheStock.
        items.performItemClick(null, 1, 1);
        returnResult(billing, ways);
        assertEquals(billing.getString(R.string.picking_billing), outbound.getText().toString());

        click(billing.findViewById(R.id.guider_ll));
        GuiderChooseActivity guiders = next(billing, GuiderChooseActivity.class);
        ListView guiderLs = guiders.findViewById(R.id.item_ls);
        // The last guider in RamStatic.sdkGuiders is taken; the asserts below expect it to be
        // Clara with uid 701.
        int clara = RamStatic.sdkGuiders.size() - 1;
        guiderLs.performItemClick(null, clara, clara);
        click(guiders.findViewById(R.id.ok_tv));
        returnResult(billing, guiders);
        assertEquals("Clara", ((TextView) billing.findViewById(R.id.guider_tv)).getText().toString());

        click(billing.findViewById(R.id.product_add_tv));
        // Peeking leaves the intent in place, so next can still take it two lines further on.
        Intent add = shadowOf(billing).peekNextStartedActivity();
        assertEquals(WholeSaleActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("stockFlowType", 0)); // picking
        assertEquals(701, ((SdkGuider) add.getSerializableExtra("selectedGuider")).getUid());
        WholeSaleActivity cart = next(billing, WholeSaleActivity.class);
        assertEquals(billing.getString(R.string.settle_accounts), ((TextView) cart.findViewById(R.id.checkout_btn)).getText().toString());
    }

    @Test
    public void pickingOrReturnNeedsACustomerAndOutboundNeedsThePermission() throws Exception {
        // without the permission the cashier bills by picking only, which needs a customer
        BillingActivity billing = billing(false, false);
        // Without the permission the outbound row starts on picking and cannot be changed: the tap
        // only raises a toast.
        assertEquals(billing.getString(R.string.picking_billing), ((TextView) billing.findViewById(R.id.outbound_tv)).getText().toString());
        click(billing.findViewById(R.id.outbound_ll));
        assertEquals(billing.getString(R.string.just_warehouse_distribution), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(billing.findViewById(R.id.product_add_tv));
        assertEquals(billing.getString(R.string.customer_must_choose), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No customer was chosen, so the product add refuses and no activity was started.
        assertEquals(null, shadowOf(billing).peekNextStartedActivity());

        // a return: no outbound mode, and a customer first
        BillingActivity refund = open(true);
        assertEquals(android.view.View.GONE, refund.findViewById(R.id.outbound_ll).getVisibility());
        click(refund.findViewById(R.id.product_add_tv));
        assertEquals(refund.getString(R.string.pls_select_customer), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholesaleCartFindsAddsEditsAndClears() throws Exception {
        WholeSaleActivity cart = cart(false);
        EditText keyword = cart.findViewById(R.id.keyword_et);
        ListView found = cart.findViewById(R.id.search_ls);
        ListView lines = cart.findViewById(R.id.data_ls);

        // typing searches after the pause; a tap on a hit adds it
        keyword.setText("o");
        // A one-letter keyword needs more than two hits; the basket stays empty because searching
        // alone adds nothing.
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 2);
        assertEquals(0, RamStatic.loginData.state.basketProducts.size());
        keyword.setText("tea");
        // The search runs after a pause, so the test waits for the list whose first hit has id 102
        // before tapping it.
        await(() -> found.getAdapter() != null && found.getAdapter().getItemId(0) == 102);
        found.performItemClick(null, 0, 102);
        await(() -> lines.getAdapter().getCount() == 1);

        // Enter (or the scanner) adds the single hit at once
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.setText("6900000000101");
        await(() -> lines.getAdapter().getCount() == 2);
        // A scan posted on the bus adds a third line without going through the keyword field.
        BusProvider.getInstance().post(scan("6900000000201"));
        await(() -> lines.getAdapter().getCount() == 3);

        // + and - on a line
        tap(lines.getAdapter().getView(0, null, lines).findViewById(R.id.add_iv));
        await(() -> RamStatic.loginData.state.totalQty.intValue() == 4);
        tap(lines.getAdapter().getView(0, null, lines).findViewById(R.id.subtract_iv));
        await(() -> RamStatic.loginData.state.totalQty.intValue() == 3);

        // a line opened in the product detail comes back changed
        shadowOf(lines).performItemClick(0);
        ProductDetailActivity detail = next(cart, ProductDetailActivity.class);
        ((EditText) detail.findViewById(R.id.wholesale_qty_et)).setText("5"); // the wholesale quantity
        click(detail.findViewById(R.id.choose_btn));
        returnResult(cart, detail);
        await(() -> RamStatic.loginData.state.basketProducts.get(0).getQty().intValue() == 5);

        // the remark
        tap(cart.findViewById(R.id.remark_tv));
        PopRemarkInputActivity remark = next(cart, PopRemarkInputActivity.class);
        ((EditText) remark.findViewById(R.id.remark_et)).setText("deliver Monday");
        click(remark.findViewById(R.id.commit_tv));
        returnResult(cart, remark);
        assertEquals(android.view.View.VISIBLE, cart.findViewById(R.id.remark_flag_iv).getVisibility());

        // clearing the cart answers 1 to the billing
        tap(cart.findViewById(R.id.clear_shoppingcar_iv));
        confirm();
        // The cart finishes with result code 1 rather than RESULT_OK, so the billing can tell a
        // cleared cart from a placed order.
        assertTrue(cart.isFinishing());
        assertEquals(1, shadowOf(cart).getResultCode());
    }

    @Test
    public void placingTheOrderOpensTheOrderNumberAndTakesTheStock() throws Exception {
        WholeSaleActivity cart = cart(false);
        addByScan(cart, "6900000000101", 2); // Cola, 100 in stock
        tap(cart.findViewById(R.id.checkout_btn));
        InputActivity success = next(cart, InputActivity.class);
        // The first stored wholesaleOrder row is the order just placed, since this test placed no
        // other.
        JsonObject order = CloudServer.store().table("wholesaleOrder").get(0);
        String orderNo = order.get("orderNo").getAsString();
        assertEquals(orderNo, success.getIntent().getStringExtra("title"));
        // Cola had 100 in stock and two were sold: 100 - 2 = 98.
        assertEquals(98, stock(101));
        assertEquals(801, order.get("customerUid").getAsInt());
        assertEquals(1, order.get("stockFlowType").getAsInt());
        assertEquals(3001, order.get("warehouseUserId").getAsLong()); // the billing's warehouse
        assertEquals(4.75, order.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001); // 2 x 2.50 wholesale, Dora's 95%
        // closing the order number ends the cart with OK
        click(find(success, android.widget.Button.class));
        returnResult(cart, success);
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    @Test
    public void shortStockMarksTheProductAndMayBeForced() throws Exception {
        // Sets this shop's stockBelowZero option to 0 before login; with it the app offers to
        // continue on short stock, whereas shortStockIsRefusedWhenStockMayNotGoBelowZero, without
        // the edit, only gets a notice.
        cloudRow("userOption", "3001").addProperty("stockBelowZero", 0);
        WholeSaleActivity cart = cart(false);
        addByScan(cart, "6900000000103", 3); // Water: 2 in stock
        tap(cart.findViewById(R.id.checkout_btn));
        awaitDialog(cart.getString(R.string.out_of_stock_continue)); // after the "commit order" wait
        ListView lines = cart.findViewById(R.id.data_ls);
        TextView stockTv = lines.getAdapter().getView(0, null, lines).findViewById(R.id.stock_tv);
        assertEquals(android.view.View.VISIBLE, stockTv.getVisibility());
        // Nothing is stored while the dialog waits; the order goes to the cloud only once it is
        // confirmed.
        assertTrue(CloudServer.store().table("wholesaleOrder").isEmpty());

        confirm(); // force the order
        next(cart, InputActivity.class);
        assertEquals(1, CloudServer.store().table("wholesaleOrder").size());
        // Water had 2 and three were forced out: 2 - 3 = -1.
        assertEquals(-1, stock(103));
    }

    @Test
    public void shortStockIsRefusedWhenStockMayNotGoBelowZero() throws Exception {
        WholeSaleActivity cart = cart(false); // the shop's option: stock may not go below zero
        addByScan(cart, "6900000000103", 3);
        tap(cart.findViewById(R.id.checkout_btn));
        awaitDialog(cart.getString(R.string.out_of_stock_notice));
        confirm();
        // Runs any work the dialog's button posted, so the checks below see its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(cart).peekNextStartedActivity());
        assertTrue(CloudServer.store().table("wholesaleOrder").isEmpty());
        // After the refusal the stock is still 2 and no success screen was started.
        assertEquals(2, stock(103));
    }

    @Test
    public void aReturnPutsTheStockBack() throws Exception {
        WholeSaleActivity cart = cart(true);
        assertEquals(cart.getString(R.string.menu_product_back), ((TextView) cart.findViewById(R.id.checkout_btn)).getText().toString());
        addByScan(cart, "6900000000103", 3);
        tap(cart.findViewById(R.id.checkout_btn));
        next(cart, InputActivity.class);
        JsonObject order = CloudServer.store().table("wholesaleOrder").get(0);
        // The stored number of a return starts with "WR".
        assertTrue(order.get("orderNo").getAsString().startsWith("WR"));
        assertEquals(4.275, order.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001); // 3 x 1.50 wholesale, Dora's 95%
        // A return adds the quantity back: 2 + 3 = 5.
        assertEquals(5, stock(103));
    }

    @Test
    public void scanOrSelectProductsThenPlaceTheOrderFromThere() throws Exception {
        WholeSaleActivity cart = cart(false);
        tap(cart.findViewById(R.id.scan_iv));
        ProductSelectActivity select = next(cart, ProductSelectActivity.class);
        // Pausing the cart copies what Android does when the select screen covers it, so the adds
        // below reach the basket while the cart is not in front.
        controller(cart).pause(); // covered by the select screen
        BusProvider.getInstance().post(scan("6900000000101")); // the scanner: Cola
        // Position 1 of the select list is Green tea; together with the scanned Cola the basket
        // reaches two products.
        find(select, ListView.class).performItemClick(null, 1, 1); // a tap: Green tea
        await(() -> RamStatic.loginData.state.basketProducts.size() == 2);
        ListView lines = cart.findViewById(R.id.data_ls);
        await(() -> lines.getAdapter().getCount() == 2); // the cart screen shows them too

        // Settling from the select screen starts the success screen from select, not from the
        // cart.
        click(find(select, android.widget.Button.class)); // settle
        InputActivity success = next(select, InputActivity.class);
        JsonObject order = CloudServer.store().table("wholesaleOrder").get(0);
        assertEquals(2, order.getAsJsonArray("items").size());
        // One Cola out of 100 leaves 99.
        assertEquals(99, stock(101));
        click(find(success, android.widget.Button.class));
        returnResult(select, success);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The cart is resumed before it gets select's result, as Android would bring it back to
        // the front first.
        controller(cart).resume();
        returnResult(cart, select); // the cart passes OK on to the billing
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    @Test
    public void afterARestartTheStoredShopStillBillsWholesale() throws Exception {
        billing(false, true);
        // the process ends; the next start finds the stored account (and shop)
        RamStatic.sdkUser = null;
        PosApplication.initServices();
        Activity welcome = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Replaces the main screen kept by billing, so open below uses the screen of the new
        // start.
        main = next(welcome, MainActivity.class);
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        BillingActivity billing = open(false);
        click(billing.findViewById(R.id.warehouse_ll));
        WarehouseSelectActivity warehouses = next(billing, WarehouseSelectActivity.class);
        // After the new start the warehouse list holds exactly one entry.
        assertEquals(1, find(warehouses, ListView.class).getCount());
    }

    // ------------------------------------------------------------------ helpers

    static org.robolectric.android.controller.ActivityController<?> controller(Activity activity) {
        // Searches only LoginAndMainTest.opened, so only screens created through next or
        // LoginAndMainTest are found; any other activity fails with an AssertionError.
        for (org.robolectric.android.controller.ActivityController<?> c : LoginAndMainTest.opened) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError(activity);
    }

    /** A wholesale shop signs in (the cloud's account says so); Anna opens billing from the menu. */
    static BillingActivity billing(boolean refund, boolean outboundAuth) throws Exception {
        // Sets the industry field of the shop1 account row before login.
        cloudRow("account", "shop1").addProperty("industry", "批发行业");
        if (outboundAuth) {
            // Adds one enabled auth entry to cashier 1001's auth list;
            // billingChoosesCustomerOutboundAndGuiderThenAddsProducts shows the outbound row
            // becoming selectable with it, and
            // pickingOrReturnNeedsACustomerAndOutboundNeedsThePermission shows it staying on
            // picking without.
            JsonObject auth = JsonParser.parseString("{\"uid\": 9, \"enable\": 1, \"sdkAuth\": {\"uid\": 1393235742745002815}}").getAsJsonObject();
            cloudRow("cashier", "1001").getAsJsonArray("sdkCashierAuths").add(auth);
        }
        MainActivity main = LoginAndMainTest.login();
        // Sets the signed-in cashier to job number 1001, read back from the local cashier table
        // that login filled.
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        main.onTitleRightClick(main.findViewById(R.id.right_iv));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 17 opens a return billing and item 16 a normal one; the listener is invoked
        // directly instead of clicking a shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(refund ? 17 : 16));
        // Kept for open and for later screens in the same test.
        WholesaleTest.main = main;
        return next(main, BillingActivity.class);
    }

    /**
     * Set by billing and replaced in afterARestartTheStoredShopStillBillsWholesale; open fails
     * with a NullPointerException if neither has run in the test.
     */
    private static MainActivity main;

    /** Another billing from the same main screen. */
    static BillingActivity open(boolean refund) throws Exception {
        // Needs a main screen from billing or from afterARestartTheStoredShopStillBillsWholesale;
        // the menu steps match those in billing.
        main.onTitleRightClick(main.findViewById(R.id.right_iv));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(refund ? 17 : 16));
        return next(main, BillingActivity.class);
    }

    /** Billing for Dora (normal outbound, or a return), then the wholesale cart. */
    static WholeSaleActivity cart(boolean refund) throws Exception {
        // Always asks for the outbound permission, so a normal cart bills with normal outbound;
        // the stored order then carries stockFlowType 1.
        BillingActivity billing = billing(refund, true);
        chooseCustomer(billing, "Dora");
        click(billing.findViewById(R.id.product_add_tv));
        return next(billing, WholeSaleActivity.class);
    }

    static void chooseCustomer(BillingActivity billing, String name) throws Exception {
        click(billing.findViewById(R.id.customer_ll));
        CustomerSearchActivity search = next(billing, CustomerSearchActivity.class);
        EditText keywordEt = find(search, EditText.class);
        keywordEt.setText(name);
        // The search action runs the search; a single match is expected to open the customer
        // detail, which finishes by itself.
        keywordEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        CustomerDetailActivity detail = next(search, CustomerDetailActivity.class);
        await(detail::isFinishing);
        // The result goes from detail to search first and then from search to billing, the same
        // order in which the screens close.
        returnResult(search, detail);
        returnResult(billing, search);
    }

    /** The scanner reads the barcode; + brings the line to qty (and its priced line with it). */
    static void addByScan(WholeSaleActivity cart, String barcode, int qty) throws Exception {
        ListView lines = cart.findViewById(R.id.data_ls);
        BusProvider.getInstance().post(scan(barcode));
        // Waits for the first priced line to reach quantity 1 and for the cart list to show a row
        // before any + tap.
        await(() -> pricedQty() == 1 && lines.getAdapter().getCount() > 0);
        // One tap per unit after the first: qty 3 taps twice, waiting for 2 and then 3; qty 1 taps
        // nothing.
        for (int i = 2; i <= qty; i++) {
            tap(lines.getAdapter().getView(0, null, lines).findViewById(R.id.add_iv));
            final int n = i;
            await(() -> pricedQty() == n);
        }
    }

    private static int pricedQty() {
        // Reads the quantity of the first priced line in resultPlus, or 0 while it is empty, so
        // the waits above pass only once pricing has caught up.
        return RamStatic.loginData.state.resultPlus.isEmpty() ? 0 : RamStatic.loginData.state.resultPlus.get(0).getQty().intValue();
    }

    /** A tap after the half second the cart's fast-tap check asks for. */
    static void tap(android.view.View view) throws Exception {
        // Zeroing the stored last-click time makes each tap look long after the one before, so
        // taps in quick succession are not dropped.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        click(view);
    }

    static InputEvent scan(String barcode) {
        InputEvent event = new InputEvent();
        // Type 0 with the barcode as data is the form in which every test posts scanner input on
        // the bus.
        event.setType(0);
        event.setData(barcode);
        return event;
    }

    static JsonObject cloudRow(String table, String key) {
        // Match order is account, then jobNumber, then userId, and the first matching row is
        // returned; the callers then change it with addProperty or by adding to its arrays.
        for (JsonObject row : CloudServer.store().table(table)) {
            for (String field : new String[]{"account", "jobNumber", "userId"}) {
                // A jobNumber matches only in a row whose userId is 3001, so cloudRow("cashier",
                // "1001") returns shop 3001's cashier 1001 even if another shop uses the same
                // number.
                if (row.has(field) && row.get(field).getAsString().equals(key) && (!field.equals("jobNumber") || row.get("userId").getAsInt() == 3001)) {
                    return row;
                }
            }
        }
        throw new AssertionError(table + " " + key);
    }

    static int stock(long uid) {
        // Returns the stock of the first product row with that uid, or fails when there is none.
        for (JsonObject row : CloudServer.store().where("product", "uid", uid)) {
            return row.get("stock").getAsInt();
        }
        throw new AssertionError("product " + uid);
    }

    static AlertDialog awaitDialog() throws Exception {
        // Waits for whichever dialog was created last and is showing, whatever its text.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog awaitDialog(String message) throws Exception {
        // String.valueOf turns a missing message into "null", so the wait goes on instead of
        // throwing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // Unlike the wait above, a dialog without a message throws a NullPointerException here.
        return shadowOf(dialog).getMessage().toString();
    }

    static void confirm() throws Exception {
        AlertDialog dialog = awaitDialog();
        // Clicks the positive button of the dialog that is showing, as the tests' confirm, force
        // and acknowledge steps need.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The screen the activity started last, created and focused; destroyed after the test. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Started activities arrive asynchronously, so the wait comes first;
        // getNextStartedActivity then takes the intent off the queue, and the next call sees the
        // following one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the launched screen is not the expected class, which catches a wrong branch
        // in the app's flow.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        LoginAndMainTest.opened.add(controller);
        // Runs what the new screen posted during start-up, so its views are filled before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void returnResult(Activity caller, Activity finished) {
        // Hands the finished screen's result code and intent to the caller, using the finished
        // screen's starting intent as the request, then lets the main looper run onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends android.view.View> T find(Activity activity, Class<T> cls) {
        // Searches the whole window from the decor view, and so includes views added outside the
        // content layout.
        return MembersTest.find(activity.getWindow().getDecorView(), cls);
    }
}
