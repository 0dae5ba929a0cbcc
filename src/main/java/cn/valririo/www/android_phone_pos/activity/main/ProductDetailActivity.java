/*
 * Shows one product of the current sale as an editing screen and hands the edited product back to
 * the caller. onCreate reads the product and its list position from the intent and fills in
 * prices, cover image, flags, attribute tags and quantity. It chooses the ordinary or the
 * wholesale layout from RamStatic.isWholesaleIndustry. onClick handles every button: it either
 * changes the local qty, tags, guiders and remark, or opens another screen whose answer comes back
 * through onActivityResult into the same fields. The confirm button checks required tag packages
 * and stock, writes those fields into the product and finishes with RESULT_OK. The nested
 * AttributeAdapter edits selectedTags and can swap product and sdkProduct for a sibling spec.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductHelper;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.view.DividerDecoration;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class ProductDetailActivity extends BaseActivity {

    @Bind(R.id.image)
    CustomNetworkImageView image;

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;

    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.subtract_iv)
    ImageView subtractIv;
    @Bind(R.id.qty_et)
    EditText qtyEt;
    @Bind(R.id.add_iv)
    ImageView addIv;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.img_rl)
    RelativeLayout imgRl;
    @Bind(R.id.discount_flag_iv)
    ImageView discountFlagIv;
    @Bind(R.id.guider_flag_iv)
    ImageView guiderFlagIv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;

    @Bind(R.id.not_wholesale_ll)
    LinearLayout notWholesaleLl;
    @Bind(R.id.wholesale_current_price_tv)
    TextView wholesaleCurrentPriceTv;
    @Bind(R.id.wholesale_old_price_tv)
    TextView wholesaleOldPriceTv;
    @Bind(R.id.wholesale_subtract_iv)
    ImageView wholesaleSubtractIv;
    @Bind(R.id.wholesale_qty_et)
    EditText wholesaleQtyEt;
    @Bind(R.id.wholesale_add_iv)
    ImageView wholesaleAddIv;
    @Bind(R.id.wholesale_gift_tv)
    TextView wholesaleGiftTv;
    @Bind(R.id.wholesale_ll)
    LinearLayout wholesaleLl;

    private String remark;
    private boolean edited = false;
    private Product product;
    /**
     * Working quantity. It is set from the product in onCreate, stepped by the plus and minus
     * buttons, and reread from the edit text by readQtyInput before each use.
     */
    private BigDecimal qty;
    private Drawable dividerDrawable;
    /**
     * Read from the intent and passed back unchanged in every RESULT_OK intent.
     */
    private int groupPosition;
    private SdkProduct sdkProduct;
    /**
     * Products that share this product's attribute5 group. It stays null when that value is empty,
     * and then the adapter shows no spec row.
     */
    private List<SdkProduct> specProducts;

    /**
     * 有修改折扣的权限
     */
    private boolean discountAuthorized = RamStatic.checkAuth(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_PRICE) | RamStatic.checkAuth(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_DST);
    /**
     * Index of the line in the caller's list, or -1 when the product is being added rather than
     * edited; new and existing items follow different quantity and stock rules below.
     */
    private int position;
    /**
     * Set in onCreate; decides which quantity field readQtyInput reads and which price block
     * updatePrice fills.
     */
    private boolean wholesaleMode = false;
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProductAttribute> allTags;
    /**
     * Tags chosen on this screen. The list starts as copies of the product's tags and is written
     * into the product only when the choice is confirmed.
     */
    private List<SdkProductAttribute> selectedTags;
    private List<SdkGuider> selectedGuiders;
    /**
     * The pending gift line with the same barcode in RamStatic.loginData.pendingProducts, or null;
     * both the gift label and the gift editor go through it.
     */
    private Product giftProduct;
    /**
     * Value of the "from" extra. A value of 0 allows a missing cover image to be set; a value of 2
     * makes the quantity, discount and guider controls read-only.
     */
    private int fromSource = 0;

    /**
     * Kept up to date by the global layout listener in onCreate; a tap on the root hides the
     * keyboard only while this is true.
     */
    private boolean keypadShown;


    /**
     * Copies the seven attribute fields one by one, so selectedTags holds separate objects and
     * editing its entries leaves the product's own tag objects as they were.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute attribute) {
        SdkProductAttribute result = new SdkProductAttribute();
        result.setUid(attribute.getUid());
        result.setPackageUid(attribute.getPackageUid());
        result.setAttributeGroup(attribute.getAttributeGroup());
        result.setAttributeName(attribute.getAttributeName());
        result.setAttributeValue(attribute.getAttributeValue());
        result.setSortValue(attribute.getSortValue());
        result.setOriginalAttributeValue(attribute.getOriginalAttributeValue());
        return result;
    }

    /**
     * Takes the package and attribute lists from sdkProduct and seeds selectedTags with copies of
     * the tags the product already carries. A product with no tag list gets an empty one first, so
     * the loop and later setTags calls always see a list. The debug lines call size() on the
     * package and attribute lists, so both must be non-null here.
     */
    private void loadAttributes(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        allTags = sdkProduct.getAttributes();
        selectedTags = new ArrayList<>();
        if (product.getTags() == null) {
            product.setTags(new ArrayList<SdkProductAttribute>());
        }
        AppLogger.debug("QQQQQQPP attributePackages = " + attributePackages.size());
        AppLogger.debug("QQQQQQPP allTags = " + allTags.size());
        AppLogger.debug("QQQQQQPP tag = " + product.getTags().size());
        AppLogger.debug("QQQQQQPP mDist = " + product.getManualDiscount());
        for (SdkProductAttribute attr : product.getTags()) {
            selectedTags.add(copyAttribute(attr));
        }

    }

    /**
     * 更新价格及折扣
     */
    private void updatePrice() {
        // manualDiscount is a percentage of the sell price, and any value other than
        // NumberUtils.HUNDRED means the price is changed. For example, sell price 20 with discount
        // 80 gives 20 × 80 / 100 = 16 and shows the old price struck out; discount 120 gives 24
        // and hides the old price. Dividing by 100 always ends in a finite decimal, so the divide
        // without a scale cannot throw.
        BigDecimal mDisc = product.getManualDiscount();
        AppLogger.debug("setProduct discount = " + mDisc);

        if (mDisc.compareTo(NumberUtils.HUNDRED) != 0) {
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            BigDecimal newPrice;
            // In wholesale mode, sellPrice is replaced by sellPrice2 and the wholesale block gets
            // the same treatment. sellPrice keeps that value for the shared lines after this
            // block.
            if (wholesaleMode) {
                sellPrice = sdkProduct.getSellPrice2();
                newPrice = sellPrice.multiply(mDisc).divide(NumberUtils.HUNDRED);
                if (mDisc.compareTo(NumberUtils.HUNDRED) < 0) {
                    // OR-ing the strike-through flag into the existing flags keeps the anti-alias
                    // flag that onCreate set.
                    wholesaleOldPriceTv.getPaint().setFlags(wholesaleOldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    wholesaleOldPriceTv.setVisibility(View.VISIBLE);
                } else {
                    wholesaleOldPriceTv.setVisibility(View.GONE);
                }
                wholesaleCurrentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(newPrice));
            }

            newPrice = sellPrice.multiply(mDisc).divide(NumberUtils.HUNDRED);
            currentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(newPrice));
            if (mDisc.compareTo(NumberUtils.HUNDRED) < 0) {
                oldPriceTv.getPaint().setFlags(oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }

        } else {
            // With no discount, the plain prices are shown and both old prices are hidden; the
            // wholesale price is written only in wholesale mode.
            currentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(sdkProduct.getSellPrice()));
            if (wholesaleMode) {
                wholesaleCurrentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(sdkProduct.getSellPrice2()));
            }
            oldPriceTv.setVisibility(View.GONE);
            wholesaleOldPriceTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onDataReady() {
        // Hook from BaseActivity: refreshes the displayed price and moves focus to the confirm
        // button.
        updatePrice();
        chooseBtn.requestFocus();
        return super.onDataReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needFinish comes from BaseActivity; when it is set, the activity ends before any view is
        // inflated or the intent is read.
        if (needFinish) {
            finish();
            return;
        }

        // From API 21 the layout extends under a transparent status bar, and from API 19 rootLl
        // stops fitting system windows, so the content can reach the top edge.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(UiHelper.getColor(R.color.status_bar_transparent_bg));
        }

        setContentView(R.layout.activity_product_detail_new);
        ButterKnife.bind(this);
        initViews();

        // Read before the price and quantity setup below, which branches on it.
        wholesaleMode = RamStatic.isWholesaleIndustry();

        // The image area is 10/16 of the screen width high; for example, 1080 px wide gives 675
        // px.
        int h = ViewUtils.getScreenSize(this).x * 10 / 16;
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        imgRl.setLayoutParams(l);

        if (Build.VERSION.SDK_INT >= 19) {
            rootLl.setFitsSystemWindows(false);
        }

        // The intent must carry a product; every step below dereferences it.
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        fromSource = getIntent().getIntExtra("from", 0);

        // 新商品
        if (position == -1) {
            // A new item (position -1) is edited on the deepCopy result and always starts at
            // quantity 1. An existing line keeps its quantity, and its confirm button is
            // relabelled as modify.
            product = product.deepCopy();
        }

        selectedGuiders = product.getSdkGuiders();
        AppLogger.debug("ProductDetailActivity product = " + product);
        AppLogger.debug("ProductDetailActivity selectedGuiders = " + selectedGuiders);

        sdkProduct = product.getSdkProduct();

        if (position == -1) {
            qty = BigDecimal.ONE;
        } else {
            qty = product.getQty().add(BigDecimal.ZERO);
        }

        nameTv.setText(sdkProduct.getName());

        if (position > -1) {
            chooseBtn.setText(R.string.modify);
        }

        image.setDefaultImageResId(UiHelper.getProductBgBigRes());
        image.setErrorImageResId(UiHelper.getProductBgBigRes());
        SdkProductImage cover = null;
        // Looks up cover images by barcode and keeps the last one with a non-empty path; if there
        // is none, cover stays null.
        List<SdkProductImage> productImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
        if (productImages.size() > 0) {
            for (SdkProductImage productImage : productImages) {
                if (productImage.getPath() != null && !productImage.getPath().equals("")) {
                    productImage.setPath(productImage.getPath());
                    cover = productImage;
                }
            }
        }

        // Without a cover, an empty image is shown. If the screen was opened with "from" 0 and the
        // logged-in cashier may update products, tapping the image opens the cover picker. The
        // picked file is applied in onActivityResult under request 172.
        if ((cover == null) || (cover.getPath() == null)) {
            image.setImageUrl(null, PosApplication.getImageLoader());
            if (fromSource == 0 && RamStatic
                    .cashierData
                    .getLoginCashier()
                    .hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                image.setDefaultImageResId(R.drawable.empty);
                image.setErrorImageResId(R.drawable.empty);
                imgRl.setBackgroundColor(getResources().getColor(R.color.color_detail_bg));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("product", product.getSdkProduct());
                        ActivityNavigator.openCoverPicker(thisActivity, intent);
                    }
                });
            }
        } else {
            // Cover paths are relative and are joined to the image base URL.
            String imgUrl = ApiConfig.getImageBaseUrl() + cover.getPath();
            image.setImageUrl(imgUrl, PosApplication.getImageLoader());
            AppLogger.debug("imgUrl = " + imgUrl);
        }

        oldPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);

        BigDecimal price = sdkProduct.getSellPrice();
        // In wholesale mode the ordinary block is hidden and guiderTv is relabelled as a stock
        // entry; tapping it then opens the stock editor instead of the guider chooser.
        if (wholesaleMode) {
            notWholesaleLl.setVisibility(View.GONE);
            wholesaleLl.setVisibility(View.VISIBLE);
            price = sdkProduct.getSellPrice2();
            wholesaleOldPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(sdkProduct.getSellPrice2()));
            wholesaleOldPriceTv.getPaint().setAntiAlias(true);

            Drawable drawable = getResources().getDrawable(R.drawable.stock);
            guiderTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            guiderTv.setCompoundDrawablePadding(4);
            guiderTv.setText(R.string.stock);

            wholesaleCurrentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(price));

            wholesaleQtyEt.setText(NumberUtils.formatNumber(product.getQty()));
            if (wholesaleQtyEt.length() > 0) {
                wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
            }

            // The quantity can be typed only when enableWeighRound is on; the plus and minus
            // buttons check the same setting.
            if (AppSettings.enableWeighRound) {
                wholesaleQtyEt.setEnabled(true);
            } else {
                wholesaleQtyEt.setEnabled(false);
            }

            // The gift label is hidden for cashiers holding the forbid-gift right. Otherwise the
            // first pending product with the same barcode becomes giftProduct, and its quantity is
            // appended to the label.
            if (!RamStatic
                    .cashierData
                    .getLoginCashier()
                    .hasAuth(SdkCashierAuth.AUTHID_FORBID_PRODUCT_GIFT)) {
                wholesaleGiftTv.setVisibility(View.VISIBLE);
                for (Product pendingProduct : RamStatic.loginData.pendingProducts) {
                    if (pendingProduct.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode())) {
                        giftProduct = pendingProduct;
                        wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatNumber(pendingProduct.getQty()));
                        break;
                    }
                }
            } else {
                wholesaleGiftTv.setVisibility(View.GONE);
            }
        }

        remark = product.getRemarks();

        // Each flag icon below marks a non-default value: a remark, chosen guiders, or a manual
        // discount other than NumberUtils.HUNDRED.
        if (!StringUtils.isEmpty(remark)) {
            remarkFlagIv.setVisibility(View.VISIBLE);
        } else {
            remarkFlagIv.setVisibility(View.GONE);
        }

        if (ListUtils.isNotEmpty(selectedGuiders)) {
            guiderFlagIv.setVisibility(View.VISIBLE);
        } else {
            guiderFlagIv.setVisibility(View.GONE);
        }

        if (product.getManualDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
            discountFlagIv.setVisibility(View.VISIBLE);
        } else {
            discountFlagIv.setVisibility(View.GONE);
        }

        // Attributes and spec products must be loaded before the adapter is built, because its
        // constructor groups allTags by package and its item count depends on specProducts.
        loadAttributes(sdkProduct);
        loadSpecProducts();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(llm);
        AttributeAdapter attributeAdapter = new AttributeAdapter(this, attributePackages, allTags, selectedTags);
        tagRcv.setAdapter(attributeAdapter);
        if (dividerDrawable == null) {
            dividerDrawable = getResources().getDrawable(R.drawable.rc_space);
            tagRcv.addItemDecoration(new DividerDecoration(this, 0, dividerDrawable));
        }

        int managerCommType = AppSettings.managerCommType;
        // managerCommType 0 or 1 shows the discount and guider entries; any other value hides
        // both.
        if ((managerCommType == 0) || (managerCommType == 1)) {
            discountTv.setVisibility(View.VISIBLE);
            guiderTv.setVisibility(View.VISIBLE);
        } else {
            discountTv.setVisibility(View.GONE);
            guiderTv.setVisibility(View.GONE);
        }

        // qtyEt is filled from the product's stored quantity, with the cursor placed at the end.
        qtyEt.setText(NumberUtils.formatNumber(product.getQty()));
        if (qtyEt.length() > 0) {
            qtyEt.setSelection(qtyEt.length());
        }

        if (AppSettings.enableWeighRound) {
            qtyEt.setEnabled(true);
        } else {
            qtyEt.setEnabled(false);
        }

        // With "from" 2, quantity, discount and guider become read-only, while remark, tags and
        // confirm stay active.
        if (fromSource == 2) {
            discountTv.setEnabled(false);
            guiderTv.setEnabled(false);
            addIv.setEnabled(false);
            subtractIv.setEnabled(false);
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);
            wholesaleAddIv.setEnabled(false);
            wholesaleSubtractIv.setEnabled(false);
            wholesaleQtyEt.setEnabled(false);
        }

        // TYPE_NULL stops the soft keyboard from opening when qtyEt gains focus; a tap on qtyEt
        // first switches it to decimal input.
        qtyEt.setInputType(InputType.TYPE_NULL);

        // Detects the soft keyboard by how much of the root height lies below the visible frame;
        // more than 15% counts as shown. For example, root height 1920 with visible bottom 1100
        // gives 820 > 288, so the keyboard counts as shown. Once it is hidden, qtyEt goes back to
        // TYPE_NULL.
        rootLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                rootLl.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLl.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                Log.d(tag, "keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) {
                    keypadShown = true;
                } else {
                    keypadShown = false;
                    qtyEt.setInputType(InputType.TYPE_NULL);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // managerCommType 4 triggers syncManagerComm on every resume, including each return from a
        // screen opened here.
        if (AppSettings.managerCommType == 4) {
            syncManagerComm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("ProductDetailActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Each case reads the answer of a screen opened from this one; any result other than
        // RESULT_OK leaves the state unchanged.
        switch (requestCode) {
            case 13:
                if (resultCode == RESULT_OK) {
                    // Replaces product with the returned one, so its manual discount drives the
                    // new price and flag. qty, tags, guiders and remark keep their values from
                    // this screen and are written into the new product on confirm.
                    product = (Product) data.getSerializableExtra("product");
                    updatePrice();

                    if (product.getManualDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
                        discountFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        discountFlagIv.setVisibility(View.GONE);
                    }
                }

                break;
            case 42:
                if (resultCode == RESULT_OK) {
                    remark = data.getStringExtra("remark");

                    if (!StringUtils.isEmpty(remark)) {
                        remarkFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        remarkFlagIv.setVisibility(View.GONE);
                    }
                }
                break;
            case 41:
                if (resultCode == RESULT_OK) {
                    // The returned list replaces selectedGuiders; an empty or null list clears the
                    // flag.
                    selectedGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    if (ListUtils.isNotEmpty(selectedGuiders)) {
                        guiderFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        guiderFlagIv.setVisibility(View.GONE);
                    }
                }
                break;
            case 172:
                if (resultCode == RESULT_OK) {
                    // The first decode reads only the bounds and returns no bitmap. If either side
                    // is larger than the view width, inSampleSize doubles while both halves still
                    // exceed that width. For example, a 4000 × 3000 photo and a 500 px view give
                    // halves of 2000 and 1500. Sample 2 leaves 1000 and 750, and sample 4 leaves
                    // 500 and 375, so 4 is used and the image decodes at about 1000 × 750.
                    String imagePath = data.getStringExtra("cover_path");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (options.outHeight > image.getWidth() || options.outWidth > image.getWidth()) {
                        final int heightRatio = options.outHeight / 2;
                        final int widthRatio = options.outWidth / 2;
                        int inSampleSize = 1;
                        while (heightRatio / inSampleSize > image.getWidth()
                                && widthRatio / inSampleSize > image.getWidth()) {
                            inSampleSize *= 2;
                        }
                        options.inSampleSize = inSampleSize;
                    }
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    image.setLocalImageBitmap(bitmap);
                    // Removing the listener stops the picker from opening again once a cover is
                    // set.
                    image.setOnClickListener(null);
                }
                break;
            case 173:
                if (resultCode == RESULT_OK) {
                    boolean found = false;
                    // Merges the edited gift into pendingProducts by barcode. A quantity of zero
                    // or less removes the matching entry, a positive one overwrites its quantity,
                    // and with no match the gift is added with amount zero. The loop breaks right
                    // after the removal, so iteration does not continue over the changed list.
                    Product exchangeProduct = (Product) data.getSerializableExtra("product");

                    BigDecimal exchangeProductQty = exchangeProduct.getQty();
                    for (Product pendingProduct : RamStatic.loginData.pendingProducts) {
                        if (pendingProduct.getSdkProduct().getBarcode().equals(exchangeProduct.getSdkProduct().getBarcode())) {
                            found = true;
                            if (exchangeProductQty.compareTo(BigDecimal.ZERO) <= 0) {
                                RamStatic.loginData.pendingProducts.remove(pendingProduct);
                                giftProduct = null;
                            } else {
                                pendingProduct.setQty(exchangeProductQty);
                                giftProduct = exchangeProduct;
                            }
                            break;
                        }
                    }

                    if (!found) {
                        exchangeProduct.setAmount(BigDecimal.ZERO);
                        RamStatic.loginData.pendingProducts.add(exchangeProduct);
                        giftProduct = exchangeProduct;
                    }

                    // The label shows a gift quantity only when one above zero is left.
                    if (giftProduct == null || giftProduct.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                        wholesaleGiftTv.setText(getString(R.string.wholesale_gift));
                    } else {
                        wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatNumber(giftProduct.getQty()));
                    }
                }
                break;
        }
    }

    /**
     * Reads whichever quantity field is in use. Empty text or a lone "." counts as zero, and a
     * leading dot gets a 0 in front, so ".5" becomes 0.5. Any other text goes to the BigDecimal
     * constructor as it is, which throws NumberFormatException if it is not a number.
     */
    private void readQtyInput() {
        EditText et = wholesaleMode ? wholesaleQtyEt : qtyEt;
        String inputQtyStr = et.getText().toString();
        if (!inputQtyStr.equals("") && !inputQtyStr.equals(".")) {
            if (inputQtyStr.startsWith(".")) {
                inputQtyStr = "0" + inputQtyStr;
            }

            qty = new BigDecimal(inputQtyStr);
        } else {
            qty = BigDecimal.ZERO;
        }
    }

    @OnClick({R.id.add_iv, R.id.guider_tv, R.id.remark_tv, R.id.choose_btn, R.id.discount_tv, R.id.subtract_iv, R.id.close_ll, R.id.qty_et, R.id.root_ll, R.id.wholesale_add_iv, R.id.wholesale_subtract_iv, R.id.wholesale_gift_tv})
    public void onClick(View v) {
        // Every bound view ends here, and the case is chosen by view id.
        switch (v.getId()) {
            case R.id.wholesale_gift_tv:
                // With no pending gift, a zero-quantity product for the same item is handed to the
                // gift editor.
                if (giftProduct == null) {
                    giftProduct = new Product(product.getSdkProduct(), BigDecimal.ZERO);
                }
                ActivityNavigator.openGiftEditor(this, giftProduct);
                break;
            case R.id.close_ll:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.wholesale_subtract_iv:
            case R.id.subtract_iv:
                // Plus and minus step by the customer base quantity and write the same value into
                // both fields, so the two stay equal whichever mode is active. Minus never goes
                // below zero; with base 1, 3 becomes 2 and 0.5 becomes 0.
                if (AppSettings.enableWeighRound) {
                    readQtyInput();

                    BigDecimal customerBaseQuantity = RamStatic.getCustomerBaseQuantity(sdkProduct);
                    if (qty.compareTo(customerBaseQuantity) <= 0) {
                        qty = BigDecimal.ZERO;
                    } else {
                        qty = qty.subtract(customerBaseQuantity);
                    }

                    qtyEt.setText(NumberUtils.formatNumber(qty));
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }
                    wholesaleQtyEt.setText(NumberUtils.formatNumber(qty));
                    if (wholesaleQtyEt.length() > 0) {
                        wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                    }
                } else {
                    showToastResourceDefault(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.add_iv:
            case R.id.wholesale_add_iv:
                if (AppSettings.enableWeighRound) {
                    readQtyInput();

                    qty = qty.add(RamStatic.getCustomerBaseQuantity(sdkProduct));
                    qtyEt.setText(NumberUtils.formatNumber(qty));
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }
                    wholesaleQtyEt.setText(NumberUtils.formatNumber(qty));
                    if (wholesaleQtyEt.length() > 0) {
                        wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                    }
                } else {
                    showToastResourceDefault(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.choose_btn:
                // Packages with a type above 2 are required and each needs at least one selected
                // tag. Otherwise a toast names the package and nothing is returned.
                if (attributePackages.size() > 0) {
                    boolean selected = false;
                    for (SyncProductAttributePackage pack : attributePackages) {
                        if (pack.getPackageType() > 2) {
                            selected = false;
                            long packageUid = pack.getUid();
                            for (SdkProductAttribute attribute : selectedTags) {
                                if (attribute.getPackageUid() == packageUid) {
                                    selected = true;
                                    break;
                                }
                            }

                            if (!selected) {
                                ViewUtils.hideLoading();
                                showToastDefault(getString(R.string.tag_must_be_selected_str, pack.getPackageName()));
                                return;
                            }
                        }
                    }
                }

                // Stock is checked against the change for an existing line and against the full
                // quantity for a new one; for example, a line at 2 set to 5 checks 3 more units.
                // When stock is short, CaseProductHelper may resolve it through pickerCallback,
                // and if it cannot, a toast reports too little stock. Either way this path returns
                // without finishing.
                readQtyInput();
                if (position > -1) {
                    BigDecimal changedQty = qty.subtract(product.getQty());
                    if (!RamStatic.loginData.hasStock(sdkProduct, changedQty)) {
                        ViewUtils.hideLoading();

                        CaseProductHelper caseProductHelper = new CaseProductHelper(this, pickerCallback);
                        if (!caseProductHelper.checkAndRequestStock(product, changedQty)) {
                            showToastResourceDefault(R.string.stock_not_enough);
                        }
                        return;
                    }
                } else if (!RamStatic.loginData.hasStock(sdkProduct, qty)) {
                    ViewUtils.hideLoading();

                    CaseProductHelper caseProductHelper = new CaseProductHelper(this, pickerCallback);
                    if (!caseProductHelper.checkAndRequestStock(product, qty)) {
                        showToastResourceDefault(R.string.stock_not_enough);
                    }
                    return;
                }


                // An existing line is returned even at zero quantity, while a new item needs a
                // positive quantity. The result carries position and groupPosition so the caller
                // can locate the line.
                if ((position > -1) || (qty.signum() == 1)) {
                    Intent intent = new Intent();
                    product.setQty(qty);
                    product.setTags(selectedTags);
                    product.setSdkGuiders(selectedGuiders);
                    product.setRemarks(remark);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    intent.putExtra("groupPosition", groupPosition);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToastResourceDefault(R.string.qty_error);
                }

                AppLogger.debug("inputQty = " + qty);
                break;
            case R.id.qty_et:
                // Enables decimal input only for this tap and selects all the text so typing
                // replaces it; the layout listener resets the input type when the keyboard closes.
                qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyEt.selectAll();
                ViewUtils.showSoftInput(qtyEt);
                break;
            case R.id.guider_tv:
                // In wholesale mode this entry opens the stock editor. Otherwise the guider
                // chooser receives the current selection, and its answer returns as the sdkGuiders
                // extra handled in onActivityResult.
                if (wholesaleMode) {
                    ActivityNavigator.openStockEditor(this, product);
                } else {
                    Intent intent = new Intent(this, GuiderChooseActivity.class);
                    intent.putExtra("sdkGuiders", (Serializable) selectedGuiders);
                    ActivityNavigator.openGuiderChooser(this, intent);
                }
                break;
            case R.id.discount_tv:
                // A sell price of zero or less cannot be discounted. Without the right, an auth
                // dialog asks for a cashier who holds it. On success, the flag stays set for the
                // rest of this screen and onClick runs again, which now opens the editor.
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                    if (discountAuthorized) {
                        ActivityNavigator.openDiscountEditor(this, product);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_DST);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {

                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                discountAuthorized = true;
                                onClick(discountTv);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.show(this);
                    }
                } else {
                    showToastResourceDefault(R.string.price_zero_can_not_discount);
                }
                break;
            case R.id.remark_tv:
                ActivityNavigator.openRemarkEditor(this, remark);
                break;
            case R.id.root_ll:
                // A tap on the background closes the keyboard only when the layout listener found
                // it shown.
                if (keypadShown) {
                    ViewUtils.hideSoftInput(qtyEt);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // loadAttributes sets all three lists together, so checking attributePackages alone covers
        // them.
        if (attributePackages != null) {
            attributePackages.clear();
            allTags.clear();
            selectedTags.clear();
        }

        super.onDestroy();
    }

    private void loadSpecProducts() {
        // Spec siblings are searched by the attribute5 value, with 5 as the second argument; an
        // empty value leaves specProducts null.
        String group = sdkProduct.getAttribute5();
        if (!TextUtils.isEmpty(group)) {
            specProducts = RamStatic.loginData.searchProducts(group, 5);
        }
    }

    /**
     * 将当前选择的数量、标签、导购和备注随商品返回
     */
    private CaseProductHelper.ProductUpdateListener pickerCallback = new CaseProductHelper.ProductUpdateListener() {
        @Override
        public void onProductUpdated(Product product) {
            // Works on the product handed over by CaseProductHelper, not on this.product, and puts
            // the current qty, tags, guiders and remark on it before returning the same extras as
            // the confirm path.
            Intent intent = new Intent();
            product.setQty(qty);
            product.setTags(selectedTags);
            product.setSdkGuiders(selectedGuiders);
            product.setRemarks(remark);
            intent.putExtra("position", position);
            intent.putExtra("product", product);
            intent.putExtra("groupPosition", groupPosition);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 商品属性Adapter
     */
    class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Activity activity;
        private List<SyncProductAttributePackage> attributePackages;
        private List<SdkProductAttribute> selectedTags;

        /**
         * Package types 2 and 4 both drop the package's other selected tags before adding a new
         * one, so at most one tag per such package stays selected; other types allow several. Type
         * 4 is also above 2, so it is required on confirm.
         */
        private int singleSelectType = 2;
        private int multiSelectType = 4;

        /**
         * Each package's tags, grouped once in the constructor by packageUid; lookups use the same
         * package instances taken from attributePackages.
         */
        private Map<SyncProductAttributePackage, List<SdkProductAttribute>> tagsByPackage;

        /**
         * When spec products exist, row 0 is the spec row and the package rows move down by one.
         */
        private int VIEW_TYPE_SPECIFICATION = 2;
        private int VIEW_TYPE_TAG_PACKAGE = 1;

        public AttributeAdapter(Activity activity, List<SyncProductAttributePackage> attributePackages,
                                List<SdkProductAttribute> allTags, List<SdkProductAttribute> selectedTags) {
            this.activity = activity;
            this.attributePackages = attributePackages;
            this.selectedTags = selectedTags;
            tagsByPackage = new HashMap<>(5);
            for (SyncProductAttributePackage pack : attributePackages) {
                long uid = pack.getUid();
                List<SdkProductAttribute> filteredTags = new ArrayList<>(5);
                for (SdkProductAttribute attribute : allTags) {
                    if (uid == attribute.getPackageUid()) {
                        filteredTags.add(attribute);
                    }
                }

                tagsByPackage.put(pack, filteredTags);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SPECIFICATION) {
                View view = activity.getLayoutInflater().inflate(R.layout.adapter_multi_attr_product, null);
                return new SpecHolder(view);
            } else { // package
                View view = activity.getLayoutInflater().inflate(R.layout.adapter_tag_package, null);
                return new TagPackageHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TagPackageHolder) {
                // Subtracts the spec row so that position maps back to an index in
                // attributePackages.
                if (ListUtils.isNotEmpty(specProducts)) {
                    ((TagPackageHolder) holder).bindPackage(position - 1);
                } else {
                    ((TagPackageHolder) holder).bindPackage(position);
                }
            } else if (holder instanceof SpecHolder) {
                ((SpecHolder) holder).bindSpecs();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (ListUtils.isNotEmpty(specProducts)) {
                if (position == 0) {
                    return VIEW_TYPE_SPECIFICATION;
                }
            }
            return VIEW_TYPE_TAG_PACKAGE;
        }

        @Override
        public int getItemCount() {
            AppLogger.debug("getItemCount = " + attributePackages.size());
            // Adds one row for the spec chooser when spec products exist.
            if (ListUtils.isNotEmpty(specProducts)) {
                return attributePackages.size() + 1;
            }
            return attributePackages.size();
        }

        public class SpecHolder extends RecyclerView.ViewHolder {

            private PredicateLayout specLayout;
            private TextView attrTv;

            public SpecHolder(View itemView) {
                super(itemView);
                attrTv = (TextView) itemView.findViewById(R.id.attr_tv);
                specLayout = (PredicateLayout) itemView.findViewById(R.id.attr_pl);
            }

            /**
             * Rebuilds one chip per spec, labelled with the spec text (or the name when that is
             * empty) and its sell price, and marks the current product's spec as selected.
             */
            public void bindSpecs() {
                attrTv.setText(R.string.specification);
                specLayout.removeAllViews();
                for (final SdkProduct spec : specProducts) {
                    final View tagView = ProductDetailActivity.this.getLayoutInflater().inflate(R.layout.adapter__oval_tag, null);
                    final TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                    String specText = SellingManager.getProductSpecText(spec);
                    if (TextUtils.isEmpty(specText)) {
                        specText = spec.getName();
                    }
                    tagTv.setText(new StringBuilder(specText).append(AppConstants.currencySymbol).append(NumberUtils.formatNumber(spec.getSellPrice())).toString());
                    if (product.getSdkProduct().getUid() == spec.getUid()) {
                        tagTv.setSelected(true);
                    }
                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing another spec deselects every chip and replaces product with
                            // a new Product for that spec at the old quantity, carrying over the
                            // product's tags. It then switches sdkProduct and refreshes the price.
                            // Choosing the current spec does nothing.
                            if (product.getSdkProduct().getUid() != spec.getUid()) {
                                int childCount = specLayout.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    View child = specLayout.getChildAt(i);
                                    final TextView tagTv = (TextView) child.findViewById(R.id.tag_tv);
                                    tagTv.setSelected(false);
                                }
                                tagTv.setSelected(true);
                                List<SdkProductAttribute> tags = product.getTags();
                                product = new Product(spec, product.getQty());
                                product.setTags(tags);
                                sdkProduct = spec;
                                updatePrice();
                            }
                        }
                    });
                    specLayout.addView(tagView);
                }
            }
        }

        public class TagPackageHolder extends RecyclerView.ViewHolder {
            private TextView packageNameTv;
            private TextView requiredTv;
            private PredicateLayout tagLayout;
            public View itemView;

            public TagPackageHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                findViews();
            }

            public void findViews() {
                packageNameTv = (TextView) itemView.findViewById(R.id.name_tv);
                requiredTv = (TextView) itemView.findViewById(R.id.required_tv);
                tagLayout = (PredicateLayout) itemView.findViewById(R.id.tag_pl);
            }

            /**
             * Fills one package row: its name, a required marker for types above 2, and one chip
             * per tag, selected when selectedTags holds an equal tag.
             */
            public void bindPackage(int position) {
                final SyncProductAttributePackage pack = attributePackages.get(position);

                packageNameTv.setText(pack.getPackageName());
                requiredTv.setVisibility(pack.getPackageType() > 2 ? View.VISIBLE : View.GONE);
                AppLogger.debug("getPackageName = " + pack.getPackageName());

                List<SdkProductAttribute> tags = tagsByPackage.get(pack);
                tagLayout.removeAllViews();
                for (final SdkProductAttribute option : tags) {
                    final View tagView = activity.getLayoutInflater().inflate(R.layout.adapter_tag, null);
                    final TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                    String tagName = option.getAttributeName();
                    // A non-zero attribute value is appended as a price; for example, name "Large"
                    // with value "2" reads "Large", then the currency symbol, then "2".
                    if (NumberUtils.parseDecimal(option.getAttributeValue()).compareTo(BigDecimal.ZERO) != 0) {
                        tagName += (AppConstants.currencySymbol + option.getAttributeValue());
                    }
                    tagTv.setText(tagName);
                    for (SdkProductAttribute selectedAttribute : selectedTags) {
                        // Matching uses equals because selectedTags starts out holding copies made
                        // by copyAttribute, not the same objects as these options.
                        if (selectedAttribute.equals(option)) {
                            tagTv.setSelected(true);
                            break;
                        }
                    }
                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sortValue here holds the index of the matching selected tag, or -1;
                            // a match means the tap turns that tag off.
                            int sortValue = -1;
                            for (int i = 0; i < selectedTags.size(); i++) {
                                SdkProductAttribute selectedAttribute = selectedTags.get(i);
                                if (selectedAttribute.equals(option)) {
                                    sortValue = i;
                                    break;
                                }
                            }

                            if (sortValue > -1) {
                                selectedTags.remove(sortValue);
                                tagTv.setSelected(false);
                            } else {
                                if ((pack.getPackageType() == singleSelectType) || (pack.getPackageType() == multiSelectType)) {
                                    List<SdkProductAttribute> delAttributes = new ArrayList<>(5);
                                    long packageUid = pack.getUid();
                                    AppLogger.debug("packageUid = " + packageUid);
                                    for (SdkProductAttribute selectedTag : selectedTags) {
                                        if (selectedTag.getPackageUid() == packageUid) {
                                            delAttributes.add(selectedTag);
                                        }
                                    }
                                    AppLogger.debug("delAttributes.size = " + delAttributes.size());
                                    selectedTags.removeAll(delAttributes);

                                    int childCount = tagLayout.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = tagLayout.getChildAt(i);
                                        final TextView tagTv = (TextView) child.findViewById(R.id.tag_tv);
                                        tagTv.setSelected(false);
                                    }
                                }

                                // The added entry is the option instance from allTags, with its
                                // sortValue reset to 0.
                                option.setSortValue(0);
                                selectedTags.add(option);
                                tagTv.setSelected(true);
                            }
                        }
                    });
                    tagLayout.addView(tagView);
                }
            }
        }
    }
}
