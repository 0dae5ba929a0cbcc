/*
 * Lets the user drill down a category tree and return one leaf category to the caller. setupData
 * loads the top-level list and records, in categoryMap, every ancestor of the preselected
 * category. setupViews then wires a ListView whose CategoryAdapter2 reads categoryOptions, so each
 * navigation step replaces that list and installs a new adapter. Tapping a row with children
 * descends a level, the back arrow climbs through the parent lookup, and tapping a childless row
 * finishes with RESULT_OK. parentUid tracks the level on screen, so the add-category footer and
 * refresh events work on that same level.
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
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity2
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.CategoryDao2 as TableCategory
import cn.valririo.www.log.AppLogger
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkCategoryOption
import com.squareup.otto.Subscribe
import java.io.Serializable

/**
 * 分类选择，有下级分类时逐级进入
 */
class PopCategorySelectActivity : BaseActivity2(), View.OnClickListener {

    /**
     * Rows of the level currently shown; the adapter reads it on every call, so it must be
     * replaced before a new adapter is set.
     */
    private lateinit var categoryOptions: List<SdkCategoryOption>
    /**
     * Category whose children are on screen; it is null until the user first descends, and the
     * back arrow does nothing while it is null.
     */
    private var currentParentOption: SdkCategoryOption? = null
    /**
     * Category the caller passes in under categorySelected; childless rows equal to it get the
     * activated check mark.
     */
    private var selectedOption: SdkCategoryOption? = null
    /**
     * Uid of the category whose children are shown, 0 for the top level; it is passed to the
     * add-category screen, and reloadCategories uses it to choose which list to load.
     */
    private var parentUid = 0L
    /**
     * Keys are the ancestors of selectedOption and values are their child lists; only the keys are
     * read, to mark rows on the path to the selection.
     */
    private lateinit var categoryMap: HashMap<SdkCategoryOption, List<SdkCategoryOption>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_select)
        setupAfterContentView()
        // Data must be loaded first because setupViews creates the adapter, which reads the
        // lateinit categoryOptions and categoryMap.
        setupData()
        setupViews()
    }

    private fun setupData() {
        intent?.run {
            if (getSerializableExtra("categorySelected") != null) {
                selectedOption = getSerializableExtra("categorySelected") as SdkCategoryOption
            }
        }
        /**
         * 临时切换销售模式加载分类，加载后恢复原模式
         */
        val allCategoryCtrl = RamStatic.sellingMrg
        val saleMode: Int = allCategoryCtrl.saleMode
        allCategoryCtrl.saleMode = 3
        allCategoryCtrl.loadCategories()
        allCategoryCtrl.saleMode = saleMode
        // Copying decouples the shown list from later changes to the shared RamStatic list.
        categoryOptions = ArrayList(RamStatic.categoryOptions)
        categoryMap = HashMap(1)
        buildCategoryMap(selectedOption)
    }

    /**
     * 记录已选分类的各级父分类及其下级分类
     */
    private fun buildCategoryMap(option: SdkCategoryOption?) {
        // Recurses upward: for selected C under B under A, it stores the child lists of B and A
        // and stops when A has no parent; with no preselection the map stays empty.
        if (option == null) {
            return
        }
        val categoryDao: TableCategory = TableCategory.getInstance()
        val parentCategol: SdkCategoryOption? = categoryDao.getParentCategory(option.categoryUid)
        if (parentCategol != null) {
            val categoryGoodsList: List<SdkCategoryOption> =
                RamStatic.sellingMrg
                    .getCategoryOptions(parentCategol.categoryUid, false)
            categoryMap[parentCategol] = categoryGoodsList
            buildCategoryMap(parentCategol)
        }
    }

    private fun setupViews() {
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener(this)
        findViewById<ListView>(R.id.item_ls).apply {
            adapter = CategoryAdapter2()
        }
        // Row clicks choose between descending and finishing by whether the tapped category has
        // children.
        findViewById<ListView>(R.id.item_ls).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val category = categoryOptions[position]
                // parentUid is updated before the branch, so after a descent it names the level
                // now shown.
                parentUid = category.sdkCategory.uid
                val subCategories: List<SdkCategoryOption>? = RamStatic.sellingMrg
                    .getCategoryOptions(category.sdkCategory.uid, false)
                if (subCategories != null && subCategories.size > 0) {
                    /**
                     * 有下级分类
                     */
                    findViewById<ImageView>(R.id.back_iv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.title_tv).text = category.sdkCategory.name
                    // The list is replaced before the new adapter is set, since CategoryAdapter2
                    // reads categoryOptions on each call.
                    categoryOptions = ArrayList(subCategories)
                    findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
                    currentParentOption = category
                } else {
                    /**
                     * 已经是最后一级分类
                     */
                    val intent = Intent()
                    // The chosen leaf is returned under the same categorySelected key the caller
                    // used to pass the preselection.
                    intent.putExtra("categorySelected", category as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        // The footer is added once and stays while adapters are swapped; it opens the add-category
        // screen for whatever level parentUid names at click time.
        val footView: View =
            LayoutInflater.from(this).inflate(R.layout.foot_add_category, null)
        footView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityNavigator.openAddCategory(this@PopCategorySelectActivity, parentUid)
            }
        })
        findViewById<ListView>(R.id.item_ls).addFooterView(footView)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_ib -> {
                // Close returns RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.back_iv -> {
                // Back climbs one level: with B current under A, it shows the children of A,
                // titles the screen with A and makes A current; when the current category has no
                // parent it returns to the top-level list with parentUid 0.
                if (currentParentOption != null) {
                    val parentCategory: SdkCategoryOption? = TableCategory.getInstance()
                        .getParentCategory(currentParentOption!!.categoryUid)
                    if (parentCategory != null) {
                        parentUid = parentCategory.categoryUid
                        val parentCategoryOptions: List<SdkCategoryOption>? = RamStatic.sellingMrg
                            .getCategoryOptions(parentCategory.categoryUid, false)
                        // If no child list comes back for the parent, the screen stays on the
                        // current level.
                        if (parentCategoryOptions != null) {
                            findViewById<TextView>(R.id.title_tv).setText(parentCategory.sdkCategory.name)
                            categoryOptions = ArrayList(parentCategoryOptions)
                            findViewById<ListView>(R.id.item_ls).adapter =
                                CategoryAdapter2()
                            currentParentOption = parentCategory
                        }
                    } else {
                        parentUid = 0
                        /**
                         * 回到顶级分类列表
                         */
                        findViewById<ImageView>(R.id.back_iv).visibility = View.GONE
                        findViewById<TextView>(R.id.title_tv).text =
                            getString(R.string.category_select)
                        categoryOptions = ArrayList(RamStatic.categoryOptions)
                        findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
                    }
                }
            }
        }
    }

    inner class ViewHolder internal constructor(private val view: View) {
        var nameTv: TextView = view.findViewById(R.id.name_tv)
        var subcategoryTv: TextView = view.findViewById(R.id.subcategory_tv)
        var arrowIv: ImageView = view.findViewById(R.id.arrow_iv)
        var checkIv: ImageView = view.findViewById(R.id.check_iv)
        /**
         * Every field is set on each bind because the row view may be recycled from another
         * category.
         */
        fun bind(categoryOption: SdkCategoryOption) {
            nameTv.text = categoryOption.sdkCategory.name
            subcategoryTv.text = ""
            val categoryGoodsList: List<SdkCategoryOption>? =
                RamStatic.sellingMrg
                    .getCategoryOptions(categoryOption.sdkCategory.uid, false)
            // Rows with children show an arrow; if they are keys of categoryMap, they also show
            // the has_select_category text formatted with the row's own name.
            if (categoryGoodsList != null && categoryGoodsList.size > 0) {
                arrowIv.visibility = View.VISIBLE
                checkIv.visibility = View.GONE
                for ((key) in categoryMap) {
                    if (categoryOption == key) {
                        subcategoryTv.text = getString(
                            R.string.has_select_category,
                            categoryOption.sdkCategory.name
                        )
                        break
                    }
                }
            } else {
                arrowIv.visibility = View.GONE
                // Childless rows can be picked; only the one equal to the preselection shows an
                // activated check.
                if (categoryOption == selectedOption) {
                    checkIv.visibility = View.VISIBLE
                    checkIv.setActivated(true)
                } else {
                    checkIv.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only request code 118 with RESULT_OK shows the success dialog, which the user can cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            118 -> {
                if (resultCode == Activity.RESULT_OK) {
                    ConfirmDialog2.newInstance(R.string.hys_add_category_success_notice)
                        .apply {
                            isCancelable = true
                        }.showInFragment(this)
                }
            }
        }
    }

    /**
     * Otto delivers events on the posting thread, so for type 10 the reload moves onto the UI
     * thread before it touches the ListView; other types are only logged.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        AppLogger.debug("onRefreshEvent type = $type")
        when (type) {
            10 -> runOnUiThread {
                reloadCategories()
            }
        }
    }

    private fun reloadCategories() {
        /**
         * 按当前父分类重新加载分类列表
         */
        val categoryOptions: List<SdkCategoryOption> =
            if (parentUid > 0) RamStatic.sellingMrg
                .getCategoryOptions(parentUid, false) else TableCategory.getInstance()
                .searchProductCtgDatas()
        this.categoryOptions = categoryOptions
        findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
    }

    /**
     * Holds no data of its own: every call reads the activity's current categoryOptions, which is
     * why each list change installs a new instance.
     */
    inner class CategoryAdapter2 : BaseAdapter() {
        override fun getCount(): Int {
            return categoryOptions.size
        }

        override fun getItem(position: Int): Any {
            return categoryOptions[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder?
            if (convertView == null) {
                convertView = LayoutInflater.from(this@PopCategorySelectActivity)
                    .inflate(R.layout.adapter_category_select, parent, false)
                holder =
                    ViewHolder(convertView)
                convertView.tag = holder
            } else {
                AppLogger.debugWithTag("chl", "================*************")
                holder = convertView.tag as ViewHolder
            }
            holder.bind(categoryOptions[position])
            return convertView!!
        }
    }


}
