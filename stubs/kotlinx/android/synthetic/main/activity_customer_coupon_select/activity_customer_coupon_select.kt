// Stands in for the synthetic view properties the Gradle-only kotlin-android-extensions plugin generates for layout activity_customer_coupon_select.
package kotlinx.android.synthetic.main.activity_customer_coupon_select

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import me.grantland.widget.AutofitTextView
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again, while the plugin keeps the views it has found in a cache for
 * each activity.
 */
val Activity.keyboardFl get() = SyntheticViews.find<FrameLayout>(this, R.id.keyboardFl)
val Activity.title_tv get() = SyntheticViews.find<AutofitTextView>(this, R.id.title_tv)
val Activity.inputLl get() = SyntheticViews.find<LinearLayout>(this, R.id.inputLl)
val Activity.inputEt get() = SyntheticViews.find<EditText>(this, R.id.inputEt)
val Activity.checkCouponTv get() = SyntheticViews.find<TextView>(this, R.id.checkCouponTv)
val Activity.scanIv get() = SyntheticViews.find<ImageView>(this, R.id.scanIv)
val Activity.couponRecyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.couponRecyclerView)
val Activity.confirmBtn get() = SyntheticViews.find<Button>(this, R.id.confirmBtn)
