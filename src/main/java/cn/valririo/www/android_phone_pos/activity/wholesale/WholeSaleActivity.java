/*
 * Runs a wholesale or refund order screen. A keyword box searches the local product database and
 * adds matches to a shared shopping cart, which is listed with its totals; checkout places the
 * order through ProductRemover. Typing schedules a debounced search whose cursor feeds the search
 * list. A single match reached by Enter or a scanned barcode is added automatically through that
 * list's own item click. Cart state lives in RamStatic.loginData, which this screen reads and
 * changes, and refresh events rebuild the cart list and totals. Order replies arrive in success
 * and error; a rejected order rebuilds the list with stock data and shows a dialog that may
 * resubmit with forceCommit set.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.activity.main.MainProductCursorAdapter;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ApiCallback and passes itself to ProductRemover.placeOrder; both success and error
 * dismiss the progress that commitOrder shows.
 */
public class WholeSaleActivity extends BaseActivity implements ApiCallback {
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    /**
     * Set by the Enter key or a scanned barcode, and reset by each non-empty search. While it is
     * true, a search with exactly one hit adds that product to the cart automatically.
     */
    private boolean enterPressed = false;
    private ProductDao productManager = ProductDao.getInstance();
    /**
     * Cursor behind the search list, owned here. clearSearchResult closes it before each new query
     * and on destroy.
     */
    private Cursor searchCursor;
    @Bind(R.id.data_ls)
    ListView dataLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.search_ls)
    ListView searchLs;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.clear_shoppingcar_iv)
    ImageView clearShoppingcarIv;
    @Bind(R.id.scan_iv)
    ImageView scanIv;
    private ShoppingCarHelper cartHelper;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    private ProductImageListener imageClickListener;
    private MainProductCursorAdapter searchAdapter;
    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule again. It holds at
     * most the one pending search.
     */
    private Timer searchTimer;
    private WholeSaleListAdapter listAdapter;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    /**
     * Order remark. It is passed to product select, the remark editor and placeOrder, and is
     * replaced by the remark editor's result.
     */
    private String remark = "";
    /**
     * Stock data from the last rejected order. Both lists are null until such a reply arrives, and
     * both go into every new WholeSaleListAdapter.
     */
    List<ProductStock> productStocks = null;
    List<Product> outOfStockProducts = null;
    private SdkGuider selectedGuider;
    /**
     * Read from the launching intent. It switches the checkout label and the progress text, and is
     * passed on to placeOrder and product select.
     */
    private boolean isRefund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has set restored, the method returns before binding views or reading
        // the intent.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_wholesale);

        // Bind first, because every view field used below stays null until ButterKnife.bind runs.
        ButterKnife.bind(this);
        initViews();

        Intent intent = getIntent();
        // stockFlowType falls back to 1 when the extra is absent, and selectedGuider is null when
        // it was not sent.
        int type = intent.getIntExtra("stockFlowType", 1);
        stockFlowType = type;
        selectedGuider = (SdkGuider) intent.getSerializableExtra("selectedGuider");

        isRefund = intent.getBooleanExtra("isRefund", false);
        checkoutBtn.setText(isRefund ? getString(R.string.menu_product_back) : getString(R.string.settle_accounts));
        initialized = true;
        dataLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores an empty list or a position past the last product. The position is sent
                // to the detail screen along with the product.
                List<Product> products = listAdapter.getProducts();
                if (ListUtils.isEmpty(products) || position > products.size() - 1) {
                    return;
                }
                Product product = products.get(position);
                if (product != null) {
                    Intent intent = new Intent(WholeSaleActivity.this, ProductDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    ActivityNavigator.open(WholeSaleActivity.this, intent);
                }
            }
        });
        listAdapter = new WholeSaleListAdapter(WholeSaleActivity.this, productStocks, outOfStockProducts);
        dataLs.setAdapter(listAdapter);
        // Both totals come from the shared cart and are formatted; only the amount gets the
        // currency symbol in front.
        amountTv.setText(getString(R.string.shopping_car_amount, AppConstants.currencySymbol + NumberUtils.format(RamStatic.loginData.shoppingCar.amount)));
        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.format(RamStatic.loginData.shoppingCar.qty)));
        initImageClickListener();
        cartHelper = ShoppingCarHelper.create(this);
        searchTimer = new Timer("timer-search");
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLogger.debug("afterTextChanged = " + s);
                // Empty text clears and hides the search list at once. Otherwise the caret is
                // moved to the end, which matters when the text was set from a barcode.
                if (s.length() == 0) {
                    searchLs.setAdapter(null);
                    searchLs.setVisibility(View.GONE);
                } else {
                    keywordEt.setSelection(keywordEt.length());
                    searchLs.setVisibility(View.VISIBLE);
                }
                // Debounce: each change cancels the pending timer and starts a new one, so typing
                // "ab" quickly runs a single search 500 ms after the "b". The task hops to the UI
                // thread because searchProduct touches views. Nothing is scheduled once the box is
                // empty.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProduct();
                                }
                            });
                        }
                    }, 500);
                }
            }
        });
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only records the Enter key; returning false lets the EditText still handle the
                // key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    enterPressed = true;
                }
                return false;
            }
        });
        UiHelper.addEndFooter(searchLs, 60);

        searchLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.debug("productLs onItemClick id = " + id);
                // The row id comes from the search cursor's _id column and is looked up as an
                // SdkProduct; unknown ids are ignored. The product enters the cart at the
                // customer's base quantity.
                SdkProduct sdkProduct = productManager.getSdkProduct(id);
                if (sdkProduct != null) {
                    Product product = new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct));
                    cartHelper.addProduct(product);
                }
            }
        });
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Takes only type 0 events with a non-empty barcode, and only while the screen is resumed.
        // Setting the text fires afterTextChanged, so the barcode goes through the same debounced
        // search with enterPressed already true.
        String barcode = inputEvent.getData();
        if (resumed && inputEvent.getType() == 0 && !StringUtils.isEmpty(barcode)) {
            enterPressed = true;
            keywordEt.setText(barcode);
            keywordEt.setSelection(keywordEt.length());
        }
    }

    private void clearKeyword() {
        // Posted to the view's queue so it runs after the current event. Clearing the text fires
        // afterTextChanged, which hides the search list and cancels any pending search.
        dataLs.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });
    }

    @Override
    public void onTitleLeftClick(View v) {
        // The title-bar back action first closes an open search list and clears the keyword. It
        // reaches the base behaviour only when the search list is already hidden.
        if (searchLs.getVisibility() == View.VISIBLE) {
            searchLs.setVisibility(View.GONE);
            clearKeyword();
        } else {
            super.onTitleLeftClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor and cancels any search still waiting on the timer before the base
        // teardown runs.
        clearSearchResult();
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroy();
    }

    private void clearSearchResult() {
        // Detaches the adapter before closing the cursor, so the list stops reading from it. The
        // null checks let this run before views are bound or before any search has happened.
        if (searchLs != null) {
            searchLs.setAdapter(null);
        }
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    private void showSearchResult() {
        // A new adapter is built for each search cursor, with exact barcode matching turned on.
        searchAdapter = new MainProductCursorAdapter(this, searchCursor, false);
        searchAdapter.setListener(imageClickListener);
        searchAdapter.setExactBarcodeMatch(true);
        searchLs.setAdapter(searchAdapter);
        // Auto-add needs exactly one row and enterPressed. The product is read from that row for
        // the toast text. The item click on row 0 then runs the search list's listener with the
        // row's _id, which adds the product to the cart. With more rows, or with no Enter or scan,
        // the user taps a row instead.
        if (searchCursor.getCount() == 1 && enterPressed) {
            searchCursor.moveToFirst();
            final Product firstProduct = productManager.toProduct(searchCursor);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchCursor.moveToFirst();
                    searchLs.performItemClick(
                            null,
                            0,
                            searchCursor.getLong(searchCursor.getColumnIndex("_id")));
                    showToast(getString(R.string.product_add_success, firstProduct.getSdkProduct().getName()));
                }
            });
        }
    }

    private void searchProduct() {
        // The raw keyword is normalized first; a keyword that normalizes to empty shows no results
        // and hides the clear icon.
        String keyword = keywordEt.getText().toString();
        AppLogger.debug("searchProduct keyword = " + keyword);
        String finalKeyword = StringUtils.normalizeKeyword(keyword);
        if (!StringUtils.isEmpty(finalKeyword)) {
            clearIv.setVisibility(View.VISIBLE);
            searchLs.setAdapter(null);
            // The previous cursor is closed before the new query replaces it.
            clearSearchResult();
            searchCursor = productManager.search(finalKeyword, 0, -999, RamStatic.loginData.searchOption);
            // A null cursor shows a not-found toast. A non-null cursor is shown even when it has
            // zero rows.
            if (searchCursor == null) {
                showToast(R.string.product_not_found);
            } else {
                showSearchResult();
            }
            // Any non-empty search consumes enterPressed, so a later typed search will not
            // auto-add.
            enterPressed = false;
        } else {
            clearIv.setVisibility(View.INVISIBLE);
            searchLs.setAdapter(null);
            searchLs.setVisibility(View.VISIBLE);
        }
    }

    private void initImageClickListener() {
        imageClickListener = new ProductImageListener() {
            @Override
            public void onImageClick(long productUid) {
                // Looks the product up by uid and builds a Product at the customer base quantity,
                // set to show the first part of its barcode. It then opens the detail screen
                // without a position extra.
                SdkProduct sdkProduct = ProductDao.getInstance().getSdkProduct(productUid);
                if (sdkProduct == null) {
                    System.out.println("onImageClick product not found: " + productUid);
                    showToast(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct));
                product.setShowBarcode(barcode);

                Intent intent = new Intent();
                intent.setClass(WholeSaleActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityNavigator.open(WholeSaleActivity.this, intent);
            }

            @Override
            public void onImageLongClick(long productUid) {
                // Removes the product through ProductRemover with a quantity of one. Afterwards,
                // if loginData no longer lists the uid, a product-changed toast appears; this
                // check runs even when the lookup returned null.
                SdkProduct product = productManager.getSdkProduct(productUid);
                if (product != null) {
                    ProductRemover.remove(new Product(product, BigDecimal.ONE));
                }

                if (!RamStatic.loginData.containsProductUid(productUid)) {
                    showToast(R.string.product_has_changed);
                }
            }

            @Override
            public void onImageChanged(long productUid, ImageView imageIv, ImageView loadingIv) {
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case handles one request code; codes not listed here get only the base handling.
        switch (requestCode) {
            // 购物车产品信息
            case 9:
                // A returned quantity of zero or less deletes the row at the returned position,
                // which is -1 if the extra is missing, and also passes the product to
                // ProductRemover. A positive quantity replaces that row.
                if (resultCode == Activity.RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    int position = data.getIntExtra("position", -1);
                    if (product.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                        RamStatic.loginData.removeProductAt(position);
                        ProductRemover.remove(product);
                    } else {
                        RamStatic.loginData.setProductAt(product, position);
                    }
                }
                break;
            // RESULT_OK closes this screen with RESULT_OK as well. Any other result sets the
            // cart's applied point count, point amount and point type back to zero and clears the
            // checkout state.
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    RamStatic.loginData.shoppingCar.appliedCustomerPoint = BigDecimal.ZERO;
                    RamStatic.loginData.shoppingCar.appliedPointAmount = BigDecimal.ZERO;
                    RamStatic.loginData.shoppingCar.appliedPointType = 0;
                    RamStatic.loginData.clearCheckoutState();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned price becomes the product's sell price and is saved to the
                    // database. A record of the old and new price is added to
                    // loginData.currentPrices, the in-memory product list is updated, and the
                    // product is added to the cart. For example, a sell price of 10 with 8
                    // returned gives a record with old price 10 and current price 8.
                    SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                    BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                    AppLogger.debug("XXXXXXXX currentPrice = " + currentPrice);
                    BigDecimal oldPrice = sdkProduct.getSellPrice();
                    sdkProduct.setSellPrice(currentPrice);
                    ProductDao.getInstance().updateSdkProduct(sdkProduct, 0);
                    SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                    sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                    sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                    sdkCurrentPrice.setOldPrice(oldPrice);
                    sdkCurrentPrice.setCurrentPrice(currentPrice);
                    RamStatic.loginData.currentPrices.add(sdkCurrentPrice);
                    updateCurrentPrice(sdkCurrentPrice);
                    Product product = new Product(sdkProduct, RamStatic.getCustomerBaseQuantity(sdkProduct));
                    cartHelper.addProduct(product);
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    // The product sent back is added to the cart as it is.
                    Product product = (Product) data.getSerializableExtra("product");
                    cartHelper.addProduct(product);
                }
                break;
            case 146:
                // Result 1 and RESULT_OK are passed on unchanged to this screen's caller, and the
                // screen closes. Any other result keeps the screen open.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                } else if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 147:
                // Closes with RESULT_OK whatever result code came back.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    // The remark flag icon shows only when the returned remark is non-empty.
                    remark = data.getStringExtra("remark");
                    if (!StringUtils.isEmpty(remark)) {
                        remarkFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        remarkFlagIv.setVisibility(View.GONE);
                    }
                }
                break;

        }
    }

    /**
     * Scans RamStatic.products for the first product whose uid matches the price record. Its sell
     * price and both shown min and max prices are set to the new price, so a range such as 8 to 12
     * becomes the single price 8. Only a match refreshes the search adapter.
     */
    public void updateCurrentPrice(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;
        for (int i = 0, len = RamStatic.products.size(); i < len; i++) {
            Product product = RamStatic.products.get(i);
            SdkProduct pro = product.getSdkProduct();
            if (pro.getUid() == sdkCurrentPrice.getProductUid()) {
                updatePosition = i;
                BigDecimal currentPrice = sdkCurrentPrice.getCurrentPrice();
                pro.setSellPrice(currentPrice);
                product.setShowMinPrice(currentPrice);
                product.setShowMaxPrice(currentPrice);
                break;
            }
        }
        AppLogger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);
        if (updatePosition > -1) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        // Type 19 refreshes the search rows on the UI thread. The null check covers events that
        // arrive before any search has run.
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Otto also delivers the same type 19 RefreshEvent here. This handler rebuilds the cart list
     * adapter with the current stock data and rewrites the amount and quantity totals from the
     * shared cart.
     */
    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            AppLogger.debug("onCaculateEvent show");
            listAdapter = new WholeSaleListAdapter(WholeSaleActivity.this, productStocks, outOfStockProducts);
            dataLs.setAdapter(listAdapter);
            amountTv.setText(getString(R.string.shopping_car_amount, AppConstants.currencySymbol + NumberUtils.format(RamStatic.loginData.shoppingCar.amount)));
            qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.format(RamStatic.loginData.shoppingCar.qty)));
        }
    }

    /**
     * Read once from the intent in onCreate and passed unchanged to placeOrder and product select.
     */
    private int stockFlowType;

    /**
     * forceCommit is false from the checkout button, and true only when a stock dialog that allows
     * continuing is confirmed. The progress text depends on isRefund.
     */
    protected void commitOrder(boolean forceCommit) {
        int msg = isRefund ? R.string.refund_order : R.string.commit_order;
        showProgress(msg);
        ProductRemover.placeOrder(this, remark, stockFlowType, selectedGuider, forceCommit, isRefund);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        dismissProgress();
        // Only request type 21 is handled; any other reply just dismisses the progress.
        if (apiRespondData.getRequestType() == 21) {
            if (apiRespondData.isSuccess()) {
                //成功
                RamStatic.loginData.setOrderCommitted(true);
                // The order number is parsed from the reply's result key. If present, the
                // order-success screen opens; if empty, the screen closes with RESULT_OK.
                final WholeSalePlaceOrderResponse response = JsonUtil.parseObjectByKey(apiRespondData.getRaw(), "result", WholeSalePlaceOrderResponse.class);
                String orderNo = response.orderNo;
                AppLogger.debug("response....orderNo..." + orderNo);
                if (!StringUtils.isEmpty(orderNo)) {
                    ActivityNavigator.openOrderSuccess(this, orderNo);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            } else {
                boolean canContinue = true;
                boolean haveNoRawFood = false; //商品库存不足
                // A rejected order is read as a stock list under result. Each cart main product is
                // matched by uid: stock below the cart quantity marks a shortage, and no matching
                // entry marks the product missing. For example, cart A at qty 3 and B at qty 1,
                // with a stock list holding only A at 2, gives a shortage for A and B missing.
                productStocks = JsonUtil.parseList(apiRespondData.getRaw(), "result", ProductStock.class);
                if (outOfStockProducts != null) {
                    outOfStockProducts.clear();
                }
                outOfStockProducts = new ArrayList<>();
                if (productStocks != null && productStocks.size() > 0) {
                    //本地商品不在返回列表中或库存不足的情况
                    for (int i = 0; i < RamStatic.loginData.shoppingCarItems.size(); i++) {
                        Product p = RamStatic.loginData.shoppingCarItems.get(i).getMainProduct();
                        if (p != null) {
                            boolean isExist = false;
                            for (ProductStock stock : productStocks) {
                                if (stock.getProductUid() == p.getSdkProduct().getUid()) {
                                    isExist = true;
                                    if (stock.getStock().compareTo(p.getQty()) < 0) {
                                        haveNoRawFood = true;
                                    }
                                }
                            }

                            if (!isExist) {
                                outOfStockProducts.add(p);
                            }
                        }
                    }
                } else {
                    //商品不存在库存信息
                    for (int i = 0; i < RamStatic.loginData.shoppingCarItems.size(); i++) {
                        // With no stock list at all, every cart main product counts as missing,
                        // which blocks continuing below.
                        Product p = RamStatic.loginData.shoppingCarItems.get(i).getMainProduct();
                        if (p != null) {
                            outOfStockProducts.add(p);
                        }
                    }
                }
                // The cart list is rebuilt from the new stock list and the missing products.
                listAdapter = new WholeSaleListAdapter(WholeSaleActivity.this, productStocks, outOfStockProducts);
                dataLs.setAdapter(listAdapter);

                // A shortage alone still allows continuing unless the stock-below-zero option is
                // 1. Any missing product replaces the tip with the product names, each followed by
                // a comma, and blocks continuing. In the example above, the dialog lists "B," and
                // cannot resubmit.
                String tips = getString(R.string.out_of_stock_continue);
                if (haveNoRawFood) {
                    tips = getString(R.string.out_of_stock_continue);
                    if (RamStatic.userOption.getStockBelowZero() == 1) {
                        canContinue = false;
                        tips = getString(R.string.out_of_stock_notice);
                    }
                }
                if (outOfStockProducts.size() > 0) {
                    StringBuffer stockTip = new StringBuffer();
                    for (Product outrawFood : outOfStockProducts) {
                        stockTip.append(outrawFood.getSdkProduct().getName()).append(",");
                    }
                    canContinue = false;
                    tips = getString(R.string.warehouse_product_not_exist, stockTip);
                }
                showConfirmDialog(tips, canContinue);

            }
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        // Shows the combined error messages, or a generic JSON error text when there are none.
        dismissProgress();
        String errorMsg = apiRespondData.getAllErrorMessage();
        if (StringUtils.isNotEmpty(errorMsg)) {
            showToast(errorMsg);
        } else {
            showToast(R.string.json_error);
        }
    }

    /**
     * forceCommit here is the caller's continue flag. Confirming resubmits with commitOrder(true)
     * only when the flag is true; otherwise the dialog just informs. Cancel and dismiss do
     * nothing.
     */
    private void showConfirmDialog(String content, final boolean forceCommit) {
        ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(content);
        confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onConfirm(Intent intent) {
                if (forceCommit) {
                    commitOrder(true);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        confirmDialog2.show(this);
    }

    @OnClick({R.id.scan_iv, R.id.checkout_btn, R.id.clear_iv, R.id.clear_shoppingcar_iv, R.id.remark_tv})
    public void onViewClicked(View view) {
        // Fast repeat clicks, and clicks while the screen is finishing, are ignored.
        if (ViewUtils.isFastClick() || isFinishing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.scan_iv:
                ActivityNavigator.openProductSelect(this, remark, stockFlowType, selectedGuider, isRefund);
                break;
            case R.id.clear_iv:
                clearKeyword();
                break;
            case R.id.checkout_btn:
                // Checkout needs a non-empty resultPlus list. Each item goes through
                // RamStatic.checkMinQuantity, and the first failure stops checkout before any
                // order is placed.
                if (!ListUtils.isNotEmpty(RamStatic.loginData.shoppingCar.resultPlus)) {
                    showToast(R.string.car_empty);
                    return;
                }

                List<Long> shoppingCarSdkProductUids = new ArrayList<>(RamStatic.loginData.shoppingCar.resultPlus.size());

                for (int i = 0; i < RamStatic.loginData.shoppingCar.resultPlus.size(); i++) {
                    Product rawFood = RamStatic.loginData.shoppingCar.resultPlus.get(i);
                    if (rawFood != null) {
                        shoppingCarSdkProductUids.add(rawFood.getSdkProduct().getUid());

                        if (!RamStatic.checkMinQuantity(rawFood)) {
                            return;
                        }
                    }
                }
                commitOrder(false);
                break;
            case R.id.clear_shoppingcar_iv:
                if (!ListUtils.isNotEmpty(RamStatic.loginData.shoppingCar.resultPlus)) {
                    showToast(R.string.car_empty);
                    return;
                }
                // The cart is not cleared here; on confirm the screen closes with result 1 and
                // leaves that to the caller.
                ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstanceWithResId(R.string.clear_product_warning);
                confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onConfirm(Intent intent) {
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                confirmDialog2.show(this);
                break;
            case R.id.remark_tv:
                // Opens the remark editor with the current remark.
                ActivityNavigator.openRemark(this, remark);
                break;
        }
    }
}
