/*
 * Builds a single-column form in code: a title with the pass product's name, a remark field, a
 * print check box that starts ticked, and an OK button. OK returns the trimmed remark and the
 * box's state as a RESULT_OK result and closes the screen. Leaving any other way sets no result
 * here.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Confirms the refund of a member's pass card (ActivityNavigator.openRefund, request 36):
 * a remark and whether to print; returns "remark", "have2Print" and "singleGuider" (none here)
 * to BackPassProductActivity, which then deletes the card.
 */
public class PassProductRefundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports the activity as restored, onCreate stops before any view is
        // built or any content is set.
        if (restored) {
            return;
        }
        PassProduct passProduct = (PassProduct) getIntent().getSerializableExtra("passProduct");
        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        TextView nameTv = new TextView(this);
        // With no "passProduct" extra, the title is only the string resource and a trailing space,
        // and no name is read.
        nameTv.setText(getString(R.string.refund_pass_product) + " " + (passProduct == null ? "" : passProduct.getProductName()));
        rootLl.addView(nameTv);
        final EditText remarkEt = new EditText(this);
        remarkEt.setHint(R.string.remark);
        rootLl.addView(remarkEt);
        final CheckBox printCb = new CheckBox(this);
        // Printing starts on, so "have2Print" comes back true unless the cashier unticks the box.
        printCb.setChecked(true);
        rootLl.addView(printCb);
        Button okBtn = new Button(this);
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // trim drops leading and trailing whitespace, so a remark of only spaces comes
                // back as an empty string.
                intent.putExtra("remark", remarkEt.getText().toString().trim());
                intent.putExtra("have2Print", printCb.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rootLl.addView(okBtn);
        setContentView(rootLl);
    }
}
