/*
 * Builds a single-choice list of three modes in code and checks the row matching the current
 * managerCommType. A tap writes both the stored comm index and the in-memory type, then closes
 * with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.storage.TokenStore;

/**
 * Picks the till's mode (host, client, self-service) for FunActivity (request 63): stores it and
 * sets AppSettings.managerCommType, then returns RESULT_OK.
 */
public class FunSelectActivity extends BaseActivity2 {

    /** managerCommType of each row, and the stored comm index AppSettings maps to it. */
    private static final int[] MODES = {0, 1, 4};
    /**
     * Parallel to MODES by row position: tapping row 2 stores comm index 3 and sets
     * managerCommType to 4.
     */
    private static final int[] COMM_INDEXES = {0, 1, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        String[] items = {getString(R.string.fun_host), getString(R.string.fun_client), getString(R.string.fun_hys_quick)};
        ListView itemLs = new ListView(this);
        itemLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        // Checks the row whose mode equals the current type; if no mode matches, no row starts
        // checked.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == AppSettings.managerCommType) {
                itemLs.setItemChecked(i, true);
            }
        }
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes both arrays, so the three row labels, MODES and
                // COMM_INDEXES must keep the same length and order.
                TokenStore.setCommType(COMM_INDEXES[position]);
                AppSettings.managerCommType = MODES[position];
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(itemLs);
    }
}
