/*
 * Drives a form that creates one product per chosen color and size pair, sharing a goods number,
 * name, category, supplier, prices and up to four photos. Each color or size change rebuilds the
 * shared RamStatic.colorSizeProducts list, which the stock, price and barcode setting screens fill
 * in; updateSummary then folds that list into totals that saveProduct checks. saveProduct checks
 * the form, flags barcodes that already exist locally or repeat within the batch, and only then
 * sends one add request. Replies arrive on the event bus in onHttpResponse, which chains the photo
 * uploads and an image update before posting a success LoadingEvent. The dialog's button choices
 * come back through onLoadingEvent. Every request tag must be registered with addResponseTag, or
 * its reply is ignored.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.selfhelpH5.R.id as ViewIds
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequestHelper
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.android_phone_pos.util.ActivityLauncher
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.util.UiHelper
import cn.valririo.www.anim.ListUtils
import cn.valririo.www.anim.NumberUtils
import cn.valririo.www.anim.StringUtils
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.CategoryDao2
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.hardware.scanner.HardwareScanner
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.AppLogger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.ColorSizeProduct
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductColorSize
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkSupplier
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import java.math.BigDecimal

/**
 * One onClick serves every row registered in bindViews; the screens it opens answer through
 * onActivityResult, keyed by fixed request codes.
 */
class ColorSizeMultiFragment : BaseFragment(), View.OnClickListener {
    /**
     * Kept index-aligned with photoIds: the delete button and onImageGot remove the same position
     * from both. It stays null until the picker first returns, and during upload it is used up one
     * entry per response.
     */
    private var photoPaths: ArrayList<String>? = null
    private var photoIds: ArrayList<Int>? = null
    /**
     * Set only by an OK result for request 177 and cleared by resetForm; while it is null,
     * saveProduct stops before any request.
     */
    private var category: SdkCategoryOption? = null
    /**
     * May stay null; saveProduct copies it as-is onto every product.
     */
    private var supplier: SdkSupplier? = null
    /**
     * Assigned only in startAddProductRequest; the failure branches of onHttpResponse dismiss it,
     * so reading it before a request has started throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: LoadingDialog
    private var listener: ProductAddNewActivity.Listener? = null
    /**
     * Holds the first photo path before uploading starts, because each upload reply removes the
     * head of photoPaths.
     */
    private var firstPhotoPath: String? = null
    /**
     * Set from an upload reply matched to firstPhotoPath; a value above zero makes the last upload
     * reply call updateProductImages instead of posting success at once.
     */
    private var productUid: Long = 0
    /**
     * Sent to ImageEditActivity as ARG_TAG.
     */
    private val TAG = javaClass.simpleName

    /**
     * Written only by the unifyPriceCb listener and equal to its checked state; saveProduct reads
     * the checkbox itself rather than this field.
     */
    private var perSkuPrice: Boolean = true
    /**
     * Replaced as a whole by selector results for request 178. It is passed back to the selector
     * so it reopens with the current choice, and buildColorSizeProducts uses it as the outer loop.
     */
    private var selectedColors = ArrayList<SdkProductColorSize>()
    /**
     * Size counterpart of selectedColors; it is the inner loop of buildColorSizeProducts.
     */
    private var selectedSizes = ArrayList<SdkProductColorSize>()

    /**
     * These three totals are recomputed by updateSummary, on return from a settings screen
     * (request 179) or after a color or size change, and reset by resetForm. saveProduct trusts
     * them as they stood at that point.
     */
    private var totalStock = BigDecimal.ZERO
    private var totalBuyPrice = BigDecimal.ZERO
    /**
     * Starts true, so an empty product list counts as fully priced; saveProduct only reaches this
     * check after the empty color, empty size and zero stock checks have passed.
     */
    private var allSellPriceSet = true

    /**
     * The listener gets the first product when the dialog returns action 8.
     */
    fun setListener(listener: ProductAddNewActivity.Listener) {
        this.listener = listener
    }

    /**
     * Inflates into rootView only; every later lookup goes through the fragment's view, which
     * exists only after this returns, so wiring waits for onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater?.inflate(R.layout.fragment_product_color_size_multi, container, false)
        initViews()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before bindViews so the shared list starts empty each time this view is created,
        // dropping entries left by an earlier product.
        initProductList()
        bindViews()
    }

    /**
     * The list lives in RamStatic so the setting screens can read and edit the same entries; it is
     * created on first use and cleared after that.
     */
    private fun initProductList() {
        if (RamStatic.colorSizeProducts == null) {
            RamStatic.colorSizeProducts = ArrayList()
        } else {
            RamStatic.colorSizeProducts.clear()
        }
    }

