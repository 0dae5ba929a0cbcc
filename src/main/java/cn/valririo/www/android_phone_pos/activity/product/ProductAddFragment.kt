/*
 * Runs the form for adding one product: a barcode field that asks the server for a product guess
 * once typing pauses, category and supplier pickers, up to four photos, and a submit path that
 * creates the product and then uploads its images. Picker and photo results come back through
 * onActivityResult, which stores each choice in a field and redraws its view. Server answers
 * arrive on the event bus in onHttpResponse, filtered by request tags built from the fragment tag
 * plus a suffix, and drive the chain: add the product, upload each photo, set the cover image,
 * report success. The loading dialog opened by addProduct shares the add_product tag, so events
 * posted with that tag reach it, and its button choices come back through onLoadingEvent.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.anim.ListUtils
import cn.valririo.www.anim.NumberUtils
import cn.valririo.www.anim.StringUtils
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequestHelper
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.android_phone_pos.util.ActivityLauncher
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.util.UiHelper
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
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductGuess
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkSupplier
import com.android.volley.TimeoutError
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_product_color_size_single.*
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * 商品添加Fragment
 */
class ProductAddFragment : BaseFragment(), View.OnClickListener {

    companion object

    private val TAG = javaClass.simpleName

    /**
     * Created only in addProduct, so the failure branches that dismiss it can only run after a
     * submit has opened it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Replaced on every barcode edit, because a cancelled Timer cannot schedule again;
     * onDestroyView cancels the current one.
     */
    private var searchTimer: Timer? = null
    /**
     * Barcode passed in the fragment arguments; when it is non-empty, setupViews locks the barcode
     * field to it.
     */
    private var prebarcode: String? = null

    // 照片选择相关
    private var selectedPhotoPaths: ArrayList<String>? = null
    /**
     * Kept index-aligned with selectedPhotoPaths: every removal and reorder below touches both
     * lists at the same position.
     */
    private var selectedPhotoIds: ArrayList<Int>? = null
    /**
     * First selected path at the moment the add succeeds; upload answers are compared against it
     * to find the cover image's uid.
     */
    private var coverImagePath: String? = null
    /**
     * Zero means no cover uid was found, in which case the last upload answer reports success
     * without calling updateProductImages.
     */
    private var uploadedImageUid: Long = 0
    /**
     * Set by any failed upload answer and cleared when a new batch starts, so the last answer can
     * still show the failure toast.
     */
    private var imageUploadFailed = false

    private var supplier: SdkSupplier? = null
    private var category: SdkCategoryOption? = null
    private var addListener: ProductAddNewActivity.Listener? = null
    /**
     * One-shot flag set just before the code itself writes the barcode; the watcher consumes it to
     * skip the guess lookup for that one change.
     */
    private var barcodeFilled = false
    /**
     * Assigned in submitProduct before the add request goes out; upload answers and dialog actions
     * read it afterwards.
     */
    private lateinit var sdkProduct: SdkProduct

    // 定时器常量
    private val timerTag = "timer-search"
    /**
     * Milliseconds of quiet after the last barcode edit before guessProduct runs.
     */
    private val searchDelay = 1000 // 1秒延迟

