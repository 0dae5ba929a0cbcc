/*
 * Lets the user edit one product's fields and pictures, then saves them through a chain of network
 * requests. onCreate reads the product, its stored images and two permission flags, and fills the
 * form. Picker results and delete taps change the image lists and redraw the image strip. Save
 * checks the form, writes the values into the SdkProduct and sends the edit request under a
 * loading dialog. onHttpResponse, matching responses by tag suffix, then deletes removed images,
 * uploads new ones with a countdown, sets the cover, and finally posts a success LoadingEvent that
 * onLoadingEvent answers.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.anim.BitmapUtils
import cn.valririo.www.anim.NumberUtils
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.PosApplication
import cn.valririo.www.app.RamStatic
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.util.UiHelper
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequestHelper
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.database.CategoryDao2
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiConfig
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.AppLogger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkCashierAuth
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.view.CustomNetworkImageView
import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_single_product_edit.*
import java.io.Serializable
import java.math.BigDecimal

class SingleProductEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled from the "product" intent extra; lateinit, so loadIntentData must run before anything
     * reads it. Its sdkProduct is changed in place by saveProduct and reused for new image
     * records.
     */
    private lateinit var product: Product
    /**
     * Set from cashier auths; when false the stock field is disabled.
     */
    private var stockEditable = false
    /**
     * When false the buy price shows "***", is disabled, and saveProduct leaves the product's buy
     * price untouched.
     */
    private var buyPriceEditable = false
    /**
     * Null until the product has a category or the user picks one; saveProduct refuses to save
     * while it is null.
     */
    private var selectedCategory: SdkCategoryOption? = null

    /**
     * Locally stored images for this barcode; a delete tap moves an entry from here to
     * deletedImages.
     */
    private val existingImages = ArrayList<SdkProductImage>()
    /**
     * Removed images whose uids go to the delete request only after the product edit succeeds, and
     * whose local records are deleted only after that request succeeds.
     */
    private val deletedImages = ArrayList<SdkProductImage>()
    /**
     * Paths and ids from the photo picker, kept as parallel lists in the same order; both are
     * handed back to the picker as its current selection.
     */
    private val localImagePaths = ArrayList<String>()
    private val localImageIds = ArrayList<Int>()

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Cover chosen in the picker, or the first new path when no stored images remain;
     * coverImageUid stays 0 unless an upload response matches it, and 0 means no cover update.
     */
    private var coverPhotoPath: String? = null
    private var coverImageUid: Long = 0
    /**
     * Number of image uploads still awaited; set by uploadLocalImages and counted down in
     * onHttpResponse.
     */
    private var pendingImageCount = 0

    companion object {
        /**
         * Used both as the picker's column count and as the cap on total images; the add button is
         * shown only while fewer than this many images are in the strip.
         */
        private const val IMAGE_COLUMN_COUNT = 4
    }

    /**
     * loadIntentData must come before bindProductViews, which reads the lateinit product and the
     * permission flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_product_edit)
        initBaseViews()
        loadIntentData()
        bindProductViews()
    }

    private fun loadIntentData() {
        val intent = intent
        if (intent != null) {
            product = intent.getSerializableExtra("product") as Product
            // Stored images are found by the product's barcode, not by its uid.
            val productImages = ProductImageDao.getInstance().query("barcode=?", product.sdkProduct.barcode)
            if (productImages.size > 0) {
                existingImages.addAll(productImages)
            }
        }
        stockEditable = RamStatic.hasAuth(SdkCashierAuth.AUTHID_EDIT_PRODUCT_STOCK)
        buyPriceEditable = RamStatic.hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)
    }

    private fun bindProductViews() {
        title_tv.setText(R.string.single_product_edit)
        right_tv.setText(R.string.save)
        right_tv.setClickable(true)
        right_tv.setOnClickListener(this)

        sellPriceTv.setText(getString(R.string.product_sellprice_add, AppConstants.currencySymbol))
        buyPriceTv.setText(getString(R.string.product_buyprice_add, AppConstants.currencySymbol))

        // Shadows the field with the SdkProduct for the rest of this method.
        val product = product.sdkProduct

        // 服装行业显示批量编辑入口
        if ((RamStatic.isClothingIndustry() || RamStatic.isMaternityIndustry()) && !product.attribute5.isNullOrEmpty()) {
            // The batch-edit entry appears only when more than one product has this attribute5
            // with attribute8 = 1.
            val sameCount = ProductDao.getInstance().query("attribute5=? and attribute8=1", product.attribute5).size
            if (sameCount > 1) {
                editSameProductRl.setVisibility(View.VISIBLE)
                editSameProductDv.setVisibility(View.VISIBLE)
                editSameProductBtn.setOnClickListener(this)
            }
        }

        // 规格商品编辑模式
        if (product.attribute8 == "1") {
            // In this mode goods number, name and category are locked and greyed, and the colour
            // and size rows show attribute1 and attribute2 only when they are non-empty.
            title_tv.setText(R.string.multi_product_edit)
            goodsNoLl.setEnabled(false)
            goodsNoEt.setEnabled(false)
            nameEt.setEnabled(false)
            categoryLl.setEnabled(false)
            ctgDownArrowIv.setVisibility(View.GONE)

            var backgroundColor = UiHelper.getColor(R.color.product_edit_un_change_item)
            goodsNoLl.setBackgroundColor(backgroundColor)
            goodsNoUnChangeTv.setVisibility(View.VISIBLE)
            nameUnChangeTv.setVisibility(View.VISIBLE)
            ctgUnChangeTv.setVisibility(View.VISIBLE)
            colorUnChangeTv.setVisibility(View.VISIBLE)
            sizeUnChangeTv.setVisibility(View.VISIBLE)
            goodsNoSignTv.setVisibility(View.VISIBLE)

            nameLl.setBackgroundColor(backgroundColor)
            categoryLl.setBackgroundColor(backgroundColor)

            val colorValue = product.attribute1
            if (colorValue != null && colorValue.length != 0) {
                colorLl.setVisibility(View.VISIBLE)
                colorDv.setVisibility(View.VISIBLE)
                colorTv.setText(colorValue)
            }

            val sizeValue = product.attribute2
            if (sizeValue != null && sizeValue.length != 0) {
                sizeLl.setVisibility(View.VISIBLE)
                sizeDv.setVisibility(View.VISIBLE)
                sizeTv.setText(sizeValue)
            }
        }

        barcodeTv.text = product.barcode
        nameEt.setText(product.name)
        // Puts the cursor at the end of the prefilled name.
        nameEt.setSelection(nameEt.length())

        val attribute4 = product.attribute4
        if (attribute4 != null) {
            goodsNoEt.setText(attribute4)
            goodsNoEt.setSelection(attribute4.length)
        }

        if (product.sdkCategory != null) {
            // Wraps the product's current category so the category text and a later save work
            // without the user choosing again.
            val option = SdkCategoryOption().also {
                it.categoryUid = product.categoryUid
                it.sdkCategory = product.sdkCategory
            }
            selectedCategory = option
            updateCategoryText()
        }

        categoryLl.setOnClickListener(this)
        stockEt.setText(NumberUtils.formatDecimal(product.stock))
        if (!stockEditable) {
            stockEt.setEnabled(false)
        }

        sellPriceEt.setText(NumberUtils.formatDecimal(product.sellPrice))
        if (buyPriceEditable) {
            buyPriceEt.setText(NumberUtils.formatDecimal(product.buyPrice))
        } else {
            buyPriceEt.setText("***")
            buyPriceEt.setEnabled(false)
        }

        // Draws the stored images loaded in loadIntentData.
        renderImageViews()
    }

    /**
     * Builds a root-first path and styles its first segment. Example: parent "Clothing", selected
     * "Shirts" gives "Clothing/Shirts/", trimmed to "Clothing/Shirts"; the slash is at 8, so
     * "Clothing" gets the title colour and 12dp size. A top-level category has no slash and is
     * shown plain. Requires selectedCategory to be non-null.
     */
    private fun updateCategoryText() {
        // collectCategoryChain inserts ancestors at the front, so the selected option is appended
        // last.
        val chain = ArrayList<SdkCategoryOption>(1)
        collectCategoryChain(selectedCategory, chain)
        chain.add(selectedCategory!!)

        val sb = StringBuilder()
        for (option in chain) {
            sb.append(option.sdkCategory.name).append("/")
        }

        // Drops the trailing slash; the chain always holds at least the selected option.
        val text = sb.substring(0, sb.length - 1)
        categoryTv.setTextColor(UiHelper.getColor(R.color.product_add_content))

        val separatorIndex = text.indexOf("/")
        if (separatorIndex > 0) {
            val spannable = SpannableString(text)
            spannable.setSpan(
                ForegroundColorSpan(UiHelper.getColor(R.color.title_text)),
                0, separatorIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                AbsoluteSizeSpan(UiHelper.getDimen(R.dimen.dp_12)),
                0, separatorIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            categoryTv.text = spannable
        } else {
            categoryTv.text = text
        }
    }

    /**
     * Walks up through CategoryDao2 until a category has no parent, inserting each parent at index
     * 0. Example: C under B under A gives [A, B]. The option must be non-null.
     */
    private fun collectCategoryChain(
        option: SdkCategoryOption?,
        chain: ArrayList<SdkCategoryOption>?
    ) {
        val parent = CategoryDao2.getInstance().getParentCategory(option!!.categoryUid)
        if (parent != null) {
            chain?.add(0, parent)
            collectCategoryChain(parent, chain)
        }
    }

    override fun onTitleLeftClick(view: View?) {
        // Hides the keyboard before the base class handles the back action.
        ViewUtils.hideKeyboard(view)
        super.onTitleLeftClick(view)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.right_tv -> saveProduct()
            R.id.editSameProductBtn -> ActivityNavigator.startEditSameProducts(this, product)
            R.id.categoryLl -> {
                ViewUtils.hideKeyboard(view)
                ActivityNavigator.startCategorySelect(this, selectedCategory)
            }
        }
    }

    /**
     * Results are told apart by request code; 79 is the code the add-image button uses for the
     * photo picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For this code, the shared label-print list is emptied whatever the result is.
            162 -> RamStatic.loginData.labelPrintProducts.clear()

            177 -> {
                if (resultCode == RESULT_OK && data != null) {
                    // Replaces the category and redraws its text; the result is ignored unless it
                    // is RESULT_OK with data.
                    selectedCategory = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    updateCategoryText()
                }
            }

            79 -> {
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns the whole selection, so both lists are replaced rather
                    // than appended to.
                    val selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    localImagePaths.clear()
                    localImagePaths.addAll(selectedPhotos)

                    val selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    localImageIds.clear()
                    localImageIds.addAll(selectedPhotoIds)

                    AppLogger.debug("chl", "======addImagePaths===size ===" + localImagePaths.size)

                    // May be null when no cover was picked; onHttpResponse may then choose one.
                    coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")
                    renderImageViews()
                }
            }

            184 -> {
                if (resultCode == RESULT_OK) {
                    // Passes success on to the caller and closes this screen.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Nothing is sent unless a category is chosen and all three validated fields pass.
     */
    private fun saveProduct() {
        if (selectedCategory == null) {
            showToast(R.string.select_category_first)
            return
        }
        val product = product.sdkProduct

        // Kotlin's infix and does not short-circuit, so testValidity runs on every field even
        // after one fails. Buy price and goods number are not validated.
        var validForm = nameEt.testValidity() and true
        validForm = validForm and stockEt.testValidity()
        validForm = validForm and sellPriceEt.testValidity()

        if (validForm) {
            product.name = nameEt.text.toString()
            product.sdkCategory = selectedCategory?.sdkCategory
            // Parsed text replaces the product's values; buy price is written only when the user
            // may see it.
            product.sellPrice = NumberUtils.parseDecimal(sellPriceEt.text.toString())
            if (buyPriceEditable) {
                product.buyPrice = NumberUtils.parseDecimal(buyPriceEt.text.toString())
            }
            product.stock = NumberUtils.parseDecimal(stockEt.text.toString())
            product.attribute4 = goodsNoEt.text.toString()
            submitProduct(product)
        }
    }

    /**
     * The tag is this activity's tag plus "add_product"; the same string links showEditSuccess,
     * onLoadingEvent and the error events to this dialog. addRequestTag registers it so
     * onHttpResponse accepts the reply.
     */
    private fun submitProduct(product: SdkProduct) {
        val tag = tag + "add_product"
        val products = ArrayList<SdkProduct>()
        products.add(product)
        ProductRequestHelper.editProducts(products, tag)
        addRequestTag(tag)

        // The dialog's three button labels, with "NONE" in the middle slot.
        val funNames = arrayOf(getString(R.string.label_print), "NONE", getString(R.string.finish))
        loadingDialog = LoadingDialog.getInstance(
            tag, UiHelper.getString(R.string.edit_product_ing),
            4, funNames
        )
        loadingDialog.show(this)
    }

    /**
     * Every successful route through the save chain ends here, posting a status 1 event to the
     * save dialog on the bus.
     */
    private fun showEditSuccess() {
        val tag = tag + "add_product"
        val event = LoadingEvent()
        event.tag = tag
        event.status = 1
        event.type = 4
        event.msg = UiHelper.getString(R.string.edit_product_success)
        BusProvider.getInstance().post(event)
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only events from this activity's save dialog are handled. Action 6 loads the product for
        // label printing, then closes. Action 8 returns RESULT_OK.
        if (event.tag == tag + "add_product") {
            when (event.actionCode) {
                6 -> {
                    openProductInCart()
                    finish()
                }
                8 -> {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Replaces the shared label-print list with this single product at quantity one, then opens
     * label printing.
     */
    private fun openProductInCart() {
        val sdkProduct = product.sdkProduct
        val quantity = BigDecimal.ONE
        val cartProduct = Product(sdkProduct, quantity)
        val cartItems = ArrayList<Product>(1)
        cartItems.add(cartProduct)
        RamStatic.loginData.labelPrintProducts = cartItems
        ActivityNavigator.startLabelPrint(this)
    }

    @Subscribe
    fun onHttpResponse(apiResponse: ApiRespondData<*>) {
        val tag = apiResponse.tag
        if (!requestTags.contains(tag)) {
            return
        }

        if (apiResponse.isSuccess) {
            when {
                tag.contains("add_product") -> {
                    // Image work starts only after the product edit succeeds. Example: no stored
                    // images, two picked and no cover set, so the first picked path becomes the
                    // cover.
                    if (deletedImages.size > 0 || localImagePaths.size > 0) {
                        if (coverPhotoPath == null) {
                            if (existingImages.size == 0
                                && localImagePaths.size > 0
                            ) {
                                coverPhotoPath = localImagePaths[0]
                            }
                        }
                        // Returns so success is not reported until the image steps finish.
                        uploadImages()
                        return
                    }
                    showEditSuccess()
                }

                tag.contains("delProductImages") -> {
                    // Local records of removed images are deleted only once the server confirms;
                    // new images are uploaded after that.
                    for (image in deletedImages) {
                        ProductImageDao.getInstance().delete(image)
                    }
                    if (localImagePaths.size > 0) {
                        uploadLocalImages()
                        return
                    }
                    showEditSuccess()
                }

                tag.contains("AddProductImages") -> {
                    val response = apiResponse.getResult() as EditProductImageResponse
                    AppLogger.debug("chl", "data.requestJsonStr =" + apiResponse.requestJsonStr)
                    AppLogger.debug("chl", "TAG_ADD_PRODUCT_IMAGE uid =" + response.uid)

                    // Saves the uploaded image locally with the uid and path from the response,
                    // linked to this product's barcode, name and SdkProduct.
                    val productImage = SdkProductImage(response.uid)
                    productImage.path = response.imagePath
                    productImage.barcode = product.sdkProduct.barcode
                    productImage.productName = product.sdkProduct.name
                    productImage.sdkProduct = product.sdkProduct
                    ProductImageDao.getInstance().insert(productImage)

                    // This upload's uid becomes the cover uid when its requestJsonStr is contained
                    // in coverPhotoPath.
                    if (coverPhotoPath != null && coverPhotoPath!!.contains(apiResponse.requestJsonStr)) {
                        coverImageUid = response.uid
                    }

                    // Every successful upload decrements this counter. A failed one sets it below
                    // zero, so success is reported only when every upload has succeeded.
                    pendingImageCount--
                    if (pendingImageCount == 0) {
                        // With a cover uid, success waits for the cover update response.
                        if (coverImageUid > 0) {
                            updateCoverImage(coverImageUid)
                            return
                        }
                        showEditSuccess()
                    }
                }

                tag.contains("updateProductImages") -> {
                    showEditSuccess()
                }
            }
            // Keeps a successful response out of the failure handling below.
            return
        }

        when {
            // Each failure branch follows one pattern. Without a Volley error, the server's
            // message goes to the save dialog as a status 2 event. With a Volley error, the dialog
            // is dismissed and the account dialog is shown if the activity is still active.
            tag.contains("add_product") -> {
                if (apiResponse.getVolleyError() == null) {
                    val event = LoadingEvent()
                    event.tag = tag
                    event.status = 2
                    event.type = 0
                    event.msg = apiResponse.allErrorMessage
                    BusProvider.getInstance().post(event)
                    return
                }
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this)
                }
            }

            tag.contains("delProductImages") -> {
                // A failed delete does not stop the chain: waiting new images are still uploaded,
                // and the removed images' local records stay.
                if (localImagePaths.size > 0) {
                    uploadLocalImages()
                    return
                }
                if (apiResponse.getVolleyError() == null) {
                    val event = LoadingEvent()
                    event.tag = this.tag + "add_product" // the save dialog's tag
                    event.status = 2
                    event.type = 0
                    event.msg = apiResponse.allErrorMessage
                    BusProvider.getInstance().post(event)
                    return
                }
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this)
                }
            }

            tag.contains("AddProductImages") -> {
                // The first failure is reported at once. The counter is then left below zero, so
                // later responses report neither success nor a failure again.
                if (pendingImageCount > 0) {
                    pendingImageCount = -1
                    if (apiResponse.getVolleyError() == null) {
                        val event = LoadingEvent()
                        event.tag = this.tag + "add_product" // the save dialog's tag
                        event.status = 2
                        event.type = 0
                        event.msg = apiResponse.allErrorMessage
                        BusProvider.getInstance().post(event)
                        return
                    }
                    loadingDialog.dismissAllowingStateLoss()
                    if (isActive) {
                        AccountDialogHelper.getInstance().show(this)
                    }
                }
            }

            tag.contains("updateProductImages") -> {
                if (apiResponse.getVolleyError() == null) {
                    val event = LoadingEvent()
                    event.tag = this.tag + "add_product" // the save dialog's tag
                    event.status = 2
                    event.type = 0
                    event.msg = apiResponse.allErrorMessage
                    BusProvider.getInstance().post(event)
                    return
                }
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderImageViews() {
        // Rebuilds the strip from scratch on every call, so it must run after any change to the
        // image lists.
        picture_mdf_ll.removeAllViews()
        // Example: one stored and two picked images give 3, so the add button reads "3/4".
        val totalImageCount = existingImages.size + localImagePaths.size

        if (totalImageCount > 0) {
            // 渲染已有图片
            for (image in existingImages) {
                val photoView = LayoutInflater.from(this)
                    .inflate(R.layout.item_photo_show_edit, null)
                val imageView = photoView.findViewById<NetworkImageView>(R.id.iv_product_image)
                val deleteIcon = photoView.findViewById<ImageView>(R.id.iv_product_del)
                val coverLabel = photoView.findViewById<TextView>(R.id.tv_cover)

                imageView.setDefaultImageResId(UiHelper.getProductBgSmallRes())
                imageView.setErrorImageResId(UiHelper.getProductBgSmallRes())

                // Stored images load the small variant from the image host, with the product
                // placeholder as default and error image.
                val smallImagePath = BitmapUtils.getSmallImagePath(image.path)
                val imageUrl = ApiConfig.getImageHost() + smallImagePath
                imageView.setImageUrl(imageUrl, PosApplication.getImageLoader())
                deleteIcon.setOnClickListener(DeleteExistingImageListener(image, this))
                // Only stored images can show the cover label; new local images never do.
                if (image.isCover == 1) {
                    coverLabel.setVisibility(View.VISIBLE)
                }
                picture_mdf_ll.addView(photoView)
            }

            // 渲染本地新增图片
            for (imagePath in localImagePaths) {
                val photoView = LayoutInflater.from(this)
                    .inflate(R.layout.item_photo_show_edit, null)
                val imageView = photoView.findViewById<CustomNetworkImageView>(R.id.iv_product_image)
                val deleteIcon = photoView.findViewById<ImageView>(R.id.iv_product_del)

                imageView.setLocalImage(true)
                val options = BitmapFactory.Options()
                // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
                // 1000x750, keeping thumbnails small in memory.
                options.inSampleSize = 4
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, options))
                // Deletes a new image by path.
                deleteIcon.setOnClickListener(DeleteLocalImageListener(imagePath, this))
                picture_mdf_ll.addView(photoView)
            }
        }

        // 渲染添加图片按钮
        if (totalImageCount == 0 || totalImageCount < IMAGE_COLUMN_COUNT) {
            // Shown only while fewer than four images are in the strip.
            val addButton = LayoutInflater.from(this).inflate(R.layout.item_photo_add, null)
            val imageCountLabel = addButton.findViewById<TextView>(R.id.tv_photo_add)
            if (totalImageCount == 0) {
                imageCountLabel.setText(getString(R.string.product_add_image))
            } else {
                imageCountLabel.setText(totalImageCount.toString() + "/" + IMAGE_COLUMN_COUNT)
            }
            addButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The picker may select up to four minus the stored images; one stored image
                    // allows 3.
                    val maxCount = IMAGE_COLUMN_COUNT - existingImages.size

                    val intent = Intent(this@SingleProductEditActivity, PhotoPickerActivity::class.java).apply {
                        putExtra("column", IMAGE_COLUMN_COUNT)
                        putExtra("MAX_COUNT", maxCount)
                        putExtra("SHOW_CAMERA", true)
                        putExtra("SHOW_GIF", true)
                        // Passes the current picks back so the picker opens with them and returns
                        // the full set.
                        putExtra("SELECTED_PHOTOS", localImagePaths as Serializable)
                        putExtra("SELECTED_PHOTO_IDS", localImageIds as Serializable)
                    }

                    this@SingleProductEditActivity.startActivityForResult(intent, 79)
                }
            })
            picture_mdf_ll.addView(addButton)
        }
    }

    /**
     * Deletion goes first; uploads then wait for the delete response rather than running beside
     * it.
     */
    private fun uploadImages() {
        if (deletedImages.size > 0) {
            deleteRemoteImages()
        } else if (localImagePaths.size > 0) {
            uploadLocalImages()
        }
    }

    private fun deleteRemoteImages() {
        val delete = "pos/v1/product/delImage"
        val url = ApiConfig.buildUrl(ApiConfig.apiHost, delete)
        // Copies the shared base params so adding imageUids leaves them unchanged.
        val params = HashMap(ApiConfig.baseParams)

        // All removed uids go in one request.
        val uids = ArrayList<Long>(deletedImages.size)
        for (image in deletedImages) {
            uids.add(image.uid)
        }
        params["imageUids"] = uids

        val tag = tag + "delProductImages"
        val request = ApiRequest<Any>(url, params, null, tag)
        PosApplication.getRequestQueue().add(request)
        addRequestTag(tag)
    }

    private fun uploadLocalImages() {
        // The counter is set to the full count before any request is sent, so responses count down
        // to zero; calling this again resets it.
        pendingImageCount = localImagePaths.size
        for (imagePath in localImagePaths) {
            uploadImage(product.sdkProduct.barcode, imagePath)
        }
    }

    private fun uploadImage(barcode: String, imagePath: String) {
        val tag = tag + "AddProductImages"
        // Every upload uses the same tag, so all responses land in the AddProductImages branch.
        ProductRequestHelper.uploadImage(barcode, imagePath, tag)
        addRequestTag(tag)
    }

    private fun updateCoverImage(uid: Long) {
        val tag = tag + "updateProductImages"
        // Marks the given uploaded image as the cover.
        ProductRequestHelper.updateProductImages(uid, true, tag)
        addRequestTag(tag)
    }

    /**
     * Moves a stored image from existingImages to deletedImages and redraws; the server delete
     * happens only after the next successful save.
     */
    private class DeleteExistingImageListener(
        private val image: SdkProductImage,
        private val activity: SingleProductEditActivity
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            activity.deletedImages.add(image)
            activity.existingImages.remove(image)
            activity.renderImageViews()
        }
    }

    private class DeleteLocalImageListener(
        private val path: String,
        private val activity: SingleProductEditActivity
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            // The index is read before the path is removed so the id at the same position goes
            // too, keeping both lists aligned. With duplicate paths, both calls hit the first
            // match.
            val index = activity.localImagePaths.indexOf(path)
            activity.localImagePaths.remove(path)
            activity.localImageIds.removeAt(index)
            activity.renderImageViews()
        }
    }
}
