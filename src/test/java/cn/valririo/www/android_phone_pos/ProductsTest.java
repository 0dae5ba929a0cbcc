/*
 * Covers the product screens of a till in Robolectric against a local CloudServer. The tests
 * search products into the sale and add products (barcode guessing, duplicates, photos). They also
 * pick suppliers, show and answer stock-flow records, and edit products and their photos. Further
 * tests scan scale barcodes, print labels, open cases to sell single cans and add a category. Most
 * helpers are static and shared with the other test classes: idle drains the main looper, next
 * starts the screen an activity opened last, answer hands a screen's result back, and button and
 * find locate a Button by its text. Tests that replace a cloud handler or shorten the sync poll
 * interval put it back in a finally block.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;

/** Products: search and add to the sale, add, edit, suppliers and stock-flow records. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @BeforeClass
    public static void cloud() {
        // Starts the in-process cloud once, for all the tests of this class.
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        new LoginAndMainTest().tearDown(); // also ends the login screens, else each answers the next test's sign-in
    }

    /**
     * Runs every task now queued on the main looper. Steps call it after each tap or typed text,
     * so that posted work has happened before the test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as LoginAndMainTest does, allowing the whole download more time on a busy machine. */
    static MainActivity login() throws Exception {
        // Waits up to 2400 x 25 ms = 60 s for the login screen to finish, idling on each round so
        // the download's callbacks run.
        final Activity login = LoginAndMainTest.typeAndLogin("shop1", "123456");
        for (int i = 0; i < 2400 && !login.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        // Whatever the login screen opened last is the main screen.
        return (MainActivity) next(login);
    }

    /** Starts the screen the activity opened last (for a result or not). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the screen from the caller's queue of started intents; assertNotNull fails with a
        // clear message when none was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        // The cast is unchecked, so a caller that assigns the result to a different type fails at
        // its own call site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return LoginAndMainTest.open(type, intent); // ended after the test, so none stays on the app's bus
    }

    /** Item of the main screen's "more" menu. */
    static <T extends Activity> T menu(MainActivity main, int item) throws Exception {
        // Opens the popup through the title bar's handler, then runs the menu item by identifier.
        // In these tests, 1 opens the add form, 2 the search, 3 the label search, 4 the settings
        // and 5 the records.
        main.onTitleRightClick(main.findViewById(R.id.right_iv));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
        return next(main);
    }

    /** Taps a row of the screen's list, after the list's fast-tap interval; returns the screen. */
    static Activity pick(Activity list, int position) {
        // Resets ViewUtils' last-click time through reflection, so the tap is not dropped as
        // coming too soon after the previous one.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        // Takes the first ListView in the window and clicks the row with a null view, using the
        // position as the row id too.
        MembersTest.find(list.getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
        idle();
        return list;
    }

    /** Hands the screen's result to the activity that opened it. */
    static void answer(Activity caller, Activity screen, int requestCode) {
        // Robolectric matches the result to the caller's pending request by the screen's starting
        // intent, carrying the screen's result code and result intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null when no dialog exists yet, so await conditions can poll before the dialog
     * appears.
     */
    static Button button(Dialog dialog, String text) {
        return dialog == null ? null : find((ViewGroup) dialog.getWindow().getDecorView(), text);
    }

    /** The add form's save button (the host's title bar). */
    static void save(Activity form) {
        // Searches the whole window for the button with the save text, so it finds the button
        // wherever the host's title bar sits.
        find((ViewGroup) form.getWindow().getDecorView(), form.getString(R.string.save)).performClick();
        idle();
    }

    /**
     * Depth-first search that compares the button's text using contentEquals on CharSequence. A
     * group containing a match is searched a second time to return the button, and null comes back
     * when nothing matches.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            } else if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) {
                return find((ViewGroup) v, text);
            }
        }
        return null;
    }

    /**
     * The cloud's product row with this barcode, or null when there is none.
     */
    static JsonObject cloudProduct(String barcode) {
        return CloudServer.store().find("product", "barcode", barcode);
    }

    @Test
    public void searchByKeywordAddsTheHitToTheSale() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.search_iv).performClick();
        idle();
        Activity search = next(main);
        // Typing a name with a single hit adds it to the basket directly, without a tap.
        type(search, R.id.keyword_et, "Green");
        assertEquals(1, RamStatic.loginData.state.basketProducts.size());
        assertEquals("Green tea", RamStatic.loginData.state.basketProducts.get(0).getSdkProduct().getName());

        // an unknown barcode is told as not found
        type(search, R.id.keyword_et, "6999999999999");
        // After the unknown barcode, the basket still holds only the first hit.
        assertEquals(search.getString(R.string.product_not_found), toast());
        assertEquals(1, RamStatic.loginData.state.basketProducts.size());
    }

    /** Fills the add form: a generated barcode (not looked up), the name, price, a stock of 1 and the first category. */
    static void fill(Activity form, String name, String price) throws Exception {
        // create_btn fills in a generated barcode, so the form does not wait for a lookup of a
        // typed one.
        form.findViewById(R.id.create_btn).performClick();
        idle();
        type(form, R.id.name_et, name);
        type(form, R.id.sellprice_et, price);
        type(form, R.id.stock_et, "1");
        form.findViewById(R.id.category_ll).performClick();
        idle();
        pickCategory(form, 0);
    }

    /** A photo file of this many bytes (an empty one the cloud refuses). */
    static java.io.File photo(String name, int size) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Answers the photo picker the screen opened last with these photos (ids 1, 2, ...). */
    static void pickPhotos(Activity screen, java.io.File... files) {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
        // Each id is the list's size after adding the path, which makes the ids 1..n in order: two
        // files get [1, 2].
        for (java.io.File file : files) {
            paths.add(file.getPath());
            ids.add(paths.size());
        }
        Intent picked = new Intent();
        picked.putStringArrayListExtra("SELECTED_PHOTOS", paths);
        picked.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", ids);
        // Answers the intent this screen started last, which must be the photo picker.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        idle();
    }

    /** The cloud answers a good photo last, as it would a slower upload; gives back its own upload handler. */
    static CloudServer.Handler goodPhotosAnsweredLast() {
        // Fetches the handler currently registered for uploads from the cloud's private handlers
        // map, keyed by request path.
        CloudServer.Handler upload = ReflectionHelpers.<java.util.Map<String, CloudServer.Handler>>getField(CloudServer.get(), "handlers").get("pos/v1/product/uploadImage");
        CloudServer.get().on("pos/v1/product/uploadImage", call -> {
            // Only uploads with image data are held back, for up to 500 ms, so an empty upload,
            // which gets refused, is answered first.
            if (!call.param("imageData").isEmpty()) {
                CloudServer.store().wait(500); // lets a refused one through first
            }
            return upload.handle(call);
        });
        // The original handler is returned so that the caller can register it again once the test
        // ends.
        return upload;
    }

    /** Picks the category at the position in the category picker the form opened. */
    static void pickCategory(Activity form, int position) throws Exception {
        Activity picker = next(form);
        ListView list = picker.findViewById(R.id.item_ls);
        // Taps the row, then hands the picker's result back to the form.
        shadowOf(list).performItemClick(position);
        idle();
        answer(form, picker, 177);
    }

    @Test
    public void addASingleProductGuessedFromItsBarcode() throws Exception {
        MainActivity main = login();
        final Activity form = menu(main, 1);
        // the name and price come from the cloud's product library, 1 s after typing
        type(form, R.id.barcode_et, "6920000000017");
        final EditText name = form.findViewById(R.id.name_et);
        // The guess comes in asynchronously, so the await holds until the product library's name
        // appears.
        await(() -> "Orange juice".equals(name.getText().toString()));
        assertEquals("5.50", ((TextView) form.findViewById(R.id.sellprice_et)).getText().toString());
        // the guess is asked once: a name typed afterwards stays
        type(form, R.id.name_et, "Juice");
        // Idles for 60 x 25 ms = 1.5 s, longer than the 1 s guess delay, to show that a second
        // guess never overwrites the typed name.
        for (int i = 0; i < 60; i++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals("Juice", name.getText().toString());

        form.findViewById(R.id.category_ll).performClick();
        idle();
        pickCategory(form, 0); // Drinks
        type(form, R.id.stock_et, "12");
        type(form, R.id.buyprice_et, "3");
        save(form);
        // The save is done once the cloud has the row and the success dialog offers back-to-menu.
        await(() -> cloudProduct("6920000000017") != null && button(ShadowDialog.getLatestDialog(), form.getString(R.string.back_to_menu)) != null);
        JsonObject added = cloudProduct("6920000000017");
        assertEquals("Juice", added.get("name").getAsString());
        assertEquals(11, added.get("categoryUid").getAsInt());
        assertEquals(5.5, added.get("sellPrice").getAsDouble(), 0);
        assertEquals(12, added.get("stock").getAsInt());
        // 3001 is the userId the test rows of this shop use.
        assertEquals(3001, added.get("userId").getAsInt());

        // "back" returns the new product to the main screen
        button(ShadowDialog.getLatestDialog(), form.getString(R.string.back_to_menu)).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // a product with a letter in its barcode and two photos: the cloud refuses the second (answered first) and the cover
        CloudServer.Handler cover = ReflectionHelpers.<java.util.Map<String, CloudServer.Handler>>getField(CloudServer.get(), "handlers").get("pos/v1/product/updateProductImages");
        CloudServer.Handler upload = goodPhotosAnsweredLast();
        // Every cover update now fails with a 500, while the uploads keep going through the
        // wrapper.
        CloudServer.get().on("pos/v1/product/updateProductImages", call -> cloud.Reply.error(500, "busy"));
        try {
            final Activity again = menu(main, 1);
            fill(again, "Tea", "4");
            type(again, R.id.barcode_et, "TEA-1");
            again.findViewById(R.id.fl_photo_add).performClick();
            idle();
            // One real 1024-byte photo and one empty file, which the cloud refuses and answers
            // first.
            pickPhotos(again, photo("tea.jpg", 1024), photo("empty.jpg", 0));
            save(again);
            // The failure ends in a dialog closed with OK rather than in the finish dialog.
            await(() -> button(ShadowDialog.getLatestDialog(), again.getString(android.R.string.ok)) != null);
            assertEquals(again.getString(R.string.upload_image_fail), toast());
            assertTrue(cloudProduct("TEA-1").get("uid").getAsLong() != 0); // its own uid, kept apart from other such barcodes
        } finally {
            // Puts back both original handlers even if an assertion failed, since the cloud is
            // shared with the later tests.
            CloudServer.get().on("pos/v1/product/uploadImage", upload);
            CloudServer.get().on("pos/v1/product/updateProductImages", cover);
        }
    }

    @Test
    public void aBarcodeTheShopHasIsRefused() throws Exception {
        MainActivity main = login();
        Activity form = menu(main, 1);
        fill(form, "Cola again", "3");
        type(form, R.id.barcode_et, "6900000000101"); // Cola's
        // The save stops at the duplicate barcode; only Cola's original row is in the cloud.
        save(form);
        assertEquals(form.getString(R.string.has_same_barcode_product), toast());
        assertEquals(1, CloudServer.store().where("product", "barcode", "6900000000101").size());
    }

    @Test
    public void pickASupplierForTheProductAndForAStockFlow() throws Exception {
        MainActivity main = login();
        Activity form = menu(main, 1);
        form.findViewById(R.id.supplier_ll).performClick();
        idle();
        Activity select = next(form);
        android.support.v7.widget.RecyclerView list = select.findViewById(R.id.supplier_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount()); // the enabled ones
        // Next with nothing selected shows a prompt and does not leave the screen.
        select.findViewById(R.id.next_btn).performClick();
        idle();
        assertEquals(select.getString(R.string.select_supplier_first), toast());
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        select.findViewById(R.id.next_btn).performClick();
        idle();
        // The chosen supplier's name is written into the form's supplier field.
        answer(form, select, 169);
        assertEquals("City Drinks", ((TextView) form.findViewById(R.id.supplier_tv)).getText().toString());

        // a stock flow with one supplier picks it first (the flow screen itself is not in this app)
        Activity setting = menu(main, 4);
        setting.findViewById(R.id.supplier_single_ll).performClick();
        idle();
        Activity flowSelect = next(setting);
        // The stock-flow supplier picker is opened with fromMain set to 1.
        assertEquals(1, flowSelect.getIntent().getIntExtra("fromMain", 0));
    }

    @Test
    public void stockFlowRecordsNameTheOtherShop() throws Exception {
        MainActivity main = login();
        String lines = "[{\"uid\":1,\"sdkProduct\":{\"uid\":101},\"updateStock\":3},{\"uid\":2,\"sdkProduct\":{\"uid\":102},\"updateStock\":5}]";
        // Builds two records, type 12 coming in from another shop and type 13 going out to one.
        // Both carry the same two lines of 3 and 5 pieces.
        for (int type = 12; type <= 13; type++) {
            JsonObject sync = new JsonObject();
            // The uids are 912 and 913, one for each type.
            sync.addProperty("uid", 900 + type);
            sync.addProperty("syncTypeNumber", type);
            sync.addProperty("json", lines);
            sync.addProperty("datetime", "2026-12-01 10:00:00");
            sync.add("fromSdkUser", new com.google.gson.JsonParser().parse(type == 12 ? "{\"company\":\"North shop\"}" : "{\"company\":\"This shop\"}"));
            sync.add("toSdkUser", new com.google.gson.JsonParser().parse(type == 12 ? "{\"company\":\"This shop\"}" : "{\"company\":\"South shop\"}"));
            // Hands each record straight to SyncManager with true, without polling the cloud.
            cn.valririo.www.service.sync.SyncManager.getInstance().handleSync(
                    new com.google.gson.Gson().fromJson(sync, cn.valririo.www.vo.SdkSync.class), true);
        }
        Activity records = menu(main, 5);
        ListView list = records.findViewById(R.id.order_ls);
        assertEquals(2, list.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            // Builds each row afresh and joins its name and data texts into one string, so the
            // contains checks below can read both rows.
            View row = list.getAdapter().getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.name_tv)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.data_tv)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains(records.getString(R.string.flow_from) + " North shop|"));
        assertTrue(shown.toString(), shown.toString().contains(records.getString(R.string.flow_send_to) + " South shop|"));
        // The summary counts 2 products and 3 + 5 = 8 pieces.
        assertTrue(shown.toString(), shown.toString().contains("共2款 8件"));
    }

    /** Another shop's transfers reach the till by polling; one is accepted, one refused. */
    @Test
    public void acceptOneIncomingStockTransferAndRefuseAnother() throws Exception {
        // Config 506 turns on polling of the cloud.
        CloudServer.store().insert("userConfig", com.google.gson.JsonParser.parseString("{uid: 506, userId: 3001, configTypeNumber: 506, configValue: '1'}").getAsJsonObject());
        // A 300 ms poll interval lets the till see the cloud's messages within the test; the
        // finally block restores the default.
        cn.valririo.www.service.sync.SyncManager.pollQueryInterval = 300;
        cn.valririo.www.service.SystemService services = null;
        try {
            MainActivity main = LoginAndMainTest.login();
            services = HistoryTest.startServices();
            // Messages are inserted only once the post-back key is set, so the poll that follows
            // can fetch them.
            await(() -> !cn.valririo.www.storage.TokenStore.getPostBackKey().isEmpty());
            for (int i = 0; i < 2; i++) { // 3 Colas, then 5 Green teas
                JsonObject transfer = com.google.gson.JsonParser.parseString("{key: 'flow" + i + "', userId: 3001, toUserId: 3001, fromUserId: 3009, uid: " + (900 + i)
                        + ", syncTypeNumber: 12, datetime: '2026-12-01 10:00:00', fromSdkUser: {company: 'North shop'}, toSdkUser: {company: 'Corner Shop'}}").getAsJsonObject();
                // Message i moves 3 + 2i pieces of product 101 + i: 3 Colas for i = 0 and 5 Green
                // teas for i = 1.
                transfer.addProperty("json", "[{\"uid\": " + (i + 1) + ", \"sdkProduct\": {\"uid\": " + (101 + i) + ", \"name\": \"P" + i + "\"}, \"updateStock\": " + (3 + 2 * i) + "}]");
                CloudServer.store().insert("syncMessage", transfer);
            }
            // Both messages are now stored on the till, and the records list can show them.
            await(() -> cn.valririo.www.database.SyncDao.getInstance().count(null, null) == 2);
            Activity records = menu(main, 5);
            ListView list = records.findViewById(R.id.order_ls);
            for (int i = 0; i < 2; i++) {
                shadowOf(list).performItemClick(i);
                idle();
                final Activity detail = next(records);
                // The detail lists the line as name x quantity, for example "P0 x3.00".
                assertEquals("P" + i + " x" + (i == 0 ? "3.00" : "5.00"), MembersTest.find(detail.getWindow().getDecorView(), ListView.class).getAdapter().getItem(0));
                find((ViewGroup) detail.getWindow().getDecorView(), detail.getString(i == 0 ? R.string.flow_accept : R.string.flow_refuse)).performClick();
                await(detail::isFinishing);
                answer(records, detail, 106);
                // Accepting the first message sets its confirmed flag to 1, and refusing the
                // second sets it to 2.
                assertEquals(i + 1, CloudServer.store().find("syncMessage", "uid", 900 + i).get("confirmed").getAsInt());
            }
            for (int i = 0; i < 2; i++) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(records.getString(i == 0 ? R.string.product_flow_state_ok : R.string.product_flow_state_refuce), ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
            }
            // the accepted Colas are in the shop's stock, and reach the till by sync; the refused tea is not
            assertEquals(103, cloudProduct("6900000000101").get("stock").getAsInt());
            // Only the accepted transfer changes stock: Cola goes from 100 to 100 + 3 = 103, while
            // the tea stays at 50.
            assertEquals(50, cloudProduct("6900000000102").get("stock").getAsInt());
            await(() -> LoginAndMainTest.count("SELECT count(*) FROM product WHERE uid=101 AND stock=103") == 1);
        } finally {
            if (services != null) {
                // The service is stopped and the default interval restored whether or not the test
                // passed.
                services.onDestroy();
            }
            cn.valririo.www.service.sync.SyncManager.pollQueryInterval = 5 * 60000L;
        }
    }

    @Test
    public void editAProductPickedBySearchAndDropItsPhoto() throws Exception {
        // the device lets the app store pictures (the image cache is built with that right)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is set up again after the grant, so the image cache is built with write access.
        cn.valririo.www.app.PosApplication.getInstance().reinitStorage();
        MainActivity main = login();
        // a photo uploaded before (the cloud's and the till's record of it)
        JsonObject image = new JsonObject();
        image.addProperty("uid", 7001);
        image.addProperty("userId", 3001);
        image.addProperty("barcode", "6900000000201");
        image.addProperty("path", "product/7001/crisps.jpg");
        image.addProperty("isCover", 1);
        // The same photo is recorded in the cloud and on the till, so removing it must clear both.
        CloudServer.store().insert("productImage", image);
        cn.valririo.www.vo.SdkProductImage local = new cn.valririo.www.vo.SdkProductImage(7001);
        local.setBarcode("6900000000201");
        local.setPath("product/7001/crisps.jpg");
        cn.valririo.www.database.ProductImageDao.getInstance().insert(local);

        Activity search = menu(main, 2);
        // A single hit is picked at once, and the search screen finishes itself.
        type(search, R.id.keyword_et, "Crisps"); // the one hit is picked
        assertTrue(search.isFinishing());
        answer(main, search, 4);
        final Activity edit = next(main);
        type(edit, R.id.nameEt, "Crisps XL");
        type(edit, R.id.sellPriceEt, "6.5");
        ViewGroup photos = edit.findViewById(R.id.picture_mdf_ll);
        // Child 0 is the stored photo; its delete button drops it from the form.
        photos.getChildAt(0).findViewById(R.id.iv_product_del).performClick();
        idle();
        // right_tv saves the edit. The await holds until the finish dialog appears, after which
        // the cloud and the till have both dropped the photo.
        edit.findViewById(R.id.right_tv).performClick();
        idle();
        await(() -> button(ShadowDialog.getLatestDialog(), edit.getString(R.string.finish)) != null);
        JsonObject crisps = CloudServer.store().find("product", "uid", "201");
        assertEquals("Crisps XL", crisps.get("name").getAsString());
        assertEquals(6.5, crisps.get("sellPrice").getAsDouble(), 0);
        assertNull(CloudServer.store().find("productImage", "uid", "7001"));
        assertEquals(0, cn.valririo.www.database.ProductImageDao.getInstance().query("barcode=?", "6900000000201").size());
        button(ShadowDialog.getLatestDialog(), edit.getString(R.string.finish)).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** The product editor opened on the Crisps (201), as the search opens it; ended after the test. */
    static Activity crispsEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity.class);
        // The editor receives the till's product 201 wrapped in a Product with a quantity of one,
        // the same extra the search puts in.
        intent.putExtra("product", new cn.valririo.www.mo.Product(cn.valririo.www.database.ProductDao.getInstance().getProductByUid(201), java.math.BigDecimal.ONE));
        return LoginAndMainTest.open(cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity.class, intent);
    }

    @Test
    public void theEditorsPhotoPickerKeepsFourPhotosAndTheirIds() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cn.valririo.www.app.PosApplication.getInstance().reinitStorage();
        login();
        cn.valririo.www.vo.SdkProductImage old = new cn.valririo.www.vo.SdkProductImage(7001);
        old.setBarcode("6900000000201");
        old.setPath("product/7001/crisps.jpg");
        cn.valririo.www.database.ProductImageDao.getInstance().insert(old);
        Activity edit = crispsEditor();

        // two new photos picked: with the one on the cloud that leaves room for one more
        ViewGroup photos = edit.findViewById(R.id.picture_mdf_ll);
        // The last child of the photo row is the add slot, which opens the picker.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        idle();
        Intent picked = new Intent();
        picked.putStringArrayListExtra("SELECTED_PHOTOS", new java.util.ArrayList<>(java.util.Arrays.asList("/sd/a.jpg", "/sd/b.jpg")));
        picked.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new java.util.ArrayList<>(java.util.Arrays.asList(11, 12)));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, picked);
        idle();
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        idle();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(3, picker.getIntExtra("MAX_COUNT", 0)); // 4 in all; the picker answers with the new ones it was given

        // dropping the first new photo drops its id too
        photos.getChildAt(1).findViewById(R.id.iv_product_del).performClick();
        idle();
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        idle();
        picker = shadowOf(edit).getNextStartedActivity();
        // Only the remaining new photo and its id, 12, are handed back to the picker.
        assertEquals(java.util.Arrays.asList("/sd/b.jpg"), picker.getSerializableExtra("SELECTED_PHOTOS"));
        assertEquals(java.util.Arrays.asList(12), picker.getSerializableExtra("SELECTED_PHOTO_IDS"));
    }

    @Test
    public void aPhotoTheCloudRefusesIsNotReportedAsSaved() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cn.valririo.www.app.PosApplication.getInstance().reinitStorage();
        login();
        Activity edit = crispsEditor();
        ViewGroup photos = edit.findViewById(R.id.picture_mdf_ll);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        idle();
        // two photos: the first an empty file (the cloud refuses it), the second a real one
        pickPhotos(edit, photo("empty.jpg", 0), photo("good.jpg", 256 * 1024));
        // Installed after picking, so that only the save's uploads pass through the delaying
        // wrapper.
        goodPhotosAnsweredLast();
        edit.findViewById(R.id.right_tv).performClick();
        // the good photo's answer is handled (the till keeps its record); the save is not shown as done
        await(() -> cn.valririo.www.database.ProductImageDao.getInstance().query("barcode=?", "6900000000201").size() == 1);
        // Although the good upload was handled, the finish dialog never appears.
        assertNull(button(ShadowDialog.getLatestDialog(), edit.getString(R.string.finish)));
        // the save dialog shows the cloud's refusal, to be closed with OK
        assertNotNull(button(ShadowDialog.getLatestDialog(), edit.getString(android.R.string.ok)));
    }

    @Test
    public void aScannedScaleBarcodeAddsTheWeighedQuantity() throws Exception {
        // a weighed product: the scale's labels carry its 5-digit code
        CloudServer.store().insert("product", new com.google.gson.JsonParser().parse("{\"uid\": 301, \"userId\": 3001, \"categoryUid\": 13, \"name\": \"Apples\", "
                + "\"barcode\": \"10001\", \"sellPrice\": 8, \"stock\": 50, \"enable\": 1}").getAsJsonObject());
        // The cloud already holds Apples at 8 a kilo under the 5-digit code 10001.
        MainActivity main = login();
        // the function settings: the self-service mode, whose table ordering (no screen sets it) offers the scale's label layouts
        main.findViewById(R.id.hys_setting).performClick();
        idle();
        Activity settings = next(main);
        // Row 2 of the settings list opens the function settings.
        Activity fun = next(pick(settings, 2));
        fun.findViewById(R.id.fun_ll).performClick();
        idle();
        // Picks row 2 of the mode list that fun_ll opens, then hands the choice back to the
        // function screen.
        answer(fun, pick(next(fun), 2), 63);
        fun.findViewById(R.id.left_iv).performClick();
        // Switches table ordering on so the scale barcode entry appears; the finally block
        // switches it off again.
        AppSettings.enableTableOrder = true;
        try {
            fun = next(pick(settings, 2));
            fun.findViewById(R.id.scale_barcode_set_ll).performClick();
            idle();
            Activity layouts = next(fun);
            // Row 1 of the label layouts is the layout named in the comment.
            answer(fun, pick(layouts, 1), 75); // FFWWWWWEEEEEC: product code, weight in grams
            fun.findViewById(R.id.left_iv).performClick();
        } finally {
            AppSettings.enableTableOrder = false;
        }
        settings.findViewById(R.id.left_iv).performClick();
        await(settings::isFinishing);

        main.findViewById(R.id.search_iv).performClick();
        idle();
        Activity search = next(main);
        search.findViewById(R.id.right_iv).performClick();
        idle();
        // Reading the scanned code against that layout gives 20, product code 10001, weight 01500
        // g, and then a check digit. That is 1.5 kg x 8 = 12.00.
        Intent scanned = new Intent().putExtra("qrCode", "2010001015007"); // Apples, 1.500 kg
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, scanned);
        // The await holds until the basket has been recalculated, so the quantity and the amount
        // can be read.
        await(() -> !SellingManager.recalculating);
        assertEquals(1, RamStatic.loginData.state.basketProducts.size());
        assertEquals("Apples", RamStatic.loginData.state.basketProducts.get(0).getSdkProduct().getName());
        // compareTo ignores scale, so 1.5 and 1.500 count as equal.
        assertEquals(0, new java.math.BigDecimal("1.5").compareTo(RamStatic.loginData.state.basketProducts.get(0).getQty()));
        assertEquals(0, new java.math.BigDecimal("12").compareTo(RamStatic.loginData.state.amount));

        // the hand scanner's label (0.500 kg) reaches the search screen and is added once too
        ((ProductSearchActivity) search).onKeyboardEvent(WholesaleTest.scan("2010001005004"));
        idle();
        await(() -> !SellingManager.recalculating);
        assertEquals(2, RamStatic.loginData.state.basketProducts.size());
        assertEquals(0, new java.math.BigDecimal("16").compareTo(RamStatic.loginData.state.amount));
    }

    // ---- labels and case products (helper wl)

    @Test
    public void printLabelsOfAProductPickedBySearch() throws Exception {
        // The labels are printed through a serial printer that KioskTest backs with a file, which
        // is read back below.
        java.io.File printer = KioskTest.serialPrinter();
        MainActivity main = login();
        Activity search = menu(main, 3);
        type(search, R.id.keyword_et, "Crisps"); // the one hit is picked: how many labels?
        Activity count = next(search);
        // Asks for 3 labels in the count screen, which opens because the search had a single hit.
        MembersTest.find(count.getWindow().getDecorView(), EditText.class).setText("3");
        MembersTest.find(count.getWindow().getDecorView(), Button.class).performClick();
        answer(search, count, 84);
        Activity labels = next(search);
        MembersTest.find(labels.getWindow().getDecorView(), Button.class).performClick();
        idle();
        // Splitting with limit -1 gives 4 pieces when "Crisps" occurs exactly 3 times, one for
        // each label.
        await(() -> KioskTest.read(printer).split("Crisps", -1).length == 4);
        assertTrue(KioskTest.read(printer).contains("3/3"));
        // Once the labels screen's result is handed back, the search finishes with RESULT_OK.
        answer(search, labels, 162); // printed: the search is done
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    /** A case of 24 lager cans (3 cases in stock) and the can, sold out; the shop unpacks cases (user config 126). */
    static void caseOfCans() {
        com.google.gson.JsonParser json = new com.google.gson.JsonParser();
        CloudServer.store().insert("product", json.parse("{\"uid\": 401, \"userId\": 3001, \"categoryUid\": 11, \"name\": \"Case of 24\", "
                + "\"barcode\": \"6900000000401\", \"sellPrice\": 60, \"stock\": 3, \"enable\": 1}").getAsJsonObject());
        CloudServer.store().insert("product", json.parse("{\"uid\": 402, \"userId\": 3001, \"categoryUid\": 11, \"name\": \"Lager can\", "
                + "\"barcode\": \"6900000000402\", \"sellPrice\": 3, \"stock\": 0, \"enable\": 1}").getAsJsonObject());
        // One case of product 401 unpacks into 24 of product 402.
        CloudServer.store().insert("caseProductItemForRetail", json.parse("{\"uid\": 1, \"userId\": 3001, \"caseProductUid\": 401, "
                + "\"caseItemProductUid\": 402, \"caseItemProductQuantity\": 24}").getAsJsonObject());
        // Config 126 enables unpacking on the cloud side.
        CloudServer.store().insert("userConfig", json.parse("{\"uid\": 126, \"userId\": 3001, \"configTypeNumber\": 126, \"configValue\": \"1\"}").getAsJsonObject());
    }

    /** Searches "Lager" (the one hit is tapped) with the till's unpack switch on (nothing in the first commit sets it). */
    static Activity tapLagerCan(MainActivity main) throws Exception {
        // Sets the till's own switch too, then searches; "Lager" has a single hit, the sold-out
        // can.
        RamStatic.loginData.unpackEnabled = 1;
        main.findViewById(R.id.search_iv).performClick();
        idle();
        Activity search = next(main);
        type(search, R.id.keyword_et, "Lager");
        return search;
    }

    /** The unpack's "done" message is confirmed: the can is sold. */
    static void confirmUnpacked(Activity search) throws Exception {
        String ok = search.getString(android.R.string.ok);
        // Waits until an OK dialog is actually showing, then confirms it.
        await(() -> button(ShadowDialog.getLatestDialog(), ok) != null && ShadowDialog.getLatestDialog().isShowing());
        button(ShadowDialog.getLatestDialog(), ok).performClick();
        idle();
        assertEquals(1, RamStatic.loginData.state.basketProducts.size());
        assertEquals("Lager can", RamStatic.loginData.state.basketProducts.get(0).getSdkProduct().getName());
        // The can's stock goes from 0 to 24 and the cases from 3 to 3 - 1 = 2. count reads the
        // single value back.
        assertEquals(24, LoginAndMainTest.count("SELECT stock FROM product WHERE uid=402"));
        assertEquals(2, LoginAndMainTest.count("SELECT stock FROM product WHERE uid=401"));
    }

    @Test
    public void aSoldOutCanIsSoldByOpeningACase() throws Exception {
        caseOfCans();
        confirmUnpacked(tapLagerCan(login()));
        // The cloud shows the same stock of 24 cans and 2 cases.
        assertEquals(24, cloudProduct("6900000000402").get("stock").getAsInt());
        assertEquals(2, cloudProduct("6900000000401").get("stock").getAsInt());
    }

    @Test
    public void withTheCloudUnreachableTheCaseIsOpenedOnTheTill() throws Exception {
        caseOfCans();
        MainActivity main = login();
        // Stopping the cloud after sign-in makes the unpack run on the till alone, with the same
        // local result.
        CloudServer.stop();
        confirmUnpacked(tapLagerCan(main));
        // kept for the upload
        assertEquals(1, cn.valririo.www.database.CaseProductDb.getInstance().queryCaseProducts(null, null).size());
    }

    @Test
    public void addACategoryWhilePickingOne() throws Exception {
        // the till hears of the cloud's new category by polling (which config 506 turns on)
        CloudServer.store().insert("userConfig", com.google.gson.JsonParser.parseString("{uid: 506, userId: 3001, configTypeNumber: 506, configValue: '1'}").getAsJsonObject());
        cn.valririo.www.service.sync.SyncManager.pollQueryInterval = 300;
        org.robolectric.android.controller.ServiceController<?> services = null;
        try {
            MainActivity main = login();
            // Builds the service from the intent the sign-in started, so polling runs; the finally
            // block destroys it.
            services = Robolectric.buildService(cn.valririo.www.service.SystemService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            Activity form = menu(main, 1);
            form.findViewById(R.id.category_ll).performClick();
            idle();
            Activity picker = next(form);
            ListView list = picker.findViewById(R.id.item_ls);
            // The count includes the footer, which is the last row and opens the add-category
            // screen.
            int before = list.getAdapter().getCount();
            list.getAdapter().getView(before - 1, null, list).performClick(); // the footer: add a category
            idle();
            Activity add = next(picker);
            ((EditText) ((ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText("Frozen");
            ((ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            // The await holds until the add screen finishes; its result is then handed to the
            // picker.
            await(add::isFinishing);
            answer(picker, add, 118);
            JsonObject added = CloudServer.store().find("category", "name", "Frozen");
            assertEquals(3001, added.get("userId").getAsInt());
            // the list shows it once the till has it; picked, it goes back to the form
            await(() -> ((ListView) picker.findViewById(R.id.item_ls)).getAdapter().getCount() == before + 1);
            // The new category now sits at before - 1, the footer's old place; picking it sets the
            // picker's result.
            shadowOf((ListView) picker.findViewById(R.id.item_ls)).performItemClick(before - 1);
            idle();
            cn.valririo.www.vo.SdkCategoryOption picked = (cn.valririo.www.vo.SdkCategoryOption) shadowOf(picker).getResultIntent().getSerializableExtra("categorySelected");
            // The picked category carries the uid the cloud gave it.
            assertEquals(added.get("uid").getAsLong(), picked.getSdkCategory().getUid());
        } finally {
            if (services != null) {
                services.destroy();
            }
            // Restores the default poll interval for the later tests.
            cn.valririo.www.service.sync.SyncManager.pollQueryInterval = 5 * 60000L;
        }
    }
}
