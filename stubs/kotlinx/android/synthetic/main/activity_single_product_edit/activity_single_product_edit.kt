// Stands in for the synthetic view properties the Gradle-only kotlin-android-extensions plugin generates for layout activity_single_product_edit.
package kotlinx.android.synthetic.main.activity_single_product_edit

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.andreabaccega.widget.FormEditText
import me.grantland.widget.AutofitTextView
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Nothing is cached here: every property read searches the view tree again, while the plugin
 * caches each view it finds for the activity.
 */
val Activity.title_tv get() = SyntheticViews.find<AutofitTextView>(this, R.id.title_tv)
val Activity.right_tv get() = SyntheticViews.find<TextView>(this, R.id.right_tv)
val Activity.goodsNoLl get() = SyntheticViews.find<LinearLayout>(this, R.id.goodsNoLl)
val Activity.goodsNoSignTv get() = SyntheticViews.find<TextView>(this, R.id.goodsNoSignTv)
val Activity.goodsNoEt get() = SyntheticViews.find<EditText>(this, R.id.goodsNoEt)
val Activity.goodsNoUnChangeTv get() = SyntheticViews.find<TextView>(this, R.id.goodsNoUnChangeTv)
val Activity.nameLl get() = SyntheticViews.find<LinearLayout>(this, R.id.nameLl)
val Activity.nameEt get() = SyntheticViews.find<FormEditText>(this, R.id.nameEt)
val Activity.nameUnChangeTv get() = SyntheticViews.find<TextView>(this, R.id.nameUnChangeTv)
val Activity.barcodeTv get() = SyntheticViews.find<TextView>(this, R.id.barcodeTv)
val Activity.categoryLl get() = SyntheticViews.find<LinearLayout>(this, R.id.categoryLl)
val Activity.categoryTv get() = SyntheticViews.find<TextView>(this, R.id.categoryTv)
val Activity.ctgDownArrowIv get() = SyntheticViews.find<ImageView>(this, R.id.ctgDownArrowIv)
val Activity.ctgUnChangeTv get() = SyntheticViews.find<TextView>(this, R.id.ctgUnChangeTv)
val Activity.colorLl get() = SyntheticViews.find<LinearLayout>(this, R.id.colorLl)
val Activity.colorTv get() = SyntheticViews.find<TextView>(this, R.id.colorTv)
val Activity.colorUnChangeTv get() = SyntheticViews.find<TextView>(this, R.id.colorUnChangeTv)
val Activity.colorDv get() = SyntheticViews.find<View>(this, R.id.colorDv)
val Activity.sizeLl get() = SyntheticViews.find<LinearLayout>(this, R.id.sizeLl)
val Activity.sizeTv get() = SyntheticViews.find<TextView>(this, R.id.sizeTv)
val Activity.sizeUnChangeTv get() = SyntheticViews.find<TextView>(this, R.id.sizeUnChangeTv)
val Activity.sizeDv get() = SyntheticViews.find<View>(this, R.id.sizeDv)
val Activity.sellPriceTv get() = SyntheticViews.find<TextView>(this, R.id.sellPriceTv)
val Activity.sellPriceEt get() = SyntheticViews.find<FormEditText>(this, R.id.sellPriceEt)
val Activity.buyPriceTv get() = SyntheticViews.find<TextView>(this, R.id.buyPriceTv)
val Activity.buyPriceEt get() = SyntheticViews.find<EditText>(this, R.id.buyPriceEt)
val Activity.stockEt get() = SyntheticViews.find<FormEditText>(this, R.id.stockEt)
val Activity.editSameProductDv get() = SyntheticViews.find<View>(this, R.id.editSameProductDv)
val Activity.editSameProductRl get() = SyntheticViews.find<RelativeLayout>(this, R.id.editSameProductRl)
val Activity.editSameProductBtn get() = SyntheticViews.find<Button>(this, R.id.editSameProductBtn)
val Activity.picture_mdf_ll get() = SyntheticViews.find<LinearLayout>(this, R.id.picture_mdf_ll)
