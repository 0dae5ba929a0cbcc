// Stands in for the synthetic view properties the Gradle-only kotlin-android-extensions plugin generates for layout activity_check_product_search.
package kotlinx.android.synthetic.main.activity_check_product_search

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.keyboard_fl get() = SyntheticViews.find<FrameLayout>(this, R.id.keyboard_fl)
val Activity.keyword_et get() = SyntheticViews.find<EditText>(this, R.id.keyword_et)
val Activity.lv get() = SyntheticViews.find<ListView>(this, R.id.lv)
val Activity.clear_iv get() = SyntheticViews.find<ImageView>(this, R.id.clear_iv)
