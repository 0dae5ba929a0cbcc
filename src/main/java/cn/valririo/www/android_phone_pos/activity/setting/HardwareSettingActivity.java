/*
 * Shows a one-row list built in code. Tapping the row starts UsbPrinterAddActivity with addType 0,
 * and this screen stays open underneath because it neither finishes nor waits for a result.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Hardware settings (settings list, position 3). This app has one entry: adding a USB printer,
 * which UsbPrinterAddActivity does (protocol type 0 as "addType").
 */
public class HardwareSettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class marks the activity as restored, onCreate returns before any view is
        // set.
        if (restored) {
            return;
        }
        ListView itemLs = new ListView(this);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.add_usb_printer)}));
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position opens the same screen, since the list has a single row.
                Intent intent = new Intent(HardwareSettingActivity.this, UsbPrinterAddActivity.class);
                intent.putExtra("addType", 0);
                startActivity(intent);
            }
        });
        setContentView(itemLs);
    }
}
