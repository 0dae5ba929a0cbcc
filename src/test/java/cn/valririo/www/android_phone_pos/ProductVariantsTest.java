/*
 * Exercises the product forms of a clothing shop in Robolectric against a local CloudServer. The
 * tests cover adding one style (a goods number) as colour x size variants, refusing repeated
 * barcodes, batch-editing all variants of a style, setting prices per colour, and making a cropped
 * cover photo. The helpers chain screens together: next starts whatever screen an activity opened
 * last and records its controller in opened; pick, fillIn, barcode and priceByColour fill the
 * pickers in; ProductsTest.answer hands each result back. tearDown destroys every recorded screen
 * and any started service, and restores the poll interval. cloudVariants turns the cloud's product
 * rows into a sorted map that can be compared in a single assertion.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static cn.valririo.www.android_phone_pos.ProductsTest.answer;
import static cn.valririo.www.android_phone_pos.ProductsTest.button;
import static cn.valririo.www.android_phone_pos.ProductsTest.idle;
import static cn.valririo.www.android_phone_pos.ProductsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingsPhotoTest;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkProductColorSize;

/** Products of a clothing shop: one style added as colour x size variants, all variants edited. */
@RunWith(RobolectricTestRunner.class)
public class ProductVariantsTest {

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    /**
     * Controllers of the screens that next started during the current test. tearDown pauses, stops
     * and destroys each one and then empties the list.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Set only by the batch-edit test, which starts the sync service; otherwise it stays null.
     */
    private static ServiceController<SystemService> services;

    @After
    public void tearDown() throws Exception {
        // The service is destroyed only if a test started one, and the field is reset so the next
        // test does not destroy it again.
        if (services != null) {
            services.destroy();
            services = null;
        }
        // Puts back the default interval of 5 * 60000 = 300000 ms, since a test may have shortened
        // it to 300.
        SyncManager.pollQueryInterval = 5 * 60000L;
        // a screen left open would still hear the next test's events on the bus
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        // Then runs LoginAndMainTest's cleanup for the sign-in state.
        new LoginAndMainTest().tearDown();
    }

