/*
 * Runs the checkout end to end under Robolectric. Each test signs in through LoginAndMainTest,
 * fills the cart by clicking the main screen's product grid, and builds CheckoutActivity from the
 * intent the main screen started. It presses keypad keys by posting InputEvents on the bus, then
 * checks three things: the ticket saved through the DAOs, the receipt bytes caught by a shadowed
 * Bluetooth socket or USB connection, and the JSON that CloudServer's store received. The static
 * fields services, screens and sink, along with the RamStatic printer fields, are shared across
 * helpers and reset by tearDown after every test. Helpers need an order: bluetoothPrinter before
 * login, receiptPrinter after it, and runServices before awaiting an upload.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import outside.payapp.PayAppActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.InputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ScanActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopDeliveryChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.storage.TokenStore;
import android.widget.ListView;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import org.robolectric.util.ReflectionHelpers;
import cn.valririo.www.android_phone_pos.H5SettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.HardwareSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity;
import android.view.KeyEvent;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketItem;
import static org.junit.Assert.assertNull;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/** Checkout: paying a sale from the main screen, the saved ticket, the receipt and the upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Starts CloudServer once before the class's first test; tearDown restarts it between tests,
     * so each test begins on an empty store.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    /**
     * Stops the server that the last tearDown restarted.
     */
    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    /** The background services of a test, ended with it (their threads would outlive it). */
    private static ServiceController<SystemService> services;
    /**
     * Holds every controller built by checkout or next, so tearDown can take each screen through
     * pause, stop and destroy; it is static because the static helpers add to it.
     */
    private static final List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * The order matters: the service goes first, then the screens, then the printer streams and
     * the RamStatic printer state, and last the cloud restart.
     */
    @After
    public void tearDown() throws Exception {
        // Set only when runServices found a started service; reset to null so the next test does
        // not destroy the same controller a second time.
        if (services != null) {
            services.destroy();
            services = null;
        }
        // a finished screen that is not destroyed still hears the keypad (and the login's answer) on the bus
        screens.addAll(LoginAndMainTest.opened);
        // Cleared once moved, so the login helper's next run records only its own screens and none
        // is destroyed twice.
        LoginAndMainTest.opened.clear();
        for (ActivityController<?> screen : screens) {
            try {
                // Runs in lifecycle order; a screen already past one of these steps throws, and
                // the catch skips it so the remaining screens are still destroyed.
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already paused or destroyed
            }
        }
        // Emptied so the next test tracks only the screens it opens.
        screens.clear();
        if (sink != null) {
            sink.close(); // a receipt left unread would block the print queue of the next tests
            sink = null;
        }
        // Non-null only when the app connected a printer during the test, for example through the
        // USB settings flow.
        if (RamStatic.printerDriver != null) {
            RamStatic.printerDriver.getPrinter().disconnect(); // so would one on the USB printer
        }
        // the next test is a new run of the app: no printer connected yet
        RamStatic.bluetoothSocket = null;
        RamStatic.printerDriver = null;
        // The hardware service keeps its own reference to the receipt printer, so it is cleared
        // together with the RamStatic fields.
        HardwareService.getInstance().setReceiptPrinter(null);
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /**
     * Signs in and opens the main screen; the cashier "1001" is the logged-in cashier, as the
     * cashier sign-in (a screen not in this app) leaves it: CashierData's login cashier.
     */
    static MainActivity login() throws Exception {
        // The shared login opens the main screen; the cashier and login time are then set on
        // RamStatic.cashierData and saved.
        MainActivity main = LoginAndMainTest.login();
        // Takes the first cashier with job number 1001; get(0) throws if no such cashier was
        // seeded.
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        RamStatic.cashierData.setLoginDatetime(DateUtils.getDateTimeStr());
        // Persisted so that code reading the stored cashier data sees the same cashier and time.
        CashierData.saveCashierData();
        return main;
    }

    /** Puts the products (by uid) in the cart on the main screen and opens the checkout. */
    static CheckoutActivity checkout(MainActivity main, long... productUids) throws Exception {
        // The adapter's item id is the product uid, so each listed uid clicks every matching
        // position. A uid given twice, as in 101, 101, clicks twice and puts 2 in the cart. A uid
        // missing from the grid is skipped without failing.
        android.widget.AbsListView grid = main.findViewById(R.id.product_gv);
        for (long uid : productUids) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItemId(i) == uid) {
                    grid.performItemClick(null, i, uid);
                }
            }
        }
        // Cart totals are recalculated after each click; opening the checkout before this ends
        // would show an unfinished amount.
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        main.findViewById(R.id.checkout_tv).performClick();
        // Runs the click's posted work so the checkout's start intent is recorded;
        // getNextStartedActivity then takes it off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the main screen's own intent so the checkout receives what the main screen
        // put into it.
        ActivityController<CheckoutActivity> screen = Robolectric.buildActivity(CheckoutActivity.class, intent).setup()
                .windowFocusChanged(true); // the window's focus starts the screen's data
        screens.add(screen);
        CheckoutActivity checkout = screen.get();
        // Lets the data load started by the focus change finish before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }

    /** Presses the checkout keypad's keys. */
    static void keys(String... keys) throws Exception {
        for (String key : keys) {
            LoginAndMainTest.await(() -> !SellingManager.recalculating); // the screen drops keys meanwhile
            // Each key goes out as an InputEvent carrying the key's name as its data, posted on
            // the bus the checkout screen listens to.
            InputEvent event = new InputEvent();
            event.setType(4);
            event.setData(key);
            BusProvider.getInstance().post(event);
            // Idles after every key so its handling ends before the next one; "1", "0" thus reads
            // as 10.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The ticket of the sale the checkout settled last (its uid is given when the checkout opens). */
    static Ticket lastTicket() {
        // Looks up the ticket whose uid the selling manager holds in preTicketUid. It returns null
        // when no ticket was saved, which the tests assert after a refused or abandoned sale.
        List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + RamStatic.sellingManager.preTicketUid});
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    /** The uploaded ticket on the cloud stand-in. */
    static JsonObject uploaded(long uid) throws Exception {
        // The upload runs in the background, so this polls the store until a ticket row with that
        // uid appears, then reads it.
        LoginAndMainTest.await(() -> CloudServer.store().find("ticket", "uid", uid) != null);
        return CloudServer.store().find("ticket", "uid", uid);
    }

    /** A Bluetooth receipt printer paired with the till before the app starts (no screen sets its address). */
    static void bluetoothPrinter() {
        Application app = RuntimeEnvironment.getApplication();
        // Without BLUETOOTH_CONNECT granted the app could not open the socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // commit writes synchronously, so the enabled flag and address are in place before login
        // starts the main screen that reads them.
        app.getSharedPreferences("valririo_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("bluetoothEnabled", true)
                .putString("bluetoothDeviceAddress", "00:11:22:33:44:55").commit();
    }

    /** What the Bluetooth printer receives, once the main screen's start has connected it. */
    static InputStream receiptPrinter() throws Exception {
        // The connection is made in the background after the main screen starts; all three
        // conditions must hold before the socket's sink exists to be read.
        LoginAndMainTest.await(() -> RamStatic.printerDriver != null && RamStatic.bluetoothSocket != null
                && RamStatic.bluetoothSocket.isConnected());
        // Also kept in the static sink so tearDown closes it after the test.
        return sink = shadowOf(RamStatic.bluetoothSocket).getOutputStreamSink();
    }

    /**
     * The receipt stream opened by receiptPrinter, closed and reset in tearDown.
     */
    private static InputStream sink;

    /**
     * Polls the stream up to 200 times and stops as soon as the awaited text has arrived. When
     * nothing is available it sleeps 20 ms, so an idle printer is waited on for at most 200 × 20 =
     * 4000 ms. It returns whatever arrived even without the awaited text, so the asserting caller
     * can print the receipt in its message.
     */
    static String printed(InputStream sink, String awaited) throws Exception {
        StringBuilder received = new StringBuilder();
        for (int i = 0; i < 200 && received.indexOf(awaited) < 0; i++) {
            if (sink.available() > 0) {
                // The buffer is sized to what is available; read may return fewer bytes, so only
                // the count read is decoded as GBK.
                byte[] buffer = new byte[sink.available()];
                received.append(new String(buffer, 0, sink.read(buffer), "GBK"));
            } else {
                Thread.sleep(20);
            }
        }
        return received.toString();
    }

    /** The background services the main screen starts (Robolectric runs a started service only when asked). */
    static void runServices() {
        // Robolectric queues the intent the main screen started; the call takes it off the queue
        // and returns null when none is waiting.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            // create then onStartCommand with flags 0 and start id 1 makes the service run; the
            // controller is kept so tearDown destroys it.
            services = Robolectric.buildService(SystemService.class, service).create().startCommand(0, 1);
        }
    }

    @Test
    public void payASaleInCash() throws Exception {
        // Paired before login, because the main screen connects the printer when it starts.
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101, 101, 102);
        // 2 x Cola 3.00 + Green tea 4.50 (the drinks the main screen shows first)
        assertEquals("10.50", text(checkout, R.id.amount_tv));
        // 10 tendered is below 10.50, so OK is refused with a toast and the screen stays open.
        keys("1", "0");
        keys("OK");
        assertEquals(checkout.getString(R.string.ticket_money_less), ShadowToast.getTextOfLatestToast());
        assertTrue(!checkout.isFinishing());
        // ALL_DEL clears the tendered amount; 20 tendered gives 20 − 10.50 = 9.50 change.
        keys("ALL_DEL", "2", "0");
        assertEquals("9.50", text(checkout, R.id.change_tv));
        keys("OK");
        // After an accepted OK the sale is saved and the checkout closes; its finishing marks the
        // end.
        LoginAndMainTest.await(checkout::isFinishing);

        Ticket ticket = lastTicket();
        // compareTo is used because BigDecimal.equals also compares scale, so 10.5 and 10.50 would
        // differ; the message shows the actual total.
        assertEquals("" + ticket.getSdkTicket().getTotalAmount(), 0, new BigDecimal("10.5").compareTo(ticket.getSdkTicket().getTotalAmount()));
        BigDecimal quantity = BigDecimal.ZERO;
        // Quantities are summed over the item rows, so 2 Colas + 1 Green tea = 3 whether the Colas
        // are one row or two.
        for (SdkTicketItem item : TicketItemDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid())) {
            quantity = quantity.add(item.getQuantity());
        }
        assertEquals(0, new BigDecimal(3).compareTo(quantity));
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        assertEquals(1, payments.size());
        // Pay method code 1 is the cash payment this test makes.
        assertEquals(Integer.valueOf(1), payments.get(0).getPayMethodCode());
        assertEquals(0, new BigDecimal("10.5").compareTo(payments.get(0).getAmount()));
        // Two Colas were sold, so the product row's stock must read 98 afterwards.
        assertEquals(98, LoginAndMainTest.count("SELECT stock FROM product WHERE uid=101"));
        // Waits until "Green tea" has been printed, then checks the Cola line and the total in
        // what arrived.
        String receipt = printed(printer, "Green tea");
        assertTrue(receipt, receipt.contains("Cola") && receipt.contains("10.50"));
        // The upload runs in the service started by the main screen, which Robolectric runs only
        // here.
        runServices();
        JsonObject sent = uploaded(ticket.getSdkTicket().getUid());
        assertEquals(ticket.getSdkTicket().getSn(), sent.get("sn").getAsString());
        // The upload carries one JSON item for each saved item row.
        assertEquals(TicketItemDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid()).size(), sent.getAsJsonArray("ticketItems").size());
        // Hands RESULT_OK to the main screen for the checkout it started for a result; the main
        // screen then empties its basket and result list, as asserted next.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(RamStatic.loginData.state.basketProducts.isEmpty());
        assertTrue(RamStatic.loginData.state.resultPlus.isEmpty());
    }

    /** A USB receipt printer added in the settings (settings, hardware, add) prints the sale's receipt. */
    @Test
    public void aUsbPrinterAddedInTheSettingsPrintsTheReceipt() throws Exception {
        MainActivity main = login();
        // Opens settings, then the hardware screen from the settings list, then the USB printer
        // add screen; next checks each started screen's class.
        click(main, R.id.hys_setting);
        H5SettingActivity settings = next(main, H5SettingActivity.class);
        HardwareSettingActivity hardware = next(ProductsTest.pick(settings, 3), HardwareSettingActivity.class);
        UsbPrinterAddActivity add = next(ProductsTest.pick(hardware, 0), UsbPrinterAddActivity.class);
        click(add, R.id.next_step); // the devices before the printer is plugged in
        // printer 0483:5720 plugged in, its bulk OUT endpoint on interface 0; the host lets the app use it
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // 0x81 has the direction bit 0x80 set and is the IN endpoint; 0x01 is the OUT endpoint;
        // both are bulk with 64-byte packets.
        printerInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{printerInterface});
        // The device carries vendor id 0x0483 and product id 0x5720 and exposes the printer
        // configuration built above.
        UsbDevice printerDevice = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x0483, 0x5720, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The true flag grants the app permission for the device, so the add flow's permission
        // step passes.
        shadowOf((UsbManager) add.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printerDevice, true);
        for (int step = 0; step < 4; step++) { // finds it, has its permission, saves it, closes
            click(add, R.id.next_step);
        }
        // The add screen's message must read the success string after the last step.
        assertEquals(add.getString(R.string.add_printer_step_ok), text(add, R.id.msg_tv));
        click(settings, R.id.left_iv); // leaving the settings sets the app up again
        LoginAndMainTest.await(settings::isFinishing);
        // The printer keeps its UsbDeviceConnection in a private field named "connection", read by
        // reflection. It exists only after leaving the settings set the app up again, which is why
        // the read comes after the wait.
        UsbDeviceConnection connection = ReflectionHelpers.getField(RamStatic.printerDriver.getPrinter(), "connection");
        // Bytes the app transfers through the shadowed connection come out of this stream.
        InputStream printer = shadowOf(connection).getOutgoingDataStream();

        CheckoutActivity checkout = checkout(main, 101, 101, 102);
        // 20 tendered for the 10.50 of two Colas and a Green tea, then OK.
        keys("2", "0");
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        // Waits for the total text, then checks that both product names arrived.
        String receipt = printed(printer, "10.50");
        assertTrue(receipt, receipt.contains("Cola") && receipt.contains("Green tea"));
    }

    /** Taps the pay method with the code in the checkout's row of methods. */
    static void payMethod(CheckoutActivity checkout, int code) {
        // Positions in this list are used as adapter positions in the row, so the row must show
        // the methods in the same order.
        List<SdkCustomerPayMethod> methods = RamStatic.getPayMethods(false, false);
        RecyclerView row = checkout.findViewById(R.id.pay_method_rv);
        for (int i = 0; i < methods.size(); i++) {
            if (methods.get(i).getCode() == code) {
                // Scrolling first makes the row lay out a view holder for the position;
                // findViewHolderForAdapterPosition returns null for one not laid out.
                row.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                row.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        try {
            LoginAndMainTest.await(() -> !SellingManager.recalculating); // member prices may be recalculated
            // Advances the clock 1 s so the screen's delayed updates run before the caller reads
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // and the screen updated after
        } catch (Exception e) {
            // The helper declares no checked exception, so a failed wait is rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, created and focused (and destroyed after the test). */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // A screen may be started after a background step, so this waits with peek, which leaves
        // the intent queued; getNextStartedActivity then takes it.
        LoginAndMainTest.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if a different screen was started than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Chooses the member by card number in the customer search the checkout opened. */
    static void chooseMember(CheckoutActivity checkout, String number) throws Exception {
        CustomerSearchActivity search = next(checkout, CustomerSearchActivity.class);
        // The search screen's text field, typed into and submitted with the keyboard's search
        // action as a cashier would.
        EditText keyword = MembersTest.find(search.getWindow().getDecorView(), EditText.class);
        keyword.setText(number);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CustomerDetailActivity detail = next(search, CustomerDetailActivity.class);
        try {
            // The detail screen may finish by itself when it is the only hit; if the wait fails,
            // the choose button is tapped instead.
            LoginAndMainTest.await(detail::isFinishing); // the only hit is chosen by itself...
        } catch (AssertionError e) {
            click(detail, R.id.choose_btn);              // ...unless a debounced tap was lost: choose it
        }
        // Results travel back in chain order: the detail screen's to the search screen, then the
        // search screen's to the checkout.
        MembersTest.returnResult(search, detail);
        MembersTest.returnResult(checkout, search);
        // Choosing a member can start a price recalculation; the extra second lets the screen
        // redraw afterwards.
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void payFromTheMembersStoredValueAndTwoMethods() throws Exception {
        MainActivity main = login();
        CheckoutActivity checkout = checkout(main, 101, 101, 102);
        payMethod(checkout, 2);                      // stored value without a member: the search opens
        chooseMember(checkout, "Dora");               // balance 100
        // With the member set, stored value is tapped again to choose it as a payment.
        payMethod(checkout, 2);
        click(checkout, R.id.combine_pay_ll);
        payMethod(checkout, 1);                      // stored value first, cash second
        // Targets the amount entry so that key 4 sets the stored-value part to 4.00, leaving 9.98
        // − 4 = 5.98 for the cash part.
        click(checkout, R.id.real_take_ll);
        keys("4");
        assertEquals("5.98", text(checkout, R.id.second_pay_tv)); // 10.50 at the member's 95 % = 9.98
        runServices();                               // a stored-value sale waits for its upload
        keys("OK");
        MembersTest.closeDialog();                   // "paid": the cashier confirms
        LoginAndMainTest.await(checkout::isFinishing);
        Ticket ticket = lastTicket();
        // 801 is the uid of the member chosen above.
        assertEquals(801, ticket.getSdkTicket().getSdkCustomer().getUid());
        BigDecimal stored = null, cash = null;
        // Payments are matched by method code because their order in the list is not asserted.
        for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
            if (payment.getPayMethodCode() == 2) stored = payment.getAmount();
            if (payment.getPayMethodCode() == 1) cash = payment.getAmount();
        }
        assertEquals(0, new BigDecimal("4").compareTo(stored));
        assertEquals(0, new BigDecimal("5.98").compareTo(cash));
    }

    @Test
    public void aMemberPaysTheMemberPrice() throws Exception {
        // Juice sells at 8 with a customer price of 6.5 and isCustomerDiscount 0, so a member pays
        // 6.50 rather than a percentage off 8.
        MembersTest.seed("product", "{uid:104,categoryUid:11,name:'Juice',barcode:'6900000000104',pinyin:'juice',buyPrice:4,"
                + "sellPrice:8,sellPrice2:7,customerPrice:6.5,stock:20,enable:1,isCustomerDiscount:0,isPoint:1}");
        MainActivity main = login();
        CheckoutActivity checkout = checkout(main, 104);
        // Stored value is tapped only to open the member search; cash is chosen as the payment
        // afterwards.
        payMethod(checkout, 2);
        chooseMember(checkout, "Dora");
        payMethod(checkout, 1);
        assertEquals("6.50", text(checkout, R.id.amount_tv)); // Juice 8.00, 6.50 for members
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        runServices();
        Ticket ticket = lastTicket();
        assertEquals(0, new BigDecimal("6.5").compareTo(ticket.getSdkTicket().getTotalAmount()));
        // The uploaded ticket carries the same 6.50 member total as the saved one.
        assertEquals(0, new BigDecimal("6.5").compareTo(uploaded(ticket.getSdkTicket().getUid()).get("totalAmount").getAsBigDecimal()));
    }

    @Test
    public void tooLittleStoredValueOffersARecharge() throws Exception {
        MainActivity main = login();
        // One Cola at 3.00 against a balance of 0 leaves a shortage of 3.00 − 0 = 3.00, formatted
        // into the hint with the currency symbol.
        CheckoutActivity checkout = checkout(main, 101);
        payMethod(checkout, 2);
        chooseMember(checkout, "Emil");               // balance 0
        payMethod(checkout, 2);
        keys("OK");
        // the member is fetched again first, then the shortage is shown with the recharge offer
        String hint = checkout.getString(R.string.customer_balance_need_recharge, AppConstants.currencySymbol + "3.00");
        // Searches all texts in the latest dialog's views for the formatted hint, because the
        // dialog appears only after the member is fetched again.
        LoginAndMainTest.await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).indexOf(hint) >= 0);
        assertTrue(!checkout.isFinishing());
        // A refused stored-value payment must leave the screen open and save no ticket.
        assertNull(lastTicket());
    }

    /**
     * Walks the view tree depth first, a parent before its children, adding each TextView's text
     * and a newline. Buttons are TextViews, so their labels are included too.
     */
    static StringBuilder texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    @Test
    public void payThroughTheDevicesPaymentApp() throws Exception {
        MainActivity main = login();
        CheckoutActivity checkout = checkout(main, 102);
        payMethod(checkout, 3);                      // bank card: the payment app takes it
        keys("OK");
        // The checkout starts the payment app for a result with the third-pay action.
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(CheckoutLauncher.ACTION_THIRD_PAY, asked.getAction());
        // The payment app is run on a copy of the request; its setup sets the result code and
        // intent that are handed back next.
        PayAppActivity app = Robolectric.buildActivity(PayAppActivity.class, new Intent(asked)).setup().get();
        shadowOf(checkout).receiveResult(asked, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        LoginAndMainTest.await(checkout::isFinishing);
        Ticket ticket = lastTicket();
        assertEquals(Integer.valueOf(3), ticket.getSdkTicketpayments().get(0).getPayMethodCode());
        // Only Green tea, 4.50, was sold, paid in full by method 3.
        assertEquals(0, new BigDecimal("4.5").compareTo(ticket.getSdkTicketpayments().get(0).getAmount()));
    }

    @Test
    public void leaveWithoutPayingKeepsTheSale() throws Exception {
        MainActivity main = login();
        CheckoutActivity checkout = checkout(main, 101, 102);
        click(checkout, R.id.amount_ll);             // the cashier may not change the total
        Dialog auth = ShadowDialog.getLatestDialog();
        // Job number 1001 is the logged-in cashier's own, so the dialog stays open, as the next
        // line asserts.
        authorize(auth, "1001", "1234");
        assertTrue(auth.isShowing());                // her own job number does not give it
        auth.findViewById(R.id.cancel_btn).performClick();
        // After the cancelled authorisation the total is still Cola 3.00 + Green tea 4.50 = 7.50.
        keys("DEL");
        assertEquals("7.50", text(checkout, R.id.amount_tv));
        // The title's left button leaves the checkout with RESULT_CANCELED and saves nothing.
        checkout.onTitleLeftClick(null);
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        assertNull(lastTicket());
        // No whole-sale discount was applied: entireDiscount stays at 100.
        assertEquals(0, NumberUtils.ONE_HUNDRED.compareTo(RamStatic.loginData.state.entireDiscount));
        // The cart keeps both products so the sale can be paid later.
        assertEquals(2, RamStatic.loginData.state.basketProducts.size());
    }

    @Test
    public void noReceiptWhenPrintingIsOff() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101);
        // Switches receipt printing off for this sale; the last line checks that the setting
        // changed.
        click(checkout, R.id.print_ll);
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        assertTrue(lastTicket() != null);
        // only the cash drawer opens
        assertEquals("\u001Bp", printed(printer, "\u001Bp").substring(0, 2));
        assertTrue(!AppSettings.receiptPrint);
    }

    /** Types the value into the input popup the screen opened and returns it with OK. */
    static void input(Activity from, String value) throws Exception {
        // Fills the input screen's text field and taps its button, then hands its result back to
        // the screen that opened it.
        InputActivity input = next(from, InputActivity.class);
        MembersTest.find(input.getWindow().getDecorView(), EditText.class).setText(value);
        MembersTest.find(input.getWindow().getDecorView(), android.widget.Button.class).performClick();
        MembersTest.returnResult(from, input);
    }

    /** The online payment's answer: "paid", which the cashier confirms. */
    static void confirmPaid(Activity screen) throws Exception {
        // The online payment ends in a dialog showing the pay_success text; the wait matches that
        // text among the dialog's views before closing it.
        String paid = screen.getString(R.string.pay_success);
        LoginAndMainTest.await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).indexOf(paid) >= 0);
        MembersTest.closeDialog();
    }

    /** The ticket of the last sale: receipt printed with the product, ticket uploaded; returns its payment. */
    static SdkTicketPayment settled(CheckoutActivity checkout, InputStream printer, String product) throws Exception {
        // The services are started before the wait because the upload checked below runs in them.
        runServices();
        LoginAndMainTest.await(checkout::isFinishing);
        Ticket ticket = lastTicket();
        // The receipt must contain the given product name; the uploaded ticket must carry the same
        // sn as the saved one.
        String receipt = printed(printer, product);
        assertTrue(receipt, receipt.contains(product));
        assertEquals(ticket.getSdkTicket().getSn(), uploaded(ticket.getSdkTicket().getUid()).get("sn").getAsString());
        // Gives the first payment, the only one in the single-method sales that use this helper.
        return ticket.getSdkTicketpayments().get(0);
    }

    @Test
    public void payOnlineByScanningTheCustomersCode() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 102);
        payMethod(checkout, 13);                     // WeChat pay, switched on for the shop (SyncPayMethodSwitch)
        keys("OK");
        ScanActivity scan = next(checkout, ScanActivity.class);
        for (char c : "134567890123456789\n".toCharArray()) { // the hand scanner types the code
            // Digits map to consecutive key codes from KEYCODE_0, so '3' becomes KEYCODE_0 + 3 =
            // KEYCODE_3; the newline becomes ENTER, which ends the code.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // The scanned code goes back to the checkout as the scan screen's result.
        MembersTest.returnResult(checkout, scan);
        confirmPaid(checkout);
        SdkTicketPayment payment = settled(checkout, printer, "Green tea");
        assertEquals(Integer.valueOf(13), payment.getPayMethodCode());
        // The online payment is stored under the scanned code, with the sale's ticket uid and the
        // Green tea total of 4.50.
        JsonObject paid = CloudServer.store().find("onlinePayment", "code", "134567890123456789");
        assertEquals("" + RamStatic.sellingManager.preTicketUid, paid.get("ticketUid").getAsString());
        assertEquals(0, new BigDecimal("4.5").compareTo(paid.get("totalAmount").getAsBigDecimal()));
    }

    @Test
    public void payBySwipingAPrepaidCard() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101);
        payMethod(checkout, 90);                     // the shop's open-pay prepaid card
        keys("OK");
        input(checkout, "6222000011112222");         // the card reader hands over the number
        confirmPaid(checkout);
        SdkTicketPayment payment = settled(checkout, printer, "Cola");
        assertEquals(Integer.valueOf(90), payment.getPayMethodCode());
        // The payment order is stored under the card number, with the pay method name asserted
        // below and the Cola total of 3.00.
        JsonObject paid = CloudServer.store().find("payOrder", "code", "6222000011112222");
        assertEquals("pospalopenpay.银联预付卡.card", paid.get("paymethod").getAsString());
        assertEquals(0, new BigDecimal("3").compareTo(paid.get("totalAmount").getAsBigDecimal()));
    }

    /**
     * Fills the authorisation dialog's job number and password, taps OK, and runs the posted work
     * so the dialog's answer is visible.
     */
    static void authorize(Dialog auth, String jobNumber, String password) {
        ((EditText) auth.findViewById(R.id.job_number_tv)).setText(jobNumber);
        ((EditText) auth.findViewById(R.id.password_tv)).setText(password);
        auth.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTotalNeedsTheRightOfAnotherCashier() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101, 101, 102);
        click(checkout, R.id.amount_ll);
        Dialog auth = ShadowDialog.getLatestDialog();
        authorize(auth, "1002", "5678");             // Ben has the right Anna lacks
        // A closed dialog means the other cashier's right was accepted.
        assertTrue(!auth.isShowing());
        keys("8");                                   // 8.00 of 10.50 is 76 %, below Anna's lowest 80 %
        keys("OK");
        // A second, different dialog appears for the too-low total.
        Dialog lowest = ShadowDialog.getLatestDialog();
        assertTrue(lowest != auth && lowest.isShowing());
        authorize(lowest, "1002", "5678");           // Ben's own lowest is 100 %
        // Still showing: the second cashier's authorisation does not lower the limit.
        assertTrue(lowest.isShowing());
        lowest.findViewById(R.id.cancel_btn).performClick();
        // The total is entered again; 9 of 10.50 is about 86 % and is accepted.
        click(checkout, R.id.amount_ll);
        keys("9");                                   // 86 %
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        // Targets the amount entry: 10 received against a total of 9 gives 10 − 9 = 1.00 change.
        click(checkout, R.id.real_take_ll);
        keys("1", "0");
        assertEquals("1.00", text(checkout, R.id.change_tv));
        keys("OK");
        SdkTicketPayment payment = settled(checkout, printer, "Green tea");
        assertEquals(0, new BigDecimal("9").compareTo(payment.getAmount()));
        assertEquals(0, new BigDecimal("9").compareTo(lastTicket().getSdkTicket().getTotalAmount()));
    }

    @Test
    public void guiderRemarkMarkNumberDeliveryTypeAndOuterCustomerGoWithTheTicket() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        // Turns on the mark number, outer customer and delivery options so their fields are
        // offered on the checkout.
        AppSettings.showMarkNo = true;               // the settings screen's options
        AppSettings.showOuterCustomer = true;
        TokenStore.setDeliveryEnabled(true);
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101);
        click(checkout, R.id.guider_tv);
        GuiderChooseActivity guiders = next(checkout, GuiderChooseActivity.class);
        ListView list = guiders.findViewById(R.id.item_ls);
        list.performItemClick(null, 1, 1);           // Clara, after "none"
        click(guiders, R.id.ok_tv);
        MembersTest.returnResult(checkout, guiders);
        click(checkout, R.id.number_tv);
        PopRemarkAndMarkNoActivity number = next(checkout, PopRemarkAndMarkNoActivity.class);
        ((EditText) number.findViewById(R.id.markno_et)).setText("17");
        ((EditText) number.findViewById(R.id.remark_et)).setText("no ice");
        click(number, R.id.commit_tv);
        MembersTest.returnResult(checkout, number);
        click(checkout, R.id.remark_tv);
        PopRemarkInputActivity remark = next(checkout, PopRemarkInputActivity.class);
        // The remark screen opens showing the remark given with the mark number.
        assertEquals("no ice", ((EditText) remark.findViewById(R.id.remark_et)).getText().toString());
        ((EditText) remark.findViewById(R.id.remark_et)).setText("no ice, no straw");
        click(remark, R.id.commit_tv);
        MembersTest.returnResult(checkout, remark);
        click(checkout, R.id.delivery_type_tv);      // "here" is the default
        PopDeliveryChooseActivity delivery = next(checkout, PopDeliveryChooseActivity.class);
        // Position 2 of the list is chosen; the ticket later carries delivery type id 3.
        MembersTest.find(delivery.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2); // take away
        MembersTest.returnResult(checkout, delivery);
        click(checkout, R.id.outer_customer_tv);
        // The outer customer's number ends up in brackets after the remark in the upload.
        input(checkout, "13800001111");
        keys("OK");
        settled(checkout, printer, "Cola");
        JsonObject sent = uploaded(lastTicket().getSdkTicket().getUid());
        assertEquals("no ice, no straw[13800001111]", sent.get("remark").getAsString());
        assertEquals("17", sent.getAsJsonObject("ticketOnTable").get("tableCardNo").getAsString());
        // 701 is the uid of the guider chosen at list position 1.
        assertEquals(701, sent.get("guiderUid").getAsLong());
        assertEquals(3, lastTicket().getSdkTicket().getSdkTicketDeliveryType().getId());
    }

    @Test
    public void aCouponIsRedeemedWhenTheSaleIsPaid() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101, 102);
        useCoupon(checkout, "C0002");
        assertEquals("6.90", text(checkout, R.id.amount_tv)); // the coupon's Cola at 80 %: 2.40 + 4.50
        keys("OK");
        settled(checkout, printer, "Cola");
        assertEquals(0, new BigDecimal("6.9").compareTo(lastTicket().getSdkTicket().getTotalAmount()));
        JsonObject used = CloudServer.store().find("customerCoupon", "code", "C0002");
        // The coupon row is marked used and linked to the sale's ticket uid.
        assertEquals(1, used.get("used").getAsInt());
        assertEquals(lastTicket().getSdkTicket().getUid(), used.get("ticketUid").getAsLong());
    }

    @Test
    public void membersPointsPayPartOfTheSale() throws Exception {
        bluetoothPrinter();
        MainActivity main = login();
        InputStream printer = receiptPrinter();
        CheckoutActivity checkout = checkout(main, 101, 101, 102);
        click(checkout, R.id.point_ex_tv);           // no member yet: the member search opens first
        chooseMember(checkout, "Dora");               // 50 points; 10 points buy 1.00 (SyncCustomerPointRule)
        input(checkout, "30");                       // the points input opened by itself
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // 30 points at 10 points per 1.00 take off 3.00, so 9.98 − 3.00 = 6.98.
        assertEquals("6.98", text(checkout, R.id.amount_tv)); // 9.98 at the member's 95 %, less 3.00
        runServices();                               // a member's sale waits for its upload
        keys("OK");
        MembersTest.closeDialog();
        settled(checkout, printer, "Cola");
        JsonObject sent = uploaded(lastTicket().getSdkTicket().getUid());
        // The points part, 3.00, is uploaded as moneyFromCustomerPoint.
        assertEquals(0, new BigDecimal("3").compareTo(sent.get("moneyFromCustomerPoint").getAsBigDecimal()));
    }

    @Test
    public void aCouponUsedMeanwhileIsDroppedAndTheFullPriceCharged() throws Exception {
        MainActivity main = login();
        CheckoutActivity checkout = checkout(main, 101);
        useCoupon(checkout, "C0002");
        assertEquals("2.40", text(checkout, R.id.amount_tv));
        // The store's coupon row is marked used after it was taken on this screen.
        CloudServer.store().find("customerCoupon", "code", "C0002").addProperty("used", 1); // at another till
        keys("OK");
        // Waits for the toast string the checkout shows when the coupon is refused, then for the
        // recalculation that follows.
        LoginAndMainTest.await(() -> "优惠券失效".equals(ShadowToast.getTextOfLatestToast()));
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!checkout.isFinishing());
        assertNull(lastTicket());
        // The coupon is dropped and Cola's full 3.00 is charged; the second OK pays it.
        assertEquals("3.00", text(checkout, R.id.amount_tv));
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        assertEquals(0, new BigDecimal("3").compareTo(lastTicket().getSdkTicket().getTotalAmount()));
    }

    /** Types the coupon's code in the coupon screen, checks it and takes it; waits for the new price. */
    static void useCoupon(CheckoutActivity checkout, String code) throws Exception {
        click(checkout, R.id.coupon_btn);
        CustomerCouponSelectActivity coupons = next(checkout, CustomerCouponSelectActivity.class);
        ((EditText) coupons.findViewById(R.id.inputEt)).setText(code);
        click(coupons, R.id.checkCouponTv);
        RecyclerView list = coupons.findViewById(R.id.couponRecyclerView);
        LoginAndMainTest.await(() -> list.getAdapter().getItemCount() == 1);
        click(coupons, R.id.confirmBtn);
        // Hands the coupon screen's result to the checkout, which then recalculates the price.
        MembersTest.returnResult(checkout, coupons);
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
    }

    /** Taps the category (by uid) on the main screen; gives the tile at the position of its grid. */
    static View tile(MainActivity main, long categoryUid, int position) {
        // Finds the category's index in RamStatic.categoryOptions and clicks that list position,
        // so the list must show categories in that order.
        for (int i = 0; i < RamStatic.categoryOptions.size(); i++) {
            if (RamStatic.categoryOptions.get(i).getSdkCategory().getUid() == categoryUid) {
                shadowOf((ListView) main.findViewById(R.id.ctg_ls)).performItemClick(i);
            }
        }
        android.widget.GridView grid = main.findViewById(R.id.product_gv);
        // Asks the adapter for a new view of that position (no view to reuse), bound to the grid's
        // current data.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void aComboFromItsCategoryCostsTheCombosPrice() throws Exception {
        // Seeds an enabled combo rule with group 71 at price 6, shown in the category list,
        // holding one Cola and one Green tea.
        MembersTest.seed("promotionRule", "{uid:507,type:'PromotionCombo',name:'Cola + Green tea',enable:1,startDatetime:'2020-01-01 00:00:00',endDatetime:'2099-12-31 23:59:59',forCustomer:0}");
        MembersTest.seed("promotionComboGroup", "{uid:71,promotionRuleUid:507,comboName:'Cola + Green tea',comboPrice:6,showInCategory:1}");
        MembersTest.seed("promotionCombo", "{uid:73,promotionComboGroupUid:71,productUid:101,productQuantity:1}");
        MembersTest.seed("promotionCombo", "{uid:74,promotionComboGroupUid:71,productUid:102,productQuantity:1}");
        MainActivity main = login();
        // Taps the first tile of the category with uid -998, which opens the combo selection.
        MembersTest.click(tile(main, -998, 0).findViewById(R.id.root_ll));
        ComboSelectActivity combo = next(main, ComboSelectActivity.class);
        MembersTest.click(MembersTest.last(combo.getWindow().getDecorView(), android.widget.Button.class)); // both items are fixed
        // The combo screen's result goes back to the main screen, which adds the combo to the
        // cart.
        shadowOf(main).receiveResult(combo.getIntent(), shadowOf(combo).getResultCode(), null);
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        // The tile's count shows one combo in the cart.
        assertEquals("x1.00", ((TextView) tile(main, -998, 0).findViewById(R.id.cnt)).getText().toString());
        // No product uids are passed: the cart already holds the combo.
        CheckoutActivity checkout = checkout(main);
        assertEquals("6.00", text(checkout, R.id.amount_tv)); // not Cola 3.00 + Green tea 4.50
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        Ticket ticket = lastTicket();
        assertEquals(0, new BigDecimal("6").compareTo(ticket.getSdkTicket().getTotalAmount()));
        runServices();
        assertEquals(0, new BigDecimal("6").compareTo(uploaded(ticket.getSdkTicket().getUid()).get("totalAmount").getAsBigDecimal()));
    }

    @Test
    public void aPassCardFromItsCategoryIsSoldToTheMember() throws Exception {
        // Product 401 sells at 25; the pass promotion links it to pass product 91.
        MembersTest.seed("product", "{uid:401,name:'Cola x10',barcode:'6900000000401',buyPrice:20,sellPrice:25,stock:100,enable:1}");
        MembersTest.seed("passProductPromotion", "{uid:9201,passProductUid:91,productUid:401,enable:1}"); // card 91 at the till
        MainActivity main = login();
        // Taps the first tile of the category with uid -997, putting product 401 in the cart.
        MembersTest.click(tile(main, -997, 0));
        CheckoutActivity checkout = checkout(main);
        assertEquals("25.00", text(checkout, R.id.amount_tv));
        payMethod(checkout, 2);
        chooseMember(checkout, "Emil");              // no pass cards yet
        payMethod(checkout, 1);
        runServices();
        keys("OK");
        LoginAndMainTest.await(checkout::isFinishing);
        long uid = lastTicket().getSdkTicket().getUid();
        // The saved item row carries pass product uid 91.
        assertEquals(91, TicketItemDao.getInstance().queryByTicketUid(uid).get(0).getPromotionPassProductUid());
        uploaded(uid);
        // After the upload the member with uid 802 holds exactly one card of pass product 91 with
        // 10 uses.
        List<JsonObject> cards = CloudServer.store().where("customerPassProduct", "customerUid", 802);
        assertEquals(1, cards.size());
        assertEquals(91, cards.get(0).get("passProductUid").getAsInt());
        assertEquals(10, cards.get(0).get("availableTimes").getAsInt());
    }
}
