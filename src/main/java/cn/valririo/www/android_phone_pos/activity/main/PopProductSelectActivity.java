/*
 * Shows a picker of enabled products whose barcode begins with the "preBarcode" extra and returns
 * the tapped product to the caller. One query fills both the product list and the text rows in the
 * same order, so a tapped row's position is also the index of its product.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkProduct;

/**
 * Lists the products whose barcode starts with the scanned code (extra "preBarcode"); the tapped
 * one comes back as "chooseProduct".
 */
public class PopProductSelectActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restored instance, onCreate stops here and sets no content
        // view or list.
        if (restored) {
            return;
        }
        String preBarcode = getIntent().getStringExtra("preBarcode");
        // A missing extra becomes an empty prefix, so the pattern is just "%" and every enabled
        // product is listed.
        final List<SdkProduct> products = ProductDao.getInstance().query("barcode LIKE ? AND enable=1", (preBarcode == null ? "" : preBarcode) + "%");
        List<String> rows = new ArrayList<>(products.size());
        for (SdkProduct product : products) {
            // Each row reads as barcode, two spaces, then name.
            rows.add(product.getBarcode() + "  " + product.getName());
        }
        ListView productLs = new ListView(this);
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes products directly because rows was built from it in the
                // same order.
                data.putExtra("chooseProduct", products.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(productLs);
    }
}
