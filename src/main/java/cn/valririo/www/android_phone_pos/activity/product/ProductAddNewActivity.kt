package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal

/**
 * Host of the add-product forms. With a barcode (extra "prebarcode") or in a shop that is not
 * clothing or maternity it shows ProductAddFragment, else ColorSizeMultiFragment (colour x size
 * variants). Save submits the form; results of screens the form opened through this activity are
 * handed on to it. A product added and then "back" returns RESULT_OK with "product" (a Product).
 */
class ProductAddNewActivity : BaseActivity() {

    /** The form reports an added product (ColorSizeMultiFragment: the first variant). */
    interface Listener {
        fun onProductAdded(product: SdkProduct)
    }

    private var form: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        val bar = LinearLayout(this)
        val title = TextView(this)
        title.setText(R.string.menu_product_add)
        bar.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val save = Button(this)
        save.setText(R.string.save)
        save.setOnClickListener { submit() }
        bar.addView(save)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(bar)
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        val listener = object : Listener {
            override fun onProductAdded(product: SdkProduct) {
                val data = Intent()
                data.putExtra("product", Product(product, BigDecimal.ONE))
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        val barcode = intent.getStringExtra("prebarcode")
        val fragment: Fragment
        if (barcode == null && (RamStatic.isClothingIndustry() || RamStatic.isMaternityIndustry())) {
            val multi = ColorSizeMultiFragment()
            multi.setListener(listener)
            fragment = multi
        } else {
            val single = ProductAddFragment()
            val args = Bundle()
            args.putString("prebarcode", barcode)
            single.arguments = args
            single.setAddListener(listener)
            fragment = single
        }
        form = fragment
        fragmentManager.beginTransaction().add(container.id, fragment).commit()
    }

    private fun submit() {
        val fragment = form
        if (fragment is ProductAddFragment) {
            fragment.submitProduct()
        } else if (fragment is ColorSizeMultiFragment) {
            fragment.saveProduct()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        form?.onActivityResult(requestCode, resultCode, data)
    }
}
