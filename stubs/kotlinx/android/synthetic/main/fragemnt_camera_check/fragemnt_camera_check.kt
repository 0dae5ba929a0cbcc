// Stands in for the synthetic view properties the Gradle-only kotlin-android-extensions plugin generates for layout fragemnt_camera_check.
package kotlinx.android.synthetic.main.fragemnt_camera_check

import android.app.Fragment
import android.widget.ListView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.barcode_v get() = SyntheticViews.find<DecoratedBarcodeView>(this, R.id.barcode_v)
val Fragment.checked_ls get() = SyntheticViews.find<ListView>(this, R.id.checked_ls)
