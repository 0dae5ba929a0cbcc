/*
 * Runs the selling screen around the shared sale in RamStatic.loginData.state. Taps, screen
 * results and bus events change that sale, and refreshCart redraws the lines and totals from it.
 * The left list's categories drive the grid. A normal category loads a ProductDao cursor into
 * MainProductCursorAdapter, while -998 and -997 swap in combo and pass-card adapters with their
 * own tap handling. onCreate binds the views, asks for a cashier sign-in when none is logged,
 * starts the services on a worker thread, and fills both lists. onActivityResult acts on request
 * codes 4, 9, 1, 2 and 59, and any other result only redraws the cart. Handover, or settings
 * returning 1, restarts at WelcomeActivity for a new login.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import cn.valririo.www.android_phone_pos.H5SettingActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncListActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BillingActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.HandoverDb;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.hardware.device.PrinterDriverFactory;
import cn.valririo.www.hardware.manager.HardwareManager;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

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

    /**
     * Adds lines to the sale. In this class every addProduct call is followed by refreshCart.
     */
    private ShoppingCarHelper cartHelper;
    /**
     * The cursor currently held by productAdapter. Each category change replaces it, and onDestroy
     * closes the last one.
     */
    private Cursor productCursor;
    private MainProductCursorAdapter productAdapter;
    /**
     * Stays null until onCreate builds it past the restored check. refreshCart tests it before
     * notifying either list.
     */
    private MainRetailAdapter retailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_main);
        // Binding fills the view fields above. initViews and everything after it use them, so this
        // must come first.
        ButterKnife.bind(this);
        initViews();
        // No cashier on this till's shift yet (first start, or after a handover): one signs in
        // with job number and password, as the front end's right (222221) asks.
        if (RamStatic.cashierData.getLoginCashier() == null || TextUtils.isEmpty(RamStatic.cashierData.getLoginDatetime())) {
            // A missing cashier or an empty login time alone is enough to ask again. The dialog's
            // cancel closes this screen.
            signInCashier();
        }

        // The background services (sync, DataUploader), the devices with the receipt printer and a
        // host till's web-order polling start with the selling screen, off the main thread as the
        // kiosk's settings start them: startServices waits for the old one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PosApplication.getInstance().startServices();
                HardwareManager.init();
                // The printer driver is assigned only when the worker thread reaches this line.
                // onCreate does not wait, and keeps building the screen meanwhile.
                RamStatic.printerDriver = PrinterDriverFactory.create();
                if (AppSettings.managerCommType == 0) { // a host till polls for web orders, as FunActivity.exit starts it
                    TakeOutPollingService.startService(MainActivity.this);
                }
            }
        }).start();

        cartHelper = ShoppingCarHelper.create(this);
        // Created with no cursor, so the grid stays empty until showCategory swaps one in.
        productAdapter = new MainProductCursorAdapter(this, null, false);
        productAdapter.setListener(new ProductImageListener() {
            @Override
            public void onImageClick(long productUid) {
                openProductDetail(productUid);
            }

            @Override
            public void onDeleteClick(long productUid) {
                RamStatic.loginData.reduceProductByUid(productUid);
            }
        });
        // The grid starts on the cursor adapter. showCategory may replace it with a combo or
        // pass-card adapter and later put this one back.
        productGv.setAdapter(productAdapter);

        // categories on the left; the grid shows the products of the chosen one
        RamStatic.loginData.loadCategories();
        // Row i of the category list is RamStatic.categoryOptions.get(i), which the click handler
        // below relies on. loadCategories has just filled that list.
        List<String> names = new ArrayList<>();
        for (SdkCategoryOption option : RamStatic.categoryOptions) {
            names.add(option.getSdkCategory().getName());
        }
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(RamStatic.categoryOptions.get(position).getSdkCategory().getUid());
            }
        });
        // With no categories the grid opens on -999. Otherwise it opens on the first category's
        // uid.
        showCategory(RamStatic.categoryOptions.isEmpty() ? -999 : RamStatic.categoryOptions.get(0).getSdkCategory().getUid());

        // the sale's lines; a tap opens the line in the product detail
        retailAdapter = new MainRetailAdapter(this, RamStatic.loginData.state.basketProducts);
        // The sale's lines are shown through the same basketProducts list that the tap handler
        // reads, so a tapped position is the line's index in the sale.
        productLs.setAdapter(retailAdapter);
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("position", position);
                // The line's position travels with it, so the request-9 result can replace or
                // remove exactly that line.
                intent.putExtra("product", RamStatic.loginData.state.basketProducts.get(position));
                ActivityNavigator.open(MainActivity.this, intent);
            }
        });
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id given by the grid's adapter is passed as the product uid for the
                // ProductDao lookup.
                addProduct(id);
            }
        });
        ntfLl.setVisibility(View.GONE);
        // Both the take-out notice and the cart are drawn once from stored state before the screen
        // first shows.
        refreshTakeoutNotice();
        refreshCart();
    }

    /** The take-out notice: shown while web orders wait to be accepted (states 0 and 1). */
    private void refreshTakeoutNotice() {
        // Counts orders whose state is "0" or "1", passed as string arguments to the query.
        int count = OrderDao.getInstance().countOrders("state=? OR state=?", new String[]{"0", "1"});
        takeoutNtfMsgTv.setText(getString(R.string.takeout_order_new_ntf, count));
        // With 0 waiting orders the bar is hidden. With 2, it shows with 2 in the message.
        takeoutNtfLl.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** The grid shows the enabled products of the category (-999: all), the combos (-998) or the pass cards (-997). */
    private void showCategory(long categoryUid) {
        if (categoryUid == -998L) {
            // a tapped combo has its items picked (ComboSelectActivity, RC 10) and goes into the sale as the combo
            productGv.setAdapter(new ComboGroupAdapter(this, RamStatic.loginData.comboGroups, new ComboGroupListener() {
                @Override
                public void onItemClick(int position, View view, NetworkImageView imageView) {
                    SdkPromotionComboGroup group = RamStatic.loginData.comboGroups.get(position);
                    ActivityNavigator.toComboSelect(MainActivity.this, group.getComboName(),
                            PromotionComboDao.getInstance().queryCombos("promotionComboGroupUid=?", new String[]{group.getUid() + ""}),
                            group.getComboPrice(), group.getComboPriceMax(), position);
                }

                @Override
                public void onDeleteClick(int position) {
                    List<Product> lines = RamStatic.loginData.state.basketProducts;
                    for (int i = lines.size() - 1; i >= 0; i--) {
                        if (lines.get(i).getGroupUid() == RamStatic.loginData.comboGroups.get(position).getUid()) {
                            RamStatic.loginData.removeProductAt(i);
                        }
                    }
                }
            }));
            return;
        }
        if (categoryUid == -997L) {
            // a tapped pass card goes into the sale as the card it is (its pass-card id)
            productGv.setAdapter(new MainProductAdapter(this, RamStatic.loginData.passProducts, new MainProductListener() {
                @Override
                public void onItemClick(int position, View view, NetworkImageView imageView) {
                    // A pass card goes into the sale as its Product, and the totals are redrawn
                    // right away.
                    cartHelper.addProduct(RamStatic.loginData.passProducts.get(position));
                    refreshCart();
                }

                @Override
                public void onImageClick(int position) {
                    // a card has no product detail
                }

                @Override
                public void onDeleteClick(int position) {
                    RamStatic.loginData.reduceProductByUid(RamStatic.loginData.passProducts.get(position).getSdkProduct().getUid());
                }
            }));
            return;
        }
        // Puts the cursor adapter back, because a combo or pass-card view may have replaced it.
        productGv.setAdapter(productAdapter);
        // Queries the category with an empty keyword and the shared search option.
        productCursor = ProductDao.getInstance().search("", 0, categoryUid, RamStatic.loginData.searchOption);
        // swapCursor returns the previous cursor without closing it, so it is closed here. The new
        // cursor stays in productCursor for onDestroy.
        Cursor old = productAdapter.swapCursor(productCursor);
        if (old != null) {
            old.close();
        }
    }

    /** Opens the product detail for a new line of the product (RC 9). */
    private void openProductDetail(long productUid) {
        SdkProduct sdkProduct = ProductDao.getInstance().getSdkProduct(productUid);
        if (sdkProduct == null) {
            showToast(R.string.product_not_found);
            return;
        }
        // The new line starts at the customer's base quantity for this product. The detail screen
        // receives no position, so its result adds a new line.
        Product product = new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct));
        product.setShowBarcode(sdkProduct.getFirstPartBarcode());
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("product", product);
        ActivityNavigator.open(this, intent);
    }

    private void addProduct(long productUid) {
        SdkProduct sdkProduct = ProductDao.getInstance().getSdkProduct(productUid);
        if (sdkProduct == null) {
            showToast(R.string.product_not_found);
            return;
        }
        // A uid with no product shows a toast and adds nothing. Otherwise one line at base
        // quantity is added and the totals redrawn.
        cartHelper.addProduct(new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct)));
        refreshCart();
    }

    /** Shows the cart's lines, quantity and amount. */
    private void refreshCart() {
        // The grid is cast to BaseAdapter, whichever of its three adapters it holds at the time.
        if (retailAdapter != null) {
            retailAdapter.notifyDataSetChanged();
            ((BaseAdapter) productGv.getAdapter()).notifyDataSetChanged();
        }
        BigDecimal amount = RamStatic.loginData.state.amount;
        BigDecimal qty = RamStatic.loginData.state.sellingAmount;
        // A null amount or quantity shows as zero instead of failing.
        amountTv.setText(AppConstants.currencySymbol + NumberUtils.format(amount == null ? BigDecimal.ZERO : amount));
        qtyTv.setText(NumberUtils.format(qty == null ? BigDecimal.ZERO : qty));
    }

    /** The discount engine's result of a changed sale. */
    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        refreshCart();
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // runOnUiThread lets this event arrive on any thread, since both refreshes touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCart();
                refreshTakeoutNotice();
            }
        });
    }

    /**
     * Dispatches by view id, with several ids sharing one action. Any id not listed goes to
     * ActivityNavigator.notInApp.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_card_ll:
            case R.id.ll_checkout_btn:
            case R.id.rl_bottom:
            case R.id.car_rl:
            case R.id.checkout_tv:
                // An empty sale shows a toast instead of opening checkout. A RESULT_OK from
                // checkout, request 1, clears the sale.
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
                // Settings use request 59. Its result code 1, not RESULT_OK, is what triggers the
                // relogin in onActivityResult.
                startActivityForResult(new Intent(this, H5SettingActivity.class), 59);
                break;
            case R.id.ntf_ll:
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_ll:
                // The notice is hidden before opening the orders. The next refreshTakeoutNotice
                // shows it again if orders still wait.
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

    /** The product screens written in Kotlin, named by class name. */
    private static final String PRODUCT = "cn.valririo.www.android_phone_pos.activity.product.";

    /** The title's "more" button: the menu of the other work (stock taking). */
    @Override
    public void onTitleRightClick(View view) {
        // The menu is anchored at rightIv, not at the view passed in.
        android.widget.PopupMenu menu = new android.widget.PopupMenu(this, rightIv);
        // Item ids 0 to 5, plus 16 and 17 for wholesale, are the values the click handler tests.
        menu.getMenu().add(0, 0, 0, R.string.menu_check);
        // the product work: add, edit (a product picked by search), labels, stock flows
        menu.getMenu().add(0, 1, 1, R.string.menu_product_add);
        menu.getMenu().add(0, 2, 2, R.string.single_product_edit);
        menu.getMenu().add(0, 3, 3, R.string.label_print);
        menu.getMenu().add(0, 4, 4, R.string.flow_supplier_setting);
        menu.getMenu().add(0, 5, 5, R.string.menu_flow_sync);
        if (RamStatic.isWholesaleIndustry()) {
            // a wholesale shop bills its orders and returns (BillingActivity, "isRefund")
            menu.getMenu().add(0, 16, 16, R.string.billing);
            menu.getMenu().add(0, 17, 17, R.string.menu_product_back);
        }
        menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if (item.getItemId() == 0) {
                    ActivityNavigator.toStockTaking(MainActivity.this);
                } else if (item.getItemId() == 1) {
                    // The add screen is opened by class name string with request 102. A wrong name
                    // fails only at run time, and its result only redraws the cart.
                    startActivityForResult(new Intent().setClassName(MainActivity.this, PRODUCT + "ProductAddNewActivity"), 102);
                } else if (item.getItemId() == 2 || item.getItemId() == 3) {
                    Intent intent = new Intent(MainActivity.this, ProductSearchActivity.class);
                    // Edit and label print open the same search with request 4, differing only in
                    // the "target" extra: 1002 for edit, 1001 for labels.
                    intent.putExtra("target", item.getItemId() == 2 ? 1002 : 1001);
                    startActivityForResult(intent, 4);
                } else if (item.getItemId() == 4) {
                    startActivity(new Intent(MainActivity.this, FlowSupplierSettingActivity.class));
                } else if (item.getItemId() == 16 || item.getItemId() == 17) {
                    startActivity(new Intent(MainActivity.this, BillingActivity.class).putExtra("isRefund", item.getItemId() == 17));
                } else {
                    // The only id left for this branch is 5, the stock-flow sync list.
                    startActivity(new Intent(MainActivity.this, FlowSyncListActivity.class));
                }
                return true;
            }
        });
        menu.show();
    }

    private void signInCashier() {
        // The dialog checks the checkout right. On success, the signed-in cashier becomes the
        // till's logged-in cashier.
        AuthDialog dialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CHECKOUT);
        dialog.setCallback(new AuthDialog.AuthCallback() {
            @Override
            public void onSuccess(SdkCashier cashier) {
                RamStatic.cashierData.setLoginCashier(cashier);
                RamStatic.cashierData.setLoginDatetime(DateUtils.now());
                // the sign-in is replayed to the cloud by DataUploader (handover action 0)
                HandoverDb.getInstance().insert(0, null);
                // Saved only after both the cashier and the login time are set, so the stored data
                // holds both or neither from this sign-in.
                CashierData.saveCashierData();
            }

            @Override
            public void onCancel() {
                // Cancel finishes the selling screen, so selling here always follows a signed-in
                // cashier.
                finish();
            }
        });
        dialog.show(this);
    }

    /** Back leaves the selling screen in the background; the app keeps running. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // moveTaskToBack keeps the activity and the sale alive. Returning true consumes the
            // key, so the default back handling that would finish the activity does not run.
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
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // the product picked for editing
            Intent intent = new Intent().setClassName(this, PRODUCT + "SingleProductEditActivity");
            // The picked product goes straight to the edit screen with request 5. That result
            // falls to the last branch and only redraws the cart.
            intent.putExtra("product", data.getSerializableExtra("product"));
            startActivityForResult(intent, 5);
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // the product detail's line: new (position -1) or edited; quantity 0 removes it
            Product product = (Product) data.getSerializableExtra("product");
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                cartHelper.addProduct(product);
            } else if (product.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                RamStatic.loginData.removeProductAt(position);
            } else {
                RamStatic.loginData.setProductAt(product, position);
            }
            refreshCart();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // the sale is paid (or hung): the next one starts empty, without the member
            RamStatic.loginData.clearSelling(true);
            refreshCart();
        } else if ((requestCode == 2 && resultCode == RESULT_OK) || (requestCode == 59 && resultCode == 1)) {
            // "relogin" makes WelcomeActivity skip the stored account and open the login. This
            // screen finishes so it is not left under the new one.
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("relogin", true);
            startActivity(intent);
            finish();
        } else {
            // Any other result, including cancels, only redraws the cart.
            refreshCart();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor the grid used. Earlier ones were closed when they were swapped
        // out.
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
        }
        super.onDestroy();
    }
}
