/*
 * Drives web and take-out orders from the local CloudServer through the till under Robolectric,
 * across the list, detail and checkout screens. loginAndPollUntil is the common entry point: it
 * signs in, sets the cashier and shop user, starts TakeOutPollingService from the intent the main
 * screen started, and waits until a condition on the orders holds. Every opened screen and the
 * service are kept in static fields. tearDown destroys them and restarts the server, so each test
 * starts again from the two seeded orders. Assertions compare each order's state on the cloud and
 * on the till through cloudState and localState, and read saved tickets with count.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cloud.WebOrders;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutDetailActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.weborder.WebOrderAutoExecutor;

/**
 * Web and take-out orders against the cloud stand-in's orders (stubs/cloud/data/webOrder.json:
 * 202612170001001 cash on delivery to member M0001, 202612170002001 mini-app order paid by Wxpay).
 */
@RunWith(RobolectricTestRunner.class)
public class WebOrderTest {
    /**
     * The two seeded order numbers. row tells their list rows apart by the customer phone each one
     * shows.
     */
    static final String CASH = "202612170001001";
    static final String WXPAY = "202612170002001";

    /**
     * Runs once before any test; tearDown restarts the server after each test.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    /**
     * Held so tearDown can destroy the service; it is null when no test started it.
     */
    static ServiceController<TakeOutPollingService> polling;
    /** Screens of the test, destroyed after it (they stay registered on the app's bus otherwise). */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Builds and sets up the screen without checking which class the intent targets, so it also
     * serves the login screen opened with a null intent.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the screens, and the field is reset so the next test
        // starts with no service.
        if (polling != null) {
            polling.destroy();
            polling = null;
        }
        for (ActivityController<?> screen : screens) {
            // Destroying each screen takes it off the app's bus before the next test posts events.
            screen.pause().stop().destroy();
        }
        screens.clear();
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /** Signs in as shop1 and opens the main screen, which starts the take-out polling on a host till. */
    static MainActivity loginAndPoll() throws Exception {
        // Waits for exactly the two seeded orders to be stored on the till, each in local state 1.
        return loginAndPollUntil(() -> OrderDao.getInstance().countOrders(null, null) == 2 && localState(CASH) == 1 && localState(WXPAY) == 1);
    }

