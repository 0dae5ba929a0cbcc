/*
 * Loads every entry of the chosen type in id order and swaps in the caller's own instances for the
 * preselected ones. It then shows them in a multiple-choice list with those entries checked.
 * Clicking an entry marked unRemove checks it again, so it can't be cleared. OK gathers the
 * checked entries in list order and returns them with the type.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ColorSizeDao;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * Picks several colours (extra "intentType" 1) or sizes (2) of the shop's productcolorsize table;
 * "intentSelected" (ArrayList of SdkProductColorSize) is the preselection, whose entries are kept
 * as given and can't be taken out when they are marked unRemove (variants that exist). Returns
 * "intentType" and the checked entries as "intentSelected" (request 178).
 */
public class PopColorSizeMultiSelectActivity extends BaseActivity2 {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        // Defaults to 1 (colours). Any value other than 1 gets the size title, while the query
        // uses the value as given.
        final int type = getIntent().getIntExtra("intentType", 1);
        List<SdkProductColorSize> selected = (List<SdkProductColorSize>) getIntent().getSerializableExtra("intentSelected");
        final List<SdkProductColorSize> items = ColorSizeDao.getInstance().query("type=?", new String[]{String.valueOf(type)}, "id ASC", 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // contains and indexOf go by SdkProductColorSize's equals. The swapped-in instance
            // keeps the caller's flags, such as unRemove. A preselected entry missing from the
            // table never shows, so it is not returned.
            if (selected != null && selected.contains(items.get(i))) {
                items.set(i, selected.get(selected.indexOf(items.get(i))));
            }
            names.add(items.get(i).getName());
        }

        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setText(type == 1 ? R.string.select_color : R.string.select_size);
        rootLl.addView(titleTv);
        final ListView itemLs = new ListView(this);
        itemLs.setId(R.id.itemLs);
        itemLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < items.size(); i++) {
            // Positions line up with items because names were added in the same order.
            itemLs.setItemChecked(i, selected != null && selected.contains(items.get(i)));
        }
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the check. For an unRemove entry, setting it back
                // to true undoes an uncheck, while other entries toggle freely.
                if (items.get(position).isUnRemove()) {
                    itemLs.setItemChecked(position, true);
                }
            }
        });
        rootLl.addView(itemLs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button okBtn = new Button(this);
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results follow table order, not the order of the preselection.
                ArrayList<SdkProductColorSize> checked = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (itemLs.isItemChecked(i)) {
                        checked.add(items.get(i));
                    }
                }
                Intent data = new Intent();
                data.putExtra("intentType", type);
                data.putExtra("intentSelected", checked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        rootLl.addView(okBtn);
        setContentView(rootLl);
    }
}
