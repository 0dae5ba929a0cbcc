/*
 * Drives the app's settings, USB-printer and photo screens end to end under Robolectric. Each test
 * starts either from a stored sign-in, going through the launcher and the selling screen, or from
 * a product detail screen. Helpers chain the screens: opened() builds whichever activity the
 * previous one started, returned() hands a finished child's result back, and idle() drains the
 * main looper after each step so that posted work runs. Tests assert on static app state
 * (AppSettings, TokenStore, RamStatic, ThemeConfig) and on an in-memory MediaStore provider that
 * photo() creates lazily and tearDown drops.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.UploadPictureActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.valririo.www.anim.ViewUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.valririo.www.android_phone_pos.H5SettingActivity;
import cn.valririo.www.android_phone_pos.activity.comm.InputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.android_phone_pos.newHys.ThemeConfig;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.dao.UsbInfoTable;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.storage.TokenStore;

/** Function settings, adding a USB printer, picking photos and cropping a cover: each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPhotoTest {

    /**
     * Runs after each test. Nulling media makes the next photo() call register a fresh provider,
     * so one test's images rows never show up in another test's grid counts or row ids.
     */
    @After
    public void tearDown() throws Exception {
        media = null;
        // the next test's first tap comes later than the fast-click interval, as a person's would
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    /**
     * Runs only the tasks already queued on the main looper: clicks' posted work, activity starts
     * and result deliveries. It does not wait for background threads; await covers that.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1200 times. Each pass drains the main looper, checks the condition, then sleeps
     * 25 ms, so it gives background work about 30 seconds (1200 × 25 ms) to post its result before
     * failing. An exception thrown by the condition ends the wait at once.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static void click(Activity activity, int id) {
        // The id must be in the activity's current layout; otherwise findViewById returns null and
        // this throws NullPointerException.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The screen that {@code from} started last, created as Android would. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. If the screen started something other than cls, the assertion fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible. Building with the
        // started intent lets its extras reach the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returned(Activity parent, Activity child) {
        // The child must already have called finish. receiveResult finds the request code by
        // matching this intent against what the parent started for result. The child's launch
        // intent is the one opened() took from the parent, so it matches and the parent's
        // onActivityResult runs.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Depth-first search in child order that checks the root itself first and returns the first
     * view of cls, or null when the tree has none. A search for Button therefore returns the first
     * Button in tree order, not a particular one.
     */
    private static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pick(Activity list, int position) {
        // Clicks the row with a null view and the position as its id, so the list's item-click
        // listener runs as if the row were tapped.
        find(list.getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
        idle();
    }

    /** The shop's till as a stored sign-in leaves it: launcher, selling screen, settings list. */
    private static H5SettingActivity settingsList() {
        // With an account already stored, the launcher is expected to go straight to MainActivity;
        // opened() asserts that, so a login screen in between would fail here.
        TokenStore.saveAccount(new ValririoAccount("shop1", "secret", true));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        MainActivity main = opened(welcome, MainActivity.class).get();
        click(main, R.id.hys_setting);
        return opened(main, H5SettingActivity.class).get();
    }

    private static ActivityController<FunActivity> funSettings(H5SettingActivity settings) {
        // The third row of the settings list must open FunActivity; if the list is reordered,
        // opened() fails.
        pick(settings, 2);
        return opened(settings, FunActivity.class);
    }

    private static void selectMode(FunActivity fun, int position) {
        // The mode chooser's row is picked and its result fed back. The tests expect row 1 to set
        // managerCommType to 1 and row 2 to set it to 4.
        click(fun, R.id.fun_ll);
        FunSelectActivity select = opened(fun, FunSelectActivity.class).get();
        pick(select, position);
        returned(fun, select);
    }

    private static void typeHostIp(FunActivity fun, String ip) {
        // The IP goes into the first EditText, and the first Button in InputActivity's tree
        // confirms it before the result returns to the function screen.
        click(fun, R.id.host_ip_ll);
        InputActivity input = opened(fun, InputActivity.class).get();
        find(input.getWindow().getDecorView(), EditText.class).setText(ip);
        find(input.getWindow().getDecorView(), android.widget.Button.class).performClick();
        returned(fun, input);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; anything else throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void funSettingsClientModeFindsHostAndIsSavedOnLeaving() throws Exception {
        // a hang-order host on this machine's LAN, at the port the settings name
        ServerSocket host = new ServerSocket(0);
        // The host's port is stored before the app starts, so the settings load it on startup.
        // commit() writes synchronously, so the value is there before WelcomeActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", Context.MODE_PRIVATE)
                .edit().putString("hangServerPort", "" + host.getLocalPort()).commit();
        H5SettingActivity settings = settingsList();
        ActivityController<FunActivity> controller = funSettings(settings);
        FunActivity fun = controller.get();
        // Before any choice the screen shows host mode, with the host print-client table row
        // visible.
        assertEquals(fun.getString(R.string.fun_host), text(fun, R.id.fun_tv));
        assertEquals(View.VISIBLE, fun.findViewById(R.id.host_print_client_table_ll).getVisibility());

        selectMode(fun, 1);
        assertEquals(1, AppSettings.managerCommType);
        assertEquals(fun.getString(R.string.fun_client), text(fun, R.id.fun_tv));
        assertEquals(View.VISIBLE, fun.findViewById(R.id.client_setting_ll).getVisibility());
        // back in front, the screen scans the LAN for the host
        controller.pause().resume();
        // The LAN scan runs off the main thread. The wait ends either when an address appears or
        // when the host-not-found toast is the latest.
        await(() -> text(fun, R.id.host_ip_tv).length() > 0
                || fun.getString(R.string.host_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // The socket is closed only after the scan has ended, so it was listening throughout the
        // search.
        host.close();
        String found = text(fun, R.id.host_ip_tv);
        // The found address must belong to one of this machine's own interfaces, where the socket
        // listened. getByInetAddress returns null for any other address, so a wrong or foreign
        // address fails.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(found)));

        // The typed address replaces the scanned one; only the typed value is expected in
        // TokenStore after leaving.
        typeHostIp(fun, "192.168.1.20");
        ((android.widget.CheckBox) fun.findViewById(R.id.checkout_cb)).setChecked(true);
        click(fun, R.id.left_iv);
        assertTrue(fun.isFinishing());
        assertEquals("192.168.1.20", TokenStore.getHostIp());

        // leaving the settings reloads the app's settings from what was stored
        AppSettings.managerCommType = 0;
        click(settings, R.id.left_iv);
        // The list finishes only after work that the main looper alone doesn't finish, so this
        // waits instead of asserting at once.
        await(settings::isFinishing);
        assertEquals(1, AppSettings.managerCommType);
        // The checkout box ticked on the function screen is expected back as enableMultiCurrency
        // once the settings are reloaded.
        assertTrue(AppSettings.enableMultiCurrency);
    }

    @Test
    public void funSelfServiceOptionsAndThemeAreSavedAndRefreshTheApp() throws Exception {
        final List<Integer> refreshed = new ArrayList<>();
        // Collects every RefreshEvent type posted on the Otto bus. It is registered before the app
        // starts, so no event is missed, and unregistered once the function screen has closed.
        Object listener = new Object() {
            @Subscribe
            public void onRefresh(RefreshEvent event) {
                refreshed.add(event.getType());
            }
        };
        BusProvider.getInstance().register(listener);
        H5SettingActivity settings = settingsList();
        FunActivity fun = funSettings(settings).get();
        selectMode(fun, 2);
        // In memory this mode is code 4, while the stored comm type read after leaving is 3; the
        // two codes differ for this mode.
        assertEquals(4, AppSettings.managerCommType);
        click(fun, R.id.left_iv);
        assertEquals(3, TokenStore.getCommType());
        Thread.sleep(600); // the list ignores a tap that follows the last within 500 ms
        fun = funSettings(settings).get(); // the self-service panel shows with the mode stored
        assertEquals(View.VISIBLE, fun.findViewById(R.id.hys_scrollview).getVisibility());
        assertEquals(fun.getString(R.string.fun_hys_quick), text(fun, R.id.fun_tv));

        click(fun, R.id.start_num_ll);
        SingleSelectActivity select = opened(fun, SingleSelectActivity.class).get();
        // Row 3 of the start-number list is expected to show as "3", to be stored as start number
        // 3 and to become the queue-number prefix "3".
        pick(select, 3);
        returned(fun, select);
        assertEquals("3", text(fun, R.id.start_num_tv));
        click(fun, R.id.serial_port_ll);
        select = opened(fun, SingleSelectActivity.class).get();
        pick(select, 1);
        returned(fun, select);
        // The serial-port row shows the array entry at the picked index, so index 1 is both
        // displayed and stored.
        assertEquals(fun.getResources().getStringArray(R.array.serial_port)[1], text(fun, R.id.serial_port_tv));
        ((android.widget.CheckBox) fun.findViewById(R.id.hys_no_dwdh_cb)).setChecked(true);

        RecyclerView colors = fun.findViewById(R.id.rv_color);
        // The RecyclerView has no view holders until it is measured and laid out. A measure spec
        // of 0 (UNSPECIFIED) followed by a 1000 × 100 layout binds enough items that position 2
        // has a holder; without this, findViewHolderForAdapterPosition returns null.
        colors.measure(0, 0);
        colors.layout(0, 0, 1000, 100);
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping the third swatch takes both gradient colours from index 2 of the matching
        // arrays.
        assertEquals(ThemeConfig.themeColors[2], ThemeConfig.themeColor);
        assertEquals(ThemeConfig.themeEndColors[2], ThemeConfig.themeEndColor);

        click(fun, R.id.left_iv);
        BusProvider.getInstance().unregister(listener);
        assertTrue(fun.isFinishing());
        // Leaving the function screen stores the start number and sets the in-memory queue prefix
        // at once, before the settings list reloads anything.
        assertEquals(3, TokenStore.getStartNumber());
        assertEquals("3", AppSettings.queueNumberPrefix);
        // and leaving the settings, which reloads the app's settings, keeps it
        click(settings, R.id.left_iv);
        await(settings::isFinishing);
        assertEquals("3", AppSettings.queueNumberPrefix);
        assertEquals(1, TokenStore.getSerialPortIndex());
        assertTrue(TokenStore.isCardReader());
        // By the time the settings list has finished, the bus must have carried a refresh event of
        // type 24.
        assertTrue(refreshed.contains(24));
    }

    @Test
    public void funRefusesAMissingOrBadHostIp() {
        FunActivity fun = funSettings(settingsList()).get();
        selectMode(fun, 1);
        String error = fun.getString(R.string.input_ip_error);
        // In client mode with no IP entered, leaving is refused and the input-IP error toast is
        // shown.
        click(fun, R.id.left_iv);
        assertFalse(fun.isFinishing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Three malformed addresses: only three parts, a part over 255, and letters instead of
        // digits.
        for (String bad : new String[]{"10.0.0", "10.0.0.256", "a.b.c.d"}) {
            // Clearing the toasts makes each pass need its own toast; otherwise the earlier error
            // would still satisfy the assertion.
            ShadowToast.reset();
            typeHostIp(fun, bad);
            click(fun, R.id.left_iv);
            assertFalse(bad, fun.isFinishing());
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        }
        // A well-formed address lets the screen finish and is stored exactly as typed.
        typeHostIp(fun, "10.0.0.5");
        click(fun, R.id.left_iv);
        assertTrue(fun.isFinishing());
        assertEquals("10.0.0.5", TokenStore.getHostIp());
    }

    // USB: Robolectric's UsbManager is the host; a device is what the host lists when it is plugged in.
    private static UsbDevice device(String name, int vendorId, int productId) {
        // Builds a device with class 7 (the USB printer class), subclass 1, protocol 2, no
        // configurations, and a serial reader that answers "1" to any package.
        return new UsbDevice.Builder(name, vendorId, productId, 7, 1, 2, "maker", "printer", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private static UsbPrinterAddActivity usbPrinterAdd() {
        // The fourth settings row must open hardware settings, and that screen's first row must
        // open the USB printer add screen.
        H5SettingActivity settings = settingsList();
        pick(settings, 3);
        HardwareSettingActivity hardware = opened(settings, HardwareSettingActivity.class).get();
        pick(hardware, 0);
        return opened(hardware, UsbPrinterAddActivity.class).get();
    }

    @Test
    public void addUsbPrinterFindsTheNewDeviceAndSavesIt() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // This device is plugged in, with permission, before the add screen opens, so it is part
        // of the unplugged list and never counts as new.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1a86, 0x7584), true);
        UsbPrinterAddActivity add = usbPrinterAdd();
        click(add, R.id.next_step); // unplugged list
        UsbDevice printer = device("/dev/bus/usb/001/003", 0x0519, 0x2013);
        // Plugged in only after the first list was taken, so the difference between the two lists
        // is exactly this device.
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        click(add, R.id.next_step); // plugged list: exactly one new device
        // The vendor id appears in decimal: "" + 0x0519 gives "1305".
        assertTrue(text(add, R.id.msg_tv).contains("" + 0x0519));
        click(add, R.id.next_step); // asks the host for permission; the host answers with a broadcast
        // The action must match the one the add screen listens for. The extras carry the device
        // and the grant, as the host's answer would.
        Intent granted = new Intent("cn.valririo.www.action.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        add.sendBroadcast(granted);
        idle();
        // Once permission is granted, the button's label changes to the finish text.
        assertEquals(add.getString(R.string.step_finish), text(add, R.id.next_step));
        click(add, R.id.next_step); // saves
        // The printer is expected as the single row with type 2 and protocolType 0, holding the
        // new device's ids and path.
        List<SdkUsbInfo> saved = UsbInfoTable.getInstance().query("type=? AND protocolType=?", new String[]{"2", "0"});
        assertEquals(1, saved.size());
        assertEquals(0x0519, saved.get(0).getVendorId());
        assertEquals(0x2013, saved.get(0).getProductId());
        assertEquals("/dev/bus/usb/001/003", saved.get(0).getDeviceName());
        // The saved printer is also appended to the in-memory list, as its last entry.
        assertEquals("/dev/bus/usb/001/003", RamStatic.usbInfos.get(RamStatic.usbInfos.size() - 1).getDeviceName());
        click(add, R.id.next_step);
        assertTrue(add.isFinishing());
    }

    @Test
    public void addUsbPrinterStopsWithoutExactlyOneNewDeviceOrPermission() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbPrinterAddActivity add = usbPrinterAdd();
        // The first tap records the unplugged list, which is empty here; the second finds nothing
        // new.
        click(add, R.id.next_step);
        click(add, R.id.next_step); // nothing plugged in
        assertEquals(add.getString(R.string.add_printer_step_fail), text(add, R.id.msg_tv));
        // Failure hides the next button, so the user can only step back.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.next_step).getVisibility());

        click(add, R.id.last_step); // back to the plugged-list step
        UsbDevice other = device("/dev/bus/usb/001/004", 1, 1);
        shadowOf(usb).addOrUpdateUsbDevice(other, false);
        UsbDevice printer = device("/dev/bus/usb/001/005", 2, 2);
        // Two devices are new at once, so the screen cannot tell which one is the printer.
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        click(add, R.id.next_step);
        // More than one new device gives its own message and again hides the next button.
        assertEquals(add.getString(R.string.add_printer_step_3_more), text(add, R.id.msg_tv));
        assertEquals(View.INVISIBLE, add.findViewById(R.id.next_step).getVisibility());

        click(add, R.id.last_step);
        // With the other device removed, the retry sees exactly one new device and moves on to
        // asking for permission.
        shadowOf(usb).removeUsbDevice(other);
        click(add, R.id.next_step);
        click(add, R.id.next_step); // the host refuses the permission
        add.sendBroadcast(new Intent("cn.valririo.www.action.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        idle();
        // A refused permission shows this toast and turns the button back to the next label.
        assertEquals("找不到打印机设备！", ShadowToast.getTextOfLatestToast());
        assertEquals(add.getString(R.string.step_next), text(add, R.id.next_step));
        // Nothing is saved on refusal; a null selection with null args queries every row.
        assertTrue(UsbInfoTable.getInstance().query(null, null).isEmpty());
    }

    // Photos: the device's MediaStore, as the host keeps it (Robolectric has none): images rows and their files.
    public static class MediaProvider extends ContentProvider {
        /**
         * insert copies only these keys, so any other value a caller adds is dropped instead of
         * failing the insert.
         */
        private static final String[] COLUMNS = {"_data", "bucket_id", "bucket_display_name", "mime_type",
                "date_added", "_display_name", "description", "is_pending"};
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that belongs to this provider instance and
            // disappears with it.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, _display_name TEXT,"
                    + " description TEXT, is_pending INTEGER)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection is passed through, so null returns every column.
            return db.query("images", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues known = new ContentValues();
            for (String column : COLUMNS) {
                if (values.containsKey(column)) {
                    // Values are copied as strings. SQLite's INTEGER affinity stores numeric text
                    // such as date_added back as an integer.
                    known.put(column, values.getAsString(column));
                }
            }
            // The autoincrement ids start at 1 for each new provider. Three inserts give rows 1, 2
            // and 3.
            long id = db.insert("images", null, known);
            // A row without _data, as the camera flow creates, gets a file named by its id in
            // Pictures: id 3 becomes Pictures/3.jpg.
            File file = known.containsKey("_data") ? new File(known.getAsString("_data")) // a new picture: the host keeps its file in Pictures
                    : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id + ".jpg");
            // Writes the chosen path back so a later query for _data returns it.
            db.execSQL("UPDATE images SET _data=? WHERE _id=?", new Object[]{file.getPath(), id});
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // Makes openOutputStream on the row's uri write into the row's file. The parent folder
            // is created only when the stream is opened.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    file.getParentFile().mkdirs();
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so the missing file is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes follow the same rule: by id when the uri carries one, otherwise
            // by the selection.
            return db.update("images", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", where(uri, selection), args);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) { // "scan_file": lists the file, gives its uri
            // The method name and extras are not checked: any call lists the path as a JPEG row
            // and returns its new uri under EXTRA_STREAM.
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("mime_type", "image/jpeg");
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }
    }

    /**
     * Created by the first photo() call in a test and cleared in tearDown; the camera test also
     * queries it directly.
     */
    private static MediaProvider media;

    /** A picture the test takes: a file in the device's camera folder, listed in MediaStore. */
    private static String photo(String name, int width, int height, int secondsAgo) throws Exception {
        if (media == null) {
            // Registered under MediaStore.AUTHORITY, so the app's MediaStore queries and inserts
            // reach this provider.
            media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension. A .gif name is written as JPEG bytes but listed as
            // image/gif.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("bucket_id", "camera");
        values.put("bucket_display_name", "Camera");
        values.put("mime_type", name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        // date_added is in seconds, and secondsAgo sets the order: a photo from 60 seconds ago is
        // older than one from 10, so it sits after it in a newest-first grid.
        values.put("date_added", System.currentTimeMillis() / 1000 - secondsAgo);
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); // the host's own scan of the file
        return file.getPath();
    }

    /** A product's detail screen as the product search opens it; its empty picture opens the cover upload. */
    private static UploadPictureActivity uploadPicture() {
        // The logged-in cashier is put in place before the detail screen is built, because setup()
        // creates that screen immediately.
        SdkAuth addProduct = new SdkAuth();
        addProduct.setUid(1393235727077015344L);
        SdkCashierAuth auth = new SdkCashierAuth(1);
        auth.setSdkAuth(addProduct);
        auth.setEnable(1);
        SdkCashier cashier = new SdkCashier(1);
        cashier.setSdkCashierAuths(Collections.singletonList(auth));
        RamStatic.cashierData.setLoginCashier(cashier);
        SdkProduct sdkProduct = new SdkProduct(11);
        sdkProduct.setBarcode("6901");
        sdkProduct.setName("Tea");
        sdkProduct.setSellPrice(BigDecimal.TEN);
        // Empty lists rather than null, so the screen has attributes and packages to read, with
        // none to show.
        sdkProduct.setAttributes(new ArrayList<>()); // no tags
        sdkProduct.setAttributePackages(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        idle();
        click(detail, R.id.image);
        return opened(detail, UploadPictureActivity.class).get();
    }

    private static GridView grid(PhotoPickerActivity picker) {
        // The picker's first GridView, found by type rather than by id.
        return find(picker.getWindow().getDecorView(), GridView.class);
    }

    @Test
    public void pickPhotosWithACameraShot() throws Exception {
        String older = photo("IMG_1.jpg", 40, 30, 60);
        String newer = photo("IMG_2.png", 40, 30, 10);
        UploadPictureActivity upload = uploadPicture();
        click(upload, R.id.fl_photo_add);
        PhotoPickerActivity picker = opened(upload, PhotoPickerActivity.class).get();
        // Three cells: the camera at position 0, then the newer photo at 1 and the older at 2.
        await(() -> grid(picker).getCount() == 3); // the camera cell, then the newest first
        GridView grid = grid(picker);
        // Tapping the older photo and then the newer one sets the selection order older, newer,
        // which is the order of the final list.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);

        // the camera app: whatever answers ACTION_IMAGE_CAPTURE writes the shot where it is asked to
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                resolveInfo("com.camera"));
        // Position 0 is the camera cell, and it starts its activity for a result.
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker chooses where the shot goes, a row in the fake MediaStore. Writing a 20 × 20
        // JPEG through that uri is what a camera app would do.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row uri carries its id, so the query returns just that row's _data.
        Cursor row = media.query(output, new String[]{"_data"}, null, null, null);
        row.moveToFirst();
        File shot = new File(row.getString(0));
        row.close();
        assertTrue(shot.getParent().endsWith(Environment.DIRECTORY_PICTURES));
        // RESULT_OK comes with no data intent, so the picker has to use the output uri it chose
        // itself.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        click(picker, R.id.right_tv);
        returned(upload, picker);
        click(upload, R.id.fl_photo_add); // the upload screen now holds the picked photos
        Intent again = shadowOf(upload).getNextStartedActivity();
        // The camera shot is appended after the two chosen photos, in the order they were added.
        assertEquals(Arrays.asList(older, newer, shot.getPath()), again.getStringArrayListExtra("SELECTED_PHOTOS"));
        assertEquals(Arrays.asList(1, 2, 0), again.getIntegerArrayListExtra("SELECTED_PHOTO_IDS"));
    }

    @Test
    public void pickerKeepsTheEarlierChoiceAndStopsAtTheMaximum() throws Exception {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // i = 4 is a GIF taken 46 seconds ago, the newest. Inserting at index 0 leaves the
            // list newest first, so photos.get(k) sits at grid position k + 1.
            photos.add(0, photo("IMG_" + i + (i == 4 ? ".gif" : ".jpg"), 10, 10, 50 - i));
        }
        UploadPictureActivity upload = uploadPicture();
        click(upload, R.id.fl_photo_add);
        PhotoPickerActivity picker = opened(upload, PhotoPickerActivity.class).get();
        // Six cells: the camera cell and all five photos, the GIF included.
        await(() -> grid(picker).getCount() == 6); // gifs too, as the upload screen asks
        // Tapping positions 1 to 5 selects four photos and refuses the fifth, so four is the
        // maximum.
        for (int position = 1; position <= 5; position++) {
            grid(picker).performItemClick(null, position, position);
        }
        assertEquals("4", ShadowToast.getTextOfLatestToast()); // the fifth is refused
        // Position 1 holds IMG_4. Tapping it again deselects it, leaving IMG_3, IMG_2 and IMG_1.
        grid(picker).performItemClick(null, 1, 1); // a second tap takes one back
        click(picker, R.id.right_tv);
        returned(upload, picker);

        click(upload, R.id.fl_photo_add); // opens with the three still chosen
        PhotoPickerActivity again = opened(upload, PhotoPickerActivity.class).get();
        await(() -> grid(again).getCount() == 6);
        // Position 5 holds IMG_0, the oldest, which brings the selection back to four.
        grid(again).performItemClick(null, 5, 5);
        click(again, R.id.right_tv);
        returned(upload, again);
        ((ViewGroup) upload.findViewById(R.id.picture_mdf_ll)).getChildAt(0).findViewById(R.id.iv_product_add).performClick();
        Intent view = shadowOf(upload).getNextStartedActivity(); // the photo view gets them all
        // Elements 1 to 4 of photos: IMG_3, IMG_2, IMG_1 kept from the earlier choice, then IMG_0
        // added last.
        assertEquals(photos.subList(1, 5), Arrays.asList(view.getBundleExtra("bundle").getStringArray("PATHS")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved cover with ImageDecoder
    public void cropASquareCoverForTheUploadScreen() throws Exception {
        // native graphics close files through java.io.FileDescriptor: the test JVM must open java.io
        try {
            // Without the java.io opening, setAccessible throws InaccessibleObjectException, which
            // is a RuntimeException. assumeTrue(false) then skips the test instead of failing it.
            FileDescriptor.class.getDeclaredField("fd").setAccessible(true);
        } catch (RuntimeException e) {
            assumeTrue("needs --add-opens java.base/java.io=ALL-UNNAMED", false);
        }
        // The wide photo is older, so in the grid the square photo is at position 1 and the wide
        // one at position 2.
        String wide = photo("IMG_3.jpg", 60, 40, 30);
        String square = photo("IMG_4.jpg", 30, 30, 20);
        UploadPictureActivity upload = uploadPicture();
        click(upload, R.id.fl_photo_add);
        PhotoPickerActivity picker = opened(upload, PhotoPickerActivity.class).get();
        await(() -> grid(picker).getCount() == 3);
        grid(picker).performItemClick(null, 1, 1);
        grid(picker).performItemClick(null, 2, 2);
        click(picker, R.id.right_tv);
        returned(upload, picker);

        ViewGroup pictures = upload.findViewById(R.id.picture_mdf_ll);
        // The wide photo was chosen second, so it is the second child of the pictures row.
        pictures.getChildAt(1).findViewById(R.id.iv_product_add).performClick(); // the wide photo
        idle();
        ImageEditActivity edit = opened(upload, ImageEditActivity.class).get();
        ((CheckBox) edit.findViewById(R.id.cb_cover)).setChecked(true);
        click(edit, R.id.ok_btn);
        assertTrue(edit.isFinishing());

        // the square copy is saved in the cover folder, listed in MediaStore, and now leads the upload screen
        String[] covers = new File(AppPaths.imageDir + "cover/").list();
        // One file, named after the source photo with digits and a _cover suffix.
        assertEquals(1, covers.length);
        assertTrue(covers[0], covers[0].matches("IMG_3_\\d+_cover\\.jpg"));
        click(upload, R.id.fl_photo_add);
        Intent next = shadowOf(upload).getNextStartedActivity();
        List<String> paths = next.getStringArrayListExtra("SELECTED_PHOTOS");
        // The two photos were rows 1 and 2, so the cover's listing is the provider's third insert,
        // id 3. It now comes first, ahead of the square photo's row 2.
        assertEquals(Arrays.asList(3, 2), next.getIntegerArrayListExtra("SELECTED_PHOTO_IDS"));
        assertEquals(square, paths.get(1));
        Bitmap cover = BitmapFactory.decodeFile(paths.get(0));
        // Cropping the 60 × 40 photo to a square keeps its shorter side, giving 40 × 40.
        assertEquals(40, cover.getWidth());
        assertEquals(40, cover.getHeight());
        pictures = upload.findViewById(R.id.picture_mdf_ll);
        // The first picture, now the cover, shows the cover label.
        assertEquals(View.VISIBLE, pictures.getChildAt(0).findViewById(R.id.tv_cover).getVisibility());
    }

    private static ResolveInfo resolveInfo(String packageName) {
        // Only the package and activity name (package + ".Capture") are filled in, so the package
        // manager has a match for the capture intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Capture";
        return info;
    }
}
