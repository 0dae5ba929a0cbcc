/*
 * Drives the point-of-sale app's history, refund, reversal, reprint, payment query and shift
 * handover screens under Robolectric, against a local CloudServer stub and the app's own
 * databases. Each test signs in through login, which also fixes the cashier's permissions, and
 * creates tickets with sell, which submits a CheckoutSession directly instead of walking the
 * checkout screens. It then opens screens through show and next, clicks views and dialog buttons,
 * and feeds activity results back by hand. Screens opened through show go into the shared opened
 * list, which tearDown destroys before resetting the cloud store. The static main field set by
 * login is the screen every later navigation step starts from, so login must run first in each
 * test.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.history.RefundProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.HandoverDb;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketPayment;

/** Order history, refunds, reversal, reprint and the shift handover, on tickets the checkout saved. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Permission uids handed to login, which wraps each one in an enabled SdkCashierAuth. A test
     * that passes none gets a cashier with an empty permission list.
     */
    static final long REFUND = 1382324675028800625L, REVERSE = 1377242648924369935L, REPRINT = 1369619075620792870L;

    /**
     * Starts the cloud stub once for the whole class, because sign-in and data download in login
     * need it.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    /** The screens a test opened: closed after it, so none stays subscribed to the app's bus. */
    static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after each test so the next one starts with no live screens and an empty cloud store.
     */
    @After
    public void tearDown() throws Exception {
        // Destroys every controller that show recorded, including those a test never closed, so
        // their bus subscriptions end with the test.
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) {
            try {
                // A controller whose activity already finished or was destroyed can throw here.
                // The exception is swallowed so the remaining screens still get torn down.
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
        }
        // Clearing the static list keeps the next test from destroying the same controllers again.
        opened.clear();
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /**
     * The main screen of the current sign-in. It is static, so a test that skips login sees the
     * previous test's screen.
     */
    static MainActivity main;

    /**
     * Signs in, downloads the shop's data, opens the main screen; the cashier (job number) starts
     * the shift with the given permissions, as the cloud's cashier sign-in answers (no screen of
     * this app signs a cashier in).
     */
    static void login(String jobNumber, long... auths) throws Exception {
        // Passes a null intent, so the login screen starts with its default launch state.
        final AccountLoginActivity login = show(AccountLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.account_name_et)).setText("shop1");
        ((EditText) login.findViewById(R.id.account_psw_et)).setText("123456");
        click(login, R.id.login_btn);
        // The login screen finishes only after the sign-in and download succeed, so the intent it
        // started next is the main screen's.
        await(() -> login.isFinishing());
        main = show(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // Takes the first cashier with that job number from the downloaded data. An unknown job
        // number makes get(0) throw before any permission is set.
        SdkCashier cashier = CashierDao.getInstance().query("jobNumber=?", new String[]{jobNumber}).get(0);
        List<SdkCashierAuth> granted = new ArrayList<>();
        for (long uid : auths) {
            // Each permission is built by parsing JSON shaped like the cloud's answer, with enable
            // set to 1.
            granted.add(CloudServer.GSON.fromJson("{\"enable\":1,\"sdkAuth\":{\"uid\":" + uid + "}}", SdkCashierAuth.class));
        }
        // Replaces whatever permissions the downloaded cashier had, so only the uids passed in are
        // granted.
        cashier.setSdkCashierAuths(granted);
        RamStatic.cashierData.setLoginCashier(cashier);
        // Sets the login time that starts the shift. handOver later checks that this value is
        // empty once the shift closes.
        RamStatic.cashierData.setLoginDatetime(DateUtils.now());
    }

    /**
     * Sells one of each product (by uid), paid with one method, as the checkout's submitOrder
     * does: the cart's priced lines settled by CheckoutSession into TicketDao.
     */
    static Ticket sell(int payCode, long... productUids) throws Exception {
        return sell(null, payCode, productUids);
    }

    /**
     * The member, if any, is put on the shared login state before the items are added, so pricing
     * can use it. It is cleared again after submit.
     */
    static Ticket sell(SdkCustomer member, int payCode, long... productUids) throws Exception {
        RamStatic.loginData.state.loginMember = member;
        final List<List<Product>> priced = new ArrayList<>();
        // A temporary bus subscriber that collects every product list the pricing posts. The last
        // list is taken as the final priced cart.
        Object screen = new Object() {
            @Subscribe
            public void onCaculateEvent(CaculateEvent event) {
                priced.add(event.getProducts());
            }
        };
        BusProvider.getInstance().register(screen);
        for (long uid : productUids) {
            // Each uid adds one unit of that product, loaded from ProductDao, to the main screen's
            // cart.
            ShoppingCarHelper.create(main).addProduct(new Product(ProductDao.getInstance().getSdkProduct(uid), BigDecimal.ONE));
        }
        // Waits until the latest pricing has one line per uid and SellingManager has stopped
        // recalculating. For example, sell(1, 101, 202) waits for a two-line list.
        await(() -> !priced.isEmpty() && priced.get(priced.size() - 1).size() == productUids.length && !SellingManager.recalculating);
        // Unregisters at once so later tests' pricing does not feed a list that belongs to an
        // earlier sale.
        BusProvider.getInstance().unregister(screen);
        List<Product> products = new ArrayList<>();
        // Deep copies keep the lines handed to the session separate from the cart objects, which
        // clearSale resets right after submit.
        for (Product p : priced.get(priced.size() - 1)) {
            products.add(p.deepCopy());
        }
        // The amount the pricing left on the shared state becomes the single payment, as well as
        // the total and paid figures of the session, with zero change.
        BigDecimal amount = RamStatic.loginData.state.amount;
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(payCode);
        // Code 1 gets one fixed method label and every other code gets the second label. Tests
        // later match on the code, not the label.
        payment.setPayMethod(payCode == 1 ? "现金" : "微信");
        payment.setAmount(amount);
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(payment);
        long uid = NumberUtils.newTicketUid();
        // The new uid is published as the selling manager's pending ticket before submit, as the
        // checkout does.
        RamStatic.sellingManager.preTicketUid = uid;
        CheckoutSession session = new CheckoutSession(uid, amount, amount, amount, BigDecimal.ZERO, payments);
        session.setProducts(products);
        if (member != null) {
            session.setCustomer(member, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }
        // Turns off label printing for the session before submit.
        session.setPrintLabel(false);
        session.submit();
        // Clears the sale and the member so the next sell starts from an empty cart with no
        // customer.
        RamStatic.loginData.clearSale();
        RamStatic.loginData.state.loginMember = null;
        // For any code other than 1, the test records the paid amount in the stub's onlinePayment
        // table under the ticket uid. Later refund and reversal tests find the payment there.
        if (payCode != 1) { // the online payment the checkout's PayOnline call recorded in the cloud
            JsonObject paid = new JsonObject();
            paid.addProperty("ticketUid", uid + "");
            paid.addProperty("totalAmount", amount.toPlainString());
            paid.addProperty("paymethodCode", payCode + "");
            CloudServer.store().insert("onlinePayment", paid);
        }
        // Re-reads the saved ticket from the database, so callers get what submit actually stored.
        return ticket(uid);
    }

    static Ticket ticket(long uid) {
        // Looks the ticket up by uid. An unsaved uid makes get(0) throw IndexOutOfBoundsException.
        return TicketDao.getInstance().queryTickets("uid=?", new String[]{uid + ""}).get(0);
    }

    static BigDecimal stock(long productUid) {
        return ProductDao.getInstance().getSdkProduct(productUid).getStock();
    }

    /** Opens the screen as the host does: created, shown, its window focused. */
    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible. Recording
        // the controller is what lets tearDown destroy it.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        T activity = controller.get();
        activity.onWindowFocusChanged(true);
        // Idling the main looper runs work the screen posted while starting, before the caller
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the activity started (for a result), opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen, int requestCode) {
        // Takes the next start-for-result from the activity's queue, which also removes it from
        // the queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The request code is checked as well as the class, because these screens tell results
        // apart by request code.
        assertEquals(requestCode, started.requestCode);
        return show(screen, started.intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks can post follow-up work, so the looper is idled before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history list, as the main screen's menu opens it. */
    static HistoryOrderListActivity history() {
        // The main screen's right title view opens the history list through a plain startActivity,
        // not a start for result.
        click(main, R.id.right_tv);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryOrderListActivity.class.getName(), menu.getComponent().getClassName());
        return show(HistoryOrderListActivity.class, menu);
    }

    static boolean listed(ListView rows, Ticket ticket) {
        // Counts adapter items minus the footer rows, treating footers as the last items. An empty
        // history returns false.
        for (int i = 0; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            if (((Ticket) rows.getAdapter().getItem(i)).getSdkTicket().getUid() == ticket.getSdkTicket().getUid()) {
                return true;
            }
        }
        return false;
    }

    static HistoryOrderDetailActivity detail(Ticket ticket) {
        HistoryOrderListActivity list = history();
        ListView rows = list.findViewById(R.id.order_ls);
        // Clicks every row holding the ticket, and skips rows that are not tickets.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Ticket && ((Ticket) row).getSdkTicket().getUid() == ticket.getSdkTicket().getUid()) {
                // Passes a null view and uses the position as the row id.
                rows.performItemClick(null, i, i);
            }
        }
        // The detail screen is expected to be started for result with request code 56.
        return next(list, HistoryOrderDetailActivity.class, 56);
    }

    @Test
    public void browseTheLastSevenDaysAndSearchByReceiptNumber() throws Exception {
        login("1001");
        Ticket first = sell(1, 101);
        Ticket second = sell(1, 101, 202);
        HistoryOrderListActivity list = history();
        ListView rows = list.findViewById(R.id.order_ls);
        assertTrue(listed(rows, first) && listed(rows, second));

        // The right view of the list screen opens its search field.
        click(list, R.id.right_tv);
        ((EditText) list.findViewById(R.id.keyword_et)).setText(second.getSdkTicket().getSn().substring(8));
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
        assertEquals(second.getSdkTicket().getUid(), ((Ticket) rows.getAdapter().getItem(0)).getSdkTicket().getUid());
    }

    /**
     * Polls the printer stream until the awaited text appears, idling the main looper between
     * reads so printing work keeps running.
     */
    static String read(InputStream sink, String awaited) throws Exception {
        StringBuilder received = new StringBuilder();
        // Stops after at most 500 rounds; with the 20 ms sleep on each empty round, that is about
        // ten seconds of waiting. The partial text is then returned and the caller's assert fails.
        for (int i = 0; i < 500 && received.indexOf(awaited) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (sink.available() > 0) {
                byte[] buffer = new byte[sink.available()];
                // Decodes only the bytes actually read, using GBK, the printer's text encoding in
                // these tests.
                received.append(new String(buffer, 0, sink.read(buffer), java.nio.charset.Charset.forName("GBK")));
            } else {
                Thread.sleep(20);
            }
        }
        return received.toString();
    }

    @Test
    public void reprintAReceipt() throws Exception {
        // Sets up the Bluetooth printer before login, so the signed-in screens have a printer to
        // send to.
        CheckoutTest.bluetoothPrinter();
        login("1001", REPRINT);
        Ticket sale = sell(1, 101, 202);
        InputStream receipts = CheckoutTest.receiptPrinter();
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.print_btn);
        // The reprint passes when the sale's receipt number appears in the printed text.
        assertTrue(read(receipts, sale.getSdkTicket().getSn()).contains(sale.getSdkTicket().getSn()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String money(String amount) {
        // Formats an expected amount with the app's currency symbol, for comparison with text
        // views.
        return cn.valririo.www.app.AppConstants.currencySymbol + amount;
    }

    @Test
    public void openATicketShowsItsItemsCustomerAndPayments() throws Exception {
        login("1001");
        // Worked total: 3.00 + 10.00 = 13.00. At 80% the second line is 8.00, so the discount is
        // 2.00 and the amount paid is 11.00.
        Ticket sale = sell(1, 101, 202); // 3 + 10 at 80%
        HistoryOrderDetailActivity detail = detail(sale);
        ExpandableListView items = detail.findViewById(R.id.history_order_els);
        // Group 0 holds both sold lines.
        assertEquals(2, items.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(detail.getString(R.string.no_customer), text(detail, R.id.customer_tv));
        assertEquals(money("13.00"), text(detail, R.id.amount_tv));
        assertEquals(money("2.00"), text(detail, R.id.discount_tv));
        assertEquals(money("11.00"), text(detail, R.id.pay_amount_tv));
        ListView payments = detail.findViewById(R.id.payments_ls);
        assertEquals(1, payments.getAdapter().getCount());
        // The cashier here has no permissions, yet both buttons are enabled. The permission check
        // happens on click, as refundNeedsItsPermission shows.
        assertTrue(detail.findViewById(R.id.refund_btn).isEnabled());
        assertTrue(detail.findViewById(R.id.reverse_btn).isEnabled());
    }

    @Test
    public void refundOneItemInCash() throws Exception {
        login("1001", REFUND);
        Ticket sale = sell(1, 101, 202);
        // Stock levels after the sale, so the refund's stock change can be measured against them.
        BigDecimal cola = stock(101), chocolate = stock(202);
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.refund_btn);
        // The refund screen is expected to be started for result with request code 57.
        RefundProductActivity refund = next(detail, RefundProductActivity.class, 57);

        // the cola line's quantity typed as 0 (PopProductCheckActivity, request code 22)
        ListView lines = refund.findViewById(R.id.product_ls);
        // Only looks at the rows the list has laid out, which is enough for a two-line ticket.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            if ("Cola".equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                row.findViewById(R.id.qty_et).performClick();
            }
        }
        // The quantity click starts the number pad screen for result. The test opens it itself,
        // because Robolectric starts nothing on its own.
        Intent typing = shadowOf(refund).getNextStartedActivityForResult().intent;
        assertEquals(PopProductCheckActivity.class.getName(), typing.getComponent().getClassName());
        PopProductCheckActivity pop = show(PopProductCheckActivity.class, typing);
        EditText qty = findFirst((ViewGroup) pop.getWindow().getDecorView(), EditText.class);
        qty.setText("0");
        // The pad's first EditText and first Button are assumed to be the quantity field and the
        // confirm button.
        findFirst((ViewGroup) pop.getWindow().getDecorView(), Button.class).performClick();
        // Hands the pad's result back to the refund screen by hand, because two separately built
        // activities are not linked.
        shadowOf(refund).receiveResult(typing, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        // Pulls the first currency amount out of the label. With the first line at 0, only the
        // 8.00 line is refunded.
        assertEquals(money("8.00"), text(refund, R.id.amount_tv).replaceAll(".*?(" + java.util.regex.Pattern.quote(money("")) + "[0-9.]+).*", "$1"));

        click(refund, R.id.checkout_btn);
        assertTrue(refund.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        // The refund is saved as a new ticket linked to the sale through sellTicketUid.
        List<Ticket> refunds = TicketDao.getInstance().queryTickets("sellTicketUid=?", new String[]{sale.getSdkTicket().getUid() + ""});
        assertEquals(1, refunds.size());
        assertEquals(1, refunds.get(0).getSdkTicket().getRefund());
        // Compares absolute values, so the check does not depend on the sign the refund total is
        // stored with.
        assertEquals(0, new BigDecimal("8").compareTo(refunds.get(0).getSdkTicket().getTotalAmount().abs()));
        // Only the refunded line's stock goes back up, by its one unit. The first line's stock
        // stays unchanged.
        assertEquals(0, chocolate.add(BigDecimal.ONE).compareTo(stock(202)));
        assertEquals(0, cola.compareTo(stock(101)));
    }

    /** The member Dora as the cloud's member lookup answers. */
    static SdkCustomer member() {
        // Reads customer uid 801 straight from the stub's store.
        return CloudServer.GSON.fromJson(CloudServer.store().find("customer", "uid", "801"), SdkCustomer.class);
    }

    static List<Ticket> refunds(Ticket sale) {
        // Refund tickets that point back at this sale. Tests use it for both the "none yet" and
        // "exactly one" cases.
        return TicketDao.getInstance().queryTickets("sellTicketUid=?", new String[]{sale.getSdkTicket().getUid() + ""});
    }

    static RefundProductActivity refundScreen(Ticket sale) {
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.refund_btn);
        return next(detail, RefundProductActivity.class, 57);
    }

    @Test
    public void refundAlongTheOriginalRoute() throws Exception {
        login("1001", REFUND);
        // Code 13, one unit of product 202, so 8.00 is expected back through the cloud refund.
        Ticket sale = sell(13, 202);
        RefundProductActivity refund = refundScreen(sale);
        click(refund, R.id.checkout_btn);
        // In the refund-route dialog, the positive button refunds through the original payment.
        clickDialog(AlertDialog.BUTTON_POSITIVE); // back to the WeChat payment
        await(() -> refund.isFinishing());
        // The stub's refund table, keyed by ticket uid, shows what was paid back.
        JsonObject paidBack = CloudServer.store().find("refund", "ticketUid", sale.getSdkTicket().getUid() + "");
        assertEquals(0, new BigDecimal("8").compareTo(paidBack.get("amount").getAsBigDecimal()));
        // The refund ticket keeps the sale's payment code.
        assertEquals(13, (int) refunds(sale).get(0).getSdkTicketpayments().get(0).getPayMethodCode());
    }

    /** The cashier backs out of the payment app's refund: the refund screen stays open, nothing is refunded. */
    @Test
    public void backingOutOfThePaymentAppsRefundKeepsTheRefundScreen() throws Exception {
        login("1001", REFUND);
        Ticket sale = sell(3, 202); // bank card: refunded through the payment app
        RefundProductActivity refund = refundScreen(sale);
        click(refund, R.id.checkout_btn);
        clickDialog(AlertDialog.BUTTON_POSITIVE); // back to the bank card
        // Feeds a cancelled result for the third-party pay action, as if the payment app returned
        // with no refund.
        shadowOf(refund).receiveResult(new Intent(CheckoutLauncher.ACTION_THIRD_PAY), Activity.RESULT_CANCELED, null);
        assertFalse(refund.isFinishing());
        // No refund ticket is saved while the payment app has not confirmed.
        assertTrue(refunds(sale).isEmpty());
    }

    /** A member's sale refunded in cash stays a cash refund after the member lookup (it took the online route). */
    @Test
    public void refundAMembersSaleInCash() throws Exception {
        login("1001", REFUND);
        Ticket sale = sell(member(), 13, 202);
        RefundProductActivity refund = refundScreen(sale);
        click(refund, R.id.checkout_btn);
        // The negative button picks cash, so the refund ticket carries code 1 and nothing reaches
        // the cloud refund table.
        clickDialog(AlertDialog.BUTTON_NEGATIVE); // refund in cash
        await(() -> refund.isFinishing());
        assertEquals(1, (int) refunds(sale).get(0).getSdkTicketpayments().get(0).getPayMethodCode());
        assertTrue(CloudServer.store().table("refund").isEmpty());
    }

    @Test
    public void refundNeedsItsPermission() throws Exception {
        login("1001"); // no refund permission
        Ticket sale = sell(1, 202);
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.refund_btn);
        // Without the permission, the click shows an authorisation dialog fragment tagged with its
        // class name.
        assertNotNull(detail.getFragmentManager().findFragmentByTag(AuthDialog.class.getName()));
        // Drains every activity the detail screen started and checks that none of them is the
        // refund screen.
        for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertFalse(RefundProductActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Searches depth first in child order and returns the first match. The root itself is never
     * tested, and null means no match.
     */
    static <T extends View> T findFirst(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findFirst((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reverseACheckoutGivesTheStockBack() throws Exception {
        login("1001", REVERSE);
        Ticket sale = sell(1, 101, 202);
        BigDecimal cola = stock(101);
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.reverse_btn);
        // The reversal dialog's buttons choose how to reverse the sale.
        clickDialog(AlertDialog.BUTTON_POSITIVE); // reverse directly, without reusing the items
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());
        // The reversed sale gives its one unit of product 101 back to stock.
        assertEquals(0, cola.add(BigDecimal.ONE).compareTo(stock(101)));
        // Opens a fresh history list, in which a reversed sale no longer appears.
        assertFalse(listed(history().findViewById(R.id.order_ls), sale));
        SystemService service = startServices(); // DataUploader sends the sale, then its reversal
        try {
            // Waits until the uploader has sent the ticket with reversed set to 1, not just the
            // sale.
            await(() -> {
                JsonObject sent = CloudServer.store().find("ticket", "uid", sale.getSdkTicket().getUid() + "");
                return sent != null && sent.has("reversed") && sent.get("reversed").getAsInt() == 1;
            });
        } finally {
            // Stops the service even when the wait fails, so its uploads do not run into the next
            // test.
            service.onDestroy();
        }
    }

    @Test
    public void reverseAndSellTheItemsAgain() throws Exception {
        login("1001", REVERSE);
        Ticket sale = sell(19, 101, 202); // paid with points: the items may go back into a new sale
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.reverse_btn);
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(detail.isFinishing());
        // The neutral choice finishes with result code 1, not RESULT_OK. The two sold lines go
        // back into the basket.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(1, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());
        assertEquals(2, RamStatic.loginData.state.basketProducts.size());
    }

    @Test
    public void reverseAnOnlinePaymentPaysItBack() throws Exception {
        login("1001", REVERSE);
        Ticket sale = sell(13, 101);
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.reverse_btn);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> detail.isFinishing());
        JsonObject paidBack = CloudServer.store().find("refund", "ticketUid", sale.getSdkTicket().getUid() + "");
        // The whole 3.00 paid online for one unit of product 101 is paid back through the cloud.
        assertEquals(0, new BigDecimal("3").compareTo(paidBack.get("amount").getAsBigDecimal()));
        assertEquals(1, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());
    }

    /**
     * A member's sale paid on the terminal: after the member lookup the payment app reverses it,
     * and only its answer reverses the ticket.
     */
    @Test
    public void reverseThroughThePaymentApp() throws Exception {
        login("1001", REVERSE);
        Ticket sale = sell(member(), 3, 101);
        android.content.pm.ResolveInfo payApp = new android.content.pm.ResolveInfo();
        payApp.activityInfo = new android.content.pm.ActivityInfo();
        payApp.activityInfo.packageName = "pay.app";
        payApp.activityInfo.name = "pay.app.Pay";
        // Registers an activity for the third-party pay action, so the app finds a payment app to
        // start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(CheckoutLauncher.ACTION_THIRD_PAY), payApp);
        HistoryOrderDetailActivity detail = detail(sale);
        click(detail, R.id.reverse_btn);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Takes started intents one by one until the third-pay one appears, discarding the others.
        await(() -> (started[0] = shadowOf(detail).getNextStartedActivityForResult()) != null
                && CheckoutLauncher.ACTION_THIRD_PAY.equals(started[0].intent.getAction())); // the app's list: earlier screens' starts passed over
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = started[0];
        assertEquals(CheckoutLauncher.OPERATION_REVERSE, asked.intent.getIntExtra("operation", 0));
        assertFalse(detail.isFinishing());
        // Before the payment app answers, the screen stays open and the ticket is not reversed.
        assertEquals(0, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());

        PayResultData done = new PayResultData();
        Intent answer = new Intent().putExtra("payResultData", done).putExtra("operation", CheckoutLauncher.OPERATION_REVERSE);
        // An OK result carrying the reverse operation is what lets the screen mark the ticket
        // reversed and finish.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        assertTrue(detail.isFinishing());
        assertEquals(1, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());
    }

    @Test
    public void queryAnUnconfirmedPayment() throws Exception {
        login("1001");
        Ticket sale = sell(3, 101);
        sale.setSentState(10); // the payment app left the payment unconfirmed at checkout
        // Persists the changed sent state so that the detail screen reads it.
        TicketDao.getInstance().updateTicket(sale);
        HistoryOrderDetailActivity detail = detail(sale);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.query_btn).getVisibility());
        // While the payment is unconfirmed, the query button is shown and printing is disabled.
        assertFalse(detail.findViewById(R.id.print_btn).isEnabled());
        click(detail, R.id.query_btn);
        // A cancelled query changes nothing, so the sent state stays 10.
        shadowOf(detail).receiveResult(new Intent(CheckoutLauncher.ACTION_THIRD_PAY), Activity.RESULT_CANCELED, null);
        assertEquals(10, ticket(sale.getSdkTicket().getUid()).getSentState()); // left unanswered: still unconfirmed
        PayResultData paid = new PayResultData();
        // A result code of 0 in the query answer confirms the payment: the sent state becomes 1
        // and printing is enabled again.
        paid.setResultCode(0);
        Intent answer = new Intent().putExtra("payResultData", paid).putExtra("operation", CheckoutLauncher.OPERATION_QUERY);
        shadowOf(detail).receiveResult(new Intent(CheckoutLauncher.ACTION_THIRD_PAY), Activity.RESULT_OK, answer);
        assertEquals(1, ticket(sale.getSdkTicket().getUid()).getSentState());
        assertTrue(detail.findViewById(R.id.print_btn).isEnabled());
        // Confirming the payment does not reverse the sale.
        assertEquals(0, ticket(sale.getSdkTicket().getUid()).getSdkTicket().getReversed());
    }

    /** Presses OK on the loading dialog once its result shows; returns the message shown. */
    static String okLoading(Activity activity) throws Exception {
        // The loading dialog fragment is found by its class-name tag and must already be shown, or
        // the getDialog call throws.
        DialogFragment loading = (DialogFragment) activity.getFragmentManager().findFragmentByTag(LoadingDialog.class.getName());
        ViewGroup window = (ViewGroup) loading.getDialog().getWindow().getDecorView();
        // The dialog gains a button only once a result is shown, so the wait ends when the result
        // is ready.
        await(() -> findFirst(window, Button.class) != null);
        String message = findFirst(window, TextView.class).getText().toString();
        findFirst(window, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static SystemService startServices() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The main screen starts the service. The wait ensures the intent exists before it is
        // taken.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Builds and creates the service from the app's own intent. The caller owns it and must
        // call onDestroy.
        return Robolectric.buildService(SystemService.class, shadowOf(app).getNextStartedService()).create().get();
    }

    static HandoverActivity handoverScreen() {
        // The main screen's left image opens the handover screen for result with request code 2.
        click(main, R.id.left_iv);
        return next(main, HandoverActivity.class, 2);
    }

    @Test
    public void handOverOfflineAndSendItLater() throws Exception {
        login("1001");
        sell(1, 101);
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored later.
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the handover go offline.
        shadowOf(net).setActiveNetworkInfo(null);
        HandoverActivity handover = handoverScreen();
        click(handover, R.id.ok_btn);
        assertEquals(handover.getString(R.string.offline_handover_success), okLoading(handover));
        assertTrue(handover.isFinishing());
        // The offline handover is stored locally with status 0, waiting to be sent.
        assertFalse(HandoverDb.getInstance().queryHandovers("status=?", new String[]{"0"}).isEmpty());

        shadowOf(net).setActiveNetworkInfo(online);
        SystemService service = startServices();
        try {
            // With the network back and the service running, the pending handover is uploaded, and
            // no status-0 row remains.
            await(() -> HandoverDb.getInstance().queryHandovers("status=?", new String[]{"0"}).isEmpty());
            assertEquals("1001", CloudServer.store().table("handover").get(0).get("cashierUid").getAsString());
        } finally {
            service.onDestroy();
        }
    }

    @Test
    public void printTheSoldProductsList() throws Exception {
        CheckoutTest.bluetoothPrinter();
        login("1001");
        // Product 101 may already have sold-product totals, so the expected count starts from the
        // stored quantity, or zero if there is none.
        cn.valririo.www.mo.SdkSaleProduct before = cn.valririo.www.database.SaleProductDb.getInstance().queryFirst("productUid=?", new String[]{"101"});
        // Two sales with one unit of product 101 each add 2. For example, no earlier row gives an
        // expected count of 2.
        BigDecimal colas = (before == null ? BigDecimal.ZERO : before.getQty()).add(new BigDecimal(2));
        sell(1, 101);
        sell(1, 101, 202);
        InputStream receipts = CheckoutTest.receiptPrinter();
        HandoverActivity handover = handoverScreen();
        click(handover, R.id.print_products_btn);
        String printed = read(receipts, handover.getString(R.string.flow_out_2_str));
        // Keeps the text from the last time label on and collapses runs of spaces, so the name and
        // count read as one space apart.
        String list = printed.substring(printed.lastIndexOf(handover.getString(R.string.time_str))).replaceAll(" +", " ");
        assertTrue(list, list.contains("Cola " + NumberUtils.formatNumber(colas)));
    }

    @Test
    public void handOverTheShift() throws Exception {
        CheckoutTest.bluetoothPrinter();
        login("1001");
        sell(1, 101, 202);
        // The service has to be running, because handOver waits for every row to be uploaded.
        SystemService service = startServices(); // the main screen's background service: DataUploader sends the sale
        try {
            handOver();
        } finally {
            // Destroyed in finally so a failed handover does not leave the service running.
            service.onDestroy();
        }
    }

    void handOver() throws Exception {
        InputStream receipts = CheckoutTest.receiptPrinter();
        // The handover waits until DbHelper reports no unsynced rows, so the handover sent to the
        // cloud follows the sales.
        await(() -> DbHelper.countUnsynced() == 0);
        click(main, R.id.left_iv);
        HandoverActivity handover = next(main, HandoverActivity.class, 2);
        ExpandableListView groups = handover.findViewById(R.id.handover_els);
        // The handover summary is expected to have four groups.
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        click(handover, R.id.ok_btn);
        // The handover reaches the stub store before the loading dialog's OK is pressed.
        await(() -> !CloudServer.store().table("handover").isEmpty());
        JsonObject stored = CloudServer.store().table("handover").get(0);
        assertEquals("1001", stored.get("cashierUid").getAsString());
        okLoading(handover);
        await(() -> handover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(handover).getResultCode());
        // After upload, exactly one local handover has status 1.
        assertEquals(1, HandoverDb.getInstance().queryHandovers("status=?", new String[]{"1"}).size());
        // The printed handover slip carries the cashier label with the job number.
        assertTrue(read(receipts, "Anna-1001").contains("Anna-1001"));
        assertEquals("", RamStatic.cashierData.getLoginDatetime()); // the cashier's shift is over
        // Hands the handover's OK result back to the main screen, which then opens the welcome
        // screen.
        shadowOf(main).receiveResult(new Intent(main, HandoverActivity.class), Activity.RESULT_OK, null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
