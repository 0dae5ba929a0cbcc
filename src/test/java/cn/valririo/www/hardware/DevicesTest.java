package cn.valririo.www.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.SuperMainActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.util.ScaleBarcodeParser;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.print.receipt.EmptyPrinter;
import cn.valririo.www.hardware.print.receipt.HandoverPrinter;
import cn.valririo.www.hardware.print.receipt.TableChangePrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkRestaurantTable;

/** Devices on their stand-ins: receipt printing, card readers, scale barcodes. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private static final Charset GBK = Charset.forName("GBK");

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mt332.card");
    }

    /** The settings' Bluetooth printer gets the handover receipt, a kitchen slip and a drawer pulse. */
    @Test
    public void receiptsPrintOnTheConfiguredBluetoothPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        app.getSharedPreferences("valririo_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("bluetoothEnabled", true)
                .putString("bluetoothDeviceAddress", "00:11:22:33:44:55").commit();
        RamStatic.userOption = new SyncUserOption();
        // the till's start: a stored sign-in opens the selling screen, which sets the printer up
        TokenStore.saveAccount(new ValririoAccount("shop1", "secret", true));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        for (int i = 0; i < 250 && (RamStatic.printerDriver == null || !RamStatic.bluetoothSocket.isConnected()); i++) {
            Thread.sleep(20);
        }
        InputStream sink = shadowOf(RamStatic.bluetoothSocket).getOutputStreamSink();
        CashierData cashierData = new CashierData();
        SdkCashier cashier = new SdkCashier(1);
        cashier.setName("Ann");
        cashier.setJobNumber("1001");
        cashierData.setLoginCashier(cashier);
        cashierData.setLoginDatetime("2026-12-17 08:00:00");
        RamStatic.cashierData = cashierData;

        HardwareService.getInstance().print(new HandoverPrinter(cashierData));
        String handover = read(sink, "Ann-1001");
        assertTrue(handover, handover.contains(app.getString(R.string.start) + "2026-12-17 08:00:00"));

        SdkRestaurantTable from = new SdkRestaurantTable();
        from.setRestaurantAreaName("A");
        from.setName("1");
        SdkRestaurantTable to = new SdkRestaurantTable();
        to.setRestaurantAreaName("B");
        to.setName("2");
        HardwareService.getInstance().print(new TableChangePrinter(from, to, 0));
        String slip = read(sink, "B-2");
        assertTrue(slip, slip.contains("A-1 " + app.getString(R.string.exchange_table_to) + " B-2"));
        assertTrue(slip, slip.contains(app.getString(R.string.kichen_all)));

        assertNull(EmptyPrinter.create().render(RamStatic.printerDriver.getPrinter()));
        HardwareService.getInstance().print(EmptyPrinter.getInstance());
        // a job without lines pulses the cash drawer (ESC p 0)
        String drawer = read(sink, "\u001Bp\u0000\u0019");
        assertTrue(drawer.contains("\u001Bp\u0000\u0019"));
    }

    /** A card on the kiosk's USB reader reaches the kiosk page as the member's card number. */
    @Test
    public void usbCardReachesTheKiosk() throws Exception {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x23A4, 0x020C, 0, 0, 0,
                "mt", "mt332", "1", new UsbConfiguration[0], "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, true);
        RamStatic.valririoAccount = new ValririoAccount("shop1", "123456", true);
        SuperMainActivity kiosk = Robolectric.buildActivity(SuperMainActivity.class).setup().get();
        BusProvider.getInstance().post(new InitEvent(0));   // as SystemService once its services run

        System.setProperty("mt332.card", "0A1B2C3D");
        WebView page = kiosk.findViewById(R.id.vb_content);
        String url = null;
        for (int i = 0; i < 100 && (url == null || !url.contains("getCustomerFromAndroid")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(page).getLastLoadedUrl();
        }
        assertEquals("javascript:getCustomerFromAndroid(\"0A1B2C3D\")", url);
    }

    /** Each of the three scale barcode formats gives the product and its quantity or amount. */
    @Test
    public void scaleBarcodesGiveProductAndQuantityOrAmount() {
        SdkProduct apples = new SdkProduct();
        apples.setUid(77);
        apples.setName("apples");
        apples.setBarcode("00123");
        apples.setSellPrice(new BigDecimal("8"));
        apples.setEnable(1);
        ProductDao.getInstance().saveProducts(new SdkProduct[]{apples}, 0, false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();

        layout(1); // FFWWWWWEEEEEC
        ScaleBarcodeParser.ScaleBarcodeResult weighed = ScaleBarcodeParser.parseScaleBarcode("2100123015007", activity);
        assertTrue(weighed.productCursor.moveToFirst());
        assertEquals("apples", weighed.productCursor.getString(weighed.productCursor.getColumnIndex("name")));
        assertEquals(0, new BigDecimal("1.5").compareTo(weighed.quantity));
        assertNull(weighed.amount);
        weighed.productCursor.close();
        assertNull(ScaleBarcodeParser.parseScaleBarcode("210012301500007507", activity));

        layout(2); // FFWWWWWNNNNNC
        ScaleBarcodeParser.ScaleBarcodeResult priced = ScaleBarcodeParser.parseScaleBarcode("2100123015007", activity);
        assertEquals(0, new BigDecimal("15").compareTo(priced.amount));
        assertNull(priced.quantity);
        priced.productCursor.close();
        // a zero amount is refused
        assertNull(ScaleBarcodeParser.parseScaleBarcode("2100123000007", activity));

        layout(3); // FFWWWWWNNNNNEEEEEC
        ScaleBarcodeParser.ScaleBarcodeResult both = ScaleBarcodeParser.parseScaleBarcode("210012301500007507", activity);
        assertEquals(0, new BigDecimal("15").compareTo(both.amount));
        assertEquals(0, new BigDecimal("0.75").compareTo(both.quantity));
        both.productCursor.close();
        assertNull(ScaleBarcodeParser.parseScaleBarcode("2100123015007", activity));
        // a product code that no product has
        assertNull(ScaleBarcodeParser.parseScaleBarcode("219999901500007507", activity));

        layout(0); // none
        assertNull(ScaleBarcodeParser.parseScaleBarcode("2100123015007", activity));
    }

    /** The scale barcode layout chosen in the function settings, read as leaving the settings reads it. */
    private static void layout(int index) {
        TokenStore.setScaleBarcodeIndex(index);
        AppSettings.loadSettings();
    }

    /** What the printer received, up to and including the text awaited. */
    private static String read(InputStream sink, String awaited) throws Exception {
        StringBuilder received = new StringBuilder();
        for (int i = 0; i < 200 && received.indexOf(awaited) < 0; i++) {
            if (sink.available() > 0) {
                byte[] buffer = new byte[sink.available()];
                int n = sink.read(buffer);
                received.append(new String(buffer, 0, n, GBK));
            } else {
                Thread.sleep(20);
            }
        }
        return received.toString();
    }
}
