/*
 * Offers three supplier modes for a flow and maps the tapped row to 0, 1 or 2. When fromMain is 1
 * the choice opens the next screen directly and this one stays open. Otherwise the number is
 * returned to the caller and the screen closes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class FlowSupplierSettingActivity extends BaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    /**
     * Read from the fromMain extra with a default of 1, and passed on unchanged to the supplier
     * picker.
     */
    private int fromMain = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_supplier_setting);
        ButterKnife.bind(this);
        titleTv.setText(R.string.flow_supplier_setting);

        if (getIntent() != null) {
            fromMain = getIntent().getIntExtra("fromMain", 1);
        }
    }

    @OnClick({R.id.supplier_none_ll, R.id.supplier_single_ll, R.id.supplier_multi_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.supplier_none_ll:
                if (fromMain == 1) {
                    ActivityNavigator.startFlowWithSupplier(this, 0, null);
                } else {
                    finishWithType(0);
                }
                break;
            case R.id.supplier_single_ll:
                if (fromMain == 1) {
                    // The two other rows start the flow with a null supplier, but this one opens
                    // the picker first.
                    ActivityNavigator.startSupplierSelect(this, fromMain);
                } else {
                    finishWithType(1);
                }
                break;
            case R.id.supplier_multi_ll:
                if (fromMain == 1) {
                    ActivityNavigator.startFlowWithSupplier(this, 2, null);
                } else {
                    finishWithType(2);
                }
                break;
        }
    }

    /**
     * Returns the mode under the typeSupplier extra with RESULT_OK; for example, the multi row
     * yields typeSupplier 2.
     */
    private void finishWithType(int i) {
        Intent data = new Intent();
        data.putExtra("typeSupplier", i);
        setResult(RESULT_OK, data);
        finish();
    }
}
