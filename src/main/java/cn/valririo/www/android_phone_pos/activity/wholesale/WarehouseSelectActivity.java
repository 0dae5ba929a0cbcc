/*
 * Builds a one-level list of warehouses, and a tap returns the chosen one. The list holds at most
 * one entry, a RepertoryUser made from RamStatic.sdkUser, and it is empty when that is null.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.RepertoryUser;

/**
 * Picks the warehouse of a wholesale order (BillingActivity, RC 143): the warehouses the till
 * knows, i.e. the shop's own (RamStatic.sdkUser). A tap returns it as "selected_user".
 */
public class WarehouseSelectActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored screens are already finishing, so no list is built.
        if (restored) {
            return;
        }
        final List<RepertoryUser> warehouses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (RamStatic.sdkUser != null) {
            RepertoryUser own = new RepertoryUser(RamStatic.sdkUser);
            // The label is the default-warehouse string followed by the company in parentheses,
            // and it replaces the entry's company field.
            own.setCompany(getString(R.string.default_warehouse) + "(" + RamStatic.sdkUser.getCompany() + ")");
            warehouses.add(own);
            names.add(own.getCompany());
        }
        ListView itemLs = new ListView(this);
        // names and warehouses are filled together, so a tapped position indexes both lists.
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("selected_user", warehouses.get(position));
                // Result extra "selected_user" holds the RepertoryUser object itself.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(itemLs);
    }
}
