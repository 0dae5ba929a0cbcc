/*
 * A popup for entering a mark number and, depending on the mode, a remark, then returning both to
 * the caller. onCreate reads the mode and the starting values from the intent and passes them to
 * setupInputViews, which fills the inputs and reshapes the layout. onClick validates the mark
 * number and finishes with the two strings. With intent_type 1 the remark input and its divider
 * are hidden and the popup takes fixed dimension heights. In that mode, if the login info lists
 * restaurant tables, the mark number field is also locked and titled for tables.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;

import com.andreabaccega.widget.FormEditText;

public class PopRemarkAndMarkNoActivity extends BaseActivity2 {


    @Bind(R.id.markno_et)
    FormEditText markNoEt;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.root_ll)
    LinearLayout rootView;
    @Bind(R.id.markno_ll)
    LinearLayout marknoLl;
    @Bind(R.id.remark_dv)
    View remarkDv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.markno_header_tv)
    TextView markNoHeaderTv;

    /**
     * Starting values from the intent; what is returned is whatever the inputs hold at commit.
     */
    private String markNo;
    private String remark;

    /**
     * Layout mode from 'intent_type': 1 shows only the mark number, and any other value shows both
     * inputs.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remark_markno_input);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Without an intent, setupInputViews never runs and the views stay as inflated.
        if (intent != null) {
            type = intent.getIntExtra("intent_type", 0);
            markNo = intent.getStringExtra("intent_markno");
            remark = intent.getStringExtra("intent_remark");
            setupInputViews();
        }
    }


    private void setupInputViews() {
        // A preset mark number is fully selected so that typing replaces it.
        if (StringUtils.isNullOrEmpty(markNo)) {
            markNoEt.setText("");
        } else {
            markNoEt.setText(markNo);
            markNoEt.selectAll();
        }

        String hang = getResources().getString(R.string.hang_num);
        String remarkstring = getResources().getString(R.string.remark);

        // These heights are applied only in mode 1.
        int rootViewH = getResources().getDimensionPixelSize(R.dimen.only_markno_root_height);
        int marknoLlH = getResources().getDimensionPixelSize(R.dimen.only_markno_input_height);

        // The params are changed in place; since this runs from onCreate, before the first layout
        // pass, the new heights apply without a further layout request.
        LinearLayout.LayoutParams rootViewLp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        LinearLayout.LayoutParams marknoLlLp = (LinearLayout.LayoutParams) marknoLl.getLayoutParams();

        // A null remark leaves the field empty.
        remarkEt.setText(remark);

        if (type == 1) {


            // With restaurant tables present, the mark number stays visible but cannot be edited,
            // and the title and header use the table strings.
            if (ListUtils.isNotEmpty(RamStatic.loginData.loginInfo.sdkRestaurantTables)) {
                titleTv.setText(R.string.hang_type_table);
                markNoHeaderTv.setText(R.string.hang_table);

                markNoEt.setEnabled(false);
                markNoEt.setClickable(false);
            } else {
                titleTv.setText(hang);
            }

            rootViewLp.height = rootViewH;
            marknoLlLp.height = marknoLlH;

            remarkEt.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);
        } else {
            // The title joins the two resource strings with '&'.
            titleTv.setText(hang + "&" + remarkstring);

            remarkEt.setVisibility(View.VISIBLE);
            remarkDv.setVisibility(View.VISIBLE);

            // Moves the cursor after a preset remark.
            if (remarkEt.length() > 0) {
                remarkEt.setSelection(remarkEt.length());
            }
        }
    }

    /**
     * testValidity runs the FormEditText validators and shows their errors. Only after that passes
     * is the exact string '0' rejected with its own error, which keeps the popup open.
     */
    @OnClick({R.id.commit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv: {
                if (markNoEt.testValidity()) {
                    String markNoStr = markNoEt.getText().toString();
                    if (markNoStr.equals("0")) {
                        markNoEt.setError(UiHelper.getString(R.string.mark_no_can_not_zero));
                    } else {
                        // This local shadows the remark field, which keeps the value from the
                        // intent.
                        String remark = remarkEt.getText().toString();

                        Intent intent = new Intent();
                        // The result keys match the extras read in onCreate, so a result can be
                        // passed back in unchanged to reopen with the same values.
                        intent.putExtra("intent_remark", remark);
                        intent.putExtra("intent_markno", markNoStr);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard before the window is torn down.
        ViewUtils.hideKeyboard(markNoEt);
        super.onDestroy();
    }
}