    /**
     * The listener receives the built product when the dialog reports action 8 in onLoadingEvent.
     */
    fun setAddListener(listener: ProductAddNewActivity.Listener) {
        addListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.fragment_product_color_size_single, container, false)
        initRootView()
        return rootView
    }

    /**
     * Arguments are read before setupViews, because the layout branch there depends on prebarcode.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadArguments()
        setupViews()
    }

    /**
     * Cancelling here stops a pending guess task from running after the views are gone.
     */
    override fun onDestroyView() {
        searchTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * 加载参数
     */
    private fun loadArguments() {
        arguments?.let {
            prebarcode = it.getString("prebarcode")
        }
    }

    /**
     * Must run after the view exists, because every synthetic view reference here reads from
     * rootView.
     */
    private fun setupViews() {
        // requestFocus
        barcode_et.requestFocus()

        // sell_price_tv 文本设置
        sell_price_tv.text = getString(
            R.string.product_sellprice_add,
            AppConstants.currencySymbol
        )
        // buy_price_tv 文本设置
        buy_price_tv.text = getString(
            R.string.product_buyprice_add,
            AppConstants.currencySymbol
        )

        // 设置条码输入监听器
        setupBarcodeWatcher()

        // 设置点击监听
        create_btn.setOnClickListener(this)
        scan_iv.setOnClickListener(this)
        category_ll.setOnClickListener(this)
        supplier_ll.setOnClickListener(this)

        // 初始化照片显示
        refreshPhotoViews()

        // 更新布局
        if (prebarcode != null && prebarcode!!.isNotEmpty()) {
            // 预填条码，隐藏编辑和扫描
            scan_dv.visibility = View.GONE
            scan_iv.visibility = View.GONE
            create_dv.visibility = View.GONE
            create_btn.visibility = View.GONE
            barcode_et.isEnabled = false

            // 填入预设条码
            activity.runOnUiThread {
                barcode_et.setText(prebarcode)
            }
        } else if (RamStatic.hardwareDriver != null && RamStatic.hardwareDriver !is HardwareScanner) {
            // 外接扫码设备时隐藏扫码按钮
            scan_dv.visibility = View.GONE
            scan_iv.visibility = View.GONE
            barcode_et.setHint(R.string.use_scanner_input_barcode)
        } else {
            scan_dv.visibility = View.VISIBLE
            scan_iv.visibility = View.VISIBLE
        }

        // 生鲜处理
        if (RamStatic.isFreshIndustry()) {
            weigh_ll.visibility = View.VISIBLE
            dv_weigh.visibility = View.VISIBLE
        }
    }

    /**
     * Debounces the lookup: each edit cancels the previous timer and schedules a fresh task, so
     * typing 6, 69, 692 within a second sends one guess request, for 692.
     */
    private fun setupBarcodeWatcher() {
        searchTimer = Timer(timerTag)
        barcode_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // A code-made change such as a generated or guessed barcode resets the flag and
                // skips the lookup, so filling the form from a guess does not trigger another
                // guess.
                if (barcodeFilled) {
                    barcodeFilled = false
                    return
                }
                if (textChangeBlocked) {
                    return
                }
                AppLogger.debug("afterTextChanged = $s")
                // Moves the cursor to the end, so scanned or pasted text leaves it after the last
                // digit.
                if (s.isNotEmpty()) {
                    barcode_et.setSelection(
                        barcode_et.length()
                    )
                }
                searchTimer?.cancel()
                searchTimer = Timer(timerTag)
                if (barcode_et.length() > 0) {
                    searchTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            // Runs on the timer thread; the field length is checked again there,
                            // and the guess request goes out on the UI thread only while the
                            // activity is still attached.
                            if ((barcode_et?.length() ?: 0) > 0) {
                                activity?.runOnUiThread {
                                    guessProduct()
                                }
                            }
                        }
                    }, searchDelay.toLong())
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.create_btn -> {
                // Set before setText so the generated code is not sent for a guess.
                barcodeFilled = true
                barcode_et.setText(NumberUtils.generateBarcode().toString())
                if (barcode_et.length() > 0) {
                    barcode_et.setSelection(
                        barcode_et.length()
                    )
                }
            }
            R.id.scan_iv -> {
                ActivityLauncher.launch(activity)
            }
            R.id.category_ll -> {
                ViewUtils.hideSoftInput(barcode_et)
                // The keyboard is hidden first, so it does not stay open over the category list.
                ActivityNavigator.openCategoryList(activity, category)
            }
            R.id.supplier_ll -> {
                ActivityNavigator.openSupplierList(activity, supplier)
            }
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result carries the code in the qrCode extra; a code already used by a local
            // product only shows a toast, otherwise writing it to the field starts the debounced
            // guess.
            58 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val qrCode = data?.getStringExtra("qrCode")
                    if (!StringUtils.isNullOrEmpty(qrCode)) {
                        val product = ProductDao.getInstance().queryFirst("barcode=?", arrayOf(qrCode))
                        if (product != null) {
                            showToast(R.string.has_same_barcode_product)
                        } else {
                            barcode_et.setText(qrCode)
                        }
                    }
                }
            }
            169 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra leaves supplier null and clears the label text, but the
                    // label still switches to the content color.
                    supplier = data.getSerializableExtra("supplier") as SdkSupplier?
                    supplier_tv.text = supplier?.name
                    supplier_tv
                        .setTextColor(UiHelper.getColor(R.color.product_add_content))
                }
            }
            177 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // Builds a root-first path: for C under B under A, the list becomes [A, B,
                        // C], the text A/B/C/, and the trailing slash is cut, giving A/B/C.
                        category = it.getSerializableExtra("categorySelected") as SdkCategoryOption
                        if (category != null) {
                            val categoryList = ArrayList<SdkCategoryOption>(1)
                            collectParentCategories(category!!, categoryList)
                            categoryList.add(category!!)
                            var categoryPath = StringBuilder()
                            for (categoryOption in categoryList) {
                                val sdkCategory = categoryOption.sdkCategory
                                categoryPath.append(sdkCategory.name).append("/")
                            }
                            categoryPath =
                                StringBuilder(categoryPath.substring(0, categoryPath.length - 1))
                            category_tv
                                .setTextColor(UiHelper.getColor(R.color.product_add_content))
                            // 富文本, 设置上级类目的样式
                            val indexOf = categoryPath.indexOf("/")
                            if (indexOf > 0) {
                                // 为富文本, 设置一行中的部分文字颜色
                                val spannable = SpannableString(categoryPath)
                                spannable.setSpan(
                                    ForegroundColorSpan(
                                        UiHelper.getColor(R.color.title_text)
                                    ), 0, indexOf, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                // 设置文字大小
                                spannable.setSpan(
                                    AbsoluteSizeSpan(UiHelper.getDimen(R.dimen.dp_12)),
                                    0,
                                    indexOf,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                category_tv.text = spannable
                            } else {
                                category_tv.text = categoryPath
                            }
                        }
                    }
                    RamStatic.loginData.refresh()
                }
            }
            // Request code 79 matches the picker launch in refreshPhotoViews; the returned lists
            // replace the current selection as a whole.
            79 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // 获取选中的照片路径和ID
                    selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")

                    // 刷新照片显示
                    refreshPhotoViews()
                }
            }
            // Clears the single pending product that openProductList stored before opening the
            // product list.
            162 -> {
                // 清理暂存商品
                RamStatic.loginData.pendingProducts.clear()
            }
            else -> {}
        }
    }

    /**
     * 刷新照片显示
     */
    @SuppressLint("InflateParams")
    private fun refreshPhotoViews() {
        // 清除现有的照片视图
        picture_mdf_ll?.removeAllViews()

        val photoCount = selectedPhotoPaths?.size ?: 0

        // 如果有照片，显示已选照片
        if (photoCount > 0) {
            selectedPhotoPaths?.let { paths ->
                for (i in paths.indices) {
                    val photoView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_photo_show, null)
                    val productAdd = photoView.findViewById(R.id.iv_product_add) as ImageView
                    val productDel = photoView.findViewById(R.id.iv_product_del) as ImageView

                    // A sample size of 4 decodes each preview at a quarter of its width and
                    // height, which is one sixteenth of the pixels.
                    val options = BitmapFactory.Options().apply {
                        inSampleSize = 4
                    }
                    productAdd.setImageBitmap(BitmapFactory.decodeFile(selectedPhotoPaths?.get(i), options))

                    // The index is captured per item, so the delete button removes the same
                    // position from both lists; the full redraw then renumbers the positions that
                    // remain.
                    val position = i

                    // 设置删除按钮点击事件
                    productDel.setOnClickListener {
                        selectedPhotoPaths?.removeAt(position)
                        selectedPhotoIds?.removeAt(position)
                        refreshPhotoViews() // 重新刷新显示
                    }

                    picture_mdf_ll.addView(photoView)
                }
            }
        }

        // 如果照片数量少于 4，显示添加按钮
        if (photoCount < 4) {
            val addButtonView = LayoutInflater.from(activity)
                .inflate(R.layout.item_photo_add, null, false)
            picture_mdf_ll.addView(addButtonView)

            // 找到按钮并设置初始状态
            val btnAddFile = addButtonView.findViewById(R.id.fl_photo_add) as FrameLayout
            val tvPicNum = addButtonView.findViewById(R.id.tv_photo_add) as TextView
            if (photoCount > 0) {
                tvPicNum.text = "$photoCount/4"
            } else {
                tvPicNum.text = getString(R.string.product_add_image)
            }

            // 设置点击事件
            btnAddFile.setOnClickListener {
                val intent = Intent(activity, PhotoPickerActivity::class.java).apply {
                    // 列数
                    putExtra("column", 4)
                    // 设置选择照片的最大数量
                    putExtra("MAX_COUNT", 4)
                    // 显示相机选项
                    putExtra("SHOW_CAMERA", true)
                    // 显示GIF
                    putExtra("SHOW_GIF", true)
                    // 传递已选照片
                    putExtra("SELECTED_PHOTOS", selectedPhotoPaths)
                    putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
                }
                startActivityForResult(intent, 79)
            }
        }
    }

    /**
     * Recursion puts each result found at index 0 and continues from it until findOption returns
     * null, so the list ends up ordered from the top level down.
     */
    private fun collectParentCategories(categoryOption: SdkCategoryOption, categories: ArrayList<SdkCategoryOption>) {
        val parent = CategoryDao2.getInstance().findOption(categoryOption.categoryUid)
        if (parent != null) {
            categories.add(0, parent)
            collectParentCategories(parent, categories)
        }
    }

    @Subscribe
    fun onImageGot(event: ImageSelectEvent) {
        // Replaces the photo at index with the event's path and id and moves it to the front:
        // paths [a, b, c] with index 1 and path x become [x, a, c], and the ids change the same
        // way.
        if (event.type == 2) {
            val index = event.index
            val path = event.path
            val id = event.id

            // 移除原位置的图片，新图片放到首位
            selectedPhotoPaths?.removeAt(index)
            val newPaths = ArrayList<String>()
            newPaths.add(0, path)
            selectedPhotoPaths?.let { newPaths.addAll(it) }
            selectedPhotoPaths = newPaths
            selectedPhotoIds?.removeAt(index)
            val newIds = ArrayList<Int>()
            newIds.add(0, id)
            selectedPhotoIds?.let { newIds.addAll(it) }
            selectedPhotoIds = newIds
            refreshPhotoViews()
        }
    }

    @Subscribe
    fun onHttpResponse(respondData: ApiRespondData<*>) {
        val tag = respondData.tag
        // Ignores answers to requests this fragment did not register through requestTag.
        if (!requestTags.contains(tag)) return
        if (respondData.isSuccess) {
            when {
                tag.contains("add_product") -> {
                    // With photos, the first path is kept as the cover and the uploads start; the
                    // success report waits until the last upload answers.
                    if (ListUtils.isNotEmpty(selectedPhotoPaths)) {
                        coverImagePath = selectedPhotoPaths?.let {
                            it[0]
                        }
                        AppLogger.info("dev", "add coverImagePath ==$coverImagePath")
                        uploadAllImages()
                        return
                    }
                    notifyAddSuccess()
                    return
                }

                // Each answer, whether it succeeds or fails, removes one path from the front, so
                // the list counts the uploads still pending: with three photos, the third answer
                // empties it.
                tag.contains("uploadImage") -> {
                    val editProductImageResponse = respondData.result as EditProductImageResponse
                    AppLogger.info("dev", "data.requestJsonStr =" + respondData.requestJsonStr)
                    AppLogger.info("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + editProductImageResponse.uid)
                    // The image is stored locally against the product built in submitProduct,
                    // using the uid and path returned by the server.
                    val productImage = SdkProductImage(editProductImageResponse.uid)
                    productImage.path = editProductImageResponse.imagePath
                    productImage.barcode = sdkProduct.barcode
                    productImage.productName = sdkProduct.name
                    productImage.sdkProduct = sdkProduct
                    ProductImageDao.getInstance().insert(productImage)
                    // 判断是否封面
                    if (coverImagePath != null && coverImagePath!!.contains(respondData.requestJsonStr)
                    ) {
                        uploadedImageUid = editProductImageResponse.uid
                    }
                    selectedPhotoPaths?.removeAt(0)
                    if (ListUtils.isEmpty(selectedPhotoPaths)) {
                        if (uploadedImageUid > 0) {
                            updateProductImages(uploadedImageUid)
                        } else {
                            notifyAddSuccess()
                        }
                        // an upload that failed before this last answer
                        if (imageUploadFailed) showToast(R.string.upload_image_fail)
                    }
                    return
                }

                tag.contains("guessProduct") -> {
                    val guess = respondData.result as SdkProductGuess
                    fillFromGuess(guess)
                    hideLoading()
                    return
                }

                tag.contains("updateProductImages") -> {
                    notifyAddSuccess()
                    return
                }

                else -> return
            }
        }
        // An add failure without a network error is posted to the loading dialog with status 2 and
        // the server's messages; a network error closes the dialog and shows the account dialog
        // instead.
        if (tag.contains("add_product")) {
            if (respondData.volleyError == null) {
                val event = LoadingEvent()
                event.tag = tag
                event.status = 2
                event.type = 0
                event.msg = respondData.allErrorMessage
                BusProvider.getInstance().post(event)
            } else {
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    AccountDialogHelper.getInstance().showDialog(this)
                }
            }
        } else if (tag.contains("guessProduct")) {
            hideLoading()
            // Timeouts and server-side errors show a message toast; any other network error goes
            // to the account dialog.
            if (respondData.volleyError != null && respondData.volleyError
                    .javaClass != TimeoutError::class.java
            ) {
                if (isActive) {
                    AccountDialogHelper.getInstance().showDialog(this)
                }
            } else {
                val msg = respondData.message
                if (StringUtils.isNullOrEmpty(msg)) {
                    showToast(R.string.guess_product_error)
                } else {
                    showMessage(msg)
                }
            }
        } else if (tag.contains("uploadImage")) {
            // A failed upload still counts down. When the last one answers, the product is
            // reported as added and an image failure toast follows, whichever answered last.
            imageUploadFailed = true
            selectedPhotoPaths?.removeAt(0)
            if (ListUtils.isEmpty(selectedPhotoPaths)) {
                notifyAddSuccess()
                hideLoading()
                showToast(R.string.upload_image_fail)
            }
        } else if (tag.contains("updateProductImages")) {
            if (respondData.volleyError == null) {
                val event = LoadingEvent()
                // Posted to the add_product tag, because that is the tag the loading dialog
                // listens on.
                event.tag = this@ProductAddFragment.tag + "add_product" // the dialog's tag
                event.status = 2
                event.type = 0
                event.msg = respondData.allErrorMessage
                BusProvider.getInstance().post(event)
            } else {
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    AccountDialogHelper.getInstance().showDialog(this)
                }
            }
        }
    }

    /**
     * Kotlin's infix and evaluates both sides, so every field runs its validity check and shows
     * its own error, even after one has failed.
     */
    fun submitProduct() {
        var valid = true
        valid = valid and barcode_et.testValidity()
        valid = valid and name_et.testValidity()
        valid = valid and stock_et.testValidity()
        valid = valid and sellprice_et.testValidity()
        // The category is checked before the validity result, so a missing category shows its
        // toast even when fields are also invalid.
        if (category == null) {
            showToast(R.string.select_category_first)
            return
        }
        if (!valid) return

        val barcode = barcode_et.text.toString()
        // A barcode already present in the local product table stops the submit before any request
        // is made.
        val existing = ProductDao.getInstance().queryFirst("barcode=?", arrayOf(barcode))
        if (existing != null) {
            showToast(R.string.has_same_barcode_product)
            return
        }
        // The product uid is derived from the barcode text, and customer price is set equal to the
        // sell price.
        val productUid = NumberUtils.barcodeToUid(barcode)
        sdkProduct = SdkProduct(productUid)
        sdkProduct.barcode = barcode
        sdkProduct.name = name_et.text.toString()
        sdkProduct.sdkCategory = category?.sdkCategory
        val sellPrice = NumberUtils.parseDecimal(sellprice_et.text.toString())
        sdkProduct.sellPrice = sellPrice
        sdkProduct.customerPrice = sellPrice
        sdkProduct.buyPrice =
            NumberUtils.parseDecimal(buyprice_et.text.toString())
        sdkProduct.stock =
            NumberUtils.parseDecimal(stock_et.text.toString())
        sdkProduct.isCustomerDiscount = 1
        sdkProduct.enable = 1
        sdkProduct.pinyin = ProductRequestHelper.toPinyin(name_et.text.toString())
        sdkProduct.isPoint = 1
        sdkProduct.sdkSupplier = supplier
        // 生鲜处理
        if (weigh_ll
                .visibility == View.VISIBLE && cb_weigh.isChecked
        ) {
            val productSetting = SdkProduct.ProductSetting()
            productSetting.isWeighing = 1
            sdkProduct.printProductSetting = productSetting
        }
        addProduct(sdkProduct)
    }

    private fun guessProduct() {
        // The tag is registered so that onHttpResponse accepts the answer; the loading dialog
        // opened here is closed by hideLoading in both the success and failure branches.
        val productTag = this@ProductAddFragment.tag + "guessProduct"
        ProductRequestHelper.guessProduct(barcode_et.text.toString(), productTag)
        requestTag(productTag)
        showLoading(R.string.guess_product)
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only events carrying this fragment's add_product tag are handled: action 6 opens the
        // product list and closes the activity, action 7 clears the form for another entry, and
        // action 8 passes the product to the listener.
        if (event.tag == this@ProductAddFragment.tag + "add_product") {
            when (event.actionCode) {
                6 -> {
                    openProductList()
                    activity.finish()
                }

                7 -> {
                    resetForm()
                }

                8 -> {
                    addListener?.onProductAdded(sdkProduct)
                }
            }
        }
    }

    private fun openProductList() {
        // Stores the new product with a quantity of one as the pending list that the product list
        // screen picks up.
        val product = Product(sdkProduct, BigDecimal.ONE)
        val products = ArrayList<Product>(1)
        products.add(product)
        RamStatic.loginData.pendingProducts = products
        ActivityNavigator.openProductList(activity)
    }

    private fun resetForm() {
        barcode_et.setText("")
        name_et.setText("")
        category_tv.text = ""
        category = null
        stock_et.setText("")
        sellprice_et.setText("")
        buyprice_et.setText("")
        // Clearing the fields also clears the photo lists, and refreshPhotoViews then shows an
        // empty add tile.
        barcodeFilled = false
        if (selectedPhotoIds != null) {
            selectedPhotoIds!!.clear()
        }
        if (selectedPhotoPaths != null) {
            selectedPhotoPaths!!.clear()
        }
        refreshPhotoViews()
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Type 0 events are accepted only while the fragment is active; writing the barcode fires
        // the watcher, so a guess follows after the delay.
        if (event.type == 0 && isActive) {
            val barcode = event.data
            if (StringUtils.isNotEmpty(barcode)) {
                activity.runOnUiThread {
                    barcode_et.setText(barcode)
                }
            }
        }
    }

    private fun addProduct(sdkProduct: SdkProduct) {
        val productTag = this@ProductAddFragment.tag + "add_product"
        val sdkProductList = ArrayList<SdkProduct>()
        sdkProductList.add(sdkProduct)
        ProductRequestHelper.addProducts(sdkProductList, productTag)
        requestTag(productTag)
        // The three labels are the extra buttons of the dialog opened with TYPE_EX_FUN; it is
        // built with the same tag as the request, so events posted to that tag reach it.
        val funNames = arrayOf(
            getString(R.string.label_print),
            getString(R.string.add_again),
            getString(R.string.back_to_menu)
        )
        loadingDialog = LoadingDialog.getInstance(
            productTag,
            UiHelper.getString(R.string.add_product_ing),
            LoadingDialog.TYPE_EX_FUN,
            funNames
        )
        loadingDialog.show(this)
    }

    /**
     * Each upload shares one tag, so onHttpResponse tells the answers apart only by their order
     * and their request JSON.
     */
    private fun uploadImage(code: String, path: String) {
        val uploadImageTag = this@ProductAddFragment.tag + "uploadImage"
        ProductRequestHelper.uploadImage(code, path, uploadImageTag)
        requestTag(uploadImageTag)
    }

    /**
     * All uploads are sent at once, each keyed by the barcode text; the failure flag is reset
     * first so a previous batch cannot affect this one.
     */
    private fun uploadAllImages() {
        imageUploadFailed = false
        selectedPhotoPaths?.let {
            for (path in it) {
                uploadImage(barcode_et.text.toString(), path)
            }
        }
    }

    /**
     * Status 1 with type 4 is posted to the dialog's add_product tag along with the success text;
     * the dialog then offers its follow-up actions.
     */
    private fun notifyAddSuccess() {
        val addProductTag = tag + "add_product"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = addProductTag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = UiHelper.getString(R.string.add_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    private fun fillFromGuess(guess: SdkProductGuess?) {
        if (guess != null) {
            // Set before writing the barcode, so the guessed value does not start another lookup;
            // a null guess leaves the form unchanged.
            barcodeFilled = true
            barcode_et.setText(guess.barcode)
            name_et.setText(guess.productName)
            sellprice_et.setText(
                NumberUtils.formatDecimal(
                    guess.sellPrice
                )
            )
            barcode_et.setSelection(
                barcode_et.length()
            )
        }
    }

    /**
     * Sends the uid of the cover image found during the uploads; its success answer in
     * onHttpResponse reports the product as added.
     */
    private fun updateProductImages(imageUid: Long) {
        val updateImagesTag = this@ProductAddFragment.tag + "updateProductImages"
        ProductRequestHelper.updateProductImages(imageUid, true, updateImagesTag)
        requestTag(updateImagesTag)
    }
}
