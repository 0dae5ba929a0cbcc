/*
 * Provides the product search screen used during a stock-taking session: the keyword is typed on
 * an embedded NumberKeyboardFragment or, on request, the system keyboard, and is searched when the
 * OK key or the IME action fires. performSearch queries products for the current plan, participant
 * and category scope into the shared cursor field, and updateAdapter binds it with an adapter
 * chosen by mode. A single hit is clicked automatically, which looks the product up by id and
 * passes it to checkProduct. onProductAdded reruns the same query and swaps the cursor into the
 * existing adapter; clearCursor releases it before new searches and in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.anim.ViewUtils
import cn.valririo.www.app.AppSettings
import cn.valririo.www.database.ProductDao
import cn.valririo.www.log.AppLogger
import cn.valririo.www.mo.Product
import kotlinx.android.synthetic.main.activity_check_product_search.*

class CheckProductSearchActivity : CheckBaseActivity() {
    private val productRepository = ProductDao.getInstance()
    // Read from the "from" extra: 0 binds CheckCtgProductCursorAdapter, 1 or 2 binds
    // CheckSimpleProductCursorAdapter, and any other value binds no new adapter.
    private var mode: Int = 0
    private lateinit var keyboardFragment: NumberKeyboardFragment
    // Owned by this activity; closed by clearCursor, or swapped out in onProductAdded.
    private var cursor: Cursor? = null
    private var cursorAdapter: CursorAdapter? = null
    // Spread as the trailing vararg of queryProductsForCheck; the empty array stands for the
    // unscoped plan.
    private lateinit var checkingCtgUids: LongArray
    // Assigned near the end of onCreate, before any listener that reads it can fire.
    private lateinit var onClickListener: View.OnClickListener

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_check_product_search)

        mode = intent.getIntExtra("from", 0)
        // null = the plan has no category scope: no filter
        checkingCtgUids = StockTakingSession.getScopeCategoryUidArray(true) ?: LongArray(0)

        // 设置搜索
        keyboardFragment = NumberKeyboardFragment().apply {
            setInputType(InputType.TYPE_CLASS_TEXT)
            applyMode(7)
            setOnActionListener(object : NumberKeyboardFragment.OnActionListener {
                override fun onAction(action: String?) {
                    when (action) {
                        "SYSTEM_KEYBOARD" -> {
                            // Switches to the system keyboard: the field becomes focusable, the
                            // IME is shown and the custom keyboard container is hidden.
                            keyword_et.setFocusable(true)
                            keyword_et.setFocusableInTouchMode(true)
                            keyword_et.requestFocusFromTouch()
                            ViewUtils.showSoftInput(keyword_et)

                            keyboard_fl.setVisibility(View.GONE)
                        }
                        "OK" -> performSearch()
                    }
                }
            })
        }
        fragmentManager
                .beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, "keyboardFragment")
                .commit()
        keyboardFragment.setInputView(keyword_et)

        lv.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The id comes from the cursor's _id column, so this is the product row's id.
                val product = productRepository.getProductById(id)
                if (product == null) {
                    System.out.println("clickAddProduct product not found: $id")
                    showToast(R.string.product_not_found)
                    return
                }

                checkProduct(product, true)
            }
        })
        keyword_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // INVISIBLE keeps the clear button's layout space; emptying the text also detaches the
            // list, but the cursor stays open until the next clearCursor.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    clear_iv.visibility = View.VISIBLE
                } else {
                    clear_iv.visibility = View.INVISIBLE
                    lv.adapter = null
                }
            }
        })
        keyword_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only a key-down Done or IME_NULL event is handled; when event is null, false is
                // returned and no search runs.
                if (event != null && event.action == KeyEvent.ACTION_DOWN && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
                    // Makes the field non-focusable again so the next tap goes to onClickListener
                    // and reopens the custom keyboard.
                    keyword_et.setFocusable(false)
                    keyword_et.setFocusableInTouchMode(false)
                    keyword_et.setOnClickListener(onClickListener)
                    ViewUtils.hideSoftInput(keyword_et)

                    performSearch()

                    return true
                }

                return false
            }
        })
        clear_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (keyboardFragment.isVisible) {
                    // The fragment's own input is cleared only while it is shown; the setText
                    // below then triggers afterTextChanged, which hides the list.
                    keyboardFragment.clear()
                }
                keyword_et.setText("")
            }
        })

        // 输入框默认显示键盘而不是系统弹框
        onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // One-shot: it removes itself, and onPause and the editor action re-arm it.
                keyword_et.setOnClickListener(null)
                keyboard_fl.setVisibility(View.VISIBLE)
            }
        }

        // Starting non-focusable makes a tap run onClickListener instead of opening the system
        // IME.
        keyword_et.setFocusable(false)
        keyword_et.setFocusableInTouchMode(false)
        keyword_et.setOnClickListener(onClickListener)
    }

    override fun onPause() {
        // Returns the field to custom-keyboard mode whenever the screen leaves the foreground.
        ViewUtils.hideSoftInput(keyword_et)

        keyword_et.setFocusable(false)
        keyword_et.setFocusableInTouchMode(false)
        keyword_et.setOnClickListener(onClickListener)

        super.onPause()
    }

    override fun onDestroy() {
        clearCursor()
        super.onDestroy()
    }

    private fun clearCursor() {
        // The list is detached first so it never reads a closed cursor.
        lv.adapter = null

        cursor?.let {
            if (!it.isClosed) {
                it.close()
                cursor = null
            }
        }
    }

    private fun updateAdapter() {
        // Precondition: cursor is non-null with at least one row, as performSearch checks before
        // calling.
        if (mode == 0) {
            cursorAdapter = CheckCtgProductCursorAdapter(this@CheckProductSearchActivity, cursor, false)
            lv.adapter = cursorAdapter
        } else if (mode == 1 || mode == 2) {
            cursorAdapter = CheckSimpleProductCursorAdapter(this@CheckProductSearchActivity, cursor, false)
            lv.adapter = cursorAdapter
        }

        // 有且仅有一个搜索结果时自动点击该商品，减少一次点击
        if (cursor!!.count == 1) {
            // For exactly one row this is posted to the UI queue, moves to row 0 and clicks
            // position 0 with that row's _id, which reaches onItemClick and checkProduct without a
            // tap.
            runOnUiThread(object : Runnable {
                override fun run() {
                    cursor!!.moveToFirst()
                    lv.performItemClick(null, 0, cursor!!.getLong(cursor!!.getColumnIndex("_id")))
                }
            })
        }
    }

    private fun performSearch() {
        var keyword = keyword_et.text.toString()
        AppLogger.info("searchProduct keyword = $keyword")

        // An empty keyword only detaches the list; no query runs.
        if (1 <= keyword.length) {
            // For company "ump", a 19-character keyword is cut to its first 13 characters, e.g.
            // index 0 up to and including 12.
            if (AppSettings.company == "ump" && keyword.length == 19) {
                keyword = keyword.substring(0, 13)
            }

            lv.adapter = null
            // Releases the previous result before the new query replaces the field.
            clearCursor()

            val planUid = StockTakingSession.currentPlan.uid
            val participantUid = StockTakingSession.currentParticipant.uid
            cursor = productRepository.queryProductsForCheck(planUid, participantUid, keyword, *checkingCtgUids)

            // On no match, the toast is shown and no adapter is bound.
            if (cursor == null || cursor!!.count == 0) {
                showToast(R.string.product_not_found)
            } else {
                // 找到商品
                updateAdapter()
            }
        } else {
            lv.adapter = null
        }

        // Shown in every branch, even with no adapter.
        lv.visibility = View.VISIBLE
    }

    // Reruns the current search with the same "ump" truncation so the list shows the updated row,
    // whether or not the product matches.
    override fun onProductAdded(product: Product?, fromNumberKeyboard: Boolean) {
        // 执行查询以显示该商品在列表中，无论是否找到该商品(0个结果)
        val planUid = StockTakingSession.currentPlan.uid
        val participantUid = StockTakingSession.currentParticipant.uid
        var keyword = keyword_et.text.toString()
        if (AppSettings.company == "ump" && keyword.length == 19) {
            keyword = keyword.substring(0, 13)
        }
        // The query reruns with the searched text so the list reflects the new count,
        // even when nothing matches.
        if (cursor !== cursorAdapter?.cursor) {
            // This closes only a cursor the adapter does not hold; changeCursor below closes the
            // adapter's old one.
            cursor?.close()
        }
        cursor = productRepository.queryProductsForCheck(planUid, participantUid, keyword, *checkingCtgUids)
        // Without an adapter (no earlier hit, or another mode value) the new cursor is kept only
        // in the field.
        cursorAdapter?.changeCursor(cursor)
        cursorAdapter?.notifyDataSetChanged()
    }

}