    private fun bindViews() {
        // Focus starts on the goods number because color and size selection refuse to open while
        // it is empty.
        view.findViewById<FormEditText>(ViewIds.goodsNoEt).requestFocus()
        // The scan icon shows when there is no hardware driver or the driver is a HardwareScanner;
        // any other driver hides it and the hint asks for scanner input instead.
        if (RamStatic.hardwareDriver == null || RamStatic.hardwareDriver is HardwareScanner) {
            view.findViewById<View>(ViewIds.scanDv).visibility = View.VISIBLE
            view.findViewById<ImageView>(ViewIds.scanIv).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(ViewIds.scanDv).visibility = View.GONE
            view.findViewById<ImageView>(ViewIds.scanIv).visibility = View.GONE
            view.findViewById<FormEditText>(ViewIds.goodsNoEt).setHint(R.string.use_scanner_input_goods_no)
        }

        // Draws the add-photo tile on first display, since photoPaths is still null.
        refreshPhotoGrid()

        view.findViewById<LinearLayout>(ViewIds.categoryLl).setOnClickListener(this)
        view.findViewById<ImageView>(ViewIds.scanIv).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.colorLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.sizeLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.stockLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.singleBarcodeSetLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.supplier_ll).setOnClickListener(this)

        view.findViewById<TextView>(ViewIds.sellPriceTv).text = getString(R.string.product_sellprice_add, AppConstants.currencySymbol)
        view.findViewById<TextView>(ViewIds.buyPriceTv).text = getString(R.string.product_buyprice_add, AppConstants.currencySymbol)

        view.findViewById<LinearLayout>(ViewIds.unifySellPriceLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.unifyBuyPriceLl).setOnClickListener(this)

