/*
 * Edits price and stock of the variants held in RamStatic.colorSizeProducts, writing the new
 * values straight into each entry's sdkProduct so the caller sees them after this screen finishes.
 * onCreate reads the extras and permission flags first, then setupViews shows or hides rows for
 * the mode, sets the starting text and attaches one NumberKeyboardFragment whose target TextView
 * changes as rows are tapped. The keyboard's action callback checks the inputs, writes them, sets
 * a result and finishes. The color and size rows open a select screen whose reply, handled in
 * onActivityResult, sets the filters that the callback applies.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.selfhelpH5.R.id as ViewIds
import cn.valririo.www.android_phone_pos.base.BaseActivity2
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamStatic
import cn.valririo.www.anim.NumberUtils
import cn.valririo.www.vo.SdkCashierAuth
import cn.valririo.www.vo.SdkProductColorSize
import me.grantland.widget.AutofitTextView

/**
 * Pop-up editor for price and stock of the variants in RamStatic.colorSizeProducts. intentType
 * picks the mode: 1 sets stock on every variant, 2 batch-edits filtered by color and size under
 * the permission flags, 4 edits the single variant at position, and any other value batch-edits
 * with only the buy-price permission checked.
 */
class PopColorSizeBatchEditActivity : BaseActivity2(), View.OnClickListener {
    /**
     * Only one keyboard instance exists; setInputView changes which TextView its keys write to,
     * and onClick assumes setupViews has already created it.
     */
    private lateinit var numberKeyboardFragment: NumberKeyboardFragment
    /**
     * Read after the extras in readIntentExtras; they stay false until then and decide which
     * fields are masked, disabled or skipped on save.
     */
    private var stockAllowed = false
    private var buyPriceAllowed = false
    /**
     * Assigned only in mode 2, so onClick checks isInitialized before opening the select screen;
     * in other modes tapping these rows does nothing.
     */
    private lateinit var selectColors: ArrayList<SdkProductColorSize>
    private lateinit var selectSizes: ArrayList<SdkProductColorSize>
    /**
     * Null means no color filter; onActivityResult replaces it with the picked entry.
     */
    private var selectedColor: SdkProductColorSize? = null
    private var selectedSize: SdkProductColorSize? = null
    /**
     * Stays 1 when the intent or the extra is missing.
     */
    private var intentType = 1
    /**
     * -1 means no variant; only mode 4 reads a real index into RamStatic.colorSizeProducts.
     */
    private var position = -1

    companion object {
    }

