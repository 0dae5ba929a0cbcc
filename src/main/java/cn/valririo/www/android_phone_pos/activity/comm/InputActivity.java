/*
 * Builds its layout in code from intent extras and adds the edit field only when resultKey is set.
 * confirm reads the field, checks it against expected, converts it by resultType and finishes with
 * RESULT_OK. A bad value puts an error on the field and keeps the screen open. Without resultKey,
 * OK returns RESULT_OK with an empty intent.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;

/**
 * A small popup that shows a title and message and, when "resultKey" is given, takes one value.
 * OK returns RESULT_OK with the value under resultKey: as text, as a float ("resultType" float,
 * capped at "max"), or as an OuterCustomer with that mobile ("resultType" outerCustomer). With
 * "expected" set, the value must equal it (a member's pay password) before OK is accepted. With
 * "resultType" discount or qty, the value is set on the "product" extra, which is returned.
 */
public class InputActivity extends BaseActivity2 {

    private EditText valueEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore no view is built and valueEt stays null.
        if (restored) {
            return;
        }
        Intent intent = getIntent();
        final String resultKey = intent.getStringExtra("resultKey");

        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 48 at density 3.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        rootLl.setPadding(pad, pad, pad, pad);
        TextView titleTv = new TextView(this);
        titleTv.setText(intent.getStringExtra("title"));
        rootLl.addView(titleTv);
        if (intent.getStringExtra("message") != null) {
            TextView messageTv = new TextView(this);
            messageTv.setText(intent.getStringExtra("message"));
            rootLl.addView(messageTv);
        }
        if (resultKey != null) {
            valueEt = new EditText(this);
            valueEt.setSingleLine(true);
            // Plain text unless the caller passes an input type.
            valueEt.setInputType(intent.getIntExtra("inputType", InputType.TYPE_CLASS_TEXT));
            valueEt.setHint(intent.getStringExtra("hint"));
            if (intent.getStringExtra("text") != null) {
                valueEt.setText(intent.getStringExtra("text"));
                // Puts the cursor after the preset text.
                valueEt.setSelection(valueEt.length());
            }
            rootLl.addView(valueEt);
        }
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(resultKey);
            }
        });
        rootLl.addView(okBtn);
        setContentView(rootLl);
    }

    private void confirm(String resultKey) {
        Intent data = new Intent();
        if (resultKey != null) {
            // Trimmed, so " 12 " is read as "12".
            String value = valueEt.getText().toString().trim();
            String expected = getIntent().getStringExtra("expected");
            // The check runs before any conversion; a mismatch shows the hint as the error and
            // returns no result.
            if (expected != null && !expected.equals(value)) {
                valueEt.setError(getIntent().getStringExtra("hint"));
                return;
            }
            String resultType = getIntent().getStringExtra("resultType");
            if ("float".equals(resultType)) {
                float number;
                try {
                    // An empty field counts as 0; text like "1,5" fails to parse and is shown back
                    // as the error.
                    number = value.isEmpty() ? 0F : Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    valueEt.setError(value);
                    return;
                }
                // E.g. max 50 and input 80 returns 50; without "max" the cap is Float.MAX_VALUE.
                data.putExtra(resultKey, Math.min(number, getIntent().getFloatExtra("max", Float.MAX_VALUE)));
            } else if ("discount".equals(resultType) || "qty".equals(resultType)) {
                // a product line's manual discount (percent, 100 = none) or quantity, on the product
                BigDecimal number;
                try {
                    // Unlike the float case, an empty field throws here and is shown as an error.
                    number = new BigDecimal(value);
                } catch (NumberFormatException e) {
                    valueEt.setError(value);
                    return;
                }
                Product product = (Product) getIntent().getSerializableExtra("product");
                if ("discount".equals(resultType)) {
                    product.setManualDiscount(number);
                } else {
                    product.setQty(number);
                }
                data.putExtra(resultKey, product);
            } else if ("outerCustomer".equals(resultType)) {
                // An empty field returns null under resultKey.
                OuterCustomer outerCustomer = null;
                if (!value.isEmpty()) {
                    outerCustomer = new OuterCustomer();
                    outerCustomer.setMobile(value);
                }
                // The cast selects the Serializable overload of putExtra, which also carries the
                // null.
                data.putExtra(resultKey, (Serializable) outerCustomer);
            } else {
                // Any other or missing resultType returns the trimmed text.
                data.putExtra(resultKey, value);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
