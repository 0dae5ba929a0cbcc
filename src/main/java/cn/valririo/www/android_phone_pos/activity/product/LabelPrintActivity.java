/*
 * Lists the handed products with their label counts. The print button submits one LabelPrintTask
 * with the whole list to the hardware service and then closes at once with RESULT_OK. That result
 * means only that the task was queued, not that the labels came out.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.mo.Product;
import cn.valririo.www.service.upload.HardwareService;

/**
 * Prints the price labels of the products handed over (extra "products"; each product's quantity
 * is its number of labels) on the till's printer; printing answers RESULT_OK (RC 162).
 */
public class LabelPrintActivity extends BaseActivity2 {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        // Final so the print button's listener can hand the same list to the task.
        final List<Product> products = (List<Product>) getIntent().getSerializableExtra("products");
        // Sized to the product count, since each product gives exactly one row.
        List<String> rows = new ArrayList<>(products.size());
        for (Product product : products) {
            // The quantity shown here is the number of labels for that product.
            rows.add(product.getSdkProduct().getName() + " x " + NumberUtils.format(product.getQty()));
        }
        ListView productLs = new ListView(this);
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        Button printBtn = new Button(this);
        printBtn.setText(R.string.label_print);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() follows straight after submit, so printing runs on after this screen
                // has gone.
                HardwareService.getInstance().submit(new LabelPrintTask(null, products, 0));
                setResult(RESULT_OK);
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Added before the list, so the button sits above it.
        root.addView(printBtn);
        root.addView(productLs);
        setContentView(root);
    }
}
