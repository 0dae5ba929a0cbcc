/*
 * Shows a single-choice list of color or size entries passed in by the caller and returns the one
 * tapped. setupData reads the list, the mode and an optional preselection from the intent.
 * setupViews then titles the screen by mode and binds ColorAdapter over colorSizes. A tap returns
 * RESULT_OK with the entry under intentSelected and echoes intentType so the caller can tell color
 * from size; closing finishes without a result.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity2
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.vo.SdkProductColorSize
import java.io.Serializable

class PopColorSelector : BaseActivity2() {

    /**
     * 1 means color; any other value titles the screen for size.
     */
    private var selectorType = 1
    private lateinit var colorSizes: ArrayList<SdkProductColorSize>
    /**
     * Entry passed in as already chosen; null when none was given.
     */
    private var selectedSize: SdkProductColorSize? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_color_size_selector)
        // setupData must run first because the adapter and click handler read the lateinit
        // colorSizes.
        setupData()
        setupViews()
    }

    private fun setupData() {
        intent?.let {
            selectorType = it.getIntExtra("intentType", 1)
            colorSizes = it.getSerializableExtra("intentData") as ArrayList<SdkProductColorSize>
            if (it.getSerializableExtra("intentSelected") != null) {
                selectedSize = it.getSerializableExtra("intentSelected") as SdkProductColorSize
            }
        }
    }

    private fun setupViews() {
        // Finishing without setResult leaves the Activity default, so the caller receives
        // RESULT_CANCELED with null data.
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener {
            //关闭时不设置result
            finish()
        }
        if (selectorType == 1) {
            findViewById<TextView>(R.id.title_tv).text = getString(R.string.select_color)
        } else {
            findViewById<TextView>(R.id.title_tv).text = getString(R.string.select_size)
        }
        findViewById<ListView>(R.id.itemLs).adapter = ColorAdapter()
        findViewById<ListView>(R.id.itemLs).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val size = colorSizes[position]
            val intent = Intent()
            // The reply uses the same keys as the request, so the caller reads the answer under
            // the names it sent.
            intent.putExtra("intentSelected", size as Serializable)
            intent.putExtra("intentType", selectorType)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    internal inner class ColorAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewHolder: ViewHolder
            var view: View? = null
            // Inflates a row and tags it with a holder only for new views; recycled views reuse
            // the tagged holder.
            if (convertView == null) {
                view = LayoutInflater.from(this@PopColorSelector)
                        .inflate(R.layout.adapter_single_radio, parent, false)
                viewHolder = ViewHolder(view)
                view!!.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.bind(position)
            return view
        }

        override fun getItem(position: Int): Any {
            return getColorSize(position)
        }

        fun getColorSize(position: Int): SdkProductColorSize {
            return colorSizes.get(position)
        }


        override fun getCount(): Int {
            return colorSizes.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        internal inner class ViewHolder(private val view: View) {
            private val nameTv: TextView = view.findViewById(R.id.name_tv)
            private val checkIv: ImageView = view.findViewById(R.id.check_iv)
            fun bind(position: Int) {
                val size = colorSizes[position]
                nameTv.text = size.name
                // The check's activated state is set only when a preselection exists; that marks
                // the entry equal to it and clears the rest.
                if (selectedSize != null) {
                    checkIv.isActivated = size == selectedSize
                }
            }
        }
    }
}
