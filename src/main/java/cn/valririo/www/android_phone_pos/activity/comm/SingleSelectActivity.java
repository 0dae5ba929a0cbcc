/*
 * Builds a title and a single-choice list from the launching intent's extras and finishes on the
 * first tap. It returns RESULT_OK with the tapped position under "defaultPosition" and the title
 * echoed back under "title".
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;

/**
 * Picks one of a list of options (extras "title", "items", "defaultPosition"); returns the title
 * and the chosen position as "defaultPosition".
 */
public class SingleSelectActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restore, no view is built.
        if (restored) {
            return;
        }
        final String title = getIntent().getStringExtra("title");
        // items must be present, because its length is read below.
        String[] items = getIntent().getStringArrayExtra("items");
        int defaultPosition = getIntent().getIntExtra("defaultPosition", 0);

        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setText(title);
        rootLl.addView(titleTv);
        ListView itemLs = new ListView(this);
        itemLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        // An out-of-range default, e.g. 5 with three items or -1, just leaves no row checked.
        if (defaultPosition >= 0 && defaultPosition < items.length) {
            itemLs.setItemChecked(defaultPosition, true);
        }
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked still returns it; the position is the
                // index into items.
                Intent data = new Intent();
                data.putExtra("title", title);
                data.putExtra("defaultPosition", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        rootLl.addView(itemLs);
        setContentView(rootLl);
    }
}
