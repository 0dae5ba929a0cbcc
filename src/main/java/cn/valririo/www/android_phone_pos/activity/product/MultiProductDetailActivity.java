/*
 * Builds a scrollable editor over the shared RamStatic.colorSizeProducts list, with a clickable
 * summary line and a barcode field for each variant. Barcode edits write straight into the
 * products in that list, so OK has nothing to collect and just returns RESULT_OK. When the batch
 * editor answers request 179 with result code 1, showVariants rebuilds every row from the list so
 * its changes show.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.vo.ColorSizeProduct;

/**
 * The variants of RamStatic.colorSizeProducts one by one (extra "intentTypeSetting" 3 from the
 * add form, 5 from the variant editor; request 179): each row shows colour, size, sell price and
 * stock and opens PopColorSizeBatchEditActivity for that variant (mode 4, "position"); the barcode
 * of a variant made on this visit (one with a defaultBarcode) can be changed. Variants that saving
 * found with a barcode the shop has or that repeats are marked.
 */
public class MultiProductDetailActivity extends BaseActivity {

    private LinearLayout listLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        listLl = new LinearLayout(this);
        listLl.setId(R.id.content_ll);
        listLl.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLl);
        // Zero height with weight 1 keeps the OK button visible below the scrolling rows.
        rootLl.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button okBtn = new Button(this);
        okBtn.setId(R.id.ok_btn);
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Barcode edits are already in RamStatic.colorSizeProducts, so only the result
                // code is returned.
                setResult(RESULT_OK);
                finish();
            }
        });
        rootLl.addView(okBtn);
        setContentView(rootLl);
        showVariants();
    }

    private void showVariants() {
        // Clears the old rows first, so a rebuild replaces them instead of adding a second set.
        listLl.removeAllViews();
        for (int i = 0; i < RamStatic.colorSizeProducts.size(); i++) {
            final ColorSizeProduct variant = RamStatic.colorSizeProducts.get(i);
            // A final copy of the loop index for the listener; the editor receives it as
            // "position", an index into RamStatic.colorSizeProducts.
            final int position = i;
            TextView nameTv = new TextView(this);
            // Reads as attribute1, " -- ", attribute2, two spaces, then sell price " / " stock.
            String text = variant.getSdkProduct().getAttribute1() + " -- " + variant.getSdkProduct().getAttribute2()
                    + "  " + NumberUtils.formatDecimal(variant.getSdkProduct().getSellPrice()) + " / " + NumberUtils.formatDecimal(variant.getSdkProduct().getStock());
            // A variant flagged either as existing in the shop or as repeated gets the
            // repeat-barcode note appended.
            if (variant.isBarcodeExist() || variant.isBarcodeRepeat()) {
                text += "  " + getString(R.string.repeat_barcode_product);
            }
            nameTv.setText(text);
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a Kotlin screen, named by class name
                    Intent intent = new Intent().setClassName(MultiProductDetailActivity.this,
                            "cn.valririo.www.android_phone_pos.activity.product.PopColorSizeBatchEditActivity");
                    intent.putExtra("intentTypeSetting", 4);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 179);
                }
            });
            listLl.addView(nameTv);
            EditText barcodeEt = new EditText(this);
            barcodeEt.setText(variant.getSdkProduct().getBarcode());
            // Only variants with a defaultBarcode can be edited; all others show their barcode
            // disabled.
            barcodeEt.setEnabled(variant.getDefaultBarcode() != null);
            barcodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes the trimmed text on every change, so clearing the field leaves an
                    // empty barcode on the variant.
                    variant.getSdkProduct().setBarcode(s.toString().trim());
                }
            });
            listLl.addView(barcodeEt);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds only for result code 1 exactly; any other code leaves the rows as they were.
        if (requestCode == 179 && resultCode == 1) {
            showVariants();
        }
    }
}
