/*
 * Robolectric tests that sign in, take the service start the main screen queued, run SystemService
 * themselves and check what it does against an in-process CloudServer. They cover polled and
 * manual cloud sync, promotion rules pricing a sale, the upload of tickets and hang-order records
 * while the network comes and goes, and the LAN hang-order socket server. Shared state lives in
 * statics: the CloudServer store, the database tables, the SyncManager intervals, the RamStatic
 * caches and the Otto bus. tearDown resets the intervals, empties the tables and restarts the
 * cloud, so each test begins from the seed data. Each test must call loginAndRunServices, directly
 * or through hostTill, before it touches the service or the bus.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static cn.valririo.www.android_phone_pos.LoginAndMainTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.CloudServer;
import cloud.Store;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ByteUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.HangOrderDb;
import cn.valririo.www.database.OperateDtoDb;
import cn.valririo.www.database.OperateLogDb;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.vo.HangOrderRecord;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;

/**
 * The background services the main screen starts (SystemService): cloud sync by polling and by
 * hand, the upload of tickets and other records, and the LAN hang-order server of the host till.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    /**
     * Set only by loginAndRunServices; tearDown checks SystemService.getInstance() rather than
     * this field before destroying.
     */
    private ServiceController<SystemService> service;
    /**
     * JUnit 4 builds a new test object for each test method, so every test starts with empty event
     * lists.
     */
    private final Events events = new Events();

    /** What the background services post on the bus. */
    public static class Events {
        /**
         * Type numbers of each RefreshEvent, in the order they arrive. Tests read these lists
         * inside await while posts may come from other threads, and a copy-on-write list lets a
         * stream iterate without a ConcurrentModificationException.
         */
        final List<Integer> refreshed = new CopyOnWriteArrayList<>();
        /**
         * One entry per TicketUploadEvent: a map from ticket uid to a status, which the upload
         * test looks up by the sale's uid.
         */
        final List<Map<Long, Integer>> uploads = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RefreshEvent event) {
            refreshed.add(event.getType());
        }

        @Subscribe
        public void on(TicketUploadEvent event) {
            uploads.add(event.getTicketStatusMap());
        }
    }

    @BeforeClass
    public static void cloud() {
        // One cloud serves the whole class; tearDown restarts it after each test to get a fresh
        // store.
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() {
        // Unregistered first, so events posted while the service shuts down don't land in this
        // test's lists.
        BusProvider.getInstance().unregister(events);
        // If a test failed before the service was built, no instance exists and there is nothing
        // to destroy.
        if (SystemService.getInstance() != null) {
            service.destroy();
        }
        // The intervals are static, and the polling test shortens them to 300 ms. Without this
        // reset, later tests would poll every 300 ms.
        SyncManager.pollQueryInterval = 5 * 60000L;
        SyncManager.pollConfirmInterval = 10 * 60000L;
        DbHelper.clearAllTables(); // the database stays open from test to test: no orders, configs or tables left behind
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    /** Signs in (cashier 1001), opens the main screen and runs the service it starts. */
    private MainActivity loginAndRunServices() throws Exception {
        // Registered before sign-in so the events of the first sync after login are also recorded.
        BusProvider.getInstance().register(events);
        DbHelper.clearAllTables(); // a till that held nothing before
        MainActivity main = CheckoutTest.login();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records startService calls. The test waits for the intent, peeks at it
        // to check the class without taking it off the queue, then takes it to build the service.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(SystemService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // create() then startCommand(flags 0, startId 1) runs the service's start path once, the
        // way the system would.
        service = Robolectric.buildService(SystemService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return main;
    }

    /**
     * Builds a JsonObject from alternating name/value arguments, passing each value through the
     * app's Gson. For example, row("uid", 506, "configValue", "1") gives
     * {"uid":506,"configValue":"1"}. A name that isn't a String fails the cast, and an odd count
     * throws at pairs[i + 1].
     */
    private static JsonObject row(Object... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.add((String) pairs[i], JsonUtil.getInstance().toJsonTree(pairs[i + 1]));
        }
        return row;
    }

    /** A change made on the cloud: a sync message for the shop 3001. */
    private static void syncMessage(String key, int type, String json) {
        // Each message takes a new uid from the store. The key is what the till later confirms,
        // which is why the polling test counts distinct keys in syncConfirmed.
        CloudServer.store().insert("syncMessage", row("key", key, "userId", 3001, "toUserId", 3001,
                "fromUserId", 3001, "uid", CloudServer.store().nextId(), "syncTypeNumber", type,
                "json", json, "datetime", "2026-12-17 08:00:00"));
    }

    /** One item of a type-140 sync definition. */
    private static JsonObject item(String entity, String action, JsonObject values, String key, Object value) {
        // Each field in values becomes one assign expression, and the item gets a single equality
        // condition on key. For example, item("SyncCustomPayMethod", "insert", {name, enable,
        // isOem}, "code", 9001) gives three assignments and the condition code = 9001.
        JsonArray assign = new JsonArray();
        for (String name : values.keySet()) {
            assign.add(row("field", row("name", name), "parameter", values.get(name)));
        }
        JsonArray condition = new JsonArray();
        condition.add(row("field", row("name", key), "parameter", value));
        return row("entityName", entity, "actionName", action, "assignExpressions", assign,
                "condition", row("conditionExpressions", condition));
    }

    @Test
    public void cloudChangesReachTheTillByPolling() throws Exception {
        SyncManager.pollQueryInterval = 300; // the code's own timing fields, shortened
        SyncManager.pollConfirmInterval = 300;
        Store store = CloudServer.store();
        // config 506 (point redemption) is what turns polling on
        store.insert("userConfig", row("uid", 506, "userId", 3001, "configTypeNumber", 506, "configValue", "1"));
        loginAndRunServices();
        await(() -> !TokenStore.getPostBackKey().isEmpty());

        // the cloud changes Cola's price (type 10) and, by a sync definition (type 140), adds a
        // promotion rule, a user config (130: dine-in print) and a custom pay method
        JsonObject cola = store.find("product", "uid", 101).deepCopy();
        // The copy is edited, not the store's product row, so the cloud's product keeps its old
        // price. The till can only reach 3.5 through the sync message.
        cola.addProperty("sellPrice", 3.5);
        syncMessage("k1", 10, "[" + cola + "]");
        JsonArray items = new JsonArray();
        items.add(item("SyncPromotionRule", "insert", row("userId", 3001, "type", "PromotionProductDiscount",
                "name", "Tea days", "enable", 1), "uid", 9901));
        items.add(item("SyncUserConfig", "insert", row("userId", 3001, "configTypeNumber", 130, "configValue", "1"), "uid", 130));
        items.add(item("SyncCustomPayMethod", "insert", row("name", "Voucher", "enable", 1, "isOem", 0), "code", 9001));
        syncMessage("k2", 140, row("syncDefinitionItems", items).toString());

        // Both the price change (type 10) and the promotion rule (type 140) must be written to the
        // local tables.
        await(() -> count("SELECT count(*) FROM product WHERE uid=101 AND sellPrice=3.5") == 1
                && count("SELECT count(*) FROM promotionrule WHERE uid=9901") == 1);
        // The config flag and refresh type 18 are awaited together because they may settle at
        // different moments. Types 11 and 22 are then expected to have arrived already.
        await(() -> AppSettings.enableDineInPrint && events.refreshed.contains(18));
        assertTrue(events.refreshed.toString(), events.refreshed.contains(11) && events.refreshed.contains(22));
        assertTrue(RamStatic.payMethods.stream().anyMatch(m -> Integer.valueOf(9001).equals(m.getCode())));
        // the handled keys are confirmed to the cloud and their records closed
        await(() -> store.table("syncConfirmed").stream().map(r -> r.get("key").getAsString()).distinct().count() == 2);
        await(() -> count("SELECT count(*) FROM syncrecord WHERE state=2") == 2);

        // a notice (type 200) that the shop's attributes changed downloads all 2500 of them, 2000 a page,
        // and their package, which the sale reads from memory
        for (int uid = 1; uid <= 2500; uid++) {
            store.insert("productAttribute", row("uid", uid, "userId", 3001, "packageUid", 1, "attributeName", "A" + uid));
        }
        store.insert("productAttributePackage", row("uid", 1, "userId", 3001, "packageName", "Toppings", "enjoyDiscount", 1, "enable", 1));
        JsonArray notice = new JsonArray();
        notice.add(item("SyncSystemNotification", "insert", row("typeNumber", "200", "content", "SyncProductAttribute,SyncProductAttributePackage"), "uid", 77));
        syncMessage("k3", 140, row("syncDefinitionItems", notice).toString());
        await(() -> count("SELECT count(*) FROM productattribute") == 2500);
        await(() -> RamStatic.productAttributePackages.stream().anyMatch(p -> p.getUid() == 1 && p.getEnjoyDiscount() == 1));
    }

    /** The shop's gift and cash-back rules come down at login and price a sale on the main screen. */
    @Test
    public void giftAndCashBackRulesFromTheCloudPriceASale() throws Exception {
        CloudServer.store().find("promotionRule", "uid", 504).addProperty("enable", 1); // paused in the seed data
        CloudServer.store().find("promotionRule", "uid", 505).addProperty("enable", 1);
        MainActivity main = loginAndRunServices();
        android.widget.ListView categories = main.findViewById(R.id.ctg_ls);
        android.widget.GridView products = main.findViewById(R.id.product_gv);
        // Uids to tap in each category, by category index. positionOf finds each uid's place in
        // the grid, so the test doesn't depend on grid order.
        long[][] taps = {{103}, {201, 201}, {301, 301, 301, 301}}; // per category: Water; 2 Crisps; 4 Apples
        for (int category = 0; category < taps.length; category++) {
            shadowOf(categories).performItemClick(category);
            for (long uid : taps[category]) {
                shadowOf(products).performItemClick(LoginAndMainTest.positionOf(products, uid));
            }
        }
        // The total is read only after the selling manager finishes recalculating, or the field
        // could still show an earlier sum.
        await(() -> !cn.valririo.www.checkout.SellingManager.recalculating);
        // 2 + 12 + 32: the Water is the Crisps' gift, and the Apples (32, left to the later
        // rules) reach the 5 back from 25
        String amount = ((android.widget.TextView) main.findViewById(R.id.amount_tv)).getText().toString();
        // The worked sum is 2 + 12 + 32 = 46. Minus the 2 of the free Water and the 5 back, that
        // gives 39. endsWith ignores any currency prefix on the label.
        assertTrue(amount, amount.endsWith("39.00"));
    }

    @Test
    public void syncByHandFromTheAccountScreen() throws Exception {
        loginAndRunServices();
        CloudServer.store().find("product", "uid", 102).addProperty("sellPrice", 5);
        // setup() takes the activity through create, start and resume, so the sync button is live.
        H5AccountActivity account = Robolectric.buildActivity(H5AccountActivity.class).setup().get();
        account.findViewById(R.id.sync_btn).performClick();
        // Runs the work the click posted to the main looper before waiting on the database.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> count("SELECT count(*) FROM product WHERE uid=102 AND sellPrice=5") == 1);
        // a second tap within 5 minutes is refused
        account.findViewById(R.id.sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows only as a toast, so the toast text is compared with the string
        // resource.
        assertEquals(account.getString(R.string.query_sync_time_less), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketsAndRecordsGoUpWhenTheNetworkIsThere() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        MainActivity main = loginAndRunServices();
        // The arguments are detailed state, type, subtype, isAvailable and state. Both states say
        // DISCONNECTED, so the uploader should see no network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        android.app.Activity checkout = CheckoutTest.checkout(main, 101); // Cola 3.00, paid in cash
        // Pays 5 in cash for the 3.00 sale. OK then closes the checkout screen.
        CheckoutTest.keys("5");
        CheckoutTest.keys("OK");
        await(checkout::isFinishing);
        Ticket sale = CheckoutTest.lastTicket();
        long uid = sale.getSdkTicket().getUid();
        // records of the hang-order screens (not in this app) kept for the cloud
        Gson gson = JsonUtil.getInstance();
        HangOrderDb.getInstance().insert(gson.fromJson("{uid:7001,json:'{}',status:0}", HangOrderRecord.class));
        OperateLogDb.getInstance().insert(gson.fromJson("{uid:7002,json:'{action:\\'open drawer\\'}'}", OperateLog.class));
        // This type-1 record points at hang order 7001. On the cloud it shows up as a
        // hangOrderCancel row with hangOrderUid 7001.
        OperateDtoDb.getInstance().insert(gson.fromJson("{uid:7003,type:1,hangOrderUid:7001,json:'{}'}", OperateDtoRecord.class));

        // A fixed sleep rather than await, because the test checks that nothing happens. The sale
        // keeps sentState 1 and the cloud ticket table stays empty.
        Thread.sleep(3500); // offline: a pass of the uploader goes by, the sale waits
        assertEquals(1, count("SELECT sentState FROM ticket WHERE uid=" + uid));
        assertTrue(CloudServer.store().table("ticket").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        JsonObject sent = CheckoutTest.uploaded(uid);
        // The single Cola gives exactly one ticket item.
        assertEquals(1, sent.getAsJsonArray("ticketItems").size());
        await(() -> count("SELECT sentState FROM ticket WHERE uid=" + uid) == 0);
        // The upload event maps the sale's uid to 0, the same value sentState reaches locally.
        await(() -> events.uploads.stream().anyMatch(m -> Integer.valueOf(0).equals(m.get(uid))));
        Store store = CloudServer.store();
        await(() -> store.table("hangOrder").size() == 1 && store.table("operateLog").size() == 1
                && store.table("hangOrderCancel").size() == 1);
        assertEquals("open drawer", store.table("operateLog").get(0).get("action").getAsString());
        assertEquals(7001, store.table("hangOrderCancel").get(0).get("hangOrderUid").getAsLong());
        // After upload the hang order is marked status 1 locally, and the operate logs are removed
        // from the till.
        await(() -> HangOrderDb.getInstance().queryHangOrders("status=?", new String[]{"1"}).size() == 1
                && OperateLogDb.getInstance().queryOperateLogs().isEmpty());

        // the sale reversed at the till: the reversal follows
        sale = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid + ""}).get(0);
        sale.getSdkTicket().setReversed(1);
        TicketDao.getInstance().updateTicket(sale);
        // The reversal moves the local sentState to 4, and the cloud copy carries reversed = 1.
        await(() -> count("SELECT sentState FROM ticket WHERE uid=" + uid) == 4);
        assertEquals(1, store.find("ticket", "uid", uid).get("reversed").getAsInt());
    }

    /** A terminal's request to the host: [4-byte length][JSON], answered the same way. */
    private static JsonObject hang(int port, JsonObject job) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A read timeout of 10 s makes a missing reply fail the test instead of blocking it
            // forever.
            socket.setSoTimeout(10000);
            byte[] body = job.toString().getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The 4-byte length is written with ByteUtil, and the reply's length is read back with
            // its bytesToInt, so the same encoding is used both ways.
            out.write(ByteUtil.getBytes(body.length));
            out.write(body);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] length = new byte[4];
            // readFully blocks until all the bytes arrive, or throws EOFException if the host
            // closes the socket early.
            in.readFully(length);
            byte[] reply = new byte[ByteUtil.bytesToInt(length)];
            in.readFully(reply);
            return JsonParser.parseString(new String(reply, "UTF-8")).getAsJsonObject();
        }
    }

    /** Signs in on a free hang-order port; managerCommType 0: this till is the host. */
    private int hostTill() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed at once so the host till
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Written before sign-in so the service finds the port when it starts its server.
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", Context.MODE_PRIVATE).edit()
                .putString("hangServerPort", String.valueOf(port)).commit();
        loginAndRunServices();
        // Tries to connect until the host's server accepts, so no request is sent before it
        // listens.
        await(() -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        return port;
    }

    /**
     * The array counterpart of row: each element goes through the app's Gson.
     */
    private static JsonArray list(Object... elements) {
        JsonArray array = new JsonArray();
        for (Object element : elements) {
            array.add(JsonUtil.getInstance().toJsonTree(element));
        }
        return array;
    }

    @Test
    public void theHostTillAnswersTheHangOrderTerminals() throws Exception {
        int port = hostTill();
        // A request of type 7 alone gets status success.
        assertEquals("success", hang(port, row("type", 7)).get("status").getAsString());

        // queue-number mode: a new order "8" with 2 Cola at 3.00
        JsonObject product = row("sdkProduct", CloudServer.store().find("product", "uid", 101), "qty", 2, "amount", 6, "hangItemUid", 81);
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject order = row("uid", 801, "markNO", "8", "products", products);
        JsonObject newOrder = row("type", 0, "versionType", 0, "markNO", "8", "account", "shop1", "sdkSocketOrder", order);
        JsonObject reply = hang(port, newOrder);
        assertEquals(reply.toString(), "success", reply.get("status").getAsString());
        assertEquals(1, RamStatic.hangReceipts.size());
        // Sending the same order again is answered with the message "repeat".
        assertEquals("repeat", hang(port, newOrder).get("message").getAsString());
        // Type 1 for account shop1 lists the one stored receipt.
        assertEquals(1, hang(port, row("type", 1, "versionType", 0, "account", "shop1")).getAsJsonArray("hangReceipts").size());
        // The same request object is reused. Changing only the account turns the reply into
        // "fail".
        newOrder.addProperty("account", "other");
        assertEquals("fail", hang(port, newOrder).get("status").getAsString());

        // serving flag, then 3 Cola at 2.50 (a manual discount), then the order deleted
        JsonArray servings = new JsonArray();
        servings.add(row("hangOrderUid", 801, "hangOrderItemUid", 81, "flag", 1));
        assertEquals("success", hang(port, row("type", 3, "socketHangServings", servings)).get("status").getAsString());
        assertEquals(Integer.valueOf(1), RamStatic.hangReceipts.get(0).getProducts().get(0).getFlag());
        JsonArray changes = new JsonArray();
        changes.add(row("hangOrderUid", 801, "hangOrderItemUid", 81, "quantity", 3, "price", 2.5));
        reply = hang(port, row("type", 4, "socketHangItemChanges", changes));
        assertEquals(reply.toString(), "success", reply.get("status").getAsString());
        // 3 × 2.50 = 7.50. The amount is rounded to 2 places so the string compares exactly.
        assertEquals("7.50", RamStatic.hangReceipts.get(0).getAmount().setScale(2, java.math.RoundingMode.HALF_UP).toString());
        assertEquals("fail", hang(port, row("type", 6, "socketHangTableExchange", row("fromTableUid", 1, "toTableUid", 2)))
                .get("status").getAsString()); // no tables in queue-number mode
        JsonArray delete = new JsonArray();
        delete.add(801);
        assertEquals("success", hang(port, row("type", 5, "deleteReceiptUids", delete, "isNotKitchenPrint", true)).get("status").getAsString());
        assertTrue(RamStatic.hangReceipts.isEmpty());

        // a request the host can't read still gets an answer
        reply = hang(port, row("type", 3));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.json_error), reply.get("message").getAsString());
    }

    @Test
    public void tableOrdersFollowTheTableRules() throws Exception {
        Store store = CloudServer.store(); // the shop's hall with tables T1 and T2
        store.insert("restaurantArea", row("uid", 61, "userId", 3001, "name", "Hall"));
        store.insert("restaurantTable", row("uid", 611, "userId", 3001, "restaurantAreaUid", 61, "name", "T1"));
        store.insert("restaurantTable", row("uid", 612, "userId", 3001, "restaurantAreaUid", 61, "name", "T2"));
        int port = hostTill();
        // The area and its tables come down at login, so RamStatic holds the one hall.
        assertEquals(1, RamStatic.sdkRestaurantAreas.size());

        JsonObject t1 = row("uid", 611, "name", "T1");
        JsonObject cola = row("sdkProduct", store.find("product", "uid", 101), "qty", 1, "amount", 3, "hangItemUid", 91);
        JsonObject order = row("uid", 901, "products", list(cola), "sdkRestaurantTables", list(t1));
        // hangAction 0 hangs the order on a single table, T1.
        JsonObject single = row("type", 0, "versionType", 1, "hangAction", 0, "account", "shop1", "sdkSocketOrder", order);
        assertEquals("success", hang(port, single).get("status").getAsString());
        assertEquals("repeat", hang(port, single).get("message").getAsString()); // T1 has its order
        // hangAction 2 with only T1 listed is refused with the error that asks for more tables.
        JsonObject combine = row("type", 0, "versionType", 1, "hangAction", 2, "account", "shop1", "sdkSocketOrder", order);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hang_combined_need_more_error),
                hang(port, combine).get("message").getAsString());
        // queue-number requests are refused in table mode
        assertEquals("fail", hang(port, row("type", 0, "versionType", 0, "account", "shop1", "sdkSocketOrder", row("markNO", "3"))).get("status").getAsString());

        // more for T1's order, then the order moves to T2
        JsonObject more = row("uid", 902, "sameId", 901, "products", list(cola), "sdkRestaurantTables", list(t1));
        assertEquals("success", hang(port, row("type", 2, "versionType", 1, "account", "shop1", "sdkSocketOrder", more)).get("status").getAsString());
        assertEquals(2, RamStatic.sameIdMap.get(901L).size());
        JsonObject move = hang(port, row("type", 6, "socketHangTableExchange", row("fromTableUid", 611, "toTableUid", 612)));
        assertEquals(move.toString(), "success", move.get("status").getAsString());
        // tableUidMap maps a table uid to its order uids. After the move, T2 holds 901, and T1's
        // entry is either gone or empty.
        assertEquals(java.util.Collections.singletonList(901L), RamStatic.tableUidMap.get(612L));
        assertTrue(RamStatic.tableUidMap.get(611L) == null || RamStatic.tableUidMap.get(611L).isEmpty());
    }
}