    /** Starts the screen the activity opened last (its extras copied through a Parcel, as Android hands them over). */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Writing the intent to a Parcel and reading it back gives the new screen its own copy of
        // the extras, as a cross-process hand-over would. The parcel is recycled once the copy has
        // been read.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class is taken from the intent's component name, and asSubclass requires it to be an
        // Activity.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), copy);
        opened.add(screen);
        // Recording the controller before setup means tearDown can end the screen even if an
        // assertion fails later on. setup creates and resumes the activity.
        return screen.setup().get();
    }

    /** Item of the main screen's "more" menu. */
    static Activity menu(MainActivity main, int item) throws Exception {
        // Calls the title bar's right-click handler directly to open the popup, then runs the menu
        // item with this identifier. In these tests, 1 opens the add form and 2 opens the search.
        main.onTitleRightClick(main.findViewById(R.id.right_iv));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
        return next(main);
    }

    /** A clothing shop signs in (the cloud's account says so). */
    static MainActivity clothingShop() throws Exception {
        // Sets the cloud account's industry to the value the app treats as a clothing shop, before
        // the sign-in downloads the account.
        WholesaleTest.cloudRow("account", "shop1").addProperty("industry", "服装鞋帽");
        Activity login = LoginAndMainTest.typeAndLogin("shop1", "123456");
        // Waits up to 2400 x 25 ms = 60 s for the login screen to finish, draining the main looper
        // on each round so the download's callbacks run.
        for (int i = 0; i < 2400 && !login.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        // Whatever the login screen opened last is the main screen.
        return (MainActivity) next(login);
    }

    /**
     * Clicks the view with this id, then drains the looper so the work the click posts has run
     * before the next step.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Ticks the rows of the colour/size list the form opened from the row id, and confirms. */
    static void pick(Activity form, int row, int... positions) throws Exception {
        // The row opens a list screen; for example, pick(form, R.id.colorLl, 0, 1) ticks Red and
        // Blue. OK confirms the ticks, and the list's result is handed back to the form.
        click(form, row);
        Activity list = next(form);
        ListView items = list.findViewById(R.id.itemLs);
        for (int position : positions) {
            shadowOf(items).performItemClick(position);
        }
        click(list, R.id.ok_btn);
        answer(form, list, 178);
    }

    /** The cloud's products of a goods number: barcode -> "colour/size stock sellPrice". */
    static TreeMap<String, String> cloudVariants(String goodsNo) {
        // A TreeMap keeps the barcodes sorted, so toString gives the same text on every run.
        TreeMap<String, String> variants = new TreeMap<>();
        // Selects the products whose attribute4 equals the goods number. Each value is
        // attribute1/attribute2, then the stock ("-" when the row has none), then the sell price.
        for (JsonObject p : CloudServer.store().where("product", "attribute4", goodsNo)) {
            variants.put(p.get("barcode").getAsString(), p.get("attribute1").getAsString() + "/" + p.get("attribute2").getAsString()
                    + " " + (p.has("stock") ? p.get("stock").getAsString() : "-") + " " + p.get("sellPrice").getAsString());
        }
        return variants;
    }

    /** The add form of a clothing shop with goods number A100 in Red and Blue, sizes M and L. */
    static Activity variantForm() throws Exception {
        // Menu item 1 of a fresh clothing-shop sign-in opens the add form.
        Activity form = menu(clothingShop(), 1);
        type(form, R.id.goodsNoEt, "A100");
        pick(form, R.id.colorLl, 0, 1); // Red, Blue
        pick(form, R.id.sizeLl, 1, 2); // M, L
        return form;
    }

    /** Name, category (Drinks), a stock of 5 for every variant and one price of 99 on the variant form. */
    static void fillIn(Activity form) throws Exception {
        type(form, R.id.nameEt, "Shirt");
        click(form, R.id.categoryLl);
        Activity categories = next(form);
        // Category row 0 is the category the save test later finds as categoryUid 11.
        shadowOf((ListView) categories.findViewById(R.id.item_ls)).performItemClick(0);
        idle();
        answer(form, categories, 177);
        click(form, R.id.stockLl);
        Activity stock = next(form);
        // Key 5 sets the stock that is applied to every variant; with four variants, the total
        // becomes 20.00.
        click(stock, R.id.num_5);
        click(stock, R.id.ok_btn);
        answer(form, stock, 179);
        type(form, R.id.sellPriceEt, "99");
    }

    /** Changes the barcode of the variant at the position on the variant list; the list's rows. */
    static ViewGroup barcode(Activity form, int position, String barcode) throws Exception {
        // On the variant list, each variant takes two children: a label at 2 x position and a
        // barcode field at 2 x position + 1. Position 3 therefore means field 7, which is Blue L.
        click(form, R.id.singleBarcodeSetLl);
        Activity list = next(form);
        ViewGroup rows = list.findViewById(R.id.content_ll);
        ((EditText) rows.getChildAt(2 * position + 1)).setText(barcode);
        click(list, R.id.ok_btn);
        answer(form, list, 179);
        // The rows are returned so the caller can read the labels the list rewrote after OK.
        return rows;
    }

    @Test
    public void addOneStyleAsColourAndSizeVariants() throws Exception {
        final Activity form = variantForm();
        fillIn(form);
        // Four variants at 5 each: 2 colours x 2 sizes x 5 = 20.00.
        assertEquals(form.getString(R.string.all_count, "20.00"), ((TextView) form.findViewById(R.id.stockTv)).getText().toString());
        ViewGroup rows = barcode(form, 3, "A100BL"); // Blue L gets a barcode of its own
        // Child 6 is the label of position 3, shown as colour -- size followed by price / stock.
        assertEquals("Blue -- L  0.00 / 5.00", ((TextView) rows.getChildAt(6)).getText().toString());
        ProductsTest.save(form);
        // The await holds until all four rows reach the cloud and the success dialog offers
        // back-to-menu.
        await(() -> cloudVariants("A100").size() == 4 && button(ShadowDialog.getLatestDialog(), form.getString(R.string.back_to_menu)) != null);
        // Generated barcodes are the goods number followed by two digits for the colour and two
        // for the size, so A100 + 01 + 02 gives Red M. The one barcode typed by hand stays as
        // typed.
        assertEquals("{A1000102=Red/M 5 99, A1000103=Red/L 5 99, A1000202=Blue/M 5 99, A100BL=Blue/L 5 99}", cloudVariants("A100").toString());
        JsonObject first = CloudServer.store().find("product", "barcode", "A1000102");
        assertEquals("Shirt", first.get("name").getAsString());
        assertEquals(11, first.get("categoryUid").getAsInt());
        assertEquals("1", first.get("attribute8").getAsString());

        // Back-to-menu closes the form with RESULT_OK.
        button(ShadowDialog.getLatestDialog(), form.getString(R.string.back_to_menu)).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aBarcodeTwiceInTheStyleOrOnTheTillIsRefused() throws Exception {
        Activity form = variantForm();
        fillIn(form);
        // Giving Blue L the barcode already generated for Red M makes the save stop with a repeat
        // toast.
        barcode(form, 3, "A1000102"); // Blue L as Red M
        ProductsTest.save(form);
        assertEquals(form.getString(R.string.repeat_barcode_product), ProductsTest.toast());
        // A barcode that another product of the shop already has is flagged on the variant's own
        // label, and the save is refused once more.
        ViewGroup rows = barcode(form, 3, "6900000000101"); // Cola's
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().endsWith(form.getString(R.string.repeat_barcode_product)));
        ShadowToast.reset();
        ProductsTest.save(form);
        assertEquals(form.getString(R.string.repeat_barcode_product), ProductsTest.toast());
        // Neither save sent anything to the cloud.
        assertEquals(0, cloudVariants("A100").size());
    }

    @Test
    public void editAllVariantsOfOneGoodsNumber() throws Exception {
        // a style on the cloud: T200 in Red and Blue, size S
        for (String[] v : new String[][]{{"501", "T2000101", "Red"}, {"502", "T2000201", "Blue"}}) {
            // Two enabled products of style T200 at price 50 with a stock of 3 each, placed
            // straight in the cloud for the till to download.
            CloudServer.store().insert("product", JsonParser.parseString("{\"uid\": " + v[0] + ", \"userId\": 3001, \"categoryUid\": 11, "
                    + "\"name\": \"Tee\", \"barcode\": \"" + v[1] + "\", \"sellPrice\": 50, \"stock\": 3, \"enable\": 1, \"attribute1\": \"" + v[2]
                    + "\", \"attribute2\": \"S\", \"attribute4\": \"T200\", \"attribute5\": \"T200\", \"attribute8\": \"1\"}").getAsJsonObject());
        }
        // the till hears of the cloud's changes by polling (which config 506 turns on)
        CloudServer.store().insert("userConfig", JsonParser.parseString("{\"uid\": 506, \"userId\": 3001, \"configTypeNumber\": 506, \"configValue\": \"1\"}").getAsJsonObject());
        // 300 ms polling makes the till pick up the saved variants within the test; tearDown puts
        // the interval back.
        SyncManager.pollQueryInterval = 300;
        MainActivity main = clothingShop();
        Application app = RuntimeEnvironment.getApplication();
        // The sign-in starts the app's service. It is built from the very intent the app started
        // and kept in services, so tearDown destroys it.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        services = Robolectric.buildService(SystemService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // a plain product of the shop (no goods number) opens in the editor too, with no batch-edit entry
        Activity search = menu(main, 2);
        type(search, R.id.keyword_et, "6900000000101");
        answer(main, search, 4);
        assertEquals(View.GONE, next(main).findViewById(R.id.editSameProductRl).getVisibility());
        search = menu(main, 2);
        type(search, R.id.keyword_et, "T2000101");
        answer(main, search, 4);
        // A product from the style does show the batch-edit entry, and its button opens the
        // variant editor.
        Activity single = next(main);
        click(single, R.id.editSameProductBtn);
        final Activity edit = next(single);
        edit.onWindowFocusChanged(true); // the screen loads the style's variants when it is shown
        assertEquals("T200", ((TextView) edit.findViewById(R.id.goodsNoTv)).getText().toString());
        // Size row 1 adds M next to the existing S, making two new variants.
        pick(edit, R.id.sizeLl, 1); // M besides S
        // the variant list: only the new variants' barcodes can be changed; their price is not set yet
        click(edit, R.id.singleBarcodeSetLl);
        Activity variants = next(edit);
        ViewGroup rows = variants.findViewById(R.id.content_ll);
        // Child 1 holds the barcode of the first existing variant; it is shown but disabled. Child
        // 3, which belongs to a new variant, can be edited.
        assertEquals("T2000101", ((TextView) rows.getChildAt(1)).getText().toString());
        assertFalse(rows.getChildAt(1).isEnabled());
        assertTrue(rows.getChildAt(3).isEnabled());
        click(variants, R.id.ok_btn);
        answer(edit, variants, 179);
        TextView sellPrices = edit.findViewById(R.id.singleSellPriceTv);
        // The new variants have no price yet, so the per-variant price entry reads not-set and is
        // not activated.
        assertEquals(edit.getString(R.string.has_not_set), sellPrices.getText().toString());
        assertFalse(sellPrices.isActivated());
        type(edit, R.id.sellPriceEt, "60"); // one price for all
        // right_tv saves the whole style. The await holds until four T200 rows exist and the
        // finish dialog is showing.
        click(edit, R.id.right_tv);
        await(() -> cloudVariants("T200").size() == 4 && button(ShadowDialog.getLatestDialog(), edit.getString(R.string.finish)) != null);
        // New variants get dashed barcodes and no stock, while the two existing ones keep their
        // barcodes and stock of 3. All four now cost 60.
        assertEquals("{T200-0102=Red/M - 60, T200-0202=Blue/M - 60, T2000101=Red/S 3 60, T2000201=Blue/S 3 60}", cloudVariants("T200").toString());
        // and the till's product table follows
        await(() -> LoginAndMainTest.count("SELECT count(*) FROM product WHERE attribute4='T200' AND sellPrice=60") == 4);
        button(ShadowDialog.getLatestDialog(), edit.getString(R.string.finish)).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** Sets the sell price of the variants of one colour (row of the colour list) on the price screen. */
    static void priceByColour(Activity form, int colourRow, int key) throws Exception {
        click(form, R.id.unifySellPriceLl);
        Activity prices = next(form);
        click(prices, R.id.colorRl);
        Activity colours = next(prices);
        ListView list = colours.findViewById(R.id.itemLs);
        // The colour list has three rows: all colours at row 0, then the two colours that were
        // picked.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(form.getString(R.string.all_color), ((SdkProductColorSize) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(colourRow);
        idle();
        answer(prices, colours, 181);
        click(prices, key);
        click(prices, R.id.ok_btn);
        answer(form, prices, 179);
    }

    /**
     * Lists each variant as colour+size=price, with "-" where no price is set and only the integer
     * part otherwise; for example, "RedM=- RedL=- BlueM=8 BlueL=8". The order is that of
     * RamStatic.colorSizeProducts.
     */
    static String prices() {
        StringBuilder shown = new StringBuilder();
        for (ColorSizeProduct v : RamStatic.colorSizeProducts) {
            shown.append(v.getSdkProduct().getAttribute1()).append(v.getSdkProduct().getAttribute2()).append('=')
                    .append(v.getSdkProduct().getSellPrice() == null ? "-" : v.getSdkProduct().getSellPrice().toBigInteger()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void sellPricesSetByColourAndForAllColours() throws Exception {
        Activity form = variantForm();
        ((CheckBox) form.findViewById(R.id.unifyPriceCb)).setChecked(false); // a price per variant
        TextView sellPrices = form.findViewById(R.id.singleSellPriceTv);
        // Row 2 is Blue; key 8 prices only the two Blue variants.
        priceByColour(form, 2, R.id.num_8); // Blue
        assertEquals("RedM=- RedL=- BlueM=8 BlueL=8", prices());
        // While any variant lacks a price, the per-variant entry still reads not-set.
        assertEquals(form.getString(R.string.has_not_set), sellPrices.getText().toString());
        assertFalse(sellPrices.isActivated());
        // Row 0 prices every colour, which overwrites Blue's 8 as well.
        priceByColour(form, 0, R.id.num_9); // all colours
        assertEquals("RedM=9 RedL=9 BlueM=9 BlueL=9", prices());
        assertEquals(form.getString(R.string.has_set), sellPrices.getText().toString());
        assertTrue(sellPrices.isActivated());

        // one variant's own price, from the variant list
        click(form, R.id.singleBarcodeSetLl);
        Activity variants = next(form);
        ((ViewGroup) variants.findViewById(R.id.content_ll)).getChildAt(0).performClick(); // Red M
        idle();
        // Tapping the first variant row opened a price keypad for Red M only.
        Activity price = next(variants);
        click(price, R.id.num_7);
        click(price, R.id.ok_btn);
        answer(variants, price, 179);
        // The row now reads price 7.00 and stock 0.00, since no stock was set on this form.
        assertEquals("Red -- M  7.00 / 0.00", ((TextView) ((ViewGroup) variants.findViewById(R.id.content_ll)).getChildAt(0)).getText().toString());
        assertEquals("RedM=7 RedL=9 BlueM=9 BlueL=9", prices());
    }

    /** A photo in the device's camera folder. */
    static String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved cover with ImageDecoder
    public void aCroppedCoverLeadsTheStylesPhotos() throws Exception {
        // Registers SettingsPhotoTest's provider under the MediaStore authority, so the cover
        // saved by the crop screen has somewhere to go.
        Robolectric.setupContentProvider(SettingsPhotoTest.MediaProvider.class, MediaStore.AUTHORITY);
        Activity form = menu(clothingShop(), 1);
        String first = photo("IMG_1.jpg");
        String second = photo("IMG_2.jpg");
        ViewGroup photos = form.findViewById(R.id.pictureMdfLl);
        // The first slot's add button opens the photo picker, and the picker is answered with both
        // files, using ids 1 and 2.
        photos.getChildAt(0).findViewById(R.id.fl_photo_add).performClick();
        idle();
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(first, second)))
                .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new ArrayList<>(Arrays.asList(1, 2)));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, picked);
        idle();

        // the second photo, cropped square, becomes the first
        photos.getChildAt(1).findViewById(R.id.iv_product_add).performClick();
        idle();
        // Tapping the second photo opened the crop screen, where the cover box is ticked.
        Activity crop = next(form);
        ((CheckBox) crop.findViewById(R.id.cb_cover)).setChecked(true);
        click(crop, R.id.ok_btn);
        assertTrue(crop.isFinishing());
        // The last slot is always the add button. The picker it opens carries the form's current
        // photos in their order.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.fl_photo_add).performClick();
        idle();
        List<String> now = shadowOf(form).getNextStartedActivity().getStringArrayListExtra("SELECTED_PHOTOS");
        assertEquals(2, now.size());
        // The untouched first photo has moved to second place, behind the new cover.
        assertEquals(first, now.get(1));
        Bitmap cover = BitmapFactory.decodeFile(now.get(0)); // the square copy MediaStore keeps
        // The square crop of a 60 x 40 picture is 40 x 40, because its side is the shorter edge.
        assertEquals(40, cover.getWidth());
        assertEquals(40, cover.getHeight());
    }
}
