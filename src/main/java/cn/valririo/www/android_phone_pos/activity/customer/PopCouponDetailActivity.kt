/*
 * Shows one customer coupon received in the "args_coupon" extra and returns it to the caller when
 * the use button is tapped. onCreate inflates the layout, reads the coupon into the lateinit
 * field, and then fills the code, name, validity and description views, so the field must be set
 * before binding starts. The validity text is the trimmed date range from formatValidity, followed
 * by the promotion's available time window when both of its ends are present.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import cn.valririo.www.android_phone_pos.selfhelpH5.R.id as ViewIds
import cn.valririo.www.android_phone_pos.base.BaseActivity2
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.anim.StringUtils
import cn.valririo.www.order.CouponConverter
import cn.valririo.www.vo.CustomerPromotionCoupon

class PopCouponDetailActivity : BaseActivity2() {

    private lateinit var coupon: CustomerPromotionCoupon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_coupon_detail)
        // This must run before bindCouponViews, which reads the lateinit coupon; if the extra is
        // absent, casting null to the non-null type throws.
        loadCouponArgument()

        bindCouponViews()
    }

    private fun loadCouponArgument() {
        if (intent != null) {
            coupon = intent.getSerializableExtra("args_coupon") as CustomerPromotionCoupon
        }
    }

    private fun bindCouponViews() {
        findViewById<TextView>(ViewIds.codeTv).text = coupon.code
        findViewById<TextView>(ViewIds.nameTv).text = coupon.promotionCoupon.name

        var validity = formatValidity(coupon)
        val beginTime = coupon.promotionCoupon.avaliableBeginTime
        val endTime = coupon.promotionCoupon.avaliableEndTime
        if (beginTime != null && endTime != null) {
            validity += "  $beginTime -- $endTime"
        }
        findViewById<TextView>(ViewIds.dateTimeTv).text = validity

        val usageText = CouponConverter.getUsageDesc(coupon.promotionCoupon.uid)
        val descSb = StringBuilder()
        // Only the parts that are present get numbers: with no usage text the description is
        // numbered 1, and with both the usage text is 1 and the description is 2.
        var descIndex = 1
        if (usageText != null && usageText.isNotEmpty()) {
            descSb.append(descIndex++).append('.').append(usageText).append(";\n")
        }
        if (coupon.promotionCoupon.description.isNotEmpty()) {
            descSb.append(descIndex).append('.').append(coupon.promotionCoupon.description).append(";\n")
        }
        findViewById<TextView>(ViewIds.descTv).text = descSb.toString()

        // The same coupon goes back under the same "args_coupon" key with RESULT_OK, and the
        // screen closes.
        findViewById<TextView>(ViewIds.useTv).setOnClickListener {
            val it = Intent()
            it.putExtra("args_coupon", coupon)
            setResult(RESULT_OK, it)
            finish()
        }
    }

    // 有效期：开始取领券时间与活动开始时间中较晚者，结束取过期时间与活动结束时间中较早者，均截取到日期
    private fun formatValidity(coupon: CustomerPromotionCoupon): String {
        val calc = coupon.promotionCoupon

        var startDate = calc.startDate
        val createdDateTime = coupon.createdDateTime
        // Dates are compared as strings, so the later start wins lexically; this matches time
        // order only when both values share one zero-padded layout. An empty createdDateTime keeps
        // the promotion's startDate.
        if (!StringUtils.isEmpty(createdDateTime) && createdDateTime.compareTo(startDate) > 0) {
            startDate = createdDateTime
        }
        // Only values longer than 10 characters are cut to their first 10, so a 19-character
        // date-time keeps its date part and shorter values are left unchanged.
        if (!StringUtils.isEmpty(startDate) && startDate.length > 10) startDate = startDate.substring(0, 10)
        var endDate = calc.endDate

        val expiredDate = coupon.expiredDate
        if (!TextUtils.isEmpty(expiredDate)) {
            // The earlier of the promotion end and the coupon expiry wins; an empty expiredDate
            // leaves endDate unchanged.
            if (endDate.compareTo(expiredDate) > 0) {
                endDate = expiredDate
            }
        }
        if (!StringUtils.isEmpty(endDate) && endDate.length > 10) endDate = endDate.substring(0, 10)
        return startDate + " - " + endDate
    }

    companion object
}
