/*
 * Lists the enabled products, adds a tapped or scanned one to the shared cart, shows the cart
 * quantity and places the order from that cart. onCreate reads the caller's extras and builds
 * every view in code. List taps and scanner InputEvents both end in add(), and a RefreshEvent of
 * type 19 redraws the quantity label. The checkout button passes this screen, which implements
 * ApiCallback, to ProductRemover.placeOrder, and success() and error() handle the reply. A
 * successful order opens the order-success screen, and onActivityResult closes this screen once
 * that one returns.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

/**
 * Scans (scanner) or taps products into the wholesale cart (WholeSaleActivity, RC 146; extras
 * "remark", "stockFlowType", "selectedGuider", "isRefund") and may place the order from here:
 * a placed order answers RESULT_OK (after the order-success screen), a cleared cart answers 1,
 * back leaves the cart screen open.
 */
public class ProductSelectActivity extends BaseActivity2 implements ApiCallback {

    /**
     * Cart quantity label, filled by showTotals(); it is built in onCreate, so it is null on a
     * restored screen that returned early.
     */
    private TextView qtyTv;
    private String remark;
    private int stockFlowType;
    /**
     * Salesperson from the caller; null when the extra is absent, and passed to placeOrder
     * unchanged.
     */
    private SdkGuider guider;
    /**
     * Chooses the checkout button label and the progress text, and is passed on to placeOrder.
     */
    private boolean isRefund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated from saved state is already finishing (the base class closes it), so
        // no extras are read and no views are built.
        if (restored) {
            return;
        }
        Intent intent = getIntent();
        remark = intent.getStringExtra("remark");
        // Falls back to 1 when the caller sends no stockFlowType.
        stockFlowType = intent.getIntExtra("stockFlowType", 1);
        guider = (SdkGuider) intent.getSerializableExtra("selectedGuider");
        isRefund = intent.getBooleanExtra("isRefund", false);

        // Kept final so the click listener can index it: rows are built in the same order, so a
        // list position maps straight to its product.
        final List<SdkProduct> products = ProductDao.getInstance().query("enable=1");
        List<String> rows = new ArrayList<>(products.size());
        for (SdkProduct product : products) {
            // Row text is the barcode, two spaces, then the name.
            rows.add(product.getBarcode() + "  " + product.getName());
        }
        ListView productLs = new ListView(this);
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                add(products.get(position));
            }
        });
        qtyTv = new TextView(this);
        Button checkoutBtn = new Button(this);
        checkoutBtn.setText(isRefund ? R.string.menu_product_back : R.string.settle_accounts);
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads state.basketProducts, while the label shows shoppingCar.qty; an
                // empty basket stops here with a toast and sends no request.
                if (RamStatic.loginData.state.basketProducts.isEmpty()) {
                    showToast(R.string.car_empty);
                    return;
                }
                showProgress(isRefund ? R.string.refund_order : R.string.commit_order);
                // The progress dialog shown above stays until success() or error() calls
                // dismissProgress().
                ProductRemover.placeOrder(ProductSelectActivity.this, remark, stockFlowType, guider, false, isRefund);
            }
        });
        Button clearBtn = new Button(this);
        clearBtn.setText(R.string.label_45);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here empties the cart; only result code 1 goes back to the caller.
                setResult(1);
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(qtyTv);
        root.addView(checkoutBtn);
        root.addView(clearBtn);
        // Height 0 with weight 1 lets the list take whatever space the label and the two buttons
        // leave.
        root.addView(productLs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Sets the label once at creation; after that it changes only through the type-19 refresh
        // event.
        showTotals();
    }

    private void add(SdkProduct sdkProduct) {
        // The line's quantity comes from RamStatic.getCustomerBaseQuantity for this product, not a
        // fixed 1.
        ShoppingCarHelper.create(this).addProduct(new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct)));
    }

    private void showTotals() {
        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.format(RamStatic.loginData.shoppingCar.qty)));
    }

    /** The scanner's barcode adds its product. */
    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        String barcode = inputEvent.getData();
        // Scans count only while the screen is resumed and only for type 0 events with a non-empty
        // barcode, so a background screen does not add products.
        if (resumed && inputEvent.getType() == 0 && barcode != null && !barcode.isEmpty()) {
            // Same enable=1 filter as the list; when several enabled products share a barcode,
            // only the first returned is added.
            List<SdkProduct> found = ProductDao.getInstance().query("barcode=? AND enable=1", barcode);
            if (found.isEmpty()) {
                showToast(R.string.product_not_found);
            } else {
                add(found.get(0));
            }
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            // Otto calls subscribers on the posting thread, so the label update is moved to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTotals();
                }
            });
        }
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        dismissProgress();
        // Replies to other request types are ignored, though the progress dialog has already
        // closed.
        if (apiRespondData.getRequestType() != ProductRemover.REQUEST_PLACE_ORDER) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            // Marked committed before the success screen opens, and the order number is read from
            // the reply's "result" object.
            RamStatic.loginData.setOrderCommitted(true);
            WholeSalePlaceOrderResponse response = JsonUtil.parseObjectByKey(apiRespondData.getRaw(), "result", WholeSalePlaceOrderResponse.class);
            ActivityNavigator.openOrderSuccess(this, response.orderNo);
        } else {
            // the cart screen marks the short products and may force the order
            showToast(R.string.out_of_stock_notice);
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        dismissProgress();
        // The screen stays open with the cart as it was, so checkout can be tried again.
        showToast(apiRespondData.getAllErrorMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 147, whatever its resultCode, closes this screen with RESULT_OK.
        if (requestCode == 147) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