        // Checked shows the sellPriceLl and buyPriceLl rows, whose fields saveProduct copies onto
        // every product, and hides the unify rows. Unchecked does the reverse: the unify rows open
        // the mode-2 setting screen, and each product's own sell price becomes required.
        view.findViewById<CheckBox>(ViewIds.unifyPriceCb).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                perSkuPrice = isChecked
                if (perSkuPrice) {
                    view.findViewById<LinearLayout>(ViewIds.sellPriceLl).visibility = View.VISIBLE
                    view.findViewById<View>(ViewIds.sellPriceDv).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(ViewIds.buyPriceLl).visibility = View.VISIBLE

                    view.findViewById<LinearLayout>(ViewIds.unifySellPriceLl).visibility = View.GONE
                    view.findViewById<View>(ViewIds.unifyBuyPriceDv).visibility = View.GONE
                    view.findViewById<LinearLayout>(ViewIds.unifyBuyPriceLl).visibility = View.GONE
                } else {
                    view.findViewById<LinearLayout>(ViewIds.sellPriceLl).visibility = View.GONE
                    view.findViewById<View>(ViewIds.sellPriceDv).visibility = View.GONE
                    view.findViewById<LinearLayout>(ViewIds.buyPriceLl).visibility = View.GONE

                    view.findViewById<LinearLayout>(ViewIds.unifySellPriceLl).visibility = View.VISIBLE
                    view.findViewById<View>(ViewIds.unifyBuyPriceDv).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(ViewIds.unifyBuyPriceLl).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * A null view matches no branch. Mode 1 (stock) and mode 3 (barcodes) get no lists, while mode
     * 2 gets both selections. All setting screens need at least one color and one size.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scanIv -> ActivityLauncher.launch(activity)
            R.id.categoryLl -> {
                ViewUtils.hideSoftInput(view.findViewById<FormEditText>(ViewIds.goodsNoEt))
                ActivityNavigator.openCategorySelector(activity, category)
            }
            R.id.colorLl -> {
                // buildColorSizeProducts writes the goods number into every product's attributes
                // and barcode, so colors cannot be chosen before it is entered.
                if (isGoodsNoEmpty()) {
                    showToast(R.string.enter_goods_no_first)
                    return
                }
                // Selector type 1 is colors and 2 is sizes; the request-178 handler reads
                // intentType back and treats 1 (also the default) as colors and anything else as
                // sizes.
                ActivityNavigator.openSelector(activity, this, 1, selectedColors)
            }
            R.id.sizeLl -> {
                if (isGoodsNoEmpty()) {
                    showToast(R.string.enter_goods_no_first)
                    return
                }
                ActivityNavigator.openSelector(activity, this, 2, selectedSizes)
            }
            R.id.stockLl -> {
                if (checkColorAndSizeSelected()) {
                    ActivityNavigator.openColorSizeSetting(activity, this, 1, null, null)
                }
            }
            // This row and unifyBuyPriceLl open the same mode-2 screen with the same lists.
            R.id.unifySellPriceLl -> {
                if (checkColorAndSizeSelected()) {
                    ActivityNavigator.openColorSizeSetting(activity, this, 2, selectedColors, selectedSizes)
                }
            }
            R.id.unifyBuyPriceLl -> {
                if (checkColorAndSizeSelected()) {
                    ActivityNavigator.openColorSizeSetting(activity, this, 2, selectedColors, selectedSizes)
                }
            }
            R.id.singleBarcodeSetLl -> {
                if (checkColorAndSizeSelected()) {
                    ActivityNavigator.openColorSizeSetting(activity, this, 3, null, null)
                }
            }
            R.id.supplier_ll -> {
                ActivityNavigator.openSupplierSelector(activity, supplier)
            }
        }
    }

    /**
     * Only a zero-length text counts as empty; a goods number of a single space passes.
     */
    private fun isGoodsNoEmpty(): Boolean {
        val goodsNo = view.findViewById<FormEditText>(ViewIds.goodsNoEt)
        return goodsNo.text.toString().isEmpty()
    }

    /**
     * Colors are checked first, so with nothing chosen only the color toast appears.
     */
    private fun checkColorAndSizeSelected(): Boolean {
        if (selectedColors.isEmpty()) {
            showToast(R.string.select_color_first)
            return false
        }
        if (selectedSizes.isEmpty()) {
            showToast(R.string.select_size_first)
            return false
        }
        return true
    }

    /**
     * Most cases act only on RESULT_OK; 179 and 162 run whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Scanned goods number
            58 -> if (resultCode == Activity.RESULT_OK) {
                // The cursor is put after the scanned text so further typing appends to it.
                val goodsNo = data?.getStringExtra("qrCode")
                if (goodsNo != null) {
                    view.findViewById<FormEditText>(ViewIds.goodsNoEt).setText(goodsNo)
                    view.findViewById<FormEditText>(ViewIds.goodsNoEt).setSelection(goodsNo.length)
                }
            }
            // Selected category
            177 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    category = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    if (category != null) {
                        // collectParentCategories prepends each ancestor, and the chosen category
                        // is appended last, so the list runs from root to leaf; for example
                        // Clothing, Tops, Shirts.
                        val path = ArrayList<SdkCategoryOption>(1)
                        collectParentCategories(category!!, path)
                        path.add(category!!)
                        val builder = StringBuilder()
                        for (cat in path) {
                            builder.append(cat.sdkCategory.name).append("/")
                        }
                        // The path always holds at least the chosen category, so the builder ends
                        // in one trailing slash, which is cut here: "Clothing/Tops/Shirts".
                        val categoryPath = builder.substring(0, builder.length - 1)
                        view.findViewById<TextView>(ViewIds.categoryTv).setTextColor(UiHelper.getColor(R.color.product_add_content))
                        val contentCharSequence = categoryPath as CharSequence
                        // The spans run from 0 up to the first slash, so in "Clothing/Tops/Shirts"
                        // only "Clothing" is recolored and shrunk; a top-level category has no
                        // slash and keeps plain text.
                        val index = contentCharSequence.indexOf("/")
                        if (index > 0) {
                            // Parent categories are shown smaller and in the title colour
                            val spannableString = SpannableString(categoryPath)
                            val colorSpan = ForegroundColorSpan(UiHelper.getColor(R.color.title_text))
                            spannableString.setSpan(colorSpan, 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            val sizeSpan = AbsoluteSizeSpan(UiHelper.getDimen(R.dimen.dp_12))
                            spannableString.setSpan(sizeSpan, 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            view.findViewById<TextView>(ViewIds.categoryTv).text = spannableString
                        } else {
                            view.findViewById<TextView>(ViewIds.categoryTv).text = categoryPath
                        }
                    }
                }
                // Runs after any OK result, even when no category came back.
                RamStatic.loginData.refreshCategoryData()
            }
            // Selected colors or sizes
            178 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Either branch rebuilds every product with fresh SdkProduct objects, which
                    // drops any stock, price or barcode entered earlier, and then recomputes the
                    // totals.
                    if (data.getIntExtra("intentType", 1) == 1) {
                        selectedColors = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showSelectedColors(selectedColors)
                        buildColorSizeProducts()
                        updateSummary()
                    } else {
                        selectedSizes = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showSelectedSizes(selectedSizes)
                        buildColorSizeProducts()
                        updateSummary()
                    }
                }
            }
            // Selected supplier
            169 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Nullable cast, so a missing supplier clears the label text.
                    supplier = data.getSerializableExtra("supplier") as SdkSupplier?
                    view.findViewById<TextView>(ViewIds.supplier_tv).text = if (supplier != null) supplier!!.name else null
                    view.findViewById<TextView>(ViewIds.supplier_tv).setTextColor(UiHelper.getColor(R.color.product_add_content))
                }
            }
            // Back from the stock, price or barcode settings
            179 -> updateSummary()
            // Picked photos
            79 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Both lists are replaced together, which keeps their indices aligned.
                photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                refreshPhotoGrid()
            }
            162 -> {
                // Clears the checkout list whatever the result code.
                RamStatic.loginData.checkoutProducts.clear()
            }
        }
    }

    @Subscribe
    fun onInputEvent(inputEvent: InputEvent) {
        if (inputEvent.type == 0 && isForeground) {
            val goodsNo = inputEvent.data
            if (StringUtils.isNotEmpty(goodsNo)) {
                activity.runOnUiThread {
                    view.findViewById<FormEditText>(ViewIds.goodsNoEt).setText(goodsNo)
                    view.findViewById<FormEditText>(ViewIds.goodsNoEt).setSelection(goodsNo.length)
                }
            }
        }
    }

    @Subscribe
    fun onImageGot(event: ImageSelectEvent) {
        // Type 2 replaces the photo at event.index and moves it to the front. Example: paths [a,
        // b, c] with index 1 and new path b2 become [b2, a, c], and the ids shift the same way. If
        // photoPaths is null, the result holds only the new path.
        if (event.type == 2) {
            val position = event.index
            val path = event.path
            val id = event.id
            photoPaths?.removeAt(position)
            val freshPaths = ArrayList<String>()
            freshPaths.add(0, path)
            photoPaths?.let { freshPaths.addAll(it) }
            photoPaths = freshPaths
            photoIds?.removeAt(position)
            val freshIds = ArrayList<Int>()
            freshIds.add(0, id)
            photoIds?.let { freshIds.addAll(it) }
            photoIds = freshIds
            refreshPhotoGrid()
        }
    }

    /**
     * Rebuilds the whole grid on every call, so the per-tile indices below always match the
     * current lists. It is also called from bindViews, where view may not yet be set, hence the
     * safe call on the first lookup.
     */
    @SuppressLint("InflateParams")
    private fun refreshPhotoGrid() {
        val container = view?.findViewById<LinearLayout>(ViewIds.pictureMdfLl)
        container?.removeAllViews()

        val photoCount = if (photoPaths != null) photoPaths!!.size else 0

        if (photoCount > 0) {
            for (i in photoPaths!!.indices) {
                val itemView = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null, false)
                val showImage = itemView.findViewById<ImageView>(R.id.iv_product_add)
                val deleteBtn = itemView.findViewById<ImageView>(R.id.iv_product_del)
                val decodeOptions = BitmapFactory.Options()
                // A sample size of 4 decodes at a quarter of the width and height, a sixteenth of
                // the pixels, which is enough for a thumbnail.
                decodeOptions.inSampleSize = 4
                showImage.setImageBitmap(BitmapFactory.decodeFile(photoPaths?.get(i), decodeOptions))
                val position = i
                // Removes the same index from both lists and redraws, so the other tiles get fresh
                // positions.
                deleteBtn.setOnClickListener {
                    photoPaths?.removeAt(position)
                    photoIds?.removeAt(position)
                    refreshPhotoGrid()
                }
                // Opens the editor on all current paths at this tile's position.
                showImage.setOnClickListener {
                    val intent = Intent(activity, ImageEditActivity::class.java)
                    val bundle = Bundle()
                    bundle.putStringArray("PATHS", photoPaths?.toTypedArray())
                    bundle.putInt("ARG_CURRENT_ITEM", position)
                    bundle.putString("ARG_TAG", TAG)
                    intent.putExtra("bundle", bundle)
                    startActivityForResult(intent, 80)
                }
                view.findViewById<LinearLayout>(ViewIds.pictureMdfLl).addView(itemView)
            }
        }

        // The add tile appears only below four photos, the same limit passed to the picker as
        // MAX_COUNT; with two photos its label reads "2/4".
        if (photoCount < 4) {
            val addView = LayoutInflater.from(activity).inflate(R.layout.item_photo_add, null, false)
            view.findViewById<LinearLayout>(ViewIds.pictureMdfLl).addView(addView)
            val addBtn = addView.findViewById<FrameLayout>(R.id.fl_photo_add)
            val photoCountLabel = addView.findViewById<TextView>(R.id.tv_photo_add)
            if (photoCount > 0) {
                photoCountLabel.text = "$photoCount/4"
            } else {
                photoCountLabel.text = getString(R.string.product_add_image)
            }
            addBtn.setOnClickListener {
                val intent = Intent(activity, PhotoPickerActivity::class.java)
                intent.putExtra("column", 4)
                intent.putExtra("MAX_COUNT", 4)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                // Current selections are passed in so the picker reopens with them; its result
                // then replaces both lists.
                intent.putExtra("SELECTED_PHOTOS", photoPaths)
                intent.putExtra("SELECTED_PHOTO_IDS", photoIds)
                startActivityForResult(intent, 79)
            }
        }
    }

    /**
     * Looks up child.categoryUid in CategoryDao2, prepends the match and recurses on it; the walk
     * stops when a lookup returns null, so the list gains one entry per ancestor found.
     */
    private fun collectParentCategories(child: SdkCategoryOption, path: ArrayList<SdkCategoryOption>) {
        val parent = CategoryDao2.getInstance().getByUid(child.categoryUid)
        if (parent != null) {
            path.add(0, parent)
            collectParentCategories(parent, path)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSelectedColors(colors: ArrayList<SdkProductColorSize>) {
        if (colors.isEmpty()) {
            view.findViewById<TextView>(ViewIds.colorNoSetTv).visibility = View.VISIBLE
            view.findViewById<PredicateLayout>(ViewIds.selectColorPl).visibility = View.GONE
        } else {
            view.findViewById<PredicateLayout>(ViewIds.selectColorPl).removeAllViews()
            view.findViewById<TextView>(ViewIds.colorNoSetTv).visibility = View.GONE
            view.findViewById<PredicateLayout>(ViewIds.selectColorPl).visibility = View.VISIBLE
            for (color in colors) {
                val itemView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item, null)
                val nameTv = itemView.findViewById<TextView>(R.id.colorSizeTv)
                nameTv.text = color.name
                view.findViewById<PredicateLayout>(ViewIds.selectColorPl).addView(itemView)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showSelectedSizes(sizes: ArrayList<SdkProductColorSize>) {
        if (sizes.isEmpty()) {
            view.findViewById<TextView>(ViewIds.sizeNoSetTv).visibility = View.VISIBLE
            view.findViewById<PredicateLayout>(ViewIds.selectSizePl).visibility = View.GONE
        } else {
            view.findViewById<PredicateLayout>(ViewIds.selectSizePl).removeAllViews()
            view.findViewById<TextView>(ViewIds.sizeNoSetTv).visibility = View.GONE
            view.findViewById<PredicateLayout>(ViewIds.selectSizePl).visibility = View.VISIBLE
            for (size in sizes) {
                val itemView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item, null)
                val nameTv = itemView.findViewById<TextView>(R.id.colorSizeTv)
                nameTv.text = size.name
                view.findViewById<PredicateLayout>(ViewIds.selectSizePl).addView(itemView)
            }
        }
    }

    /**
     * Builds every color by size pair in color-major order, so 2 colors and 3 sizes give 6
     * entries: color 0 with sizes 0 to 2, then color 1.
     */
    private fun buildColorSizeProducts() {
        RamStatic.colorSizeProducts.clear()
        // Clearing first means an empty selection leaves an empty list, and updateSummary then
        // shows nothing set.
        if (selectedColors.isEmpty() || selectedSizes.isEmpty()) return

        val colorCount = selectedColors.size
        for (i in selectedColors.indices) {
            val color = selectedColors[i]
            for (j in selectedSizes.indices) {
                val size = selectedSizes[j]
                // This uid only seeds the constructor; it is replaced from the barcode a few lines
                // down.
                val uid = NumberUtils.generateUid()
                val colorSizeProduct = ColorSizeProduct()
                val product = SdkProduct(uid)
                product.attribute1 = color.name
                product.attribute2 = size.name
                // The goods number is read at build time, so later edits to the field do not reach
                // products that already exist.
                product.attribute4 = view.findViewById<FormEditText>(ViewIds.goodsNoEt).text.toString()
                product.attribute5 = product.attribute4
                product.attribute8 = "1"
                // The barcode joins the goods number, the color number and the size number; goods
                // number "A100" with color "01" and size "03" gives "A1000103". Equal joins from
                // different pairs produce a repeat that saveProduct flags.
                product.barcode = product.attribute4 + color.number + size.number
                product.uid = NumberUtils.barcodeToUid(product.barcode)
                colorSizeProduct.defaultBarcode = product.barcode
                // Marks the last size of every color except the last color
                if (colorCount > 1 && i < colorCount - 1 && j == selectedSizes.size - 1) {
                    // With 2 colors and 3 sizes, only pair (0, 2), the third of six entries, gets
                    // the flag; with a single color no entry does.
                    colorSizeProduct.isLast = true
                }
                colorSizeProduct.sdkProduct = product
                RamStatic.colorSizeProducts.add(colorSizeProduct)
            }
        }
    }

    /**
     * Stock and buy price add up only the non-null values, and any single null sell price marks
     * prices as unset. Example: stocks 5, null and 3 give 8 through all_count. Buy prices that are
     * all zero still read as not set, because the sum must be above zero.
     */
    private fun updateSummary() {
        totalStock = BigDecimal.ZERO
        allSellPriceSet = true
        totalBuyPrice = BigDecimal.ZERO

        for (csp in RamStatic.colorSizeProducts) {
            val p = csp.sdkProduct
            if (p.stock != null) {
                totalStock = totalStock.add(p.stock)
            }
            if (p.sellPrice == null) {
                allSellPriceSet = false
            }
            if (p.buyPrice != null) {
                totalBuyPrice = totalBuyPrice.add(p.buyPrice)
            }
        }

        if (totalStock > BigDecimal.ZERO) {
            view.findViewById<TextView>(ViewIds.stockTv).text = getString(R.string.all_count, NumberUtils.formatNumber(totalStock))
            view.findViewById<TextView>(ViewIds.stockTv).isActivated = true
        } else {
            view.findViewById<TextView>(ViewIds.stockTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(ViewIds.stockTv).isActivated = false
        }

        if (allSellPriceSet) {
            view.findViewById<TextView>(ViewIds.singleSellPriceTv).text = getString(R.string.has_set)
            view.findViewById<TextView>(ViewIds.singleSellPriceTv).isActivated = true
        } else {
            view.findViewById<TextView>(ViewIds.singleSellPriceTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(ViewIds.singleSellPriceTv).isActivated = false
        }

        if (totalBuyPrice > BigDecimal.ZERO) {
            view.findViewById<TextView>(ViewIds.singleBuyPriceTv).text = getString(R.string.has_set)
            view.findViewById<TextView>(ViewIds.singleBuyPriceTv).isActivated = true
        } else {
            view.findViewById<TextView>(ViewIds.singleBuyPriceTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(ViewIds.singleBuyPriceTv).isActivated = false
        }
    }

    /**
     * Both testValidity calls run before any early return, so both fields show their errors
     * together. Category, colors, sizes and stock then stop the save with a toast. The stock check
     * uses totalStock as updateSummary last left it.
     */
    fun saveProduct() {
        var validForm = true
        validForm = validForm and view.findViewById<FormEditText>(ViewIds.goodsNoEt).testValidity()
        validForm = validForm and view.findViewById<FormEditText>(ViewIds.nameEt).testValidity()

        if (category == null) {
            showToast(R.string.select_category_first)
            return
        }
        if (selectedColors.isEmpty()) {
            showToast(R.string.select_color_first)
            return
        }
        if (selectedSizes.isEmpty()) {
            showToast(R.string.select_size_first)
            return
        }
        if (totalStock <= BigDecimal.ZERO) {
            showToast(R.string.set_stock_first)
            return
        }

        // Checked means one price for every product, so only sellPriceEt is validated. Unchecked
        // means each product needs its own sell price from the mode-2 screen.
        if (view.findViewById<CheckBox>(ViewIds.unifyPriceCb).isChecked) {
            validForm = validForm and view.findViewById<FormEditText>(ViewIds.sellPriceEt).testValidity()
        } else {
            if (!allSellPriceSet) {
                showToast(R.string.product_add_sell_price_hint)
                return
            }
        }

        // No toast here; the field errors come from testValidity.
        if (!validForm) return

        var repeatExist = false
        var barcodeExist = false
        val barcodes = ArrayList<SdkProduct>(RamStatic.colorSizeProducts.size)
        val barcodeSet = HashMap<String, ColorSizeProduct>()

        // Each product is checked against the local product table by barcode. The map keeps the
        // first product seen for each barcode, so a later match flags both the stored one and the
        // current one as repeats.
        for (csp in RamStatic.colorSizeProducts) {
            val products = ProductDao.getInstance().queryByBarcode(csp.sdkProduct.barcode)
            csp.isBarcodeExist = products.size > 0
            if (csp.isBarcodeExist) barcodeExist = true

            if (barcodeSet.containsKey(csp.sdkProduct.barcode)) {
                barcodeSet[csp.sdkProduct.barcode]?.isBarcodeRepeat = true
                csp.isBarcodeRepeat = true
                repeatExist = true
            } else {
                csp.isBarcodeRepeat = false
                barcodeSet[csp.sdkProduct.barcode] = csp
            }

            val sdkProduct = csp.sdkProduct
            sdkProduct.name = view.findViewById<FormEditText>(ViewIds.nameEt).text.toString()

            // When checked, these values overwrite any per-product prices, giving every product
            // the same sell and buy price.
            if (view.findViewById<CheckBox>(ViewIds.unifyPriceCb).isChecked) {
                sdkProduct.sellPrice = NumberUtils.toDecimal(view.findViewById<FormEditText>(ViewIds.sellPriceEt).text.toString())
                sdkProduct.buyPrice = NumberUtils.toDecimal(view.findViewById<FormEditText>(ViewIds.buyPriceEt).text.toString())
            }

            sdkProduct.sdkCategory = category?.sdkCategory
            // The customer price mirrors the sell price, whichever route set it.
            sdkProduct.setCustomerPrice(sdkProduct.sellPrice)
            sdkProduct.isCustomerDiscount = 1
            sdkProduct.enable = 1
            sdkProduct.pinyin = ProductRequestHelper.toPinyin(view.findViewById<FormEditText>(ViewIds.nameEt).text.toString())
            sdkProduct.isPoint = 1
            sdkProduct.sdkSupplier = supplier
            barcodes.add(csp.sdkProduct)
        }

        // Products are filled in even when this branch refuses to send; their exist and repeat
        // flags stay set on the shared entries.
        if (repeatExist || barcodeExist) {
            showToast(R.string.repeat_barcode_product)
        } else {
            startAddProductRequest(barcodes)
        }
    }

    private fun startAddProductRequest(products: ArrayList<SdkProduct>) {
        // The tag is the fragment tag plus a suffix, and Kotlin turns a null tag into "null" here.
        // The LoadingEvents and button actions for this dialog use the same tag.
        val tag = this.tag + "add_product"
        ProductRequestHelper.addProducts(products, tag)
        // Registering the tag lets onHttpResponse accept the reply, which may arrive any time
        // after this call.
        addResponseTag(tag)

        val buttons = arrayOf(getString(R.string.label_print), getString(R.string.add_again), getString(R.string.back_to_menu))
        // The dialog's three buttons come back as action codes through onLoadingEvent.
        loadingDialog = LoadingDialog.getInstance(tag, UiHelper.getString(R.string.add_product_ing), 4, buttons)
        loadingDialog.show(this)
    }

    /**
     * Every photo uses the same tag, so replies can't be told apart by tag; onHttpResponse counts
     * them by removing one path per reply.
     */
    private fun uploadImage(productBarcode: String, imagePath: String) {
        val tag = this.tag + "uploadImage"
        ProductRequestHelper.uploadImage(productBarcode, imagePath, tag)
        addResponseTag(tag)
    }

    /**
     * All photos are attached to the first product's barcode, and every request is sent at once,
     * so replies can arrive in any order.
     */
    private fun uploadAllImages() {
        val product = RamStatic.colorSizeProducts[0].sdkProduct
        val productBarcode = product.barcode
        if (photoPaths != null) {
            for (path in photoPaths!!) {
                uploadImage(productBarcode, path)
            }
        }
    }

    /**
     * Uses the add_product tag and type 4, the same values the loading dialog was created with in
     * startAddProductRequest, so that dialog takes this as its success state.
     */
    private fun postAddSuccessEvent() {
        val tag = this.tag + "add_product"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = UiHelper.getString(R.string.add_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    @Subscribe
    fun onHttpResponse(respondData: ApiRespondData<*>) {
        val tag = respondData.tag
        if (responseTags.contains(tag)) {
            if (respondData.isSuccess) {
                if (tag.contains("add_product")) {
                    if (ListUtils.isNotEmpty(photoPaths)) {
                        // Saved before the uploads start, because each upload reply pops the head
                        // of photoPaths.
                        firstPhotoPath = photoPaths!![0]
                        uploadAllImages()
                    } else {
                        postAddSuccessEvent()
                    }
                } else if (tag.contains("uploadImage")) {
                    val editProductImageResponse = respondData.result as EditProductImageResponse
                    AppLogger.debug("jdoe", "data.requestJsonStr =" + respondData.requestJsonStr)
                    AppLogger.debug("jdoe", "TAG_ADD_PRODUCT_IMAGE uid =" + editProductImageResponse.uid)

                    // Each successful upload is stored locally against the first product, matching
                    // the barcode used in uploadAllImages.
                    val image = SdkProductImage(editProductImageResponse.uid)
                    val product = RamStatic.colorSizeProducts[0].sdkProduct
                    image.path = editProductImageResponse.imagePath
                    image.barcode = product.barcode
                    image.productName = product.name
                    image.sdkProduct = product
                    ProductImageDao.getInstance().insert(image)

                    // The first picked photo becomes the product's main image
                    if (firstPhotoPath != null && firstPhotoPath?.contains(respondData.requestJsonStr) == true) {
                        productUid = editProductImageResponse.uid
                    }

                    // Success and failure replies both remove one path, so the list empties
                    // exactly when the last of the uploads has answered; whichever kind arrives
                    // last decides the outcome.
                    photoPaths?.removeAt(0)
                    if (ListUtils.isEmpty(photoPaths)) {
                        // Zero means no reply was matched to the first photo, so success is posted
                        // without an image update.
                        if (productUid > 0) {
                            updateProductImages(productUid)
                        } else {
                            postAddSuccessEvent()
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    postAddSuccessEvent()
                }
            } else {
                if (tag.contains("add_product")) {
                    // With no network error the server message is posted as a status 2 event for
                    // the dialog to show. A network error instead closes the dialog and, only
                    // while in the foreground, opens the account dialog.
                    if (respondData.volleyError == null) {
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = 2
                        loadingEvent.type = 0
                        loadingEvent.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (isForeground) {
                            AccountDialogHelper.getInstance().showDialog(this)
                        }
                    }
                } else if (tag.contains("uploadImage")) {
                    // A failed upload still counts toward the remaining uploads; if it is the last
                    // reply, the loading state ends with a failure toast instead of the success
                    // event.
                    photoPaths?.removeAt(0)
                    if (ListUtils.isEmpty(photoPaths)) {
                        dismissLoading()
                        showToast(R.string.upload_image_fail)
                    }
                } else if (tag.contains("updateProductImages")) {
                    if (respondData.volleyError == null) {
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = 2
                        loadingEvent.type = 0
                        loadingEvent.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (isForeground) {
                            AccountDialogHelper.getInstance().showDialog(this)
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        // Only events carrying this fragment's add_product tag are handled.
        if (loadingEvent.tag == tag + "add_product") {
            // Action codes follow the dialog buttons: print labels, add again, back to menu
            when (loadingEvent.actionCode) {
                6 -> {
                    // The cashier list is built from the shared products, which must happen before
                    // they are cleared.
                    navigateToCashier()
                    RamStatic.colorSizeProducts.clear()
                    activity.finish()
                }
                // Clears the form so another product can be added on the same screen.
                7 -> resetForm()
                8 -> {
                    // Only the first product is handed to the listener; the shared list is cleared
                    // afterwards.
                    listener?.onProductAdded(RamStatic.colorSizeProducts[0].sdkProduct)
                    RamStatic.colorSizeProducts.clear()
                }
            }
        }
    }

    /**
     * Every created product goes into the checkout list with a quantity of one.
     */
    private fun navigateToCashier() {
        val productList = ArrayList<Product>(RamStatic.colorSizeProducts.size)
        for (csp in RamStatic.colorSizeProducts) {
            productList.add(Product(csp.sdkProduct, BigDecimal.ONE))
        }
        RamStatic.loginData.checkoutProducts = productList
        ActivityNavigator.openCashier(activity)
    }

    /**
     * Returns the form to its first-display state: the shared list, fields, category, chips,
     * totals, photos and selections are cleared, so the selectors reopen empty.
     */
    private fun resetForm() {
        RamStatic.colorSizeProducts.clear()
        view.findViewById<FormEditText>(ViewIds.goodsNoEt).setText("")
        view.findViewById<FormEditText>(ViewIds.nameEt).setText("")
        view.findViewById<TextView>(ViewIds.categoryTv).text = ""
        category = null

        view.findViewById<TextView>(ViewIds.colorNoSetTv).visibility = View.VISIBLE
        view.findViewById<PredicateLayout>(ViewIds.selectColorPl).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.sizeNoSetTv).visibility = View.VISIBLE
        view.findViewById<PredicateLayout>(ViewIds.selectSizePl).visibility = View.GONE

        view.findViewById<TextView>(ViewIds.stockTv).text = getString(R.string.has_not_set)
        view.findViewById<TextView>(ViewIds.stockTv).isActivated = false
        totalStock = BigDecimal.ZERO
        totalBuyPrice = BigDecimal.ZERO
        allSellPriceSet = true

        // Setting true fires the checkbox listener only if the box was unchecked, which switches
        // the price rows back to the unified layout.
        view.findViewById<CheckBox>(ViewIds.unifyPriceCb).isChecked = true
        view.findViewById<FormEditText>(ViewIds.sellPriceEt).setText("")
        view.findViewById<FormEditText>(ViewIds.buyPriceEt).setText("")

        photoIds?.clear()
        photoPaths?.clear()
        // Redrawing with the now-empty lists leaves only the add tile with its default label.
        refreshPhotoGrid()

        selectedColors.clear()
        selectedSizes.clear()
    }

    /**
     * Sends the main-image uid found during upload; its reply ends in postAddSuccessEvent, or in
     * the failure branch of onHttpResponse.
     */
    private fun updateProductImages(uid: Long) {
        val tag = this.tag + "updateProductImages"
        ProductRequestHelper.updateProductImages(uid, true, tag)
        addResponseTag(tag)
    }
}
