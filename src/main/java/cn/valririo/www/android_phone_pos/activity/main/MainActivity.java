package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import butterknife.ButterKnife;
import cn.valririo.www.android_phone_pos.H5SettingActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * The selling screen: a grid of the shop's products (tap adds one to the cart), the cart totals,
 * and the ways to checkout, search, order history, hand-over and settings.
 */
public class MainActivity extends BaseActivity {

    // Bound by MainActivity$$ViewBinder.
    AbsListView ctgLs;
    View ctgLl;
    AbsListView productLs;
    View shoppingCardLl;
    TextView amountSymbolTv;
    TextView amountTv;
    View titleBar;
    View leftIv;
    TextView titleTv;
    View rightIv;
    View operaLl;
    TextView ntfMsgTv;
    View ntfCloseIv;
    View ntfLl;
    View rightTv;
    View rightTvClear;
    View mainCarIv;
    View hangGetIv;
    View noCodeIv;
    View searchIv;
    View titleBarLeftDv;
    View servingIv;
    View servingQtyTv;
    View servingLl;
    View productLsHeaderTv;
    View carInfoRl;
    TextView qtyAmountTv;
    View llCheckoutBtn;
    View rlMain;
    AbsListView productGv;
    TextView qtyTv;
    View carIv;
    View rlBottom;
    View hysSetting;
    View hysTitleBar;
    View hysTitleBarRv;
    TextView takeoutNtfMsgTv;
    View takeoutNtfLl;
    View discardBottomLl;
    View discardTypeQuantityTv;
    View discardQuantityTv;
    View discardAmountTv;
    View discardListBtn;
    View checkoutBtn;
    View carRl;
    View hangTv;
    View checkoutTv;
    View quickBottomRl;
    View quickCheckoutRl;
    View quickQtyTv;
    View quickCurrencyTv;
    View quickAmountTv;
    View netStatusIv;

    private ShoppingCarHelper cartHelper;
    private Cursor productCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();

        cartHelper = ShoppingCarHelper.create(this);
        productCursor = ProductDao.getInstance().search("", 0, -999, RamStatic.loginData.searchOption);
        MainProductCursorAdapter adapter = new MainProductCursorAdapter(this, productCursor, false);
        adapter.setListener(new ProductImageListener() {
            @Override
            public void onImageClick(long productUid) {
                addProduct(productUid);
            }
        });
        productGv.setAdapter(adapter);
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addProduct(id);
            }
        });
        ntfLl.setVisibility(View.GONE);
        takeoutNtfLl.setVisibility(View.GONE);
        refreshCart();
    }

    private void addProduct(long productUid) {
        SdkProduct sdkProduct = ProductDao.getInstance().getSdkProduct(productUid);
        if (sdkProduct == null) {
            showToast(R.string.product_not_found);
            return;
        }
        cartHelper.addProduct(new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct)));
        refreshCart();
    }

    /** Shows the cart's quantity and amount. */
    private void refreshCart() {
        BigDecimal amount = RamStatic.loginData.state.amount;
        BigDecimal qty = RamStatic.loginData.state.sellingAmount;
        amountTv.setText(AppConstants.currencySymbol + NumberUtils.format(amount == null ? BigDecimal.ZERO : amount));
        qtyTv.setText(NumberUtils.format(qty == null ? BigDecimal.ZERO : qty));
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCart();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_card_ll:
            case R.id.ll_checkout_btn:
            case R.id.rl_bottom:
            case R.id.car_rl:
            case R.id.checkout_tv:
                if (RamStatic.loginData.state.basketProducts.isEmpty()) {
                    showToast(R.string.car_empty);
                } else {
                    startActivityForResult(new Intent(this, CheckoutActivity.class), 1);
                }
                break;
            case R.id.search_iv:
                startActivityForResult(new Intent(this, ProductSearchActivity.class), 3);
                break;
            case R.id.right_tv:
            case R.id.right_tv_clear:
                startActivity(new Intent(this, HistoryOrderListActivity.class));
                break;
            case R.id.hys_setting:
                startActivityForResult(new Intent(this, H5SettingActivity.class), 59);
                break;
            case R.id.ntf_ll:
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_ll:
                takeoutNtfLl.setVisibility(View.GONE);
                startActivity(new Intent(this, TakeOutActivity.class));
                break;
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.net_status_iv:
                refreshStatus();
                break;
            default:
                // Hang orders, products without code, serving list and discard list are screens
                // this app does not have.
                ActivityNavigator.notInApp(this);
                break;
        }
    }

    /** Back leaves the selling screen in the background; the app keeps running. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The title's left button hands the shift over; after that the app returns to the start. */
    @Override
    public void onTitleLeftClick(View view) {
        startActivityForResult(new Intent(this, HandoverActivity.class), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2 && resultCode == RESULT_OK) || (requestCode == 59 && resultCode == 1)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("relogin", true);
            startActivity(intent);
            finish();
        } else {
            refreshCart();
        }
    }

    @Override
    protected void onDestroy() {
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
        }
        super.onDestroy();
    }
}
