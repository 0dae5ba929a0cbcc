/*
 * Hardware profile for this terminal. init forces the app's resource density to 320 dpi and opens
 * the USB RFID reader. initFunctionItems records where the fun_hys entry sits in the fun_new_items
 * array. getUsbInfos lists five USB printers by vendor and product id, each with type 1.
 */
package hardware.printer;

import android.content.res.Configuration;
import android.content.res.Resources;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.hardware.device.BaseHardware;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.mo.SdkUsbInfo;

import hardware.card.UsbRfidReader;

import java.util.ArrayList;
import java.util.List;

public class PrinterHardware extends BaseHardware {
    private UsbRfidReader cardReader;

    public PrinterHardware() {

    }

    @Override
    public boolean init() {
        Resources resources = PosApplication.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        // The density change takes effect only through updateConfiguration, after which resource
        // lookups use the 320 dpi value.
        configuration.densityDpi = 320;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The reader is only opened here, and polling starts only after a separate startRead call
        // once UsbRfidReader.ready is true.
        cardReader = new UsbRfidReader();
        cardReader.openUsbDevice(PosApplication.getInstance());

        // Returns true whether or not the card reader became ready.
        return true;
    }

    @Override
    public void initFunctionItems() {
        String[] funItems = PosApplication.getInstance().getResources()
                .getStringArray(R.array.fun_new_items);
        if (funItems != null && funItems.length > 0) {
            // 记录fun_hys功能项在列表中的位置
            for (int i = 0; i < funItems.length; i++) {
                String currentItem = funItems[i];
                if (PosApplication.getInstance().getString(R.string.fun_hys).equals(currentItem)) {
                    TokenStore.saveHysIndex(i);
                }
            }
        }
    }

    @Override
    public List<SdkUsbInfo> getUsbInfos() {
        // A new list is built on every call, so callers may change it without affecting later
        // calls.
        List<SdkUsbInfo> usbInfos = new ArrayList<>();

        SdkUsbInfo info1 = new SdkUsbInfo();
        info1.setVendorId(0x0519);
        info1.setProductId(0x2013);
        info1.setDeviceName("ELCPrinter");
        info1.setType(1);
        usbInfos.add(info1);

        SdkUsbInfo info2 = new SdkUsbInfo();
        info2.setVendorId(0x0483);
        info2.setProductId(0x5720);
        info2.setDeviceName("GaoHuiPrinter");
        info2.setType(1);
        usbInfos.add(info2);

        SdkUsbInfo info3 = new SdkUsbInfo();
        info3.setVendorId(0x4348);
        info3.setProductId(0x5584);
        info3.setDeviceName("SGPrinter");
        info3.setType(1);
        usbInfos.add(info3);

        SdkUsbInfo info4 = new SdkUsbInfo();
        info4.setVendorId(0x20D1);
        info4.setProductId(0x7007);
        info4.setDeviceName("SGPrinter2");
        info4.setType(1);
        usbInfos.add(info4);

        SdkUsbInfo info5 = new SdkUsbInfo();
        info5.setVendorId(0x01e3);
        info5.setProductId(0x1658);
        info5.setDeviceName("ELCPrinter2");
        info5.setType(1);
        usbInfos.add(info5);

        return usbInfos;
    }
}
