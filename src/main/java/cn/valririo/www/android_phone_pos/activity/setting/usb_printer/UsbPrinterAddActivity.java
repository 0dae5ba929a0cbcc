/*
 * Guides the user through adding a USB printer by comparing the attached-device list before and
 * after the printer is plugged in, then saving the one new device. The step field drives a state
 * machine shared by the two button listeners and the permission receiver. Step 0 waits for the
 * first scan, 1 holds the scan without the printer, and 2 holds the single new device. Step 3
 * means USB permission is held, and 4 means the record is saved so the next click closes the
 * screen. Permission arrives either at once through hasPermission or later through
 * PermissionReceiver, and both paths set step 3 the same way.
 */
package cn.valririo.www.android_phone_pos.activity.setting.usb_printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.titlebar.BGATitlebar;
import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.dao.UsbInfoTable;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.mo.SdkUsbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbPrinterAddActivity extends BaseSettingActivity {

    @Bind(R.id.title_bar)
    BGATitlebar titleBar;
    @Bind(R.id.msg_tv)
    TextView msgTv;
    @Bind(R.id.devider2a)
    View devider2a;
    @Bind(R.id.last_step)
    Button lastStep;
    @Bind(R.id.next_step)
    Button nextStep;

    /**
     * Protocol type read from the launching intent, default 0; it is saved with the record and
     * picks which older records get replaced.
     */
    private int addType;

    private int step = 0;
    private List<UsbDevice> devicesStep1;
    private List<UsbDevice> devicesStep2;

    /**
     * Devices present in the second scan but not the first; set only on the step 1 to 2 transition
     * when the second scan grew.
     */
    private List<UsbDevice> newDevices;

    private UsbManager usbManager;
    private PermissionReceiver permissionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_printer_add);
        ButterKnife.bind(this);

        addType = getIntent().getIntExtra("addType", 0);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Must run after ButterKnife.bind so the button fields are set; its setOnClickListener
        // calls replace the listeners the binder attached.
        setupListeners();
    }

    protected void setupListeners() {
        lastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back clears the scan of the current step so the next forward click
                // rescans; at step 0 the back button is hidden since there is nothing earlier.
                if (step == 1) {
                    step = 0;
                    devicesStep1 = null;
                    lastStep.setVisibility(View.INVISIBLE);
                    msgTv.setText(getText(R.string.add_printer_step_1));
                    nextStep.setText(getString(R.string.step_next));
                } else if (step == 2) {
                    step = 1;
                    devicesStep2 = null;
                    lastStep.setVisibility(View.VISIBLE);
                    nextStep.setVisibility(View.VISIBLE);
                    msgTv.setText(getText(R.string.add_printer_step_2));
                    nextStep.setText(getString(R.string.step_next));
                }
            }
        });
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    // 扫描设备
                    step = 1;
                    devicesStep1 = new ArrayList<>();
                    // getDeviceList is keyed by device name; only the device values are kept.
                    HashMap<String, UsbDevice> hm = usbManager.getDeviceList();
                    for (String key : hm.keySet()) {
                        devicesStep1.add(hm.get(key));
                    }
                    msgTv.setText(getText(R.string.add_printer_step_2));
                    lastStep.setVisibility(View.VISIBLE);
                } else if (step == 1) {
                    // 再次扫描设备
                    step = 2;
                    devicesStep2 = new ArrayList<>();
                    HashMap<String, UsbDevice> hm = usbManager.getDeviceList();
                    for (String key : hm.keySet()) {
                        devicesStep2.add(hm.get(key));
                    }
                    // 比较
                    if (devicesStep2.size() <= devicesStep1.size()) {
                        msgTv.setText(getText(R.string.add_printer_step_fail));
                        nextStep.setVisibility(View.INVISIBLE);
                    } else if (devicesStep2.size() > devicesStep1.size()) {
                        devicesStep2.removeAll(devicesStep1);
                        newDevices = devicesStep2;
                        if (newDevices.size() == 1) {
                            UsbDevice device = newDevices.get(0);
                            String deviceInfo = "打印机信息是：商家ID：" + device.getVendorId()
                                    + "， 产品ID：" + device.getProductId()
                                    + "，设备名称：" + device.getDeviceName();
                            msgTv.setText(getText(R.string.add_printer_step_3) + "\n" + deviceInfo);
                        } else {
                            msgTv.setText(getText(R.string.add_printer_step_3_more));
                            nextStep.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (step == 2) {
                    // 检查权限
                    if (newDevices != null && newDevices.size() == 1) {
                        UsbDevice device = newDevices.get(0);
                        if (usbManager.hasPermission(device)) {
                            step = 3;
                            lastStep.setVisibility(View.INVISIBLE);
                            msgTv.setText(getText(R.string.add_printer_step_ok));
                            nextStep.setText(getString(R.string.step_finish));

                            SdkUsbInfo usbInfo = new SdkUsbInfo();
                            usbInfo.setVendorId(device.getVendorId());
                            usbInfo.setProductId(device.getProductId());
                            usbInfo.setDeviceName(device.getDeviceName());
                            // Only the device ids are stored through TokenStore here; the full
                            // record with protocol and type fields is written to the table at step
                            // 3 by saveUsbPrinter.
                            TokenStore.setUsbInfo(usbInfo);
                        } else {
                            // The broadcast action must match the filter registered for
                            // PermissionReceiver, which finishes this step once the user answers
                            // the system dialog.
                            PendingIntent permissionIntent =
                                    PendingIntent.getBroadcast(activityContext, 0, new Intent("cn.valririo.www.action.USB_PERMISSION"), 0);
                            usbManager.requestPermission(device, permissionIntent);
                        }
                    }
                } else if (step == 3) {
                    // 新增打印机
                    saveUsbPrinter(0);
                } else if (step == 4) {
                    finish();
                }
            }
        });

        // Forwards the title bar delegate call to onTitleLeftClick with the left view, after the
        // superclass handling.
        titleBar.setDelegate(new BGATitlebar.a_2() {
            @Override
            public void gO() {
                super.gO();
                onTitleLeftClick(titleBar.getLeftCtv());
            }
        });

        // Paired with unregisterReceiver in onDestroy for the activity's lifetime.
        permissionReceiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");
        registerReceiver(permissionReceiver, filter);
    }

    /**
     * Replaces every stored record with type 2 and the same protocolType by one built from the
     * single new device, so that type and protocol end with one record from this screen. extraType
     * is passed through, 0 from the step 3 click. After the insert, RamStatic.usbInfos is reloaded
     * with every row, and step 4 makes the next click finish the activity.
     */
    private void saveUsbPrinter(int extraType) {
        SdkUsbInfo usbInfo = new SdkUsbInfo();
        UsbDevice device = newDevices.get(0);
        usbInfo.setVendorId(device.getVendorId());
        usbInfo.setProductId(device.getProductId());
        usbInfo.setDeviceName(device.getDeviceName());
        usbInfo.setProtocolType(addType);
        usbInfo.setType(2);
        usbInfo.setExtraType(extraType);

        UsbInfoTable usbInfoDao = UsbInfoTable.getInstance();
        List<SdkUsbInfo> oldConfigs = usbInfoDao.query("type=? AND protocolType=?",
                new String[]{"2", addType + ""});
        for (SdkUsbInfo oc : oldConfigs) {
            usbInfoDao.delete(oc);
        }
        usbInfoDao.insert(usbInfo);
        RamStatic.usbInfos = usbInfoDao.query(null, null);
        msgTv.setText(getText(R.string.add_printer_step_ok));
        step = 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(permissionReceiver);
        permissionReceiver = null;
    }

    /**
     * Target of the binder's debouncing listeners; both cases break without action, and those
     * listeners are replaced by setupListeners.
     */
    @OnClick({R.id.last_step, R.id.next_step})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.last_step: {
                break;
            }
            case R.id.next_step: {
                break;
            }
        }
    }

    class PermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.valririo.www.action.USB_PERMISSION".equals(action)) {
                // Locks on the receiver itself; the step and view changes apply only when the
                // granted device equals the one new device, mirroring the hasPermission branch of
                // the next button.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            if (newDevices != null && newDevices.size() > 0) {
                                if (device.equals(newDevices.get(0))) {
                                    step = 3;
                                    lastStep.setVisibility(View.INVISIBLE);
                                    msgTv.setText(getText(R.string.add_printer_step_ok));
                                    nextStep.setText(getString(R.string.step_finish));

                                    SdkUsbInfo usbInfo = new SdkUsbInfo();
                                    usbInfo.setVendorId(device.getVendorId());
                                    usbInfo.setProductId(device.getProductId());
                                    usbInfo.setDeviceName(device.getDeviceName());
                                    TokenStore.setUsbInfo(usbInfo);
                                }
                            }
                        }
                    } else {
                        // A denied request leaves step at 2, so the next button can ask again.
                        showToast("找不到打印机设备！");
                    }
                }
            }
        }
    }

}
