/*
 * Lets the user enter a counted quantity for one product and, optionally, pick its unit, then
 * returns the product to the caller. onCreate reads the product and its list position from the
 * intent, fills the views through setProduct, and adds a number keyboard fragment that types into
 * expressionTv. A text watcher turns an "a+b" expression into the total shown in currentStockTv.
 * The keyboard's action writes that total and the selected unit into the product and returns it
 * with RESULT_OK. The unit popup changes selectedUnit, and cancel returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopMultiCheckActivity extends BaseActivity2 {

    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.barcode_tv)
    AutofitTextView barcodeTv;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.current_stock_tv)
    TextView currentStockTv;
    @Bind(R.id.expression_tv)
    TextView expressionTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.current_unit_tv)
    TextView currentUnitTv;
    @Bind(R.id.arrow_down)
    ImageView arrowDown;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.stock_tv)
    TextView stockTv;

    /**
     * Arrives serialized in the intent, is changed in place by the keyboard action, and is sent
     * back under the same "product" key.
     */
    private Product product;
    private SdkProduct sdkProduct;

    /**
     * Kept so a tap on the unit row while the popup is open does not open a second popup.
     */
    private PopupWindow unitPopup;

    /**
     * 数量输入键盘
     */
    private NumberKeyboardFragment numberKeyboard;

    /**
     * 上次输入值
     */
    private BigDecimal lastInputQty;
    /**
     * Remains null when the product has no units, and in that case no unit is written back into
     * the product.
     */
    private SdkProductUnit selectedUnit;
    private List<SdkProductUnit> productUnits;
    /**
     * Passed back unchanged so the caller can find the row it opened. It is -1 when the intent
     * carries no "position".
     */
    private int position = -1;
    /**
     * 显示进销存
     */
    private boolean showStock = false;

    @Override
    public void onTitleRightClick(View view) {

    }

    /**
     * The current_stock_ll case only marks the row selected. onEnterPressed also reaches it
     * through performClick.
     */
    @OnClick({R.id.cancel_btn, R.id.current_stock_ll, R.id.unit_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case R.id.current_stock_ll: {
                currentStockLl.setSelected(true);
                break;
            }
            case R.id.unit_ll: {
                showUnitPopup();
                break;
            }
        }
    }

    /**
     * Fills the fields and views from the product. The product's stored unit uid picks the
     * matching entry of the product's units. A null or 0 uid, or a uid with no match, falls back
     * to the base unit. An empty unit list leaves selectedUnit unchanged.
     */
    public void setProduct(Product product) {
        this.product = product;
        this.sdkProduct = product.getSdkProduct();

        lastInputQty = product.getQty();
        AppLogger.debug("PopProductCheck lastInputQty = " + lastInputQty);
        AppLogger.debug("PopProductCheck checkZero = " + RamStatic.loginData.checkZero);
        productUnits = sdkProduct.getSdkProductUnits();
        if (productUnits.size() > 0) {
            Long productUnitUid = product.getProductUnitUid();
            AppLogger.debug("productUnitUid = " + productUnitUid);
            if (productUnitUid != null && productUnitUid != 0) {
                for (SdkProductUnit sdkProductUnit : productUnits) {
                    if (sdkProductUnit.getSyncProductUnit().getUid() == productUnitUid) {
                        selectedUnit = sdkProductUnit;
                        break;
                    }
                }

                // 如果没找到
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
            } else {
                selectedUnit = sdkProduct.getBaseUnit();
            }
        }

        AppLogger.debug("selectedUnit = " + selectedUnit);
        if (selectedUnit != null) {
            AppLogger.debug("selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
        }

        // A null quantity shows "0"; otherwise the formatted quantity is shown. Both views get the
        // same text. The expression watcher is added later in onCreate, so these setText calls do
        // not trigger it.
        String input = lastInputQty == null ? "0" : NumberUtils.formatNumber(lastInputQty);
        AppLogger.debug("input = " + input);
        currentStockTv.setText(input);
        expressionTv.setText(input);

        currentStockTv.setActivated(true);

        // showStock must be set before this call. It decides between the real stock figure and the
        // mask "***".
        if (showStock) {
            stockTv.setText(NumberUtils.formatNumber(sdkProduct.getStock()));
        } else {
            stockTv.setText("***");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_check);
        ButterKnife.bind(this);

        // Without a product the screen shows a toast and returns before any view is filled.
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);

        if (product == null) {
            showToast(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();

        // Read before setProduct because setProduct uses it to decide what stockTv shows.
        showStock = RamStatic.isFeatureEnabled(1369619075620456481L);

        setProduct(product);

        // 设置单位
        if (productUnits.size() == 0 || RamStatic.loginData.checkZero) {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        } else {
            currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
        }

        barcodeTv.setText(sdkProduct.getBarcode());
        nameTv.setText(sdkProduct.getName());

        // 数量键盘
        numberKeyboard = NumberKeyboardFragment.newInstance();

        // Mode 2 is applied before the fragment is added, and only when checkZero is set. Mode 3
        // is applied after the add, and only when checkZero is not set.
        if (RamStatic.loginData.checkZero) {
            numberKeyboard.applyMode(2);
        }

        // commit is asynchronous, so the input view and listener below are set directly on the
        // fragment instance rather than waiting for it to attach.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName()).commit();

        numberKeyboard.setInputView(expressionTv);
        if (!RamStatic.loginData.checkZero) {
            numberKeyboard.applyMode(3);
        }
        numberKeyboard.setOnActionListener(new NumberKeyboardFragment.OnActionListener() {
            @Override
            public void onAction(String result) {
                // Reads the computed total, not the expression. For example, "3+4" in expressionTv
                // leaves "7" here, and the product gets qty 7. An empty total shows a toast, and
                // the screen stays open.
                String currentStockStr = currentStockTv.getText().toString();
                if (StringUtils.isEmpty(currentStockStr)) {
                    // 未输入提示用户先输入
                    showToast(R.string.input_first);
                    return;
                }

                Intent intent = new Intent();
                BigDecimal qty = NumberUtils.parseDecimal(currentStockStr);
                product.setQty(qty);
                AppLogger.debug("PopCheckInputFragment qty = " + qty);

                AppLogger.debug("back selectedUnit = " + selectedUnit);
                // The unit name and uid are overwritten only when a unit is selected. Otherwise
                // the product keeps its earlier unit values.
                if (selectedUnit != null) {
                    AppLogger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                intent.putExtra("product", product);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        expressionTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String expressionStr = s.toString();
                // Splits on a literal "+". Java drops trailing empty parts, so "12" and "12+" both
                // give one part and show "12". "12+3" gives two parts and shows 15. An empty
                // string gives [""] and shows an empty total.
                String[] splitted = expressionStr.split("\\+");
                if (splitted.length == 1 || (splitted.length == 2 && TextUtils.isEmpty(splitted[1]))) {
                    currentStockTv.setText(splitted[0]);
                } else {
                    BigDecimal sum = NumberUtils.parseDecimal(splitted[0]).add(NumberUtils.parseDecimal(splitted[1]));
                    currentStockTv.setText(NumberUtils.formatNumber(sum));
                }

                // The expression line is visible only while it holds a "+". INVISIBLE keeps its
                // layout space when it is hidden.
                if (expressionStr.contains("+")) {
                    expressionTv.setVisibility(View.VISIBLE);
                } else {
                    expressionTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is refreshed on resume only when managerCommType is 4.
        if (AppSettings.managerCommType == 4) {
            refreshData();
        }
    }

    @Override
    protected boolean onEnterPressed() {
        currentStockLl.performClick();
        return super.onEnterPressed();
    }

    /**
     * 显示单位选择弹窗
     */
    private void showUnitPopup() {
        // A new popup, with a new adapter, is built each time none is showing, so the list
        // reflects productUnits as it is at that moment.
        if (unitPopup == null || !unitPopup.isShowing()) {
            unitPopup = new PopupWindow(this);

            View view = View.inflate(this, R.layout.pop_discard_reason_selector, null);
            ListView reasonLv = (ListView) view.findViewById(R.id.reason_list);
            ProductUnitAdapter adapter = new ProductUnitAdapter();
            reasonLv.setAdapter(adapter);
            reasonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes productUnits directly, which matches the
                    // adapter's item order.
                    selectedUnit = productUnits.get(position);
                    currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                    unitPopup.dismiss();
                }
            });

            unitPopup.setContentView(view);
            // The width is 180 dp converted to pixels. With a background drawable set, being
            // outside-touchable and focusable lets a touch outside the popup dismiss it.
            unitPopup.setWidth(UiHelper.dipToPx(180));
            unitPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));
            unitPopup.setOutsideTouchable(true);
            unitPopup.setFocusable(true);
            unitPopup.showAsDropDown(unitLl);
        }
    }

    /**
     * Reads the activity's productUnits list on every call, so counts and rows follow that list.
     */
    class ProductUnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return productUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }
            // The holder is kept in the row's tag, so a recycled row reuses its holder instead of
            // looking up text_tv again.
            UnitViewHolder unitViewHolder = (UnitViewHolder) convertView.getTag();
            if (unitViewHolder == null) {
                unitViewHolder = new UnitViewHolder(convertView);
                convertView.setTag(unitViewHolder);
            }

            // Text is set only when the recycled row last showed a different position.
            if (unitViewHolder.position != position) {
                unitViewHolder.bindUnit(position);
            }

            return convertView;
        }

        class UnitViewHolder {
            TextView unitTv;
            /**
             * Starts at -1, so the first bindUnit always runs, because positions start at 0.
             */
            int position = -1;

            UnitViewHolder(View convertView) {
                unitTv = (TextView) convertView.findViewById(R.id.text_tv);
            }

            void bindUnit(int position) {
                SdkProductUnit sdkProductUnit = productUnits.get(position);
                unitTv.setText(sdkProductUnit.getSyncProductUnit().getName());

                this.position = position;
            }

        }
    }
}