    static MainActivity loginAndPollUntil(Callable<Boolean> arrived) throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.account_name_et)).setText("shop1");
        ((EditText) login.findViewById(R.id.account_psw_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // Clicking login does not finish the screen at once, so await polls until it finishes.
        await(login::isFinishing);
        // The main screen is the activity the login screen started.
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // as the cashier sign-in (a screen not in this app) leaves it
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        // the shop's user (RamStatic.sdkUser) is set by nothing yet; a restaurant, so the kitchen display is offered
        RamStatic.sdkUser = new SdkUser();
        RamStatic.sdkUser.setAccount("shop1");
        RamStatic.sdkUser.setIndustry("餐饮行业");
        Intent[] service = new Intent[1]; // the main screen starts the polling on a host till; Robolectric runs it when asked
        // Each call to getNextStartedService removes one started service from the queue, so other
        // services are skipped until the polling service turns up.
        await(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && TakeOutPollingService.class.getName().equals(service[0].getComponent().getClassName()));
        // Only create is called on the controller, so the service's onCreate runs.
        polling = Robolectric.buildService(TakeOutPollingService.class, service[0]).create();
        // The caller's condition decides when the polled orders count as arrived, such as three
        // local orders after an extra one has been placed.
        await(arrived);
        return main;
    }

    static int cloudState(String orderNo) {
        // Reads the order's state field from the cloud's webOrder row.
        return CloudServer.store().find("webOrder", "orderNo", orderNo).get("state").getAsInt();
    }

    static int localState(String orderNo) {
        // Reads the state of the order as stored on the till.
        return OrderDao.getInstance().queryByOrderNo(orderNo).getState();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started next is not of the expected class, before the screen is
        // built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    static void confirm(int button) {
        // Idling first runs whatever the last click posted, so the dialog exists. Idling after the
        // click lets the button's handler finish.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only a TextView's own visibility is checked, so the children of a hidden layout are
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Each text ends with '|', so a check such as contains("Cola|") matches a whole label,
            // not part of a longer text.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The take-out list, opened by the main screen's notice. */
    static TakeOutActivity openList(MainActivity main) throws Exception {
        View notice = main.findViewById(R.id.takeout_ntf_ll);
        // The notice is shown only once orders have arrived, so await polls its visibility before
        // clicking.
        await(() -> notice.getVisibility() == View.VISIBLE);
        click(notice);
        return next(main, TakeOutActivity.class);
    }

    static View row(TakeOutActivity list, String orderNo) {
        RecyclerView rv = (RecyclerView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The RecyclerView is measured and laid out by hand into a 1000 by 2000 box so that view
        // holders exist for findViewHolderForAdapterPosition.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // CASH's row is recognised by its customer phone, and every other order is looked for
            // by the second seeded phone.
            if (texts(row).contains(orderNo.equals(CASH) ? "13800000001" : "13800000002")) {
                return row;
            }
        }
        // Fails the test when no row shows the order's phone.
        throw new AssertionError("no row for " + orderNo);
    }

    static TakeOutDetailActivity openDetail(TakeOutActivity list, String orderNo) {
        click(row(list, orderNo));
        return next(list, TakeOutDetailActivity.class);
    }

    static long count(String sql) {
        // Returns the first column of the first row of the query's result.
        android.database.Cursor c = cn.valririo.www.database.DbHelper.getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /** New orders reach the till by the polling, the server hears they arrived, the notice opens the list. */
    @Test
    public void newOrdersReachTheTillAndTheNoticeOpensTheList() throws Exception {
        MainActivity main = loginAndPoll();
        // State 1 in the cloud shows the server has been told the order arrived.
        assertEquals(1, cloudState(CASH));
        TakeOutActivity list = openList(main);
        // The notice formats the count of new orders, 2, into takeout_order_new_ntf.
        assertEquals(main.getString(R.string.takeout_order_new_ntf, 2),
                ((TextView) main.findViewById(R.id.takeout_ntf_msg_tv)).getText().toString());
        assertTrue(texts(row(list, CASH)).contains(main.getString(R.string.stay_receive)));
        assertTrue(texts(row(list, WXPAY)).contains("#8"));
    }

    /** The detail screen shows delivery, customer, remark, items, fees and payment. */
    @Test
    public void theDetailShowsTheOrder() throws Exception {
        TakeOutDetailActivity detail = openDetail(openList(loginAndPoll()), CASH);
        // Collects every visible text on the detail screen, and each assertion prints the
        // collected text when it fails.
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.takeout_order_delivery_now)));
        assertTrue(shown, shown.contains("Dora 13800000001\n3 Mill Lane"));
        assertTrue(shown, shown.contains("No ice"));
        assertTrue(shown, shown.contains("Cola|") && shown.contains("x2|") && shown.contains("Crisps|"));
        assertTrue(shown, shown.contains("12.00") && shown.contains("+") && shown.contains("15.00"));
    }

    /** From the list rows: accept, send to the kitchen display, ship, collect; a cash-on-delivery order goes to the checkout. */
    @Test
    public void theListRowsMoveAnOrderToTheCheckout() throws Exception {
        TakeOutActivity list = openList(loginAndPoll());
        // The local states expected after each of the first three confirmations, in this order.
        int[] expected = {5, 100, 2};
        for (int state : expected) {
            click(row(list, CASH).findViewById(R.id.order_state_tv));
            confirm(DialogInterface.BUTTON_POSITIVE);
            // state is a fresh final variable on each pass, so the lambda can capture it.
            await(() -> localState(CASH) == state);
        }
        assertEquals(2, cloudState(CASH));
        // The fourth press moves the order to state 4 and, since the order is cash on delivery,
        // starts the checkout.
        click(row(list, CASH).findViewById(R.id.order_state_tv));
        confirm(DialogInterface.BUTTON_POSITIVE);
        await(() -> localState(CASH) == 4);
        assertEquals(4, cloudState(CASH));
        Intent checkout = shadowOf(list).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("isFromTakeout", false));
        assertEquals(CASH, checkout.getStringExtra("webOrderNo"));
        // The checkout is prepared with the order's two basket lines and member M0001 as the
        // logged-in member.
        assertEquals(2, RamStatic.loginData.state.basketProducts.size());
        assertEquals("M0001", RamStatic.loginData.state.loginMember.getNumber());
        // the cashier takes the cash: the ticket keeps the order's number
        ActivityController<CheckoutActivity> pay = Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().windowFocusChanged(true);
        screens.add(pay);
        // idleFor advances the main looper's clock by 500 ms, so tasks posted with a delay also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the member's default payment
        RecyclerView payMethods = pay.get().findViewById(R.id.pay_method_rv);
        for (int i = 0; i < RamStatic.getPayMethods(false, true).size(); i++) {
            // Finds the position of the pay method with code 1 and clicks that row.
            if (RamStatic.getPayMethods(false, true).get(i).getCode() == 1) {
                click(payMethods.findViewHolderForAdapterPosition(i).itemView); // cash
            }
        }
        // The keys 2, 0 and OK are posted on the bus as type-4 input events, each followed by an
        // idle so every key is handled in order.
        for (String key : new String[]{"2", "0", "OK"}) {
            InputEvent event = new InputEvent();
            event.setType(4);
            event.setData(key);
            BusProvider.getInstance().post(event);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(pay.get()::isFinishing);
        // The ticket must carry the web order's number and a total of 15.
        assertEquals(1, count("SELECT count(*) FROM ticket WHERE uid=202612170001 AND webOrderNo='" + CASH + "' AND totalAmount=15"));
    }

    /** From the detail screen: accept, ship, and collect an order paid online, which saves its ticket. */
    @Test
    public void theDetailScreenCompletesAnOrderPaidOnline() throws Exception {
        TakeOutDetailActivity detail = openDetail(openList(loginAndPoll()), WXPAY);
        // After the receive button the order is in state 5, and the delivery button must then be
        // enabled.
        click(detail.findViewById(R.id.order_receive_tv));
        await(() -> localState(WXPAY) == 5);
        assertTrue(detail.findViewById(R.id.order_delivery_tv).isEnabled());
        click(detail.findViewById(R.id.order_delivery_tv));
        await(() -> localState(WXPAY) == 2);
        confirm(DialogInterface.BUTTON_POSITIVE); // "collect now?"
        await(() -> localState(WXPAY) == 4);
        assertEquals(4, cloudState(WXPAY));
        assertEquals(1, count("SELECT count(*) FROM ticket WHERE uid=202612170002 AND webOrderNo='" + WXPAY + "'"));
        // The ticket's items are checked for a discount value of 100.
        assertEquals(1, count("SELECT count(*) FROM ticketitem WHERE ticketUid=202612170002 AND discount=100"));
        // The cancel button of a completed order only shows a toast, which is compared by its
        // exact text.
        click(detail.findViewById(R.id.right_tv)); // a completed order can't be cancelled
        assertEquals("已完成的网单不能取消", ShadowToast.getTextOfLatestToast());
        // No refund row is created for an order that cannot be cancelled.
        assertTrue(CloudServer.store().where("refund", "webOrderNo", WXPAY).isEmpty());
    }

    /** Cancelling an order paid by Wxpay refunds it first; a cash order is cancelled at once. */
    @Test
    public void cancelRefundsAPaidOrderFirst() throws Exception {
        TakeOutActivity list = openList(loginAndPoll());
        TakeOutDetailActivity detail = openDetail(list, WXPAY);
        // Cancelling the order paid online first adds one refund row in the cloud, then both sides
        // reach state 3.
        click(detail.findViewById(R.id.right_tv));
        await(() -> localState(WXPAY) == 3);
        assertEquals(3, cloudState(WXPAY));
        assertEquals(1, CloudServer.store().where("refund", "webOrderNo", WXPAY).size());
        // The cash order reaches state 3 on both sides with no refund row.
        click(openDetail(list, CASH).findViewById(R.id.right_tv));
        await(() -> cloudState(CASH) == 3 && localState(CASH) == 3);
        assertTrue(CloudServer.store().where("refund", "webOrderNo", CASH).isEmpty());
    }

    /** A refused refund shows the server's message and leaves the order as it was. */
    @Test
    public void aFailedRefundDoesNotCancel() throws Exception {
        TakeOutDetailActivity detail = openDetail(openList(loginAndPoll()), WXPAY);
        // Setting refunded to 10 on the cloud order makes the cloud refuse the refund request.
        CloudServer.store().find("webOrder", "orderNo", WXPAY).addProperty("refunded", 10);
        click(detail.findViewById(R.id.right_tv));
        await(() -> "订单已退款".equals(ShadowToast.getTextOfLatestToast()));
        // The sleep and idle let any late reply land before the test checks that both states are
        // still 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cloudState(WXPAY));
        assertEquals(1, localState(WXPAY));
    }

    /** A platform take-out order of free items only, placed with unnumbered items, is completed and its ticket saved (no division by its zero item total). */
    @Test
    public void aPlatformOrderOfFreeItemsCompletes() throws Exception {
        // The order is in state 2 with totalAmount 0 and a single item of price 0.
        JsonObject order = new JsonParser().parse("{orderNo:'202612170003001', state:2, orderSource:'ELEME_WAIMAI', deliveryType:0, payType:2,"
                + " paymentMethod:'Alipay', datetime:'2026-12-17 12:00:00', customerTel:'13800000003', totalAmount:0, totalQuantity:1,"
                + " poiReceive:0, serviceFee:0, shippingFee:0, packageFee:0, orderItems:[{productUid:101, productName:'Cola',"
                + " productPrice:0, productSellPrice:0, productBuyPrice:1.5, productQuantity:1, productTotalAmount:0, productTotalProfit:-1.5}]}").getAsJsonObject();
        WebOrders.place(CloudServer.store(), 3001, order);
        // Waits for three local orders: the two seeded ones plus this one.
        loginAndPollUntil(() -> OrderDao.getInstance().countOrders(null, null) == 3);
        // The detail screen is opened directly with the stored order as its extra, without going
        // through the list.
        TakeOutDetailActivity detail = open(TakeOutDetailActivity.class, new Intent()
                .putExtra("args_order", OrderDao.getInstance().queryByOrderNo("202612170003001")));
        click(detail.findViewById(R.id.order_checkout_tv));
        // Checkout completes the order (state 4) even though its item total is zero, and its
        // ticket is saved.
        await(() -> localState("202612170003001") == 4);
        assertEquals(1, count("SELECT count(*) FROM ticket WHERE uid=202612170003"));
    }

    /** Kitchen display and shipping of a delivery order print its label slip and its order slip on the receipt printer. */
    @Test
    public void kitchenAndOrderSlipsPrint() throws Exception {
        CheckoutTest.bluetoothPrinter();
        TakeOutDetailActivity detail = openDetail(openList(loginAndPoll()), CASH);
        // The printer stream is taken once the detail screen is open, so what is read afterwards
        // comes from the clicks below.
        InputStream sink = CheckoutTest.receiptPrinter();
        click(detail.findViewById(R.id.order_receive_tv));
        await(() -> localState(CASH) == 5);
        click(detail.findViewById(R.id.order_kds_tv));
        confirm(DialogInterface.BUTTON_POSITIVE);
        // No await is needed here, because the confirm above has already idled the looper after
        // the kitchen display click.
        assertEquals(100, localState(CASH));
        // The label slip is read until "Crisps" appears, and must also hold "Cola" and "#7".
        String label = read(sink, "Crisps");
        assertTrue(label, label.contains("Cola") && label.contains("#7"));
        click(detail.findViewById(R.id.order_delivery_tv));
        await(() -> localState(CASH) == 2);
        String slip = read(sink, "3 Mill Lane");
        assertTrue(slip, slip.contains("Dora") && slip.contains("15.00"));
    }

    /**
     * Polls at most 200 times and sleeps 20 ms whenever nothing is buffered, so it waits about 4 s
     * in all for the text. Bytes are decoded as GBK. Whatever was read is returned even when the
     * text never came, so the caller's assertion message shows it.
     */
    static String read(InputStream sink, String awaited) throws Exception {
        StringBuilder received = new StringBuilder();
        for (int i = 0; i < 200 && received.indexOf(awaited) < 0; i++) {
            if (sink.available() > 0) {
                byte[] buffer = new byte[sink.available()];
                received.append(new String(buffer, 0, sink.read(buffer), "GBK"));
            } else {
                Thread.sleep(20);
            }
        }
        return received.toString();
    }

    /** With automatic processing on, new orders are received, accepted, sent to the kitchen, shipped and, when paid online, completed. */
    @Test
    public void automaticProcessingMovesNewOrdersOn() throws Exception {
        // Every auto-processing switch is turned on and committed synchronously, so the executor
        // sees the settings when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("webOrderAutoExecute", true).putBoolean("autoProcessOrder", true)
                .putBoolean("autoConfirmOrder", true).putBoolean("autoKitchenOrder", true)
                .putBoolean("autoDeliverOrder", true).putBoolean("autoCompleteOrder", true).commit();
        WebOrderAutoExecutor.getInstance().start(); // as PosApplication does at start-up when enabled
        // stop is called in finally, so the executor is halted even if the wait fails.
        try {
            // The cash order is expected to stop at state 2 while the order paid online goes on to
            // 4, on both the cloud and the till.
            loginAndPollUntil(() -> cloudState(CASH) == 2 && localState(CASH) == 2 && cloudState(WXPAY) == 4 && localState(WXPAY) == 4);
        } finally {
            WebOrderAutoExecutor.getInstance().stop();
        }
        // Only the order paid online gets a saved ticket from the automatic processing.
        assertEquals(1, count("SELECT count(*) FROM ticket WHERE uid=202612170002"));
    }
}