    /**
     * setContentView must come first because setupViews looks up views, and readIntentExtras must
     * run before setupViews, which branches on intentType and the permission flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_price_stock)
        readIntentExtras()
        setupViews()
    }

    private fun readIntentExtras() {
        if (intent != null) {
            intentType = intent.getIntExtra("intentTypeSetting", 1)

            if (intentType == 2) {
                selectColors = intent.getSerializableExtra("colorSelected") as ArrayList<SdkProductColorSize>
                selectSizes = intent.getSerializableExtra("sizeSelected") as ArrayList<SdkProductColorSize>

                // Id 10001 marks an "all colors" entry and 10002 marks "all sizes"; the save loop
                // treats these ids as no filter. Both are inserted at index 0, ahead of the
                // caller's entries.
                val color = SdkProductColorSize()
                color.name = getString(R.string.all_color)
                color.id = 10001

                val size = SdkProductColorSize()
                size.name = getString(R.string.all_size)
                size.id = 10002
                selectColors.add(0, color)
                selectSizes.add(0, size)
            } else if (intentType == 4) {
                position = intent.getIntExtra("position", -1)
            }
        }

        // authority ids gating the stock and buy-price edits
        stockAllowed = RamStatic.hasAuth(SdkCashierAuth.AUTHID_EDIT_PRODUCT_STOCK)
        buyPriceAllowed = RamStatic.hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        val closeIb = findViewById<ImageButton>(ViewIds.close_ib)
        closeIb.setOnClickListener(this)


        numberKeyboardFragment = NumberKeyboardFragment.newInstance()
        numberKeyboardFragment.setInputType(0)
        // Mode 1 hides every row except stock, so the keyboard writes only to the stock field,
        // which starts at "0".
        if (intentType == 1) {
            findViewById<View>(ViewIds.colorRl).visibility = View.GONE
            findViewById<View>(ViewIds.colorDv).visibility = View.GONE
            findViewById<View>(ViewIds.sizeRl).visibility = View.GONE
            findViewById<View>(ViewIds.sizeDv).visibility = View.GONE
            findViewById<View>(ViewIds.sellPriceRl).visibility = View.GONE
            findViewById<View>(ViewIds.sellPriceDv).visibility = View.GONE
            findViewById<View>(ViewIds.buyPriceRl).visibility = View.GONE
            findViewById<View>(ViewIds.buyPriceDv).visibility = View.GONE

            numberKeyboardFragment.setInputView(findViewById(ViewIds.stockInputTv))
            findViewById<TextView>(ViewIds.stockInputTv).text = "0"
        } else {
            // Both labels are formatted with the currency symbol.
            findViewById<TextView>(ViewIds.sellPriceTv).text = getString(R.string.product_sellprice_add, AppConstants.currencySymbol)
            findViewById<TextView>(ViewIds.buyPriceTv).text = getString(R.string.product_buyprice_add, AppConstants.currencySymbol)
            numberKeyboardFragment.setInputView(findViewById(ViewIds.sellPriceInputTv))
            // Activated marks the sell-price field as the keyboard's first target, matching
            // setInputView on the line above.
            findViewById<TextView>(ViewIds.sellPriceInputTv).isActivated = true

            if (intentType == 4) {
                findViewById<View>(ViewIds.colorRl).visibility = View.GONE
                findViewById<View>(ViewIds.colorDv).visibility = View.GONE
                findViewById<View>(ViewIds.sizeRl).visibility = View.GONE
                findViewById<View>(ViewIds.sizeDv).visibility = View.GONE

                // With position -1 the name and input fields keep whatever text the layout gives
                // them.
                if (position != -1) {
                    val colorSizeProduct = RamStatic.colorSizeProducts[position]
                    // The name shows as attribute1 -- attribute2; the batch filter compares
                    // attribute1 with a color name and attribute2 with a size name, so a variant
                    // "Red"/"M" shows "Red -- M".
                    findViewById<AutofitTextView>(ViewIds.nameTv).text = colorSizeProduct.sdkProduct.attribute1 + " -- " + colorSizeProduct.sdkProduct.attribute2
                    findViewById<TextView>(ViewIds.sellPriceInputTv).text = NumberUtils.formatDecimal(colorSizeProduct.sdkProduct.sellPrice)
                    findViewById<TextView>(ViewIds.buyPriceInputTv).text = NumberUtils.formatDecimal(colorSizeProduct.sdkProduct.buyPrice)
                    findViewById<TextView>(ViewIds.stockInputTv).text = NumberUtils.formatDecimal(colorSizeProduct.sdkProduct.stock)
                }
            } else {

                findViewById<TextView>(ViewIds.sellPriceInputTv).text = "0"
                findViewById<TextView>(ViewIds.buyPriceInputTv).text = "0"
                findViewById<TextView>(ViewIds.stockInputTv).text = "0"
            }

            // The masked "***" is not empty, so it passes the empty check on save, but buyPrice is
            // written only when buyPriceAllowed is true. A disabled row does not fire its click
            // listener, so the keyboard cannot be moved onto it.
            if (!buyPriceAllowed) {
                findViewById<TextView>(ViewIds.buyPriceInputTv).text = "***"
                findViewById<LinearLayout>(ViewIds.buyPriceInputLl).isEnabled = false
            }

            if (!stockAllowed) {
                // Stock stays visible but cannot become the keyboard target without permission.
                findViewById<LinearLayout>(ViewIds.stockInputLl).isEnabled = false
            }
        }
        // Listeners are set in every mode, hidden rows included; a hidden row cannot be tapped.
        findViewById<LinearLayout>(ViewIds.sellPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.buyPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.stockInputLl).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.colorRl).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.sizeRl).setOnClickListener(this)

        val transaction = fragmentManager.beginTransaction()
        // The fragment goes into keyboard_fl, tagged with its class name.
        transaction.add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.javaClass.name).commit()
        numberKeyboardFragment.setOnActionListener(object : NumberKeyboardFragment.OnActionListener {
            // key is not inspected; every call is handled as a confirm.
            override fun onAction(key: String?) {
                if (intentType == 1) {
                    if (findViewById<TextView>(ViewIds.stockInputTv).text.toString().isNotEmpty()) {
                        for (colorSizeProduct in RamStatic.colorSizeProducts) {
                            // Every variant gets the same parsed stock, e.g. "5" sets stock 5 on
                            // all of them.
                            colorSizeProduct.sdkProduct.stock = NumberUtils.parseDecimal(findViewById<TextView>(ViewIds.stockInputTv).text.toString())
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else
                        showToast(R.string.enter_stock_first)
                } else {
                    // Fields are checked in the order sell price, buy price, stock, and only the
                    // first empty one is reported.
                    if (findViewById<TextView>(ViewIds.sellPriceInputTv).text.toString().isEmpty()) {
                        showToast(R.string.enter_sell_price_first)
                    } else if (findViewById<TextView>(ViewIds.buyPriceInputTv).text.toString().isEmpty()) {
                        showToast(R.string.enter_buy_price_first)
                    } else if (findViewById<TextView>(ViewIds.stockInputTv).text.toString().isEmpty()) {
                        showToast(R.string.enter_stock_first)
                    } else {
                        val newSellPrice = NumberUtils.parseDecimal(findViewById<TextView>(ViewIds.sellPriceInputTv).text.toString())
                        val newBuyPrice = NumberUtils.parseDecimal(findViewById<TextView>(ViewIds.buyPriceInputTv).text.toString())
                        val newStock = NumberUtils.parseDecimal(findViewById<TextView>(ViewIds.stockInputTv).text.toString())

                        if (intentType == 4) {
                            // With position -1 nothing is written, yet the screen still finishes
                            // with result code 1.
                            if (position != -1) {
                                val colorSizeProduct = RamStatic.colorSizeProducts[position]
                                colorSizeProduct.sdkProduct.sellPrice = newSellPrice
                                if (buyPriceAllowed)
                                    colorSizeProduct.sdkProduct.buyPrice = newBuyPrice
                                colorSizeProduct.sdkProduct.stock = newStock
                            }
                            // Mode 4 finishes with result code 1, not Activity.RESULT_OK as the
                            // other modes do.
                            setResult(1)
                            finish()
                        } else {
                            // With no color or size chosen, or "all", every variant is updated.
                            // A chosen color keeps only variants whose attribute1 equals its name,
                            // and a chosen size compares attribute2 the same way.
                            for (colorSizeProduct in RamStatic.colorSizeProducts) {
                                // Example: color "Red" and no size picked updates a "Red"/"M"
                                // variant and skips a "Blue"/"M" one; picking the 10001 "all
                                // colors" entry skips the color check completely.
                                if (selectedColor != null && selectedColor?.id != 10001) {
                                    if (colorSizeProduct.sdkProduct.attribute1 != selectedColor?.name)
                                        continue
                                }

                                if (selectedSize != null && selectedSize?.id != 10002) {
                                    if (colorSizeProduct.sdkProduct.attribute2 != selectedSize?.name)
                                        continue
                                }

                                // Only mode 2 checks the stock permission. Other batch modes write
                                // stock unconditionally and buy price only with permission.
                                if (intentType == 2) {
                                    if (stockAllowed)
                                        colorSizeProduct.sdkProduct.stock = newStock
                                    if (buyPriceAllowed)
                                        colorSizeProduct.sdkProduct.buyPrice = newBuyPrice

                                } else {
                                    if (buyPriceAllowed)
                                        colorSizeProduct.sdkProduct.buyPrice = newBuyPrice
                                    colorSizeProduct.sdkProduct.stock = newStock
                                }
                                // Sell price is written to every matched variant whatever the
                                // permission flags.
                                colorSizeProduct.sdkProduct.sellPrice = newSellPrice
                            }
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Close finishes with no result set; the other cases open a select screen or move the keyboard
     * target.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> {
                finish()
            }
            R.id.colorRl -> {
                if (::selectColors.isInitialized)
                    // The second argument is 1 for color and 2 for size, and onActivityResult uses
                    // the returned intentType the same way to decide which filter to set.
                    ActivityNavigator.goColorSizeSelect(this, 1, selectColors, selectedColor)
            }
            R.id.sizeRl -> {
                if (::selectSizes.isInitialized)
                    ActivityNavigator.goColorSizeSelect(this, 2, selectSizes, selectedSize)
            }
            R.id.sellPriceInputLl -> {
                // Each input row moves the keyboard target and sets selected and activated on that
                // field alone, so only one field at a time is shown as current.
                numberKeyboardFragment.setInputView(findViewById(ViewIds.sellPriceInputTv))
                findViewById<TextView>(ViewIds.sellPriceInputTv).isSelected = true
                findViewById<TextView>(ViewIds.buyPriceInputTv).isSelected = false
                findViewById<TextView>(ViewIds.stockInputTv).isSelected = false

                findViewById<TextView>(ViewIds.sellPriceInputTv).isActivated = true
                findViewById<TextView>(ViewIds.buyPriceInputTv).isActivated = false
                findViewById<TextView>(ViewIds.stockInputTv).isActivated = false
            }
            R.id.buyPriceInputLl -> {
                numberKeyboardFragment.setInputView(findViewById(ViewIds.buyPriceInputTv))
                findViewById<TextView>(ViewIds.sellPriceInputTv).isSelected = false
                findViewById<TextView>(ViewIds.buyPriceInputTv).isSelected = true
                findViewById<TextView>(ViewIds.stockInputTv).isSelected = false

                findViewById<TextView>(ViewIds.sellPriceInputTv).isActivated = false
                findViewById<TextView>(ViewIds.buyPriceInputTv).isActivated = true
                findViewById<TextView>(ViewIds.stockInputTv).isActivated = false
            }
            R.id.stockInputLl -> {
                numberKeyboardFragment.setInputView(findViewById(ViewIds.stockInputTv))
                findViewById<TextView>(ViewIds.sellPriceInputTv).isSelected = false
                findViewById<TextView>(ViewIds.buyPriceInputTv).isSelected = false
                findViewById<TextView>(ViewIds.stockInputTv).isSelected = true

                findViewById<TextView>(ViewIds.sellPriceInputTv).isActivated = false
                findViewById<TextView>(ViewIds.buyPriceInputTv).isActivated = false
                findViewById<TextView>(ViewIds.stockInputTv).isActivated = true
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Request code 181 is read as the select screen's reply; a cancel or a missing intent
            // leaves the current filters as they are.
            181 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val type: Int = data.getIntExtra("intentType", 1)

                    if (type == 1) {
                        // Picking the "all" entry stores it here, which turns the filter off in
                        // the save loop.
                        selectedColor = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                        findViewById<TextView>(ViewIds.colorTv).text = selectedColor?.name
                    } else {
                        selectedSize = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                        findViewById<TextView>(ViewIds.sizeTv).text = selectedSize?.name
                    }
                }
            }
        }
    }
}
