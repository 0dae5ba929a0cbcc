/*
 * Edits a product that exists as several color and size variants. Views are filled from the
 * intent's product, and the variants are rebuilt from the database into the shared
 * RamStatic.colorSizeProducts list, which the color, size, stock and price screens opened from
 * here read and change. Picking new colors or sizes adds variants for unseen combinations and
 * regroups the list by attribute1. Saving copies the name, category and, when unified, the prices
 * onto every variant, checks generated barcodes for duplicates and sends all variants through
 * ProductRequestHelper.addProducts. The response and the loading dialog's button actions come back
 * on the event bus and are matched by the tag built from the activity tag plus "add_product".
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.util.UiHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequestHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamStatic
import cn.valririo.www.anim.NumberUtils
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ColorSizeDao
import cn.valririo.www.database.CategoryDao2
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.ColorSizeProduct
import cn.valririo.www.vo.SdkCashierAuth
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductColorSize
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import me.grantland.widget.AutofitTextView

/**
 * 多规格商品修改
 */
class MultiProductEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in startAddProducts; onHttpResponse dismisses it only for tags registered there, so
     * a save has always begun before it is used.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Created lazily by findCachedView and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Sum of variant buy prices; it stays null when no variant has a buy price, and refreshSummary
     * reads null as "not set".
     */
    private var totalBuyPrice: BigDecimal? = null
    /**
     * Both permission flags are read once in readIntent and are not refreshed while the screen is
     * open.
     */
    private var canEditStock: Boolean = false
    private var canViewBuyPrice: Boolean = false
    /**
     * Starts from the product's own category in bindViews and is replaced by the category picker's
     * result.
     */
    private lateinit var selectedCategoryOption: SdkCategoryOption

    /**
     * Entries found through existing variants carry isUnRemove = true; entries that come back from
     * the picker replace the whole list.
     */
    private var selectedColors = ArrayList<SdkProductColorSize>()
    private var selectedSizes = ArrayList<SdkProductColorSize>()
    /**
     * Mirrors the unify checkbox; validateAndSave reads the checkbox itself rather than this
     * field.
     */
    private var unifyPrice = true
    /**
     * Recomputed from zero by loadVariants and refreshSummary, so it never keeps an earlier total.
     */
    private var totalStock = BigDecimal.ZERO
    /**
     * Set false by refreshSummary as soon as one variant lacks a sell price.
     */
    private var sellPriceSet = true
    /**
     * Keys of combinations created on this screen, each being color.number followed by
     * size.number.
     */
    private val generatedKeys = ArrayList<String>(1)
    /**
     * Set from the "product" extra; bindViews and loadVariants read it, so readIntent must run
     * before them.
     */
    private lateinit var product: Product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_product_edit)
        setFullScreen()
        // readIntent must come before bindViews, because bindViews reads product and the
        // permission flags.
        readIntent()
        bindViews()
    }

    private fun readIntent() {
        val intent = intent

        if (intent != null) {
            // The extra is cast straight to Product, so a missing or mistyped extra fails here.
            product = intent.getSerializableExtra("product") as Product
        }

        // The list is static and may be null or still hold entries from another screen, so it
        // starts empty here.
        if (RamStatic.colorSizeProducts == null) {
            RamStatic.colorSizeProducts = ArrayList<ColorSizeProduct>()
        } else {
            RamStatic.colorSizeProducts.clear()
        }

        canEditStock = RamStatic.hasAuth(SdkCashierAuth.AUTHID_EDIT_PRODUCT_STOCK)
        canViewBuyPrice = RamStatic.hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)
    }

    private fun bindViews() {
        // Every field below is read from this one SdkProduct, which is the product passed in the
        // intent.
        val sdkProduct = product.sdkProduct
        (findCachedView(R.id.title_tv) as AutofitTextView).setText(R.string.multi_product_edit)
        (findCachedView(R.id.right_tv) as TextView).setText(R.string.save)
        (findCachedView(R.id.right_tv) as TextView).isClickable = true
        (findCachedView(R.id.right_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.sellPriceTv) as TextView).text = getString(R.string.product_sellprice_add, AppConstants.currencySymbol)
        (findCachedView(R.id.buyPriceTv) as TextView).text = getString(R.string.product_buyprice_add, AppConstants.currencySymbol)
        (findCachedView(R.id.categoryLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.colorLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.sizeLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.stockLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.singleBarcodeSetLl) as LinearLayout).setOnClickListener(this)

        (findCachedView(R.id.goodsNoTv) as TextView).text = sdkProduct.attribute4
        (findCachedView(R.id.nameEt) as FormEditText).setText(sdkProduct.name)
        (findCachedView(R.id.nameEt) as FormEditText).setSelection(sdkProduct.name.length)
        // A fresh option is built from the product's categoryUid and sdkCategory so that
        // refreshCategoryText can walk up its parents.
        selectedCategoryOption = SdkCategoryOption()
        selectedCategoryOption.categoryUid = sdkProduct.categoryUid
        selectedCategoryOption.sdkCategory = sdkProduct.sdkCategory
        refreshCategoryText()

        (findCachedView(R.id.sellPriceEt) as FormEditText).setText(NumberUtils.formatDecimal(sdkProduct.sellPrice))

        // Without the buy-price permission the field shows a mask and is disabled; validateAndSave
        // then leaves every variant's buy price as it is.
        if (canViewBuyPrice) {
            (findCachedView(R.id.buyPriceEt) as FormEditText).setText(NumberUtils.formatDecimal(sdkProduct.buyPrice))
        } else {
            (findCachedView(R.id.buyPriceEt) as FormEditText).setText(("***"))
            (findCachedView(R.id.buyPriceEt) as FormEditText).isEnabled = false
        }

        (findCachedView(R.id.unifySellPriceLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.unifyBuyPriceLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.unifyPriceCb) as CheckBox).setOnCheckedChangeListener { _, b ->
            unifyPrice = b

            // Checked shows the single sell and buy price fields and hides the per-variant
            // entries; unchecked does the reverse.
            if (unifyPrice) {
                (findCachedView(R.id.sellPriceLl) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(R.id.sellPriceDv) as View).visibility = View.VISIBLE
                (findCachedView(R.id.buyPriceLl) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(R.id.unifySellPriceLl) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.unifyBuyPriceDv) as View).visibility = View.GONE
                (findCachedView(R.id.unifyBuyPriceLl) as LinearLayout).visibility = View.GONE
            } else {
                (findCachedView(R.id.sellPriceLl) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.sellPriceDv) as View).visibility = View.GONE
                (findCachedView(R.id.buyPriceLl) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.unifySellPriceLl) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(R.id.unifyBuyPriceDv) as View).visibility = View.VISIBLE
                (findCachedView(R.id.unifyBuyPriceLl) as LinearLayout).visibility = View.VISIBLE
            }
        }

        (findCachedView(R.id.singleBarcodeSetLl) as LinearLayout).setOnClickListener(this)
    }

    /**
     * Reloads the variants from the database, redraws the color and size chips and shows the total
     * stock before deferring to the base class.
     */
    override fun onRefreshData(): Boolean {
        loadVariants();

        showSelectedColors(selectedColors);
        showSelectedSizes(selectedSizes);

        // A total above zero shows the count; zero, including the case with no variants, shows
        // "not set".
        if (totalStock.compareTo(BigDecimal.ZERO) > 0) {
            (findCachedView(R.id.stockTv) as TextView).text = getString(R.string.all_count, NumberUtils.formatDecimal(totalStock))
            (findCachedView(R.id.stockTv) as TextView).isActivated = true
        } else {
            (findCachedView(R.id.stockTv) as TextView).setText(R.string.has_not_set)
            (findCachedView(R.id.stockTv) as TextView).isActivated = false
        }

        // The stock row is only ever disabled here, never enabled again.
        if (!canEditStock) {
            (findCachedView(R.id.stockLl) as LinearLayout).isEnabled = false
        }

        return super.onRefreshData()
    }

    override fun onTitleLeftClick(v: View?) {
        ViewUtils.hideKeyboard(v)
        super.onTitleLeftClick(v)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = v?.id;

        if (id == R.id.right_tv) {
            validateAndSave()
        } else if (id == R.id.categoryLl) {
            ViewUtils.hideKeyboard(v);

            ActivityNavigator.toCategorySelect(this, selectedCategoryOption);
        } else if (id == R.id.colorLl) {
            // Mode 1 opens the picker for colors and mode 2 for sizes; the picker's intentType
            // extra, read on its result, uses the same values.
            ActivityNavigator.toColorSizeSelect(this, 1, selectedColors);
        } else if (id == R.id.sizeLl) {
            ActivityNavigator.toColorSizeSelect(this, 2, selectedSizes);
        } else if (id == R.id.stockLl) {
            ActivityNavigator.toMultiProductDetail(this, 1, null, null);
        } else if (id == R.id.unifySellPriceLl) {
            // Both per-variant price rows open the same detail mode with the current colors and
            // sizes.
            ActivityNavigator.toMultiProductDetail(this, 2, selectedColors, selectedSizes);
        } else if (id == R.id.unifyBuyPriceLl) {
            ActivityNavigator.toMultiProductDetail(this, 2, selectedColors, selectedSizes);
        } else if (id == R.id.singleBarcodeSetLl) {
            ActivityNavigator.toMultiProductDetail(this, 5, null, null);
        }
    }

    override

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are matched by value; only 177 and 178 check for RESULT_OK and data.
        when (requestCode) {
            162 ->
                RamStatic.loginData.labelPrintProducts.clear();

            177 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Replaces the category and redraws its path.
                selectedCategoryOption = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                refreshCategoryText()
            }

            178 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val intentType = data.getIntExtra("intentType", 1);
                // Values other than 1, including a missing extra read as 1, go to the first
                // branch; all others replace the sizes. Both then create any new combinations.
                if (intentType == 1) {
                    selectedColors = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                    showSelectedColors(selectedColors)
                    generateVariants()
                } else {
                    selectedSizes = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                    showSelectedSizes(selectedSizes)
                    generateVariants()
                }
            }

            // On return from a detail screen the totals and the set or unset labels are rebuilt
            // from the shared list.
            179 -> refreshSummary()
        }
    }

    /**
     * 加载已有变体，只根据类型分类
     */
    private fun loadVariants() {
        // The list is rebuilt from the database each time, and totalStock is summed from zero.
        RamStatic.colorSizeProducts.clear();
        // It is rebuilt from the database on each call, and totalStock is summed from zero.
        totalStock = BigDecimal.ZERO
        // Variants are the rows sharing this product's attribute4 with attribute8 = 1, sorted by
        // attribute1 so that rows of one color are next to each other.
        val defaultVariants = ProductDao.getInstance().query("attribute4=? AND attribute8=1", arrayOf(product.sdkProduct.attribute4), "attribute1 ASC");

        // 收集已有变体的颜色和尺寸
        var lastVariant: ColorSizeProduct? = null;
        // Each variant adds its own color and size records, so a color shared by many variants is
        // looked up many times but added once.
        for (variant in defaultVariants) {
            // AND binds tighter than OR, so this finds the type-1 record named attribute1 or the
            // type-2 record named attribute2, ignoring case.
            for (sizeAndColor in ColorSizeDao.getInstance().query("type=? AND name=? COLLATE NOCASE or (type=? AND name=? COLLATE NOCASE)", arrayOf("1", variant.attribute1, "2", variant.attribute2))) {
                // The flag marks records that already have variants; generateVariants uses it to
                // skip rebuilding those combinations.
                sizeAndColor.isUnRemove = true

                // contains relies on SdkProductColorSize equality to avoid adding the same record
                // twice.
                if (sizeAndColor.type == 1 && !selectedColors.contains(sizeAndColor)) {
                    selectedColors.add(sizeAndColor);
                } else if (sizeAndColor.type == 2 && !selectedSizes.contains(sizeAndColor)) {
                    selectedSizes.add(sizeAndColor);
                }
            }

            // Variants with null stock add nothing to the total.
            if (variant.stock != null) {
                totalStock = totalStock.add(variant.stock);
            }

            val colorSizeProduct = ColorSizeProduct();
            colorSizeProduct.sdkProduct = variant;
            // Since rows are sorted by attribute1, a change of value ends a group. For A, A, B the
            // second A is flagged here and B after the loop.
            if (lastVariant != null && variant.attribute1 != lastVariant.sdkProduct.attribute1) {
                lastVariant.isLast = true;
            }
            RamStatic.colorSizeProducts.add(colorSizeProduct);

            lastVariant = colorSizeProduct;
        }
        lastVariant?.isLast = true
    }

    /**
     * 刷新分类显示
     */
    private fun refreshCategoryText() {
        // Holds the path from the root down to the selected category; buildCategoryPath adds the
        // parents and then the selected option is appended.
        val categoryOptions = ArrayList<SdkCategoryOption>(1)
        buildCategoryPath(selectedCategoryOption, categoryOptions)
        categoryOptions.add(selectedCategoryOption)

        val categoryText = StringBuilder()
        for (categoryOption in categoryOptions) {
            val category = categoryOption.sdkCategory
            // Names are joined with "/", for example "Clothing/Shirts/", and the trailing slash is
            // cut below.
            categoryText.append(category.name).append("/")
        }

        // The list always holds at least the selected option, so the text ends in "/" and the cut
        // leaves at least the names.
        val text = categoryText.substring(0, categoryText.length - 1)
        (findCachedView(R.id.categoryTv) as TextView).setTextColor(UiHelper.getColor(R.color.product_add_content))

        val index = text.indexOf("/")
        // index > 0 means a parent exists, so only the root's name is shown in the title color at
        // 12dp; a single level is shown plain.
        if (index > 0) {
            val textSpan = SpannableString(text)
            textSpan.setSpan(ForegroundColorSpan(UiHelper.getColor(R.color.title_text)), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textSpan.setSpan(AbsoluteSizeSpan(UiHelper.getDimen(R.dimen.dp_12)), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            (findCachedView(R.id.categoryTv) as TextView).setText(textSpan)
        } else {
            (findCachedView(R.id.categoryTv) as TextView).setText(text)
        }
    }

    /**
     * Recurses upward until getParentCategoryOption returns null; each parent is put at index 0,
     * so the root ends up first.
     */
    private fun buildCategoryPath(categoryOption: SdkCategoryOption, categoryPath: ArrayList<SdkCategoryOption>) {
        val parent = CategoryDao2.getInstance().getParentCategoryOption(categoryOption.categoryUid)
        if (parent != null) {
            categoryPath.add(0, parent)
            buildCategoryPath(parent, categoryPath)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSelectedColors(sizeAndColors: ArrayList<SdkProductColorSize>) {
        // An empty list shows the "not set" text and hides the chips without removing them;
        // otherwise the chips are rebuilt from scratch.
        if (sizeAndColors.isEmpty()) {
            (findCachedView(R.id.colorNoSetTv) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.selectColorPl) as PredicateLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.selectColorPl) as PredicateLayout).removeAllViews()
            (findCachedView(R.id.colorNoSetTv) as TextView).visibility = View.GONE
            (findCachedView(R.id.selectColorPl) as PredicateLayout).visibility = View.VISIBLE

            for (s in sizeAndColors) {
                // Inflated with no parent and then added to the layout, which is the pattern the
                // lint suppression above covers.
                val item = LayoutInflater.from(this).inflate(R.layout.select_color_size_item, null)
                (item.findViewById(R.id.colorSizeTv) as TextView).text = s.name
                (findCachedView(R.id.selectColorPl) as PredicateLayout).addView(item)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showSelectedSizes(sizeAndColors: ArrayList<SdkProductColorSize>) {
        // Same layout logic as showSelectedColors, applied to the size views.
        if (sizeAndColors.isEmpty()) {
            (findCachedView(R.id.sizeNoSetTv) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.selectSizePl) as PredicateLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.selectSizePl) as PredicateLayout).removeAllViews()
            (findCachedView(R.id.sizeNoSetTv) as TextView).visibility = View.GONE
            (findCachedView(R.id.selectSizePl) as PredicateLayout).visibility = View.VISIBLE

            for (s in sizeAndColors) {
                val item = LayoutInflater.from(this).inflate(R.layout.select_color_size_item, null)
                (item.findViewById(R.id.colorSizeTv) as TextView).text = s.name
                (findCachedView(R.id.selectSizePl) as PredicateLayout).addView(item)
            }
        }
    }

    /**
     * Recomputes stock, buy price and sell price state from the shared list after it has been
     * edited elsewhere.
     */
    private fun refreshSummary() {
        totalStock = BigDecimal.ZERO
        totalBuyPrice = null
        // An empty list leaves sellPriceSet true and totalStock zero.
        sellPriceSet = true;

        for (variant in RamStatic.colorSizeProducts) {
            val tmpVariant = variant.sdkProduct

            if (tmpVariant.stock != null) {
                totalStock = totalStock.add(tmpVariant.stock)
            }

            if (tmpVariant.sellPrice == null) {
                sellPriceSet = false;
            }

            // The total is created only when a buy price exists. For null, 5 and 3 it becomes 8;
            // if all are null it stays null and shows "not set".
            if (tmpVariant.buyPrice != null) {
                if (totalBuyPrice == null) {
                    totalBuyPrice = BigDecimal.ZERO
                }

                totalBuyPrice = totalBuyPrice?.add(tmpVariant.buyPrice)
            }
        }

        if (totalStock.compareTo(BigDecimal.ZERO) > 0) {
            (findCachedView(R.id.stockTv) as TextView).text = getString(R.string.all_count, NumberUtils.formatDecimal(totalStock))
            (findCachedView(R.id.stockTv) as TextView).isActivated = true
        } else {
            (findCachedView(R.id.stockTv) as TextView).setText(R.string.has_not_set)
            (findCachedView(R.id.stockTv) as TextView).isActivated = false
        }

        if (sellPriceSet) {
            (findCachedView(R.id.singleSellPriceTv) as TextView).text = getString(R.string.has_set)
            (findCachedView(R.id.singleSellPriceTv) as TextView).isActivated = true
        } else {
            (findCachedView(R.id.singleSellPriceTv) as TextView).text = getString(R.string.has_not_set)
            (findCachedView(R.id.singleSellPriceTv) as TextView).isActivated = false
        }

        if (totalBuyPrice != null) {
            (findCachedView(R.id.singleBuyPriceTv) as TextView).text = getString(R.string.has_set)
            (findCachedView(R.id.singleBuyPriceTv) as TextView).isActivated = true
        } else {
            (findCachedView(R.id.singleBuyPriceTv) as TextView).text = getString(R.string.has_not_set)
            (findCachedView(R.id.singleBuyPriceTv) as TextView).isActivated = false
        }
    }

    /**
     * 校验输入, 填充修改内容
     */
    private fun validateAndSave() {
        // Kotlin's infix and does not short-circuit, so every testValidity call runs and each
        // field can show its own error.
        var validate = true;

        validate = validate and (findCachedView(R.id.nameEt) as FormEditText).testValidity()

        // A unified price needs the sell price field to pass; per-variant pricing instead needs
        // every variant to have a sell price.
        if ((findCachedView(R.id.unifyPriceCb) as CheckBox).isChecked) {
            validate = validate and (findCachedView(R.id.sellPriceEt) as FormEditText).testValidity()
        } else {
            refreshSummary()
            if (!sellPriceSet) {
                showToast(R.string.product_add_sell_price_hint)
                return
            }
        }

        if (!validate) {
            return
        }

        // Sized to the variant count, since each variant adds exactly one SdkProduct.
        val products = ArrayList<SdkProduct>(RamStatic.colorSizeProducts.size)
        val barcodeRepeat = HashMap<String, ColorSizeProduct>()
        var repeat = false;
        var barcodeExist = false;
        for (variant in RamStatic.colorSizeProducts) {
            // Only variants from createVariant have a defaultBarcode, so barcodes of variants
            // loaded from the database are not checked here.
            if (!variant.defaultBarcode.isNullOrEmpty()) {
                // Any product already stored with this barcode marks the variant and blocks the
                // save.
                variant.isBarcodeExist = ProductDao.getInstance().queryByBarcode(variant.sdkProduct.barcode).size > 0
                if (variant.isBarcodeExist) {
                    barcodeExist = true;
                }

                // The map keeps the first variant for each barcode; on a later match both are
                // flagged. Three variants sharing "X-0101" all end up flagged.
                if (barcodeRepeat.containsKey(variant.sdkProduct.barcode)) {
                    barcodeRepeat[variant.sdkProduct.barcode]?.isBarcodeRepeat = true
                    variant.isBarcodeRepeat = true
                    repeat = true;
                } else {
                    variant.isBarcodeRepeat = false
                    barcodeRepeat[variant.sdkProduct.barcode] = variant
                }
            }

            // Every variant gets the same name, category and flags, so edits on this screen apply
            // to the whole product.
            variant.sdkProduct.name = (findCachedView(R.id.nameEt) as FormEditText).text.toString()

            // With a unified price, each variant's own prices are overwritten by the shared
            // fields; the buy price only when the user may view it.
            if ((findCachedView(R.id.unifyPriceCb) as CheckBox).isChecked) {
                if (canViewBuyPrice) {
                    variant.sdkProduct.buyPrice = NumberUtils.parseDecimal((findCachedView(R.id.buyPriceEt) as FormEditText).text.toString())
                }

                variant.sdkProduct.sellPrice = NumberUtils.parseDecimal((findCachedView(R.id.sellPriceEt) as FormEditText).text.toString())
            }

            variant.sdkProduct.sdkCategory = selectedCategoryOption.sdkCategory
            // customerPrice copies the sell price after any overwrite above, so the two match on
            // every saved variant.
            variant.sdkProduct.customerPrice = variant.sdkProduct.sellPrice
            variant.sdkProduct.isCustomerDiscount = 1
            variant.sdkProduct.enable = 1
            variant.sdkProduct.pinyin = ProductRequestHelper.toPinyin((findCachedView(R.id.nameEt) as FormEditText).text.toString())
            variant.sdkProduct.isPoint = 1

            products.add(variant.sdkProduct)
        }

        // Any duplicate or existing barcode cancels the whole save; no variant is sent.
        if (repeat || barcodeExist) {
            showToast(R.string.repeat_barcode_product)
        } else {
            startAddProducts(products)
        }
    }

    private fun startAddProducts(products: ArrayList<SdkProduct>) {
        // The same tag string is built again in onLoadingEvent and notifyAddSuccess, so all three
        // must stay equal.
        val tag = "$tag" + "add_product";
        ProductRequestHelper.addProducts(products, tag);

        // Registering the tag makes onHttpResponse accept the reply to this request.
        addRequestTag(tag);

        // The string array holds the dialog's button labels, the first for label printing and the
        // last for finishing.
        loadingDialog = LoadingDialog.getInstance(tag, UiHelper.getString(R.string.edit_product_ing), 4, arrayOf(getString(R.string.label_print), "NONE", getString(R.string.finish)));
        loadingDialog.show(this);
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag;

        // Responses to requests this activity did not register are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        if (data.isSuccess) {
            if (tag.contains("add_product")) {
                notifyAddSuccess()
            }

        } else {
            if (tag.contains("add_product")) {
                // An error without a network failure is sent to the loading dialog with the
                // server's message; a network failure closes the dialog and shows the account
                // dialog if the activity is still active.
                if (data.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = data.allErrorMessage
                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (isActive) {
                        AccountDialogHelper.getInstance().show(this);
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only events carrying this screen's save tag are handled.
        if (event.tag == "$tag" + "add_product") {
            when (event.actionCode) {
                6 -> {
                    // openLabelPrint reads the shared list, so it must run before the list is
                    // cleared.
                    openLabelPrint()

                    RamStatic.colorSizeProducts.clear();
                    setResult(RESULT_OK)
                    finish()
                }

                // Finishing without printing still clears the shared list so that the next screen
                // starts empty.
                8 -> {
                    RamStatic.colorSizeProducts.clear();
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    private fun openLabelPrint() {
        // Every variant is queued for printing with a quantity of one.
        var products: MutableList<Product> = ArrayList<Product>(RamStatic.colorSizeProducts.size)
        for (colorSizeProduct in RamStatic.colorSizeProducts) {
            products.add(Product(colorSizeProduct.sdkProduct, BigDecimal.ONE))
        }

        RamStatic.loginData.labelPrintProducts = products;
        ActivityNavigator.toLabelPrint(this);
    }

    private fun notifyAddSuccess() {
        // The success event carries the tag registered in startAddProducts, so onLoadingEvent
        // reacts to the dialog's later button actions.
        val tag = "$tag" + "add_product";

        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = UiHelper.getString(R.string.edit_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * 如果原本不存在的，先生成新的
     */
    private fun generateVariants() {
        // 移除已取消选择的颜色或尺寸所生成的变体
        RamStatic.colorSizeProducts.removeAll { v -> !v.defaultBarcode.isNullOrEmpty() && (selectedColors.none { it.name == v.sdkProduct.attribute1 } || selectedSizes.none { it.name == v.sdkProduct.attribute2 }) }
        // Keeps a key only while some selected color and size still join to it, so a deselected
        // then reselected combination is created again.
        generatedKeys.retainAll { key -> selectedColors.any { c -> selectedSizes.any { s -> c.number + s.number == key } } }

        // New colors are combined with every size; colors that already have variants are combined
        // only with new sizes, because their other combinations come from the database.
        for (color in selectedColors) {
            // 组合颜色尺寸
            if (!color.isUnRemove) {
                for (size in selectedSizes) {
                    // The key joins color.number and size.number, so color "01" with size "02"
                    // gives "0102". A key is removed only when its color or size is deselected, so
                    // each combination is created at most once while it stays selected.
                    if (!generatedKeys.contains(color.number + size.number)) {
                        generatedKeys.add(color.number + size.number);

                        // Each new variant is appended at the end; groupByColor then moves it next
                        // to its color group.
                        val variant = createVariant(color, size);
                        RamStatic.colorSizeProducts.add(variant);
                    }
                }
            } else {
                // 已有的颜色只与新增的尺寸组合
                for (size in selectedSizes) {
                    if (!size.isUnRemove && !generatedKeys.contains(color.number + size.number)) {
                        generatedKeys.add(color.number + size.number);

                        val variant = createVariant(color, size);
                        RamStatic.colorSizeProducts.add(variant);
                    }
                }
            }


        }

        // 按款式分组
        groupByColor()
    }

    // 创建新的变体
    private fun createVariant(color: SdkProductColorSize, size: SdkProductColorSize): ColorSizeProduct {
        // Each variant gets a fresh uid; the shared attribute4 links it to the product.
        val lsh = NumberUtils.generateUid()
        val variant = ColorSizeProduct()
        val variantProduct = SdkProduct(lsh)
        variantProduct.attribute1 = color.name
        variantProduct.attribute2 = size.name
        variantProduct.attribute4 = product.sdkProduct.attribute4
        variantProduct.attribute5 = variantProduct.attribute4
        // Set to "1" so that loadVariants, which queries attribute8 = 1, finds it once saved.
        variantProduct.attribute8 = "1"
        // Joins attribute4, a dash and both numbers; for attribute4 "A100" with color "01" and
        // size "02" this gives "A100-0102".
        variantProduct.barcode = variantProduct.attribute4 + "-" + color.number + size.number
        variant.sdkProduct = variantProduct
        // Marks the variant as generated; validateAndSave and generateVariants only check or
        // remove variants with this value.
        variant.defaultBarcode = variantProduct.barcode

        return variant;
    }

    /**
     * 按款式(attribute1)分组，每组最后一个标记为last
     */
    private fun groupByColor() {
        // A HashMap keeps the order inside each group but not the order of the groups, so groups
        // may come out in a different order.
        var colorProducts = HashMap<String, ArrayList<ColorSizeProduct>>()

        for (variant in RamStatic.colorSizeProducts) {
            // Every flag is cleared first so that only the final member of each group stays
            // marked.
            variant.isLast = false

            if (colorProducts.containsKey(variant.sdkProduct.attribute1)) {
                colorProducts[variant.sdkProduct.attribute1]?.add(variant)
            } else {
                val newList = ArrayList<ColorSizeProduct>()
                newList.add(variant)
                colorProducts[variant.sdkProduct.attribute1] = newList
            }
        }

        RamStatic.colorSizeProducts.clear()
        for (entry in colorProducts.entries) {
            val productList = entry.value;
            // Each list was created holding one variant, so it is never empty and the last index
            // is valid.
            val lastProduct = productList[productList.size - 1]

            lastProduct.isLast = true
            RamStatic.colorSizeProducts.addAll(productList)
        }
    }

    /**
     * Looks each id up once and caches it; a lookup that finds nothing stores null and is tried
     * again on the next call.
     */
    fun findCachedView(id: Int): View? {
        viewCache = viewCache ?: HashMap<Int, View?>()
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    companion object {
    }
}
