/*
 * Tops up a customer's stored balance. The cashier either picks a recharge rule loaded from the
 * local chargerule table or, when AppSettings.enableStockWarning is false, types recharge and gift
 * amounts on an embedded number keyboard. A pay-method result (request 39) leads to startPayment,
 * which either launches a checkout screen or calls submitRecharge to post to one of three server
 * endpoints chosen by pay method. Replies arrive on the Otto bus in onHttpRespond and
 * onLoadingEvent, which update the balance through applyRechargeToCustomer, queue a receipt and
 * finish with the updated customer. The fields selectedRule, uid, sdkCustomerPayMethod and
 * sdkGuiders carry state between these steps.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.Constants;
import cn.valririo.www.android_phone_pos.util.ActivityLauncher;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ChargeRuleDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.print.receipt.EmptyPrinter;
import cn.valririo.www.hardware.print.receipt.RechargePrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerRechargeActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.recharge_symbol_tv)
    TextView rechargeSymbolTv;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.money_ll)
    LinearLayout moneyLl;
    @Bind(R.id.gift_name_tv)
    TextView giftNameTv;
    @Bind(R.id.gift_symbol_tv)
    TextView giftSymbolTv;
    @Bind(R.id.gift_tv)
    TextView giftTv;
    @Bind(R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(R.id.manual_recharge_ll)
    LinearLayout manualRechargeLl;
    @Bind(R.id.rule_ls)
    ListView ruleLs;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    /**
     * Filled once in initData, ordered by requireAmount descending. The adapter and the item-click
     * position both index into this same list, so its order must match what the list shows.
     */
    private List<ChargeRule> chargeRules;
    /**
     * The rule currently toggled on, or null for a typed recharge. It decides the chargeRuleUid
     * sent to the server, the gift amount applied locally, and whether shopping cards are reloaded
     * after success.
     */
    private ChargeRule selectedRule;
    private RechargeRuleAdapter rechargeRuleAdapter;
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Set only while a tapped rule copies its amounts into moneyTv and giftTv, so the two text
     * watchers do not clear the selection being applied.
     */
    private boolean ignoreTextChange = false;
    private SdkCustomer sdkCustomer;
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private List<SdkShoppingCard> shoppingCards;
    private List<SdkGuider> sdkGuiders;
    /**
     * Read once when the activity is constructed; a value of 1 disables the gift row in onCreate.
     */
    private Integer customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();
    private LoadingDialog loadingDialog;
    /**
     * Sent as the recharge uid, the checkout id and the online-pay paymentId, and used to cancel
     * an online payment. It is 0 until the first change, and a new value is made after an amount
     * or rule change, a failed checkout and a confirmed cancel.
     */
    private long uid;
    /**
     * Taken from the pay-method result with a default of true, and checked in
     * applyRechargeToCustomer to decide whether a recharge receipt is queued.
     */
    private boolean have2Print;
    /**
     * 充值金额
     */
    private String rechargeMoneyText = null;
    /**
     * The payment code returned by request 58, or null for recharges paid through checkout.
     */
    private String code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_recharge);
        ButterKnife.bind(this);

        initBaseViews();

        //获得充值的用户
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        shoppingCards = (List<SdkShoppingCard>) getIntent().getSerializableExtra("shoppingCard");
        // Starts as the first configured pay method until the pay-method result replaces it, so
        // submitRecharge and startPayment have a method to read.
        sdkCustomerPayMethod = RamStatic.payMethods.get(0);

        titleTv.setText(R.string.customer_recharge);
        rechargeSymbolTv.setText(AppConstants.currencySymbol);
        giftSymbolTv.setText(AppConstants.currencySymbol);

        // A disabled row does not fire click listeners, so with this value the keyboard can never
        // be pointed at the gift field.
        if (customerRechargeToHeadquarter == 1) {
            giftLl.setEnabled(false);
        }

        // In rule-only mode the manual panel is hidden and no keyboard or text watchers are
        // created, so keyboardFragment stays null. Every amount then comes from a tapped rule.
        if (AppSettings.enableStockWarning) {
            manualRechargeLl.setVisibility(View.GONE);
        } else {
            manualRechargeLl.setVisibility(View.VISIBLE);
            keyboardFragment = new NumberKeyboardFragment();
            // The keyboard is placed in keyboard_fl. Which TextView it writes to is set later by
            // onClick, first when initData clicks the money row.
            getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
            keyboardFragment.setOnActionListener(new NumberKeyboardFragment.OnActionListener() {
                @Override
                public void onAction(String action) {
                    // The amount is always read from moneyTv, even when the gift field is the
                    // keyboard target. The refund setting is passed inverted.
                    BigDecimal amount = NumberUtils.parseBigDecimal(moneyTv.getText().toString());
                    ActivityNavigator.selectPayMethod(CustomerRechargeActivity.this, amount, 0, !AppSettings.enableCustomerBalanceRefund);
                }
            });


            moneyTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Early return while a rule writes its amounts, so programmatic updates leave
                    // the rule selected.
                    if (ignoreTextChange) {
                        return;
                    }

                    // Any other change to the recharge amount resets the gift to 0 and drops the
                    // selected rule, because that rule's gift no longer matches the typed amount.
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0");

                    //清除所有选择
                    if (rechargeRuleAdapter != null) {
                        selectedRule = null;
                        rechargeRuleAdapter.clearSelection();
                    }

                    BigDecimal moneyInput = NumberUtils.parseBigDecimal(moneyTv.getText().toString());
                    // This only positions the list on the largest rule the amount reaches. It does
                    // not set selectedRule or the adapter's toggle, so the recharge stays a typed
                    // one until a rule is tapped.
                    selectRuleForAmount(moneyInput);

                    uid = NumberUtils.createUid();
                }
            });

            giftTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (ignoreTextChange) {
                        return;
                    }

                    // Unlike the amount watcher, this one keeps the recharge amount and only drops
                    // the rule, so a typed gift is sent as entered.
                    giftNameTv.setText(R.string.customer_recharge_gift);

                    //清除所有选择
                    if (rechargeRuleAdapter != null) {
                        selectedRule = null;
                        rechargeRuleAdapter.clearSelection();
                    }

                    //如果金额不为0
                    String giftInput = giftTv.getText().toString();
                    BigDecimal giftMoney = NumberUtils.parseBigDecimal(giftInput);
                    AppLogger.debug("giftMoneyStr = " + giftInput);
                    AppLogger.debug("giftMoney = " + giftMoney);
                    // A zero gift repositions the list for the current recharge amount. A non-zero
                    // gift scrolls back to the first, highest rule.
                    if (giftMoney.compareTo(BigDecimal.ZERO) == 0) {
                        BigDecimal moneyInput = NumberUtils.parseBigDecimal(moneyTv.getText().toString());
                        selectRuleForAmount(moneyInput);
                    } else {
                        if (chargeRules.size() > 0) {
                            ruleLs.setSelection(0);
                        }
                    }

                    uid = NumberUtils.createUid();
                }
            });
        }

        ruleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped rule is stored first. toggleSelection then reports whether it ended
                // up selected (true) or was switched off (false).
                selectedRule = chargeRules.get(position);

                //手动充值模式
                if (!rechargeRuleAdapter.toggleSelection(selectedRule)) {
                    // On deselect both amounts are zeroed. These writes are not guarded by
                    // ignoreTextChange, so in manual mode the watchers also run and reset the gift
                    // and uid again.
                    selectedRule = null;
                    moneyTv.setText("0.00");
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0.00");

                } else {
                    // The guard stays on only for the writes that copy the rule's amounts in, and
                    // is turned off right after so later typing is handled again.
                    ignoreTextChange = true;
                    moneyTv.setText(NumberUtils.formatAmount(selectedRule.getRequireAmount()));
                    // Gift type 0 shows the generic gift label and its amount is added to the
                    // balance. Any other type shows the rule's shopping-card rule name instead.
                    if (selectedRule.getGiftType() == 0) {
                        giftNameTv.setText(R.string.customer_recharge_gift);
                    } else {
                        giftNameTv.setText(selectedRule.getGiftShoppingCardRuleName());
                    }

                    giftTv.setText(NumberUtils.formatAmount(selectedRule.getGiftAmount()));
                    ignoreTextChange = false;
                }

                uid = NumberUtils.createUid();

                if (keyboardFragment != null) {
                    keyboardFragment.setFirstInput(true);
                }

                // In rule-only mode, a tap that selects a rule goes straight to the pay-method
                // picker with the rule's required amount. A tap that deselects stops here.
                if (AppSettings.enableStockWarning && selectedRule != null) {

                    ActivityNavigator.selectPayMethod(CustomerRechargeActivity.this, selectedRule.getRequireAmount(), 0, !AppSettings.enableCustomerBalanceRefund);
                }
            }
        });
    }

    /**
     * 从数据库中加载一定金额内的充值规则
     */
    private List<ChargeRule> loadChargeRules(boolean useAll, BigDecimal amount, BigDecimal moneyFromRecharge){
        // Returns an empty list whenever moneyFromRecharge is non-zero. The only caller, initData,
        // passes zero.
        List<ChargeRule> result = new ArrayList<>();

        if(NumberUtils.isZero(moneyFromRecharge)) {
            ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();
            // The category uid comes from the attached category object, else from
            // customerCategoryUid, else stays 0. With 0 the filter below matches only rules whose
            // customerCategoryUid is 0.
            long customerCategoryUid = 0L;
            SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
            if ( sdkCustomerCategory != null) {
                customerCategoryUid = sdkCustomer.getSdkCustomerCategory().getUid();
            } else if ( sdkCustomer.getCustomerCategoryUid() != 0) {
                customerCategoryUid = sdkCustomer.getCustomerCategoryUid();
            }
            String sql = null;
            String[] selectionArgs = null;
            // useAll or a zero amount selects every enabled, unexpired rule of chargeType 0.
            // Otherwise requireAmount must not exceed the amount, which is bound as formatted
            // text. Expiry compares expiredDate with the current date string, and a null
            // expiredDate never expires.
            if (useAll || (BigDecimal.ZERO.compareTo(amount) == 0)) {
                //所有金额的规则都可以有
                sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
                selectionArgs = new String[]{DateUtils.getCurrentDate(), "0", "" + customerCategoryUid};
            } else {
                //小于入账的金额
                String amountStr = NumberUtils.formatAmount(amount);
                sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.requireAmount<=? AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
                selectionArgs = new String[]{DateUtils.getCurrentDate(), amountStr, "0", "" + customerCategoryUid};
            }
            // The descending requireAmount order is what lets selectRuleForAmount stop at the
            // first rule the amount reaches.
            Cursor cursor = DbHelper.getDatabase().query("chargerule AS cr", null, sql, selectionArgs, null, null,
                    "requireAmount DESC");
            AppLogger.debug("cursor = " + cursor.getCount());
            result = chargeRuleDao.readChargeRules(cursor);
        }

        return result;
    }

    /**
     * Scans the descending list for the first rule whose requireAmount is at most the amount and
     * moves the list there, or to the top when none fits. For example, with rules of 500, 200 and
     * 100, an amount of 250 lands on index 1 (200), and 50 falls back to index 0.
     */
    private void selectRuleForAmount(BigDecimal amountInput) {
        if (chargeRules.size() > 0) {
            int selectIndex = -1;
            for (int i = 0; i < chargeRules.size(); i++) {
                ChargeRule chargeRule = chargeRules.get(i);
                if (chargeRule.getRequireAmount().compareTo(amountInput) <= 0) {
                    selectIndex = i;
                    break;
                }
            }

            if (selectIndex != -1) {
                ruleLs.setSelection(selectIndex);
            } else {
                ruleLs.setSelection(0);
            }
        }
    }

    @Override
    protected boolean initData() {
        // Both branches load every eligible rule: rule-only mode passes useAll, and manual mode
        // passes a zero amount, which the query also treats as "all".
        chargeRules = loadChargeRules(AppSettings.enableStockWarning ? true : false, BigDecimal.ZERO, BigDecimal.ZERO);

        rechargeRuleAdapter = new RechargeRuleAdapter(chargeRules, ruleLs, hostActivity);
        ruleLs.setAdapter(rechargeRuleAdapter);

        // Simulating a click on the money row runs onClick, so the money row starts highlighted
        // and, in manual mode, the keyboard writes to moneyTv.
        moneyLl.performClick();

        return super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 39 returns the chosen pay method, guiders and print flag, and a successful pick
        // starts payment at once.
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");


                // In refund mode a guider list is returned. Otherwise a single guider is kept only
                // when its uid is non-zero, so sdkGuiders is either null or holds one real guider.
                if(AppSettings.enableCustomerBalanceRefund) {
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                }else {
                    SdkGuider sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    if(sdkGuider != null && sdkGuider.getUid() != 0) {
                        sdkGuiders = new ArrayList<>(1);
                        sdkGuiders.add(sdkGuider);
                    }else {
                        sdkGuiders = null;
                    }
                }

                have2Print = data.getBooleanExtra("have2Print", true);

                startPayment();
            } else {
                // On cancel in rule-only mode the tapped rule is toggled again and forgotten, so
                // nothing stays selected.
                if (AppSettings.enableStockWarning) {
                    rechargeRuleAdapter.toggleSelection(selectedRule);
                    this.selectedRule = null;
                }
            }

            return;
        }

        // Request 58 returns a payment code in qrCode. The amount comes from the selected rule in
        // rule-only mode, keeping any earlier text if no rule is selected, or from moneyTv in
        // manual mode. The recharge is then submitted again with that code.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppSettings.enableStockWarning) {
                    if (selectedRule != null) {
                        rechargeMoneyText = NumberUtils.formatAmount(selectedRule.getRequireAmount());
                    }
                } else {
                    rechargeMoneyText = this.moneyTv.getText().toString();
                }
                code = data.getStringExtra("qrCode");
                submitRecharge(rechargeMoneyText, code);

            } else { // 失败，清空数据
                if (AppSettings.enableStockWarning) {
                    rechargeRuleAdapter.toggleSelection(selectedRule);
                    selectedRule = null;
                }
            }


            return;
        }

        //会员充值
        if (requestCode == CheckoutLauncher.REQUEST_CODE) {
            AppLogger.debug("resultCode = " + resultCode);
            // On success the recharge is submitted without a code, after sdkCustomerPayMethod is
            // matched to the method the checkout actually used.
            if (Activity.RESULT_OK == resultCode) {
                showToastResourceDefault(R.string.pay_success);
                rechargeMoneyText = this.moneyTv.getText().toString();

                SdkTicketPayment ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                updatePayMethod(ticketPayment);
                code = null;
                submitRecharge(rechargeMoneyText, code);
            } else { //失败，清空数据
                // The failure message is shown only when result data came back.
                if (data != null) {
                    PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                    showToastDefault(payResultData.getErrorMsg());
                }

                // A new uid is made so a retry is not sent under the failed checkout's id.
                uid = NumberUtils.createUid();
            }

            return;
        }

    }

    /**
     * Highlights the tapped row and marks its amount view activated while clearing the other row,
     * so exactly one row looks active. When the keyboard exists, its input is redirected to that
     * view.
     */
    @OnClick({R.id.money_ll, R.id.gift_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.money_ll:
                giftLl.setSelected(false);
                moneyLl.setSelected(true);
                giftTv.setActivated(false);
                moneyTv.setActivated(true);

                if (keyboardFragment != null) {
                    keyboardFragment.setInputView(moneyTv);
                }

                break;
            case R.id.gift_ll:

                moneyLl.setSelected(false);
                giftLl.setSelected(true);

                moneyTv.setActivated(false);
                giftTv.setActivated(true);

                if (keyboardFragment != null) {
                    keyboardFragment.setInputView(giftTv);
                }

                break;
            default:
                break;
        }
    }

    private void showRechargeLoading(int payMethodCode)
    {
        int status = 0;
        // Pay codes 11 and 13 create the dialog with status 1, and every other code uses 0.
        if(payMethodCode == 11
                || payMethodCode == 13) {
            status = 1;
        }

        // The dialog carries the same customerRecharge tag that later LoadingEvents use for
        // success and error.
        loadingDialog = LoadingDialog.createLoading(tag + "customerRecharge",
                UiHelper.getString(R.string.customer_recharge), status);

        loadingDialog.showDialog(this);
    }

    /**
     * Returns false when it only starts a scan because the pay method needs a code and none was
     * given. Otherwise it queues one request and shows the loading dialog, returning true.
     */
    private boolean submitRecharge(final String rechargeMoneyText, String qrCode) {
        final Integer payMethodCode = sdkCustomerPayMethod.getCode();

        String tag = null;
        // 扫码支付但还没有付款码时，先去扫码
        if ((payMethodCode == 11 ||
                payMethodCode == 13
                || sdkCustomerPayMethod.isGeneralOpenPay())
                && StringUtils.isNullOrEmpty(qrCode)) {

            // Nothing is sent in this case. The method has to be called again with a non-empty
            // code.
            ActivityLauncher.launchWithHardware(this, 1);

            return false;
        }

        // This local tag hides the field. It is the activity tag plus customerRecharge, which the
        // response and loading handlers detect with contains.
        tag = this.tag + "customerRecharge";

        // The request params start as a new map copied from the common params, so the entries
        // added below stay out of ApiConfig.commonParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        String giftMoneyText = giftTv.getText().toString();

        // In refund mode each chosen guider becomes a sale guider with a single CUSTOMER_RECHARGE
        // commission entry, and saleGuiderList is put even when it is null.
        if (AppSettings.enableCustomerBalanceRefund) {
            List<SdkSaleGuider> sdkSaleGuiders = null;
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                sdkSaleGuiders = new ArrayList<>(sdkGuiders.size());
                for (SdkGuider item : sdkGuiders) {
                    SdkSaleGuider temp = new SdkSaleGuider();
                    temp.setGuiderUid(item.getUid());
                    temp.setGuiderName(item.getName());
                    temp.setGuiderJobNumber(item.getJobNumber());
                    temp.setGuiderType(SaleGuiderType.RANDOM.toString());
                    temp.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());

                    ArrayList<SdkSchemeCommission> items = new ArrayList<>(1);
                    items.add(sdkSchemeCommission);

                    temp.setSdkSchemeCommissions(items);
                    sdkSaleGuiders.add(temp);
                }
            }
            params.put("saleGuiderList", sdkSaleGuiders);
        } else {
            // Outside refund mode only the first guider's uid is sent, and nothing is sent when
            // there are no guiders.
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                params.put("guiderUid", sdkGuiders.get(0).getUid());
            }
        }

        String payMethod = sdkCustomerPayMethod.getApiName();
        // Code 13 replaces the API name with a fixed payMethod string.
        if (sdkCustomerPayMethod.getCode() == 13) {
            payMethod = "微信";
        }
        params.put("customerUid", sdkCustomer.getUid());
        params.put("rechargeMoney", rechargeMoneyText);
        params.put("giftMoney", giftMoneyText);
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("payMethod", payMethod);
        params.put("datetime", DateUtils.getDateTime());
        // A chargeRuleUid of 0 is sent when no rule is selected, as for a typed recharge.
        long ruleUid = 0;
        if (selectedRule != null) {
            ruleUid = selectedRule.getUid();
        }
        params.put("chargeRuleUid", ruleUid);
        params.put("uid", uid);
        params.put("payMethodCode", payMethodCode);

        ApiRequest request = null;
        // Codes 13 and 11 post to RechargeOnline with the scanned code and the pay retry policy.
        // General open pay wraps all recharge params as JSON in extraData for the unified payment
        // endpoint. Every other method posts to the pad recharge URL with the default retry
        // policy.
        if(payMethodCode == 13
                || payMethodCode == 11) {
            String url = ApiConfig.buildHostUrl(ApiConfig.posApiHost, "pos/v1/customer/RechargeOnline");
            AppLogger.debug("DDDDDD url = " + url);

            params.put("code", qrCode);

            request = new ApiRequest<>(url, params, null, tag);
            request.setRetryPolicy(ApiRequest.payRetryPolicy());
        }else if(sdkCustomerPayMethod.isGeneralOpenPay()) {
            String paymethod = sdkCustomerPayMethod.getName();
            String url = ApiConfig.buildHostUrl(ApiConfig.posApiHost, "pos/v1/UnifiedPayment/PosScanClient");
            AppLogger.debug("DDDDDD url = " + url);

            Map<String, Object> extraParams = new HashMap<>(ApiConfig.commonParams);
            extraParams.put("totalAmount", rechargeMoneyText);
            // This paymentId is the same uid that a later cancel passes to cancelOnlinePay, so the
            // cancel targets this payment.
            extraParams.put("paymentId", "" + uid);
            extraParams.put("paymethod", paymethod);
            extraParams.put("code", qrCode);
            extraParams.put("extraData", JsonUtil.getInstance().toJson(params));
            extraParams.put("businessType", "customerrecharge");

            if (RamStatic.cashierData != null
                    && RamStatic.cashierData.getLoginCashier() != null) {
                extraParams.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
            }

            request = new ApiRequest<>(url, extraParams, null, tag);
            request.setRetryPolicy(ApiRequest.payRetryPolicy());
        } else {
            String url = ApiConfig.buildUrl("auth/pad/customer/recharge/");
            AppLogger.debug("DDDDDD url = " + url);

            request = new ApiRequest<>(url, params, null, tag);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        }

        // The tag is registered as the request is queued, because onHttpRespond drops any response
        // whose tag is not in requestTags.
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag);

        // The dialog is created and shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRechargeLoading(payMethodCode);
            }
        });

        return true;
    }

    /**
     * Balance math, for example with a balance of 100, a recharge of 200 and a gift of 20. With no
     * rule, or with a gift-type-0 rule, the new balance is 320. For any other gift type it is 300,
     * because the gift is not added as money.
     */
    private void applyRechargeToCustomer(List<SdkShoppingCard> sdkShoppingCards) {
        // Falls back to moneyTv when no earlier step set rechargeMoneyText.
        if (rechargeMoneyText == null) {
            rechargeMoneyText = this.moneyTv.getText().toString();
        }

        BigDecimal rechargeMoney = NumberUtils.parseBigDecimal(rechargeMoneyText);
        BigDecimal giftMoney;
        // A typed recharge uses the gift field's text. A selected rule uses its own gift amount,
        // because editing either field would already have cleared the rule.
        if (selectedRule == null) {
            giftMoney = NumberUtils.parseBigDecimal(giftTv.getText().toString());
        } else {
            giftMoney = selectedRule.getGiftAmount();
        }
        //充值
        RamStatic.cashierData.chargeCustomerMoney(rechargeMoney, giftMoney, sdkCustomerPayMethod);
        // 打印小票
        try {
            // The clone is taken before the balance is updated below, so the receipt's
            // temp.getMoney() is the balance before this recharge.
            SdkCustomer temp = (SdkCustomer) sdkCustomer.clone();
            if (have2Print) {
                RechargePrintTask rptask = new RechargePrintTask(RamStatic.cashierData, temp, temp.getMoney(),
                        rechargeMoney, giftMoney);

                rptask.setSdkGuiders(sdkGuiders);

                rptask.setChargeRule(selectedRule);
                rptask.setSdkShoppingCards(sdkShoppingCards);
                int payTypeStrId = sdkCustomerPayMethod.getDisplayNameId();
                if (payTypeStrId == 0) {
                    rptask.setPayMethodName(sdkCustomerPayMethod.getApiName());
                } else {
                    rptask.setPayMethodName(UiHelper.getString(payTypeStrId));
                }
                HardwareService.getInstance().addTask(rptask);
            } else if (sdkCustomerPayMethod.getCode() == 1) {
                EmptyPrinter emptyPrinter = EmptyPrinter.getInstance();
                HardwareService.getInstance().addTask(emptyPrinter);
            }
        } catch (CloneNotSupportedException e) {
            // A failed clone skips the receipt, but the balance update below still runs.
            e.printStackTrace();
        }

        //应用到用户
        BigDecimal customerMoney = sdkCustomer.getMoney().add(rechargeMoney);
        // The money gift is added only for typed recharges and gift type 0. Other gift types give
        // cards, which are reloaded in onHttpRespond.
        if (selectedRule == null) {
            customerMoney = customerMoney.add(giftMoney);
        } else {
            if (selectedRule.getGiftType() == 0) {
                customerMoney = customerMoney.add(giftMoney);
            }
        }
        sdkCustomer.setMoney(customerMoney);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Ignores responses for tags this activity never registered or has since removed, such as
        // a recharge cancelled from the loading dialog.
        if (!requestTags.contains(tag)) {
            return;
        }

        if (respondData.isSuccess()) {
            if (tag.contains("customerRecharge")) {
                //充值规则赠送购物卡时，重新获取会员的购物卡
                if (selectedRule != null && selectedRule.getGiftType() == 1) {
                    // For a card-gifting rule the balance update waits for the card reload
                    // response. Otherwise the balance is applied now and a status-1 event is
                    // posted under the recharge tag.
                    String loadShoppingCardTag = this.tag + "getShoppingCard";
                    CouponConverter.requestShoppingCards(sdkCustomer.getUid(), loadShoppingCardTag);
                    addRequestTag(loadShoppingCardTag);
                } else {
                    applyRechargeToCustomer(shoppingCards);
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(UiHelper.getString(R.string.customer_recharge_success));
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else if (tag.contains("getShoppingCard")) {
                dismissLoading();
                // dismissLoading runs first, matching the showLoading call made in the online-pay
                // branch.
                SdkShoppingCard[] cards = (SdkShoppingCard[]) respondData.getResult();
                List<SdkShoppingCard> sdkShoppingCards = null;
                // Only cards whose rule exists locally and is enabled are kept. A null or empty
                // result becomes an empty list, which is saved, passed to the receipt and later
                // returned in the result intent.
                if (cards != null && cards.length > 0) {
                    sdkShoppingCards = new ArrayList<>(cards.length);

                    ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();
                    for (SdkShoppingCard sdkShoppingCard : cards) {
                        if (shoppingCardRuleDao.query("uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""}).size() > 0) {
                            sdkShoppingCards.add(sdkShoppingCard);
                        }
                    }
                } else {
                    sdkShoppingCards = new ArrayList<>(0);
                }
                //存入
                CouponConverter.saveShoppingCards(sdkShoppingCards);
                shoppingCards = sdkShoppingCards;

                applyRechargeToCustomer(shoppingCards);
                LoadingEvent loadingEvent = new LoadingEvent();
                // The success event is posted under the recharge tag rather than the card tag, so
                // onLoadingEvent's recharge branch finishes the screen.
                loadingEvent.setTag(this.tag + "customerRecharge");
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(UiHelper.getString(R.string.customer_recharge_success));
                BusProvider.getInstance().post(loadingEvent);

            } else if (tag.equals(this.tag + "onlinePayCancel")) {
                // Already paid gives status 3 with the paid-already message. Not paid, or a null
                // result, gives status 1 with the cancelled message. Events are posted only while
                // a loading dialog exists.
                requestTags.remove(tag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) respondData.getResult();
                AppLogger.debug("cancelResult = " + cancelResult);
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pay_success_already));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    } else {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pay_cancel_already));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        } else {
            // A network-level error closes both loading indicators. It then shows the account
            // dialog when the activity is active, or a toast otherwise.
            if (respondData.getVolleyError() != null) {
                dismissLoading();

                loadingDialog.dismissAllowingStateLoss();
                if (isActive) {
                    AccountDialogHelper accountDialogHelper = AccountDialogHelper.newInstance();
                    accountDialogHelper.setCallback(new DialogCallbacks.SimpleDialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    accountDialogHelper.showDialog(this);
                } else {
                    showToastResourceDefault(R.string.net_error_warning);
                }
            } else {
                // A server error from the card reload is reported under the recharge tag, so the
                // recharge dialog shows it with status 2.
                if (tag.contains("getShoppingCard")) {
                    tag = this.tag + "customerRecharge";
                }

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(respondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    /**
     * 选择支付方式后开始充值
     */
    private void startPayment() {
        // The amount must be above zero. An amount of 0.00, for example, only shows the input
        // prompt.
        rechargeMoneyText = this.moneyTv.getText().toString();
        BigDecimal rechargeMoney = NumberUtils.parseBigDecimal(rechargeMoneyText);
        if (rechargeMoney.compareTo(BigDecimal.ZERO) > 0) {
            Integer payMethodCode = sdkCustomerPayMethod.getCode();
            // Code 3 (unless the configured company matches a fixed name) and any code in
            // rechargeBlockedCodes go through checkout, but only while Constants.TRUE_FLAG_ALT is
            // set and canStartCheckout allows it. All other methods submit directly without a
            // code.
            if ( ((payMethodCode == 3
                    && !AppSettings.company.equals("sunmi")) ||
                    RamStatic.rechargeBlockedCodes.contains(payMethodCode))
                    && Constants.TRUE_FLAG_ALT) {
                if (canStartCheckout()) {
                    // uid serves as the checkout's id, and the result is handled under
                    // CheckoutLauncher.REQUEST_CODE in onActivityResult.
                    CheckoutLauncher.startCheckout(this, uid, rechargeMoney, sdkCustomerPayMethod,
                            null, null, 16845);
                }
            } else {
                submitRecharge(rechargeMoneyText, null);
            }
        } else {
            showToastResourceDefault(R.string.input_recharge_money);
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if (tag.contains("customerRecharge")) {
            //真正充值，成功
            if (event.getCallBackCode() == 1) {
                // Returns the customer with the updated balance and the current shopping cards,
                // then closes the screen.
                Intent intent = new Intent();
                intent.putExtra("sdkCustomer", sdkCustomer);
                intent.putExtra("shoppingCard", (Serializable) shoppingCards);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            //点击loading取消按钮
            if (event.getActionCode() == 1) {
                // The cancel button drops the pending recharge request and its tag, shows a cancel
                // dialog, and asks the online-pay API to cancel payment uid under the
                // onlinePayCancel tag.
                PosApplication.getRequestQueue().cancelAll(this.tag + "customerRecharge");
                // Volley matches the tag by identity, so a late answer is dropped here instead.
                requestTags.remove(this.tag + "customerRecharge");

                loadingDialog = LoadingDialog.createCancelLoading(this.tag + "onlinePayCancel",
                        UiHelper.getString(R.string.cancel));
                loadingDialog.showDialog(this);

                OnlinePayApi.cancelOnlinePay("" + uid, null, this.tag);

                addRequestTag(this.tag + "onlinePayCancel");
            }
        } else if (tag.equals(this.tag + "onlinePayCancel")) {//调用第三方支付平台的取消结果
            AppLogger.debug("TAG_ONLINE_PAY_CANCEL = " + event);
            int callBackCode = event.getCallBackCode();
            //① 关闭loading对话框，重新生成uid
            if (callBackCode == 1) {
                // Only a confirmed cancel makes a new uid, so a later attempt is not sent under
                // the cancelled payment's id.
                uid = NumberUtils.createUid();
            }
            //② 关闭对话框
            else if (callBackCode == 2) {
                //说明状态还不确定
            }
            //③ 付款成功
            else if (callBackCode == 4) {
                AppLogger.debug("selectedChargeRule = " + selectedRule);
                // Passing 1 creates the dialog with status 0, since only codes 11 and 13 give
                // status 1.
                showRechargeLoading(1);

                //充值规则赠送购物卡时，重新获取会员的购物卡
                if (selectedRule != null && selectedRule.getGiftType() == 1) {
                    String loadShoppingCardTag = this.tag + "getShoppingCard";
                    CouponConverter.requestShoppingCards(sdkCustomer.getUid(), loadShoppingCardTag);
                    addRequestTag(loadShoppingCardTag);
                    // This loading indicator is closed by dismissLoading when the card response
                    // arrives.
                    showLoading();
                } else {
                    applyRechargeToCustomer(shoppingCards);
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(this.tag + "customerRecharge");
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(UiHelper.getString(R.string.customer_recharge_success));
                    BusProvider.getInstance().post(loadingEvent);
                }
            }
        }

    }

    /**
     * Takes the first configured method whose code equals the ticket's. A null ticket or no match
     * leaves sdkCustomerPayMethod unchanged.
     */
    private void updatePayMethod(SdkTicketPayment ticketPayment) {
        if (ticketPayment != null) {
            int PayMethodCode = ticketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod mPayMethod : RamStatic.payMethods) {
                if (PayMethodCode == mPayMethod.getCode()) {
                    sdkCustomerPayMethod = mPayMethod;
                    AppLogger.log("dev", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    return;
                }
            }
        }
    }
}
