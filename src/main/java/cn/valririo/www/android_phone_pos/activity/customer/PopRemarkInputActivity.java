/*
 * A single-field popup for editing a remark. It preloads the 'remark' extra, and on commit it
 * returns the trimmed text under the same key with RESULT_OK. The keyboard is hidden on commit and
 * again in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;

public class PopRemarkInputActivity extends BaseActivity2 {


    @Bind(R.id.remark_et)
    EditText remarkEt;

    @Bind(R.id.commit_tv)
    TextView commitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_confirm_remark);
        ButterKnife.bind(this);

        String remark = getIntent().getStringExtra("remark");
        // A null or empty extra skips prefilling; otherwise the cursor is placed after the last
        // character.
        if (!StringUtils.isNullOrEmpty(remark)) {
            remarkEt.setText(remark);
            if (remark.length() > 0) {
                remarkEt.setSelection(remark.length());
            }
        }
    }

    @OnClick(R.id.commit_tv)
    public void onClick(View view) {
        if (view.getId() == R.id.commit_tv) {
            // Hides the keyboard before finishing so it does not linger over the caller.
            ViewUtils.hideKeyboard(remarkEt);

            Intent intent = new Intent();
            // The text is trimmed, so '  note ' returns 'note' and input of only spaces returns an
            // empty string.
            intent.putExtra("remark", remarkEt.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard again for exits that do not go through commit.
        ViewUtils.hideKeyboard(remarkEt);
        super.onDestroy();
    }
}
