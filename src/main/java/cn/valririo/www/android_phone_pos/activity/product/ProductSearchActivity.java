/*
 * Lets the user find products by typing, scanning or using an on-screen number pad, then acts on
 * the chosen product according to the "target" extra the screen was started with. Text in
 * keywordEt drives searchProduct, which replaces productCursor with a database search and shows
 * the rows through bindSearchResults. When nothing matches, it falls back to
 * tryExternalBarcodeSearch and then to explanatory toasts. A list click opens label printing,
 * returns the product as this activity's result, or adds it to the cart through
 * shoppingCartManager, depending on targetType and the sale mode. onActivityResult handles screens
 * opened from here, and the Otto-subscribed methods refresh the list and take keyboard or scanner
 * input.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.ActivityLauncher;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.ScaleBarcodeParser;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductHelper;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ShoppingCarHelper;
import cn.valririo.www.android_phone_pos.activity.main.LabelPrintProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.MainProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ResourceUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends BaseActivity {
    /**
     * pendingMinPrice and pendingMaxPrice hold the quantity and amount parsed from a scale barcode
     * until ResourceUtils.applyPriceRange consumes them. That happens either directly for a single
     * match or in the request 8 result. Both are set back to null once used.
     */
    public BigDecimal pendingMaxPrice;
    private BigDecimal pendingMinPrice;

    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;

    private MainProductCursorAdapter productAdapter;
    private LabelPrintProductCursorAdapter labelPrintAdapter;
    private ProductImageListener productActionListener;
    private ShoppingCarHelper shoppingCartManager;
    private Cursor productCursor;
    /**
     * Behaviour switch: 1000, the default, enables the image/add listener. 1001 shows rightIv,
     * uses the label-print adapter and opens label printing on click. 1002 and 1004 return the
     * clicked product as the result. Any other value goes through the cart branch of onItemClick,
     * the same as 1000.
     */
    private int targetType = 1000;
    /**
     * searchProduct filters by this category. A value other than -999L gets one extra search with
     * -999L to tell the user the product sits in another category.
     */
    private long categoryUid = -999L;
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Read once when the activity is constructed. When true, label printing starts from the
     * product's stock instead of quantity one.
     */
    private boolean stockLimitEnabled = RamStatic.isFeatureEnabled(1369619075620456481L);
    private ProductDao productManager;
    /**
     * Time of the last accepted keyboard or scanner event, used by onKeyboardEvent to drop repeats
     * within 500 ms. Starting at 0 means the first event is not throttled by time.
     */
    private long lastKeyboardTime;

    public ProductSearchActivity() {
        productManager = ProductDao.getInstance();
        lastKeyboardTime = 0;
    }

    /**
     * Builds the listener handed to MainProductCursorAdapter in bindSearchResults and
     * tryExternalBarcodeSearch. onCreate calls this only for targetType 1000, so for other targets
     * the adapters receive a null listener.
     */
    private void initProductActionListener() {
        productActionListener = new ProductImageListener() {
            /**
             * 点击图片展示详情页
             */
            @Override
            public void onImageClick(long productUid) {
                SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("onImageClick product not found: " + productUid);
                    showToast(R.string.product_not_found);
                    return;
                }

                // 进入详情页需要显示条形码
                String barcode;
                barcode = sdkProduct.getFirstPartBarcode();

                // The detail screen takes a Product, so the SdkProduct is wrapped with quantity
                // one and the barcode from getFirstPartBarcode is attached for display.
                Product displayProduct = new Product(sdkProduct, BigDecimal.ONE);
                displayProduct.setShowBarcode(barcode);
                Intent intent = new Intent();
                intent.setClass(ProductSearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", displayProduct);
                ActivityNavigator.startActivity(ProductSearchActivity.this, intent);
            }

            /**
             * 添加商品到购物车
             */
            @Override
            public void onAddClick(long productUid) {
                // A product found by findRecommendedProduct is only checked against its minimum
                // quantity through checkMinQuantity. Otherwise addProductByUid tries to add it,
                // and a false return shows the product_has_changed toast.
                Product product = RamStatic.loginData.findRecommendedProduct(productUid);
                if (product != null) {
                    if(product != null) {
                        RamStatic.loginData.checkMinQuantity(product.getSdkProduct());
                    }
                } else {
                    // 尝试加入商品
                    boolean addProductSuccess = RamStatic.loginData.addProductByUid(productUid);
                    if (!addProductSuccess) {
                        showToast(R.string.product_has_changed);
                    }
                }
            }

            @Override
            public void onImageBind(long productUid, ImageView hasPictureIv, ImageView addIv) {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ALT_FOCUSABLE_IM keeps the system soft keyboard from interacting with this window,
        // so keywordEt is fed by the embedded NumberKeyboardFragment. The system_keyboard_ll click
        // clears this flag to switch back to the system keyboard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.activity_product_search);
        ButterKnife.bind(this);

        initBaseViews();

        // 获取传递过来的目标
        if (getIntent() != null) {
            targetType = getIntent().getIntExtra("target", 1000);
        }
        if (targetType == 1000) {
            // 只有查看详情时 才可以设置Action
            initProductActionListener();
        } else if (targetType == 1001) {
            rightIv.setVisibility(View.VISIBLE);
        }

        shoppingCartManager = ShoppingCarHelper.of(this);

        // The number pad is bound to keywordEt through setInputView, and its action key calls
        // searchProduct directly instead of waiting for the TextWatcher's length threshold.
        keyboardFragment = new NumberKeyboardFragment();
        keyboardFragment.setInputType(1);
        keyboardFragment.setOnActionListener(new NumberKeyboardFragment.OnActionListener() {
            @Override
            public void onAction(String action) {
                searchProduct();
            }
        });
        // commitAllowingStateLoss does not throw if the activity state was already saved. Later
        // code reaches the fragment only through the keyboardFragment field, never by tag lookup.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commitAllowingStateLoss();
        keyboardFragment.setInputType(1);
        keyboardFragment.setInputView(keywordEt);
        // Returning false leaves touch handling to the EditText itself, so taps still focus the
        // field and place the cursor.
        keywordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 搜索
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search action, an empty field only clears the list. Any text runs
                // searchProduct, including one- or two-character keywords that the TextWatcher
                // would not search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywordEt.requestFocus();
                    if (TextUtils.isEmpty(keywordEt.getText().toString())) {
                        listView.setAdapter(null);
                    } else {
                        searchProduct();
                    }
                    return true;
                }
                return false;
            }
        });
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
                // Moving the selection to the end keeps the cursor after appended characters; it
                // does not change the text, so the watcher is not triggered again. Worked cases:
                // length 0 calls searchProduct, which hides clearIv and empties the list. Lengths
                // 1 and 2 do nothing. Length 3 or more runs a full search on every change.
                if (keywordEt.length() > 0) {
                    keywordEt.setSelection(keywordEt.length());
                    // 输入超过两个字符才自动搜索
                    if (keywordEt.length() > 2) {
                        searchProduct();
                    }
                } else {
                    searchProduct();
                }
            }
        });

        UiHelper.addEndFooter(listView, 60);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id reported by the cursor adapter and is used directly as the
                // product uid. bindSearchResults passes the _id column when it simulates a click.
                AppLogger.debug("productLs onItemClick id = " + id);
                ViewUtils.hideKeyboard(ProductSearchActivity.this.keywordEt);
                SdkProduct sdkProduct = ProductSearchActivity.this.productManager.getProductByUid(id);
                if (targetType == 1001) {
                    // 打印
                    if (sdkProduct != null) {
                        Intent intent = new Intent(ProductSearchActivity.this, PopProductLabelPrintActivity.class);
                        BigDecimal qty = BigDecimal.ONE;
                        BigDecimal stock = sdkProduct.getStock();
                        // With the stock-limit feature on, the label quantity defaults to the
                        // stock when the stock is at least 1. For example, stock 5 gives quantity
                        // 5, while stock 0.5 or a null stock keeps 1.
                        if (stockLimitEnabled) {
                            if (stock != null && stock.compareTo(BigDecimal.ONE) >= 0) {
                                qty = stock;
                            }
                        }

                        Product product = new Product(sdkProduct, qty);
                        intent.putExtra("product", product);
                        intent.putExtra("intentType", 1);
                        ActivityNavigator.startActivityForResult(ProductSearchActivity.this, intent);
                    }
                } else if (targetType == 1002 ||
                        targetType == 1004
                ) {
                    if (sdkProduct != null) {
                        Intent intent = new Intent();
                        intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
                        // Hands the product back to the caller with quantity one and closes.
                        // Nothing is added to the cart in this branch.
                        ProductSearchActivity.this.setResult(RESULT_OK, intent);
                        ProductSearchActivity.this.finish();
                    }
                } else {
                    if (sdkProduct != null) {
                        Product product = new Product(sdkProduct, BigDecimal.ONE);
                        // In these sale modes the product is returned to the caller instead of
                        // going into the cart. The keyboard is hidden before finish.
                        if (RamStatic.loginData.saleMode == 3 ||
                                RamStatic.loginData.saleMode == 7 ||
                                RamStatic.loginData.saleMode == 8 ||
                                RamStatic.loginData.saleMode == 4 ||
                                RamStatic.loginData.saleMode == 9){
                            ViewUtils.hideKeyboard(systemKeyboardLl);
                            Intent intent = new Intent();
                            intent.putExtra("product", product);

                            ProductSearchActivity.this.setResult(RESULT_OK, intent);
                            ProductSearchActivity.this.finish();
                        } else {
                            // When stock suffices, the product goes straight into the cart.
                            // Otherwise CaseProductHelper may resolve it and add the updated
                            // product through its callback. A false return from
                            // checkAndRequestStock means nothing handled it, so the stock toast is
                            // shown.
                            if (RamStatic.loginData.hasStockFor(product)) {
                                shoppingCartManager.addProduct(product);
                            } else {
                                CaseProductHelper caseProductHelper = new CaseProductHelper(ProductSearchActivity.this, new CaseProductHelper.ProductUpdateListener() {
                                    @Override
                                    public void onProductUpdated(Product product) {
                                        shoppingCartManager.addProduct(product);
                                    }
                                });
                                boolean isHandle = caseProductHelper.checkAndRequestStock(new Product(sdkProduct, BigDecimal.ONE), BigDecimal.ONE);
                                if (!isHandle) {
                                    showToast(R.string.stock_not_enough);
                                }
                            }
                        }
                    } else {
                        // sdkProduct is null when the id is not in the product table. The id is
                        // then tried as a recommended product, and nothing happens if that also
                        // fails.
                        Product product = RamStatic.loginData.findRecommendedProduct(id);
                        if (product != null) {
                            shoppingCartManager.addProduct(product);
                        }
                    }

                }
            }
        });

        createFinished = true;
    }

    // 设置某个商品的最新售价
    public void applyCurrentPrice(SdkCurrentPrice currentPrice) {
        // Updates only the first entry in RamStatic.products whose uid matches. It sets the sell
        // price and both displayed prices to the new value, so a price of 12.50 shows as min 12.50
        // and max 12.50. The list is redrawn only when a match was found.
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.products.size(); i++) {
            Product product = RamStatic.products.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();

            if (sdkProduct.getUid() == currentPrice.getProductUid()) {
                updatePosition = i;
                BigDecimal price = currentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(price);
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                break;
            }
        }
        AppLogger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);
        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // RESULT_CANCELED tells the caller that nothing was chosen. The keyboard is hidden before
        // finish.
        setResult(RESULT_CANCELED);
        ViewUtils.hideKeyboard(v);
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // The right title action opens the same screen as the rightIv button in onClick.
        ActivityLauncher.launch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each handled branch returns or ends the method, so a result is processed by one branch
        // only. An empty qrCode leaves the field unchanged.
        if (requestCode == 58 && resultCode == RESULT_OK) {
            String qrCode = data.getStringExtra("qrCode");
            if (!StringUtils.isEmpty(qrCode)) {
                // the text watcher searches the code (a second search added a weighed item twice)
                keywordEt.setText(qrCode);
                keywordEt.setSelection(keywordEt.length());
            }
            return;
        }

        // position -1 marks a new line, which is added to the cart. Any other value replaces the
        // cart item at that index through setProductAt.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            Product product = (Product) data.getSerializableExtra("product");
            if (position == -1) {
                shoppingCartManager.addProduct(product);
            } else {
                RamStatic.loginData.setProductAt(product, position);
            }

            return;
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The edited price is saved to the database and recorded with the old price in
            // loginData.currentPrices. It is then pushed into RamStatic.products by
            // applyCurrentPrice, and one unit is added to the cart at the new price.
            SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
            BigDecimal sellPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
            AppLogger.debug("XXXXXXXX currentPrice = " + sellPrice);
            // oldPrice must be read before setSellPrice overwrites it, or the recorded change
            // would show the new price twice.
            BigDecimal oldPrice = sdkProduct.getSellPrice();
            sdkProduct.setSellPrice(sellPrice);
            ProductDao.getInstance().updateSdkProduct(sdkProduct, 0);

            // 记录改价
            SdkCurrentPrice currentPrice = new SdkCurrentPrice();
            currentPrice.setProductUid(sdkProduct.getUid());
            currentPrice.setProductBarcode(sdkProduct.getBarcode());
            currentPrice.setOldPrice(oldPrice);
            currentPrice.setCurrentPrice(sellPrice);
            RamStatic.loginData.currentPrices.add(currentPrice);

            // 设置某个商品的最新售价
            applyCurrentPrice(currentPrice);

            Product product = new Product(sdkProduct, BigDecimal.ONE);
            shoppingCartManager.addProduct(product);
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                shoppingCartManager.addProduct(product);
            }
            return;
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                // The chosen product becomes the only entry of loginData.funProducts before
                // openSelection runs. The search results are then cleared so the list is blank on
                // return.
                Product product = (Product) data.getSerializableExtra("product");

                List<Product> selectProducts = new ArrayList<>(1);
                selectProducts.add(product);
                RamStatic.loginData.funProducts = selectProducts;
                ActivityNavigator.openSelection(this);

                productCursor = null;
                listView.setAdapter(null);
            }
            return;
        }else if (requestCode == 58 && resultCode == RESULT_OK) {
            String qrCode = data.getStringExtra("qrCode");
            if (!StringUtils.isEmpty(qrCode)) {
                keywordEt.setText(qrCode);
                keywordEt.setSelection(keywordEt.length());
            }
            return;
        }else if (requestCode == 162) {
            // funProducts is emptied whatever the result. RESULT_OK is passed on to this
            // activity's caller, and the screen finishes.
            RamStatic.loginData.funProducts.clear();
            if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK);
                finish();
            }
            return;
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // The product starts with quantity 1. disableMergeAndSplit is set to 1 when
                // ignoreMergeOrSplit is true and to 0 otherwise.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                int disableMergeAndSplit = product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0;
                product.setDisableMergeAndSplit(disableMergeAndSplit);
                //设置最小进货量
                BigDecimal buyQty = product.getSdkProduct().getMiniQty();
                // Raises the quantity to the minimum purchase quantity when that is larger. For
                // example, miniQty 6 turns 1 into 6, and a miniQty of 1 or less keeps 1.
                if (product.getQty().compareTo(buyQty) < 0) {
                    product.setQty(buyQty);
                }

                //设置价格
                if (pendingMinPrice != null || pendingMaxPrice != null) {
                    product = ResourceUtils.applyPriceRange(product.getSdkProduct(), pendingMinPrice, pendingMaxPrice);
                    pendingMinPrice = null;
                    pendingMaxPrice = null;
                    if (product == null) return;
                    shoppingCartManager.addProduct(product);
                }
            }
            return;
        }
    }

    @OnClick({R.id.clear_iv, R.id.shopping_card_ll, R.id.right_iv, R.id.system_keyboard_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                keyboardFragment.clear();
                break;
            case R.id.shopping_card_ll:
                break;
            case R.id.right_iv:
                ViewUtils.hideKeyboard(keywordEt);
                ActivityLauncher.launch(this);
                break;
            case R.id.system_keyboard_ll:
                // Switches to the system keyboard. The flag set in onCreate is removed so the soft
                // keyboard may appear, and the number pad is cleared and hidden. systemKeyboardLl
                // becomes invisible, and ViewUtils.restoreInput is then applied to keywordEt.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                keyboardFragment.clear();
                systemKeyboardLl.setVisibility(View.INVISIBLE);
                getFragmentManager().beginTransaction()
                        .hide(keyboardFragment)
                        .commitAllowingStateLoss();
                ViewUtils.restoreInput(keywordEt);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The search cursor is released before super.onDestroy, while listView is still available
        // to clearProductCursor.
        clearProductCursor();
        super.onDestroy();
    }

    private void clearProductCursor() {
        // The adapter is detached before the cursor is closed, so the list never reads from a
        // closed cursor.
        listView.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    private void bindSearchResults() {
        // Expects productCursor to be non-null with at least one row, which searchProduct checks
        // before calling. The adapter type follows targetType, and only the main adapter gets
        // exact barcode matching and the action listener.
        if (targetType == 1001) {
            labelPrintAdapter = new LabelPrintProductCursorAdapter(this, productCursor, false);
            listView.setAdapter(labelPrintAdapter);
        } else {
            productAdapter = new MainProductCursorAdapter(this, productCursor, false);
            productAdapter.setExactBarcodeMatch(true);
            productAdapter.setListener(productActionListener);
            listView.setAdapter(productAdapter);
        }

        // 只搜索出一个商品时 直接点击该商品
        if (productCursor.getCount() == 1) {
            // The single match is auto-clicked only if it is not already among the cart items;
            // List.contains uses Product equality here. The click is posted with runOnUiThread,
            // and the cursor is moved back to the first row inside it because adapter binding
            // moves the cursor. The _id column supplies the id that onItemClick treats as the
            // product uid.
            productCursor.moveToFirst();
            Product product = productManager.cursorToProduct(productCursor);
            if (!RamStatic.loginData.state.items.contains(product)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCursor.moveToFirst();
                        listView.performItemClick(null, 0, productCursor.getLong(productCursor.getColumnIndex("_id")));
                    }
                });
            }
        }
    }

    // 搜索商品
    private void searchProduct() {
        // All callers funnel into this method: the TextWatcher, the search key, the number pad
        // action and onKeyboardEvent.
        String keyword = keywordEt.getText().toString();
        AppLogger.debug("searchProduct keyword = " + keyword);
        // The keyword is normalized before the empty check, so text that normalizes to empty takes
        // the else branch.
        keyword = StringUtils.normalize(keyword);
        if (!StringUtils.isEmpty(keyword)) {
            clearIv.setVisibility(View.VISIBLE);
            // The old adapter and cursor are released before the new query replaces productCursor.
            listView.setAdapter(null);
            clearProductCursor();
            productCursor = productManager.searchCursor(keyword, 0, categoryUid, RamStatic.loginData.saleMode);
            // When nothing matches locally, tryExternalBarcodeSearch gets the first try. If it
            // declines, the same search is run again, and rows found then produce the case-product
            // toast. With a category other than -999L, a search across all categories that finds
            // rows produces the other-category toast. Any other outcome shows product_not_found.
            if (productCursor == null || productCursor.getCount() == 0) {
                if (!tryExternalBarcodeSearch(keyword)) {
                    Cursor cursor = productManager.searchCursor(keyword, 0, categoryUid, RamStatic.loginData.saleMode);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            showToast(R.string.case_product_can_not_check);
                            cursor.close();
                            return;
                        }

                        cursor.close();

                        if (categoryUid != -999L) {
                            cursor = productManager.searchCursor(keyword, 0, -999L, RamStatic.loginData.saleMode);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    showToast(R.string.product_under_other_category);
                                    cursor.close();
                                    return;
                                }

                                cursor.close();
                            }
                        }
                    }

                    showToast(R.string.product_not_found);
                }
            } else {
                bindSearchResults();
            }
        } else {
            // An empty keyword hides clearIv and empties the list, but keeps the list visible.
            clearIv.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onRefrushEvent(RefreshEvent refreshEvent) {
        // Only type 19 refreshes the list. The redraw is posted with runOnUiThread so the adapter
        // is touched on the UI thread, and it is skipped until a search has created
        // productAdapter.
        if (refreshEvent.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*
                     * 刷新界面
                     */
                    if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        // Returns early while isActive is false, so this screen ignores bus input when it is not
        // the active one.
        if(!isActive){
            return;
        }

        String data = inputEvent.getData();
        int type = inputEvent.getType();
        // Only types 0, 1 and 5 are handled. With lastKeyboardTime at 10000, an event at 10300 is
        // dropped and one at 10600 is accepted, while inputBlocked drops all events. The timestamp
        // is updated before the data check, so an empty event still starts a new 500 ms window.
        if (type == 1 || type == 5 || type == 0) {
            // 500毫秒内的重复输入忽略
            if(inputBlocked || System.currentTimeMillis() - lastKeyboardTime < 500){
                return;
            }
            lastKeyboardTime = System.currentTimeMillis();
            if (data != null && !data.equals("")) {
                keywordEt.setText(data);
                // The text watcher already searches input longer than two characters.
                if (keywordEt.length() <= 2) {
                    searchProduct();
                }
            }
        }
    }

    public boolean tryExternalBarcodeSearch(String barcode) {
        // Applies only in retail mode with targetType 1000. Otherwise it returns false so
        // searchProduct shows its own toasts.
        if (!SellingManager.isRetailMode() || targetType != 1000) {
            return false;
        }

        ScaleBarcodeParser.ScaleBarcodeResult result = ScaleBarcodeParser.parseScaleBarcode(barcode, this);
        // The previous cursor is closed even when parsing yields nothing. The parser's cursor then
        // becomes productCursor and is owned by this activity.
        clearProductCursor();

        if (result != null) {
            productCursor = result.productCursor;

            if (productCursor != null) {
                pendingMinPrice = result.quantity;
                pendingMaxPrice = result.amount;

                // A single match is priced from the barcode and added to the cart at once. A null
                // from applyPriceRange returns false, so searchProduct goes on to its not-found
                // checks. Several matches open PopProductSelectActivity with the parsed barcode
                // and leave the pending values set.
                if (productCursor.getCount() == 1) {
                    productCursor.moveToFirst();
                    SdkProduct sdkProduct = ProductDao.getInstance().cursorToSdkProduct(productCursor);
                    Product product = ResourceUtils.applyPriceRange(sdkProduct, pendingMinPrice, pendingMaxPrice);
                    pendingMinPrice = null;
                    pendingMaxPrice = null;

                    if (product == null) {
                        return false;
                    }

                    shoppingCartManager.addProduct(product);
                } else {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", result.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.startActivityFromContext(this, intent);
                }

                // The parser's cursor is shown in both cases with the same adapter settings as
                // bindSearchResults. Returning true tells searchProduct that the keyword was
                // handled.
                productAdapter = new MainProductCursorAdapter(this, productCursor, false);
                productAdapter.setExactBarcodeMatch(true);
                productAdapter.setListener(productActionListener);
                listView.setAdapter(productAdapter);

                return true;
            }
        }

        return false;
    }
}
