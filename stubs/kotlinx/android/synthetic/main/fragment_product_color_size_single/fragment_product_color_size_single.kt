// Stands in for the synthetic view properties the Gradle-only kotlin-android-extensions plugin generates for layout fragment_product_color_size_single.
package kotlinx.android.synthetic.main.fragment_product_color_size_single

import android.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.andreabaccega.widget.FormEditText
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read searches the fragment's view again, while the plugin keeps the views it has found in a
 * cache for each fragment.
 */
val Fragment.barcode_et get() = SyntheticViews.find<FormEditText>(this, R.id.barcode_et)
val Fragment.name_et get() = SyntheticViews.find<FormEditText>(this, R.id.name_et)
val Fragment.stock_et get() = SyntheticViews.find<FormEditText>(this, R.id.stock_et)
val Fragment.sellprice_et get() = SyntheticViews.find<FormEditText>(this, R.id.sellprice_et)
val Fragment.buyprice_et get() = SyntheticViews.find<EditText>(this, R.id.buyprice_et)
val Fragment.sell_price_tv get() = SyntheticViews.find<TextView>(this, R.id.sell_price_tv)
val Fragment.buy_price_tv get() = SyntheticViews.find<TextView>(this, R.id.buy_price_tv)
val Fragment.supplier_tv get() = SyntheticViews.find<TextView>(this, R.id.supplier_tv)
val Fragment.category_tv get() = SyntheticViews.find<TextView>(this, R.id.category_tv)
val Fragment.create_btn get() = SyntheticViews.find<Button>(this, R.id.create_btn)
val Fragment.scan_iv get() = SyntheticViews.find<ImageView>(this, R.id.scan_iv)
val Fragment.category_ll get() = SyntheticViews.find<LinearLayout>(this, R.id.category_ll)
val Fragment.supplier_ll get() = SyntheticViews.find<LinearLayout>(this, R.id.supplier_ll)
val Fragment.scan_dv get() = SyntheticViews.find<View>(this, R.id.scan_dv)
val Fragment.create_dv get() = SyntheticViews.find<View>(this, R.id.create_dv)
val Fragment.dv_weigh get() = SyntheticViews.find<View>(this, R.id.dv_weigh)
val Fragment.weigh_ll get() = SyntheticViews.find<LinearLayout>(this, R.id.weigh_ll)
val Fragment.cb_weigh get() = SyntheticViews.find<CheckBox>(this, R.id.cb_weigh)
val Fragment.picture_mdf_ll get() = SyntheticViews.find<LinearLayout>(this, R.id.picture_mdf_ll)
