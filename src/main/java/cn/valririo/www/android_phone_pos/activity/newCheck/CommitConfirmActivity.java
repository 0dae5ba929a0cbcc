/*
 * Asks the cashier to confirm a stock-count commit and whether to print. The layout is built in
 * code: a message, a print check box and an OK button that returns the box's state.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Confirms a stock-count commit (extra "msg"): a "print" check box, OK returns RESULT_OK with
 * boolean "checked" (print each page), cancel returns RESULT_CANCELED. Opened with request 195.
 */
public class CommitConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restored instance no views are built here.
        if (restored) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView msgTv = new TextView(this);
        msgTv.setText(getIntent().getStringExtra("msg"));
        root.addView(msgTv);
        final CheckBox printCb = new CheckBox(this);
        // Giving the check box and button ids lets Android save and restore their state, such as
        // the ticked box, when the activity is recreated.
        printCb.setId(R.id.print_cb);
        printCb.setText(R.string.commit_print);
        root.addView(printCb);
        Button okBtn = new Button(this);
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(R.string.confirm_commit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read when OK is tapped, so it reflects the box's final state.
                setResult(RESULT_OK, new Intent().putExtra("checked", printCb.isChecked()));
                finish();
            }
        });
        root.addView(okBtn);
        setContentView(root);
    }
}
