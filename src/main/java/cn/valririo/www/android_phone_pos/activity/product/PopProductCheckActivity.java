/*
 * Shows the product's name and a decimal field filled with its quantity. OK parses the field, sets
 * that quantity on the received product and returns it. Both fields are protected, so subclasses
 * reuse the same form and result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.mo.Product;

/**
 * Edits the quantity of one product line (extra "product"); OK returns the product with the new
 * quantity under "product".
 */
public class PopProductCheckActivity extends BaseActivity2 {

    protected Product product;
    protected EditText qtyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        product = (Product) getIntent().getSerializableExtra("product");

        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        rootLl.setPadding(pad, pad, pad, pad);
        TextView nameTv = new TextView(this);
        nameTv.setText(product.getSdkProduct().getName());
        rootLl.addView(nameTv);
        qtyEt = new EditText(this);
        qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Drops trailing zeros in plain notation, so 2.000 shows as "2" and 1.50 as "1.5".
        qtyEt.setText(product.getQty().stripTrailingZeros().toPlainString());
        // Puts the cursor after the prefilled quantity, ready to edit.
        qtyEt.setSelection(qtyEt.length());
        rootLl.addView(qtyEt);
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        rootLl.addView(okBtn);
        setContentView(rootLl);
    }

    private void confirm() {
        BigDecimal qty;
        try {
            // new BigDecimal throws NumberFormatException for empty text or text like "1.2.3". The
            // screen then stays open, showing the field's own text as its error.
            qty = new BigDecimal(qtyEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            qtyEt.setError(qtyEt.getText());
            return;
        }
        // No range check is made, so 0 is stored and returned as it is.
        product.setQty(qty);
        Intent data = new Intent();
        data.putExtra("product", product);
        setResult(RESULT_OK, data);
        finish();
    }
}
