/*
 * Lists the three delivery types of TYPES in a single-choice list, ticks the row matching the
 * incoming "deliveryType", and returns on the first tap. A row is matched to the incoming type by
 * id, not by object reference, both when ticking the current row and when deciding whether a tap
 * clears it. Every tap sets RESULT_OK and closes the screen. The extra holds either the tapped
 * type or null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * Chooses the sale's delivery type (on site, delivery, pick-up). Reads and returns "deliveryType";
 * tapping the current type again clears it (returns no type).
 */
public class PopDeliveryChooseActivity extends BaseActivity2 {

    /**
     * This array sets the row order, and the click handler maps a tapped position back to a type
     * through it. Rows and indices must stay in step, so reordering here changes both together.
     */
    private static final SdkTicketDeliveryTypeEnum[] TYPES = {
            SdkTicketDeliveryTypeEnum.CURRENT, SdkTicketDeliveryTypeEnum.SEND, SdkTicketDeliveryTypeEnum.TAKE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        final SdkTicketDeliveryType current = (SdkTicketDeliveryType) getIntent().getSerializableExtra("deliveryType");
        List<String> names = new ArrayList<>(TYPES.length);
        for (SdkTicketDeliveryTypeEnum type : TYPES) {
            names.add(type.getSdkTicketDeliveryType().getName());
        }
        ListView typeLs = new ListView(this);
        typeLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < TYPES.length; i++) {
            // Ids are compared rather than references. With no incoming type, no row starts
            // ticked.
            if (current != null && current.getId() == TYPES[i].getSdkTicketDeliveryType().getId()) {
                typeLs.setItemChecked(i, true);
            }
        }
        typeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkTicketDeliveryType chosen = TYPES[position].getSdkTicketDeliveryType();
                // Tapping the row whose id equals the incoming type, for example the CURRENT row
                // when CURRENT was passed in, sends null. Any other row sends that row's type.
                if (current != null && current.getId() == chosen.getId()) {
                    chosen = null;
                }
                Intent data = new Intent();
                data.putExtra("deliveryType", chosen);
                // The result is RESULT_OK even when clearing, so the caller tells "cleared" from
                // "chosen" only by the null extra.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(typeLs);
    }
}
