/*
 * Settings screen that loads stored function flags into fields, shows them in bound views and
 * writes the on-screen state back when the base class calls exit. AppSettings.managerCommType
 * chooses the block that is shown and the values that are saved: 0, 1 and 4 each have a branch in
 * updateFunViews and exit, and other values match none of them. Row taps go to onClick, which
 * opens an input or picker screen. The answers come back in onActivityResult, keyed by request
 * code and, for code 75, by a title extra. A horizontal list lets the user pick a theme colour
 * pair that is stored in preferences. When the mode picker returns type 1, a host scan is deferred
 * to onResume.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.newHys.ThemeConfig;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.upload.HostScanner;
import cn.valririo.www.anim.PrefsUtils;
import cn.valririo.www.anim.ResourceUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * @Description : 功能设置
 */

public class FunActivity extends BaseSettingActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.ip_tv)
    TextView ipTv;
    @Bind(R.id.fun_tv)
    TextView funTv;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.host_print_client_cb)
    CheckBox hostPrintClientCb;
    @Bind(R.id.host_print_client_table_ll)
    LinearLayout hostPrintClientTableLl;
    @Bind(R.id.host_ip_tv)
    TextView hostIpTv;
    @Bind(R.id.host_ip_ll)
    LinearLayout hostIpLl;
    @Bind(R.id.start_num_ll)
    LinearLayout startNumLl;
    @Bind(R.id.serial_port_ll)
    LinearLayout serialPortLl;
    @Bind(R.id.promotion_ll)
    LinearLayout promotionLl;

    @Bind(R.id.checkout_cb)
    CheckBox checkoutCb;
    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;

    @Bind(R.id.client_setting_ll)
    LinearLayout clientSettingLl;
    @Bind(R.id.hys_no_dwdh_cb)
    CheckBox hysNoDwdhCb;
    @Bind(R.id.hys_no_input_cb)
    CheckBox hysNoInputCb;
    @Bind(R.id.start_num_tv)
    TextView startNumTv;
    @Bind(R.id.hys_payment_cb)
    CheckBox paymentTypeCb;
    @Bind(R.id.hys_mode_cb)
    CheckBox modeCb;
    @Bind(R.id.iv_arrow)
    ImageView ivArrow;
    @Bind(R.id.hys_et)
    EditText deliveryEt;
    @Bind(R.id.hys_delivery_cb)
    CheckBox deliveryCb;
    @Bind(R.id.ll_takeout)
    LinearLayout llTakeout;
    @Bind(R.id.rv_color)
    RecyclerView rvClolor;
    @Bind(R.id.hys_customer_cb)
    CheckBox hysCustomerCb;
    @Bind(R.id.hys_print_based_clound_cb)
    CheckBox hysPrintBaseCloundCb;
    @Bind(R.id.hys_nets_cb)
    CheckBox hysNetsCb;
    @Bind(R.id.hys_food_card_cb)
    CheckBox hysFoodCardCb;

    @Bind(R.id.serial_port_tv)
    TextView serialPortTv;
    @Bind(R.id.hys_nets_credit_cb)
    CheckBox hysNetsCreditCb;
    @Bind(R.id.auto_login_et)
    EditText autoLoginEt;
    @Bind(R.id.boot_auto_login_cb)
    CheckBox bootAutoLoginCb;
    @Bind(R.id.hys_scrollview)
    ScrollView hysScrollview;

    @Bind(R.id.hys_other_ll)
    LinearLayout hysOtherLl;
    @Bind(R.id.weixin_face_ll)
    LinearLayout weixinFaceLl;
    @Bind(R.id.weixin_face_cb)
    CheckBox weixinFaceCb;
    @Bind(R.id.hys_discount_cb)
    CheckBox hysDiscountCb;
    @Bind(R.id.hys_discount_ll)
    LinearLayout hysDiscountLl;

    @Bind(R.id.scale_barcode_set_ll)
    LinearLayout scaleBarcodeSetLl;
    @Bind(R.id.scale_barcode_tv)
    TextView scaleBarcodeTv;
    @Bind(R.id.alipay_face_ll)
    LinearLayout alipayFaceLl;
    @Bind(R.id.alipay_face_cb)
    CheckBox alipayFaceCb;

    /**
     * Seven of these settings are static, so they outlive this instance and are shared by any
     * other instance. loadSettings overwrites all of them on each onCreate.
     */
    private static String hostIpAddress;
    private static boolean checkoutEnabled;
    /**
     * This is a position in startNumbers, and it is also shown as its own digits. Position 3 shows
     * "3", and 0 or less shows the not_use text.
     */
    private static int startNumber;
    /**
     * Index into serialPorts. Any value of 0 or less shows the first port.
     */
    private static int serialPortIndex;
    /**
     * Placeholder text from resources. checkInput rejects a host address equal to it.
     */
    private String defaultIp;
    private static boolean hostPrintClientEnabled;

    private static boolean hysNoDwdhEnabled;
    private static boolean hysNoInputEnabled;
    /**
     * Filled from resources in onCreate, before any code indexes them.
     */
    private String[] startNumbers;
    private String[] serialPorts;
    private boolean paymentTypeEnabled;
    private boolean modeEnabled;
    private boolean deliveryEnabled;
    private boolean customerEnabled;
    private boolean foodCardEnabled;
    private boolean printBaseCloudEnabled;
    private boolean netsEnabled;
    private boolean netsCreditEnabled;
    private boolean weixinFaceEnabled;
    private boolean alipayFaceEnabled;
    private boolean discountEnabled;
    /**
     * Index into scaleBarcodeOptions. It is set by loadSettings and by the picker result.
     */
    private int scaleBarcodeIndex;
    private String[] scaleBarcodeOptions;

    /**
     * Hosts from the latest scan. Chooser positions index into this array, so it must not change
     * between opening the chooser and reading its result.
     */
    private String[] scannedHosts;
    private boolean pendingHostScan = false; //切换为客户端后，在onResume中搜索主机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fun);
        // Binding must come first, because every view field stays null until then.
        ButterKnife.bind(this);
        // The arrays are loaded before the views are filled, because the serial port label below
        // indexes serialPorts.
        startNumbers = getResources().getStringArray(R.array.start_numbers);
        serialPorts = getResources().getStringArray(R.array.serial_port);
        // loadSettings has to run before updateFunViews, which reads scaleBarcodeOptions and
        // scaleBarcodeIndex when table order is on.
        loadSettings();
        defaultIp = getString(R.string.default_input_ip);

        titleTv.setText(R.string.menu_fun);

        ipTv.setText(getString(R.string.local_ip, ViewUtils.getLocalIp()));
        updateFunViews();
        hostPrintClientCb.setChecked(hostPrintClientEnabled);
        checkoutCb.setChecked(checkoutEnabled);
        hostIpTv.setText(hostIpAddress);

        hysNoDwdhCb.setChecked(hysNoDwdhEnabled);
        // Unlike the other boxes, this value is read straight from TokenStore rather than through
        // a field.
        bootAutoLoginCb.setChecked(TokenStore.isBootAutoLogin());
        hysNoInputCb.setChecked(hysNoInputEnabled);
        paymentTypeCb.setChecked(paymentTypeEnabled);
        modeCb.setChecked(modeEnabled);
        deliveryCb.setChecked(deliveryEnabled);
        hysCustomerCb.setChecked(customerEnabled);
        hysFoodCardCb.setChecked(foodCardEnabled);
        hysPrintBaseCloundCb.setChecked(printBaseCloudEnabled);
        hysNetsCb.setChecked(netsEnabled);
        hysNetsCreditCb.setChecked(netsCreditEnabled);
        weixinFaceCb.setChecked(weixinFaceEnabled);
        alipayFaceCb.setChecked(alipayFaceEnabled);
        hysDiscountCb.setChecked(discountEnabled);

        // The delivery block starts hidden. The stored delivery value is put into the field only
        // when delivery is enabled, and exit saves whatever text the field holds.
        llTakeout.setVisibility(View.GONE);
        if (deliveryEnabled) {
            llTakeout.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the stored value into text.
            deliveryEt.setText("" + TokenStore.getDeliveryValue());
        }

        // Toggling only shows or hides the input and the keyboard. The delivery flag itself is
        // written in exit from the box state.
        deliveryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llTakeout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    ViewUtils.showKeyboard(deliveryEt);
                } else {
                    ViewUtils.hideKeyboard(deliveryEt);
                }
            }
        });

        // Checking the box shows a one-button warning whose callbacks are empty, so the box stays
        // checked. Unchecking shows nothing.
        hysCustomerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.hys_customer_pay_warning);
                    confirmDialog.setOneButton(true);
                    confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSkip() {

                        }
                    });
                    confirmDialog.show(FunActivity.this);
                }
            }
        });

        // This follows the customer box: checking shows a one-button warning, and the box stays
        // checked whatever the user taps.
        hysPrintBaseCloundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.hys_print_based_clound_warning);
                    confirmDialog.setOneButton(true);
                    confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSkip() {

                        }
                    });
                    confirmDialog.show(FunActivity.this);
                }
            }
        });

        // Checking the box starts the permission change on the serial device in the background.
        // Unchecking it does nothing.
        hysNetsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chmodSerialPort();
                }
            }
        });

        // Checking the box writes the flag to TokenStore at once, while the other boxes are saved
        // only in exit. On cancel the box is unchecked, which re-enters this listener with false
        // and does nothing. After that, only a later exit rewrites the stored flag.
        weixinFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TokenStore.setWeixinFaceEnabled(isChecked);
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.open_face_pay);
                    confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {
                            // Confirming unchecks the alipay box, so the two face boxes are not
                            // both checked. The activity then ends with result code 1.
                            alipayFaceCb.setChecked(false);
                            setResult(1);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            weixinFaceCb.setChecked(false);
                        }

                        @Override
                        public void onSkip(){

                        }

                    });
                    confirmDialog.show(FunActivity.this);
                }
            }
        });

        // Checking alipay unchecks the weixin box. That re-enters the weixin listener with false,
        // so no dialog appears.
        alipayFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weixinFaceCb.setChecked(false);
                }
            }
        });

        // For example, a stored 5 shows "5", while 0 shows the not_use text. exit applies the same
        // rule to queueNumberPrefix.
        if (startNumber > 0) {
            startNumTv.setText("" + startNumber);
        } else {
            startNumTv.setText(R.string.not_use);
        }

        // Index 0 and negative indexes both fall back to serialPorts[0].
        if (serialPortIndex > 0) {
            serialPortTv.setText(serialPorts[serialPortIndex]);
        } else {
            serialPortTv.setText(serialPorts[0]);
        }

        // This matches onClick, where the mode row opens nothing while kitchen print is on.
        if (AppSettings.enableKitchenPrint) {
            ivArrow.setVisibility(View.GONE);
        }
        ViewUtils.showKeyboard(deliveryEt);

        setupColorList();
        autoLoginEt.setText(TokenStore.getAutoLogin());
    }

    /**
     * Lays the theme colour choices out in one horizontal row, handled by the adapter below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupColorList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvClolor.setLayoutManager(linearLayoutManager);
        rvClolor.setAdapter(new FunActivity.ThemeColorAdapter());
    }

    /**
     * Shows one item per entry in ThemeConfig.themeColors. themeEndColors is read at the same
     * position, so it must be at least as long.
     */
    public class ThemeColorAdapter extends RecyclerView.Adapter {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThemeColorAdapter.ThemeColorViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ThemeColorAdapter.ThemeColorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the item's root in XML are not
            // applied.
            View itemView = LayoutInflater.from(FunActivity.this).inflate(R.layout.hys_theme_colorbtn, null);
            return new ThemeColorViewHolder(itemView);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void bindItem(final ThemeColorAdapter.ThemeColorViewHolder holder, final int position) {
            // The saved start colour is read again on each bind. An item shows the mark when its
            // start colour equals the saved one: if the saved value equals themeColors[2], item 2
            // is marked.
            int resultColor = PrefsUtils.getInt(FunActivity.this, ThemeConfig.themeColorKey,
                    ThemeConfig.defaultThemeColor);
            //设置关联色的渐变色
            //渐变色背景
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColors(new int[]{ThemeConfig.themeColors[position],
                    ThemeConfig.themeEndColors[position]});
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);//设置渐变的方向
            holder.backgroundView.setBackground(gradientDrawable);
            // The mark is reset before the check because holders are reused. Without the reset, a
            // recycled item could keep a stale mark.
            holder.selectMark.setVisibility(View.GONE);
            if (ThemeConfig.themeColors[position] == resultColor) {
                holder.selectMark.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped item is marked at once. notifyDataSetChanged then rebinds every
                    // item, which clears the old mark because the saved colour has changed.
                    holder.selectMark.setVisibility(View.VISIBLE);
                    //保存选中的主题色
                    PrefsUtils.putInt(FunActivity.this, ThemeConfig.themeColorKey,
                            ThemeConfig.themeColors[position]);
                    // The start and end colours of the same position are saved together, so the
                    // stored pair always belongs to one choice.
                    PrefsUtils.putInt(FunActivity.this, ThemeConfig.themeEndColorKey,
                            ThemeConfig.themeEndColors[position]);
                    notifyDataSetChanged();
                    // The theme is refreshed only after both keys are written.
                    ThemeConfig.refreshTheme();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ThemeConfig.themeColors.length;
        }

        /**
         * Looks up the two child views once per holder so that bindItem does not search again.
         */
        public class ThemeColorViewHolder extends RecyclerView.ViewHolder {
            private ImageView selectMark;
            private RelativeLayout backgroundView;

            public ThemeColorViewHolder(View itemView) {
                super(itemView);
                backgroundView = (RelativeLayout) itemView.findViewById(R.id.rl_btn);
                selectMark = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Copies the stored settings into fields. Four come from AppSettings flags with other names:
     * enableMultiCurrency fills checkoutEnabled, enableCardReader fills hysNoDwdhEnabled,
     * enableIdReader fills hysNoInputEnabled and enableFingerprint fills hostPrintClientEnabled.
     * exit writes the two reader flags back.
     */
    private void loadSettings() {

        checkoutEnabled = AppSettings.enableMultiCurrency;
        hostIpAddress = TokenStore.getHostIp();
        hysNoDwdhEnabled = AppSettings.enableCardReader;
        hysNoInputEnabled = AppSettings.enableIdReader;
        hostPrintClientEnabled = AppSettings.enableFingerprint;
        startNumber = TokenStore.getStartNumber();
        serialPortIndex = TokenStore.getSerialPortIndex();
        paymentTypeEnabled = TokenStore.isPaymentTypeEnabled();
        modeEnabled = TokenStore.isModeEnabled();
        deliveryEnabled = TokenStore.isDeliveryEnabled();
        customerEnabled = TokenStore.isCustomerEnabled();
        foodCardEnabled = TokenStore.isFoodCardEnabled();
        printBaseCloudEnabled = TokenStore.isPrintBaseCloudEnabled();
        netsEnabled = TokenStore.isNetsEnabled();
        netsCreditEnabled = TokenStore.isNetsCreditEnabled();
        weixinFaceEnabled = TokenStore.isWeixinFaceEnabled();
        alipayFaceEnabled = TokenStore.isAlipayFaceEnabled();
        discountEnabled = TokenStore.isDiscountEnabled();
        scaleBarcodeOptions = ResourceUtils.getScaleBarcodeOptions();
        scaleBarcodeIndex = TokenStore.getScaleBarcodeIndex();
    }

    /**
     * Sets the mode label and shows one settings block for each managerCommType. With type 4,
     * kitchen print and table order each add rows. If neither is set, the scroll view keeps
     * whatever visibility it already had.
     */
    private void updateFunViews() {

        if (AppSettings.managerCommType == 0) {
            funTv.setText(R.string.fun_host);
        } else if (AppSettings.managerCommType == 1) {
            funTv.setText(R.string.fun_client);
        } else if (AppSettings.managerCommType == 4) {
            // Type 4 uses one of two labels depending on enableKitchenPrint.
            funTv.setText(AppSettings.enableKitchenPrint ? R.string.fun_hys : R.string.fun_hys_quick);
        }

        if (AppSettings.managerCommType == 0) {
            hostPrintClientTableLl.setVisibility(View.VISIBLE);
            clientSettingLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
        } else if (AppSettings.managerCommType == 1) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.VISIBLE);
        } else if (AppSettings.managerCommType == 4) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.GONE);
            // The scale barcode row is hidden first and shown again only under table order.
            scaleBarcodeSetLl.setVisibility(View.GONE);

            if (AppSettings.enableKitchenPrint) {
                weixinFaceLl.setVisibility(View.VISIBLE);
                hysScrollview.setVisibility(View.VISIBLE);
                hysDiscountLl.setVisibility(View.VISIBLE);
            }

            if (AppSettings.enableTableOrder) {
                hysScrollview.setVisibility(View.VISIBLE);
                hysOtherLl.setVisibility(View.GONE);
                weixinFaceLl.setVisibility(View.VISIBLE);
                alipayFaceLl.setVisibility(View.VISIBLE);
                scaleBarcodeSetLl.setVisibility(View.VISIBLE);
                // scaleBarcodeIndex must be a valid position in scaleBarcodeOptions, which
                // loadSettings filled in onCreate.
                scaleBarcodeTv.setText(scaleBarcodeOptions[scaleBarcodeIndex]);
                hysDiscountLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.fun_ll, R.id.host_ip_ll, R.id.start_num_ll, R.id.serial_port_ll, R.id.promotion_ll, R.id.scale_barcode_set_ll})
    public void onClick(View view) {
        // The ids match the six rows that the binder gave listeners.
        switch (view.getId()) {

            case R.id.fun_ll:

                // The mode can be changed only when neither kitchen print nor table order is on.
                // Otherwise a tap does nothing.
                if (!AppSettings.enableKitchenPrint && !AppSettings.enableTableOrder) {
                    ActivityNavigator.startFunSelect(this);
                }
                break;
            case R.id.host_ip_ll:
                // The address currently shown is passed on as the starting text for the input
                // screen.
                ActivityNavigator.startHostIpInput(this, hostIpTv.getText().toString(), getString(R.string.fun_host_addr), 3);
                break;
            case R.id.promotion_ll:
                ActivityNavigator.startPromotion(this);
                break;
            case R.id.start_num_ll:
                // The stored position is passed as the preselected item. The answer is matched in
                // onActivityResult by its title, which is this same string.
                ActivityNavigator.startSingleSelect(this, getString(R.string.start_num), startNumbers, startNumber);
                break;
            case R.id.serial_port_ll:
                ActivityNavigator.startSingleSelect(this, getString(R.string.weiguang_serial_port), serialPorts, serialPortIndex);
                break;
            case R.id.scale_barcode_set_ll:
                ActivityNavigator.startSingleSelect(this, getString(R.string.scale_barcode_set), scaleBarcodeOptions, scaleBarcodeIndex);
                break;
        }
    }

    @Override
    protected void exit() {
        // The keyboard is hidden before saving, whatever the type.
        ViewUtils.hideKeyboard(deliveryEt);
        // Type 0 saves only the host print flag, and type 1 saves the host address and checkout
        // flag. Both also start or stop the takeout polling service.
        if (AppSettings.managerCommType == 0) {
            TokenStore.setHostPrintClient(hostPrintClientCb.isChecked());
            TakeOutPollingService.startService(FunActivity.this);
        } else if (AppSettings.managerCommType == 1) {
            TokenStore.setHostIp(hostIpTv.getText().toString());

            TokenStore.setCheckout(checkoutCb.isChecked());
            TakeOutPollingService.stopService(FunActivity.this);
        } else if (AppSettings.managerCommType == 4) {
            if (startNumber > 0) {
                // For example, startNumber 5 sets the prefix to "5", and 0 sets it to the not_use
                // text.
                AppSettings.queueNumberPrefix = "" + startNumber;
            } else {
                AppSettings.queueNumberPrefix = getString(R.string.not_use);
            }

            TokenStore.setHysNoDwdh(hysNoDwdhCb.isChecked());
            // Both the store and the in-memory flag are written, so code reading AppSettings sees
            // the change without reloading.
            AppSettings.enableCardReader = hysNoDwdhCb.isChecked();

            TokenStore.setBootAutoLogin(bootAutoLoginCb.isChecked());
            TokenStore.setHysNoInput(hysNoInputCb.isChecked());
            AppSettings.enableIdReader = hysNoInputCb.isChecked();
            TokenStore.setStartNumber(startNumber);
            TokenStore.setSerialPortIndex(serialPortIndex);
            TokenStore.setPaymentTypeEnabled(paymentTypeCb.isChecked());
            TokenStore.setDeliveryEnabled(deliveryCb.isChecked());
            TokenStore.setDeliveryValue(deliveryEt.getText().toString());
            TokenStore.setModeEnabled(modeCb.isChecked());
            // The event is posted after the delivery and mode values are saved but before the
            // customer, food card and later values. A subscriber that reads the store sees only
            // the earlier group updated.
            RefreshEvent event = new RefreshEvent();
            event.setType(24);
            BusProvider.getInstance().post(event);

            TokenStore.setCustomerEnabled(hysCustomerCb.isChecked());
            TokenStore.setFoodCardEnabled(hysFoodCardCb.isChecked());

            // In type 4, takeout polling runs only while kitchen print is off.
            if (!AppSettings.enableKitchenPrint) {
                TakeOutPollingService.startService(FunActivity.this);
            } else {
                TakeOutPollingService.stopService(FunActivity.this);
            }
            TokenStore.setPrintBaseCloudEnabled(hysPrintBaseCloundCb.isChecked());

            TokenStore.setNetsEnabled(hysNetsCb.isChecked());
            TokenStore.setNetsCreditEnabled(hysNetsCreditCb.isChecked());
            TokenStore.setDiscountEnabled(hysDiscountCb.isChecked());
            TokenStore.setAutoLogin(autoLoginEt.getText().toString());

            // The face flags are written from the box states. This overwrites what the weixin
            // listener stored earlier.
            TokenStore.setWeixinFaceEnabled(weixinFaceCb.isChecked());
            TokenStore.setAlipayFaceEnabled(alipayFaceCb.isChecked());

            TokenStore.setScaleBarcodeIndex(scaleBarcodeIndex);
        }
    }

    /**
     * Only type 1 is checked. While isBusy is set the check fails, and the host address must be
     * non-empty, differ from the placeholder and pass isIpValid. Every other type passes.
     */
    @Override
    protected boolean checkInput() {

        if (AppSettings.managerCommType == 1) {

            if (isBusy) {
                return false;
            }

            String inputIp = hostIpTv.getText().toString();
            if (StringUtils.isNullOrEmpty(inputIp) || inputIp.equals(defaultIp) || !ViewUtils.isIpValid(inputIp)) {
                showToast(R.string.input_ip_error);
                return false;
            }
        }

        return true;
    }

    private void scanHosts() {
        // With no network the method returns without a message or a loading indicator.
        if (NetworkUtil.isNetworkAvailable()) {
            showLoading(R.string.search_host);
            new HostScanner(new HostScanner.HostScanListener() {
                @Override
                public void onFound(final Set<String> ips, String hostName, int hostPort) {
                    AppLogger.log("HangHostScanner onFound ip = " + ips);
                    // The scan listener may be called off the UI thread, so view changes are
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dismissLoading();
                            // The set is copied into an array so that chooser positions can be
                            // mapped back to entries later. The order follows the set's iteration
                            // order.
                            scannedHosts = ips.toArray(new String[ips.size()]);
                            if (scannedHosts.length == 1) {
                                // Entries are split on ", " and the second part is taken as the
                                // address, so for "a, b" the field gets b. An empty result leaves
                                // the field unchanged.
                                hostIpTv.setText(scannedHosts[0].split(", ")[1]);
                            } else if (scannedHosts.length > 1) {
                                // Several hosts open a chooser with nothing preselected (-1). Its
                                // answer returns under the choose_host title.
                                ActivityNavigator.startSingleSelect(FunActivity.this, getString(R.string.choose_host),
                                        scannedHosts, -1);
                            }

                        }
                    });
                }

                @Override
                public void onNotFound(String hostName, int hostPort) {
                    AppLogger.log("HangHostScanner onNotFound");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(R.string.host_not_found);
                        }
                    });
                }

            }).startScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 65 carries the entered address in the "ip" extra.
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                String address = data.getStringExtra("ip");
                hostIpTv.setText(address);
            }
        } else if (requestCode == 63) {
            // After the mode picker returns OK, the layout is rebuilt. If the mode is now type 1,
            // the scan waits for onResume, which Android calls after this callback.
            if (resultCode == RESULT_OK) {
                updateFunViews();
                if (AppSettings.managerCommType == 1) {
                    pendingHostScan = true;
                }
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                // Results for code 75 are told apart by the title the picker sends back. data and
                // its title must be present.
                if (title.equals(getString(R.string.start_num))) {
                    // A missing position defaults to 0, which shows the not_use text.
                    startNumber = data.getIntExtra("defaultPosition", 0);
                    if (startNumber > 0) {
                        startNumTv.setText("" + startNumber);
                    } else {
                        startNumTv.setText(R.string.not_use);
                    }
                } else if (title.equals(getString(R.string.choose_host))) {
                    int position = data.getIntExtra("defaultPosition", -1);
                    // Position -1 means nothing was chosen, so the field keeps its address.
                    if (position > -1) {
                        String[] address = scannedHosts[position].split(", ");
                        hostIpTv.setText(address[1]);
                    }
                } else if (title.equals(getString(R.string.weiguang_serial_port))) {
                    serialPortIndex = data.getIntExtra("defaultPosition", 0);
                    serialPortTv.setText(serialPorts[serialPortIndex]);
                } else if (title.equals(getString(R.string.scale_barcode_set))) {
                    scaleBarcodeIndex = data.getIntExtra("defaultPosition", 0);
                    scaleBarcodeTv.setText(scaleBarcodeOptions[scaleBarcodeIndex]);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before scanning, so a later resume does not scan again.
        if (pendingHostScan) {
            pendingHostScan = false;
            scanHosts();
        }
    }

    // 通过su开放串口设备的读写权限
    private void chmodSerialPort() {
        final String command = "chmod 777 /dev/ttyUSB0";
        final Runtime runtime = Runtime.getRuntime();
        // su may wait for the root grant, so it is run and waited for off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process proc = null;
                try {
                    // The command is fed to su on its standard input. The trailing exit ends the
                    // shell so that waitFor can return.
                    proc = runtime.exec("/system/bin/su");
                    OutputStream os = proc.getOutputStream();
                    os.write((command + "\nexit\n").getBytes());
                    os.flush();
                    // Closing the stream ends su's input once the commands have been sent.
                    os.close();
                    proc.waitFor();
                } catch (IOException e) {
                    // Failures are only printed. No message reaches the user, and the box stays
                    // checked.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it.
                    Thread.currentThread().interrupt();
                } finally {
                    if (proc != null) {
                        // In finally, the process is destroyed even when writing or waiting
                        // failed.
                        proc.destroy();
                    }
                }
            }
        }).start();
    }


}
