/*
 * Lets the cashier choose which coupons apply to the current sale. loadCouponData builds
 * validCoupons from the customer's coupons, found in RamStatic's selling data or else in an Intent
 * extra, and preselects earlier-used coupons into selectedCoupons. setupViews shows validCoupons
 * in a RecyclerView where tapping a row toggles its selection. A typed or scanned code goes to
 * CouponConverter.checkCouponCode, and the Otto handler onHttpRespond puts the returned coupon at
 * the front. Confirm writes selectedCoupons back to sellingData.usedCoupons and finishes with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.app.RamStatic
import cn.valririo.www.android_phone_pos.util.UiHelper
import cn.valririo.www.android_phone_pos.util.ActivityLauncher
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.log.AppLogger
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.anim.DateUtils
import cn.valririo.www.anim.ListUtils
import cn.valririo.www.anim.StringUtils
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.order.CouponConverter
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkPromotionCoupon
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_customer_coupon_select.*

class CustomerCouponSelectActivity : BaseActivity(), View.OnClickListener {

    /* ————————————————————————————————————————————————
     * 字段
     * ———————————————————————————————————————————————— */
    private var fromCustomerCenter = 0
    // Built in setupViews, so it is null before that; callers use ?. except onHttpRespond, which
    // runs only after a request started from the built screen.
    private var adapter: CouponAdapter? = null
    // The adapter is handed this list when it is built, but CouponViewHolder.bindData reads the
    // field directly. It is reassigned only in loadCouponData, which must run before setupViews so
    // both refer to the same list.
    private var validCoupons: ArrayList<CustomerPromotionCoupon> = arrayListOf()
    // Drives each row's checkmark through equals-based contains/remove. On confirm this very list,
    // not a copy, becomes sellingData.usedCoupons.
    private val selectedCoupons: ArrayList<CustomerPromotionCoupon> = arrayListOf()
    // Raw customer coupons, used only as input to CouponConverter.toPromotionCoupons.
    private val customerCoupons: ArrayList<CustomerCoupon> = arrayListOf()
    // Created eagerly; it is attached to keyboardFl and wired to inputEt in setupViews.
    private val numberKeyboardFragment = NumberKeyboardFragment.newInstance()

    /* ————————————————————————————————————————————————
     * onCreate
     * ———————————————————————————————————————————————— */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_coupon_select)

        initBaseViews()
        // Must precede setupViews: the adapter is created over validCoupons, which this step may
        // replace.
        loadCouponData()
        setupViews()
    }

    private fun loadCouponData() {
        // A value of 1 hides the code-entry row in setupViews. Any other value, including the
        // default 0, keeps it.
        fromCustomerCenter = intent.getIntExtra("fromCustomerCenter", 0)
        //优惠券数据
        // 优先从全局单例取，取不到再从 Intent extra 取
        if (ListUtils.isNotEmpty(RamStatic.loginData.sellingData.customerCoupons)) {
            customerCoupons.addAll(RamStatic.loginData.sellingData.customerCoupons)
        } else {
            val extra = intent.getSerializableExtra("customerCoupons")
            if (extra != null) customerCoupons.addAll(extra as ArrayList<CustomerCoupon>)
        }

        if (customerCoupons.isNotEmpty()) {
            // Left as the initial empty list when there are no customer coupons.
            validCoupons = CouponConverter.toPromotionCoupons(customerCoupons) as ArrayList<CustomerPromotionCoupon>
        }
        if (ListUtils.isNotEmpty(RamStatic.loginData.sellingData.usedCoupons)) {
            selectedCoupons.addAll(RamStatic.loginData.sellingData.usedCoupons)
        }
        // Runs after validCoupons is built so that used coupons missing from the customer's list
        // still get a row.
        addManualCoupons()
    }

    private fun addManualCoupons() {
        if (ListUtils.isNotEmpty(RamStatic.loginData.sellingData.usedCoupons)) {
            for (c in RamStatic.loginData.sellingData.usedCoupons) {
                // A used coupon is added when it is absent and was added manually, or when no
                // member is logged in. Each insert goes to index 0, so with usedCoupons [A, B]
                // both missing, B ends up above A.
                if (!validCoupons.contains(c) &&
                    (c.isManualAdd() || RamStatic.loginData.sellingData.loginMember == null)
                ) {
                    validCoupons.add(0, c)
                }
            }
        }
    }

    private fun setupViews() {
        // Launched from the customer center, the page only lists coupons and offers no code entry.
        if (fromCustomerCenter == 1) inputLl.visibility = View.GONE
        if (ViewUtils.supportScan()) scanIv.visibility = View.VISIBLE else scanIv.visibility = View.GONE
        // Text reaches inputEt through numberKeyboardFragment, which setInputView links to it
        // below.
        UiHelper.disableSoftInput(inputEt)

        title_tv.text = getString(R.string.select_coupon)

        couponRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        couponRecyclerView.addItemDecoration(SpacingItemDecoration())
        adapter = CouponAdapter(this, validCoupons, couponRecyclerView).also { a ->
            a.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The toggle stores CouponConverter.toApplyCoupon's result, not the row
                    // object. A null result makes the tap do nothing, and only that row is
                    // redrawn.
                    val coupon = validCoupons[position]
                    val applyPromotionCoupon = CouponConverter.toApplyCoupon(coupon)
                    if (applyPromotionCoupon != null) {
                        if (selectedCoupons.contains(applyPromotionCoupon)) {
                            selectedCoupons.remove(applyPromotionCoupon)
                        } else {
                            selectedCoupons.add(applyPromotionCoupon)
                        }
                        adapter?.notifyItemChanged(position)
                    }
                }
            })
        }
        couponRecyclerView.adapter = adapter
        numberKeyboardFragment.setInputView(inputEt)
        numberKeyboardFragment.applyMode(8)
        fragmentManager.beginTransaction()
            .add(R.id.keyboardFl, numberKeyboardFragment, numberKeyboardFragment.javaClass.name)
            .commit()
        numberKeyboardFragment.setOnActionListener(object : NumberKeyboardFragment.OnActionListener {
            override fun onAction(action: String?) {
                AppLogger.log("dev", "合券！！！！！！")
                // CLOSE only hides the keyboard. OK submits the code exactly as checkCouponTv
                // does, and nothing is sent when the input is empty.
                if ("CLOSE" == action) {
                    keyboardFl.visibility = View.GONE
                } else if ("OK" == action) {
                    if (inputEt.text.toString().isNotEmpty()) {
                        applyCouponCode(inputEt.text.toString())
                    }
                }
            }
        })
        keyboardFl.visibility = View.GONE

        // Starts activated and disabled for the empty input. The watcher keeps the two flags
        // opposite: an empty input gives activated true and enabled false.
        checkCouponTv.isActivated = true
        checkCouponTv.isEnabled = false
        checkCouponTv.setOnClickListener(this)
        inputEt.setOnClickListener(this)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                checkCouponTv.isActivated = inputEt.text.toString().isEmpty()
                checkCouponTv.isEnabled = inputEt.text.toString().isNotEmpty()
            }
        })
        confirmBtn.setOnClickListener(this)
        scanIv.setOnClickListener(this)
    }

    private fun applyCouponCode(code: String) {
        // The tag is registered through addRequestTag so onHttpRespond accepts only this request's
        // reply. The loading view stays up until that reply arrives.
        val applyTag = tag + "valid-coupon"
        CouponConverter.checkCouponCode(code, applyTag)
        addRequestTag(applyTag)
        showLoading()
    }

    /* ————————————————————————————————————————————————
     * onActivityResult
     * ———————————————————————————————————————————————— */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 58 is the request code passed to ActivityLauncher.startScan in onClick.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                val qrCode = data?.getStringExtra("qrCode")
                if (!StringUtils.isEmpty(qrCode)) {
                    // Fills in the scanned code and moves the cursor to its end. performClick then
                    // runs the checkCouponTv branch, which submits the code because the input is
                    // no longer empty.
                    inputEt.setText(qrCode)
                    inputEt.setSelection(qrCode!!.length)
                    checkCouponTv.performClick()
                }
            }
            // A scan result never falls through to the checks below.
            return
        }
        // An "args_coupon" result is added to the selection only if it is not selected already,
        // then every row is redrawn.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            val coupon = data?.getSerializableExtra("args_coupon")
            if (coupon != null && !selectedCoupons.contains(coupon)) {
                selectedCoupons.add(coupon as CustomerPromotionCoupon)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        // Otto delivers every ApiRespondData posted on the bus, so replies whose tag was not
        // registered here are ignored.
        if (!requestTags.contains(data.tag)) return
        hideLoading()
        if (data.isSuccess) {
            val spc = data.result as SdkPromotionCoupon
            AppLogger.log("dev", "sdkPromotionCoupon  ====== " + spc.name)
            // The code is read from inputEt when the reply arrives, not when the request was sent.
            val code = inputEt.text.toString()
            val customerPromotionCoupon = CustomerPromotionCoupon.Builder(true, code, spc).create()
            // A coupon new to the list is inserted at the top of both lists, so it shows as
            // selected. The adapter gets the list again and is reattached to redraw.
            if (!validCoupons.contains(customerPromotionCoupon)) {
                validCoupons.add(0, customerPromotionCoupon)
                selectedCoupons.add(0, customerPromotionCoupon)
                adapter!!.setDataList(validCoupons)
                couponRecyclerView.adapter = adapter
                numberKeyboardFragment.clear()
            } else {
                // A coupon already listed is selected if it is not yet. The list then scrolls to
                // it; indexOf's -1 is guarded against.
                if (!selectedCoupons.contains(customerPromotionCoupon)) {
                    selectedCoupons.add(0, customerPromotionCoupon)
                    adapter?.notifyDataSetChanged()
                    numberKeyboardFragment.clear()
                }
                val index = validCoupons.indexOf(customerPromotionCoupon)
                if (index != -1) {
                    couponRecyclerView.smoothScrollToPosition(index)
                }
            }
        } else {
            // The input is cleared on any failure. A volleyError shows the generic network
            // message; otherwise the server's error text is shown.
            numberKeyboardFragment.clear()
            if (data.volleyError != null) {
                toastResource(R.string.net_error_warning)
            } else {
                toastMessage(data.allErrorMessage)
            }
        }
    }

    /* ————————————————————————————————————————————————
     * 事件处理
     * ———————————————————————————————————————————————— */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.inputEt -> {
                if (keyboardFl.visibility == View.GONE) keyboardFl.visibility = View.VISIBLE
            }

            R.id.scanIv -> {
                ActivityLauncher.startScan(this, 58)
            }

            R.id.checkCouponTv -> {
                if (inputEt.text.toString().isNotEmpty()) {
                    applyCouponCode(inputEt.text.toString())
                }
            }

            /* ---------- 确认选择 ---------- */
            R.id.confirmBtn -> {
                // From here the global selling data and this screen share one list object.
                RamStatic.loginData.sellingData.usedCoupons = selectedCoupons
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first closes an open number keyboard and consumes the key. Only a second press
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardFl.visibility == View.VISIBLE) {
            keyboardFl.visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Start is the later of the promotion start and the coupon's creation time; end is the earlier
    // of the promotion end and the coupon's expiry. Both are compared as plain strings and then
    // cut to their first 10 characters, so a 19-character timestamp keeps only its leading 10.
    private fun getCouponDateRange(coupon: CustomerPromotionCoupon): String {
        // A coupon without a promotion gives an empty range.
        val promotion = coupon.getPromotionCoupon() ?: return ""
        var realStart = promotion.getStartDate()
        val assignTime = coupon.getCreatedDateTime()
        if (!StringUtils.isEmpty(assignTime) && assignTime.compareTo(realStart) > 0) {
            realStart = assignTime
        }
        if (!StringUtils.isEmpty(realStart) && realStart.length > 10) {
            realStart = realStart.substring(0, 10)
        }
        var realEnd = promotion.getEndDate()
        val expire = coupon.getExpiredDate()
        // An empty expiry keeps the promotion's end date.
        if (!TextUtils.isEmpty(expire) && realEnd.compareTo(expire) > 0) {
            realEnd = expire
        }
        if (!StringUtils.isEmpty(realEnd) && realEnd.length > 10) {
            realEnd = realEnd.substring(0, 10)
        }
        return "$realStart - $realEnd"
    }

    /* ————————————————————————————————————————————————
     * 适配器
     * ———————————————————————————————————————————————— */
    inner class CouponAdapter(
        private val context: Context,
        dataList: List<CustomerPromotionCoupon>,
        recyclerView: RecyclerView
    ) : BaseRecyclerViewAdapter<CustomerPromotionCoupon>(dataList, recyclerView) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_customer_coupon_new, parent, false)
            return CouponViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as CouponViewHolder).bindData(position)
        }

        /**
         * Every row uses the same holder type.
         */
        override fun getViewType(position: Int): Int = 1

        inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val selectIv: ImageView = itemView.findViewById(R.id.selectIv)
            private val codeTv: TextView = itemView.findViewById(R.id.codeTv)
            private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
            private val dateTimeTv: TextView = itemView.findViewById(R.id.dateTimeTv)
            private val detailTv: TextView = itemView.findViewById(R.id.detailTv)

            fun bindData(position: Int) {
                // Indexes the activity's validCoupons field, which matches the adapter's data only
                // while both refer to the same list.
                val coupon = validCoupons[position]
                val promotion = coupon.getPromotionCoupon()
                codeTv.text = coupon.getCode()

                val dateRange = getCouponDateRange(coupon)
                if (promotion != null) {
                    // The start check below is a plain string compareTo, so the current time gets
                    // a ".0" suffix before the two are compared.
                    val nowDateTime = DateUtils.getNowDateTime() + ".0"
                    var startDate = promotion.getStartDate()
                    val assignTime = coupon.getCreatedDateTime()
                    if (!StringUtils.isEmpty(assignTime) && assignTime.compareTo(startDate) > 0) {
                        startDate = assignTime
                    }
                    val sb = StringBuilder()
                    // 开始时间晚于当前时间的券尚未生效，显示为无效
                    if (startDate.compareTo(nowDateTime) > 0) {
                        sb.append("[").append(getString(R.string.invalid)).append("] ")
                            .append(promotion.getName())
                        itemView.isEnabled = false
                        selectIv.visibility = View.INVISIBLE
                        detailTv.visibility = View.INVISIBLE
                    } else {
                        sb.append(promotion.getName())
                        itemView.isEnabled = true
                        selectIv.visibility = View.VISIBLE
                        detailTv.visibility = View.VISIBLE
                    }
                    // Checks membership of the row object itself in selectedCoupons.
                    selectIv.isActivated = selectedCoupons.contains(coupon)
                    nameTv.text = sb.toString()
                    val abt = promotion.getAvaliableBeginTime()
                    val aet = promotion.getAvaliableEndTime()
                    // The daily available time window is appended only when both its begin and end
                    // are set.
                    dateTimeTv.text = if (abt != null && aet != null)
                        "$dateRange  $abt -- $aet" else dateRange

                    // The listener is set again on every bind, so a recycled holder opens the
                    // coupon it currently shows.
                    detailTv.setOnClickListener {
                        AppLogger.log("dev", "详情")
                        ActivityNavigator.startCouponDetail(this@CustomerCouponSelectActivity, coupon)
                    }
                } else {
                    // Without a promotion there is nothing to select or detail; the row shows the
                    // invalid-coupon text and whatever getCouponDateRange returns, which is empty
                    // here.
                    selectIv.visibility = View.INVISIBLE
                    detailTv.visibility = View.INVISIBLE
                    nameTv.setText(R.string.coupon_invalid)
                    dateTimeTv.text = dateRange
                }
            }
        }
    }

    inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val spacing = UiHelper.getDimen(R.dimen.dp_12)
            // Only the first item gets top spacing; the gaps between items come from each item's
            // bottom offset, so spacing is not doubled.
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = spacing
            outRect.left = spacing
            outRect.right = spacing
            outRect.bottom = spacing
        }
    }

    companion object
}
