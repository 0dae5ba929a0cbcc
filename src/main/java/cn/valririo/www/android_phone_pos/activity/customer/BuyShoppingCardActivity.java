/*
 * Lets the cashier pick a shopping-card charge rule for a customer, take payment for its required
 * amount and submit the recharge to the server, then reload the customer's shopping cards and
 * print a receipt. Rules are read from the local database in initData, and tapping a row toggles
 * it as the selected rule. The confirm button opens pay-method selection, and onActivityResult
 * routes that result to the online payment screen, to a code scan or straight to submitRecharge.
 * Server replies and loading-dialog callbacks arrive over the bus in onHttpRespond and
 * onLoadingEvent, filtered by tags registered on this activity. The uid field names one payment
 * attempt and is renewed after each row tap, each failed online payment and each confirmed cancel.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.ActivityLauncher;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.Constants;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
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

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class BuyShoppingCardActivity extends BaseActivity {
    private Integer customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();

    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.buy_tv)
    TextView buyTv;

    /**
     * Shopping cards kept after a successful recharge and reload; they are returned to the caller
     * in the result intent.
     */
    private List<SdkShoppingCard> boughtCards;
    private SdkCustomer sdkCustomer;
    private LoadingDialog loadingDialog;
    private List<ChargeRule> shoppingCards;
    private RechargeRuleAdapter rechargeRuleAdapter;

    /**
     * The rule currently toggled on in the list, or null when none is selected; onClick does not
     * continue while it is null.
     */
    private ChargeRule selectedRule;
    /**
     * Starts as the first configured pay method and is replaced by the picker's choice, or by the
     * method that matches a completed online payment.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod = RamStatic.payMethods.get(0);
    private List<SdkGuider> sdkGuiders;
    /**
     * Scanned payment code for the current submission; null means no code has been scanned yet.
     */
    private String qrCode = null;
    /**
     * Id of the current payment attempt: it is sent as the recharge uid, as the open-pay paymentId
     * and as the id in an online-pay cancel request, and it is regenerated so that each new
     * attempt gets a fresh id.
     */
    private long uid;
    /**
     * Whether a receipt is printed after the recharge succeeds; it defaults to true when the
     * picker's result omits the flag.
     */
    private boolean have2Print;
    @Bind(R.id.confirm_ll)
    LinearLayout confirmLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_buy_shopping_card);
        ButterKnife.bind(this);

        initViews();

        titleTv.setText(R.string.customer_detail_buy_shopping_card);

        // The customer comes in the launching intent under sdkCustomer. Its category decides which
        // rules are listed, and its uid is sent with the recharge and used to reload its cards.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The amount is shown first, and then toggleSelect reports whether the rule is now
                // selected. A deselected row resets both the selection and the amount, so tapping
                // the same rule twice leaves nothing selected and 0.00 shown.
                selectedRule = shoppingCards.get(position);
                amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatAmount(selectedRule.getRequireAmount()));
                if (!rechargeRuleAdapter.toggleSelect(selectedRule)) {
                    selectedRule = null;
                    amountTv.setText(AppConstants.currencySymbol + "0.00");
                }

                // Every tap starts a new attempt id, whether the row ended up selected or cleared.
                uid = NumberUtils.newUid();
            }
        });
    }

    @Override
    protected boolean initData() {
        // The adapter and the click listener share this list, so a row position indexes straight
        // into the same rule.
        shoppingCards = getShoppingCards();
        rechargeRuleAdapter = new RechargeRuleAdapter(shoppingCards, cardLs, context);
        cardLs.setAdapter(rechargeRuleAdapter);

        return super.initData();
    }

    @OnClick(R.id.confirm_ll)
    public void onClick() {
        // The last flag passed to startPayMethodSelect is the inverse of
        // enableCustomerBalanceRefund. The same setting decides below whether a guider list or a
        // single guider comes back.
        if (selectedRule != null) {
            if (AppSettings.enableCustomerBalanceRefund) {
                ActivityNavigator.startPayMethodSelect(this, selectedRule.getRequireAmount(), 2, false);
            } else {
                ActivityNavigator.startPayMethodSelect(this, selectedRule.getRequireAmount(), 2, true);
            }
        } else {
            showToast(R.string.select_shopping_card_first);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 39 returns the chosen pay method, the guider choice and the print flag in its
        // extras.
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");

                if (AppSettings.enableCustomerBalanceRefund) {
                    // With balance refund on, the whole guider list is taken as returned.
                    // Otherwise a single guider is wrapped in a one-item list, and a missing
                    // guider or one with uid 0 leaves no guiders.
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                } else {
                    SdkGuider singleGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    if (singleGuider != null && singleGuider.getUid() != 0) {
                        sdkGuiders = new ArrayList<>(1);
                        sdkGuiders.add(singleGuider);
                    } else {
                        sdkGuiders = null;
                    }
                }

                have2Print = data.getBooleanExtra("have2Print", true);

                Integer payMethodCode = sdkCustomerPayMethod.getCode();
                // These pay methods are settled first through the online pay screen, which is
                // launched only when isPayReady allows it. The recharge itself is then submitted
                // from the CheckoutLauncher result branch, so this branch never submits directly.
                if (((payMethodCode == 3 && !AppSettings.company.equals("sunmi")) || RamStatic.rechargeBlockedCodes.contains(payMethodCode)) && Constants.TRUE_FLAG_ALT) {
                    if (isPayReady()) {
                        CheckoutLauncher.startOnlinePay(this, uid, selectedRule.getRequireAmount(), sdkCustomerPayMethod, null, null, 16845);
                    }
                    return;
                }

                // Every other method submits at once without a code, and submitRecharge itself
                // turns to scanning when the method needs one.
                qrCode = null;
                submitRecharge(qrCode);
            }

            return;
        }

        // Request 58 carries a scanned code, and the submission runs again with it.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                qrCode = data.getStringExtra("qrCode");
                submitRecharge(qrCode);
            }

            return;
        }

        // This is the result of the online payment started above. On success the pay method is
        // switched to the one actually used before the recharge is submitted. On failure any error
        // is shown and a new uid is drawn, so the next attempt is not confused with this one.
        if (CheckoutLauncher.REQUEST_CODE == requestCode) {
            AppLogger.log("resultCode = " + resultCode);

            if (Activity.RESULT_OK == resultCode) {
                showToast(R.string.pay_success);
                SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                selectPayMethod(sdkTicketPayment);

                qrCode = null;
                submitRecharge(qrCode);
            } else {
                if (data != null) {
                    PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                    showToastText(payResultData.getErrorMessage());
                }

                uid = NumberUtils.newUid();
            }
        }
    }

    /**
     * Reads enabled rules of charge type 1 that have no expiry date or have not yet expired, and
     * that apply either to every category (category uid 0) or to the customer's own category, with
     * the largest required amount first. For example, a customer with no category object and
     * category uid 0 sees only the rules with category uid 0.
     */
    private List<ChargeRule> getShoppingCards() {
        List<ChargeRule> shoppingCards = new ArrayList<>();

        ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();
        long customerCategoryUid = 0;
        // The category object takes precedence over the plain category uid; when neither is set
        // the uid stays 0.
        SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
        if (customerCategory != null) {
            customerCategoryUid = sdkCustomer.getSdkCustomerCategory().getUid();
        } else if (sdkCustomer.getCustomerCategoryUid() != 0) {
            customerCategoryUid = sdkCustomer.getCustomerCategoryUid();
        }
        Cursor cursor = DbHelper.getDatabase().query("chargerule AS cr", null, "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)", new String[]{DateUtils.getCurrentDate(), "1", customerCategoryUid + ""}, null, null, "requireAmount DESC");
        AppLogger.log("cursor = " + cursor.getCount());

        shoppingCards = chargeRuleDao.readFromCursor(cursor);

        return shoppingCards;
    }

    private void showRechargeLoading(int payMethId) {
        int loadingType;
        // Codes 11 and 13 get loading type 1 and every other code gets type 0. The dialog uses the
        // same tag that the recharge request and its loading events carry.
        if (payMethId == 11 || payMethId == 13) {
            loadingType = 1;
        } else {
            loadingType = 0;
        }

        loadingDialog = LoadingDialog.newInstance(tag + "customerRecharge", UiHelper.getString(R.string.customer_recharge), loadingType);
        loadingDialog.show(this);
    }

    /**
     * Builds and queues the recharge request for the selected rule, or returns false without
     * sending anything when a scan is needed first. Codes 11 and 13 go to the online recharge
     * endpoint with the code. General open-pay methods go to the unified scan endpoint with the
     * recharge fields packed into extraData. Every other method goes to the plain recharge
     * endpoint.
     */
    private boolean submitRecharge(String qrCode) {
        final Integer payMethodCode = sdkCustomerPayMethod.getCode();

        // Online payments need a scanned code before they can be submitted
        if ((payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) && qrCode == null) {
            ActivityLauncher.startScan(BuyShoppingCardActivity.this, 1);
            // Nothing is queued on this path, so no loading dialog is shown either.
            return false;
        }

        ApiRequest apiRequest;
        String requestUrl;
        String loadingTag = tag + "customerRecharge";
        // The map starts as a copy of the shared base parameters, so the recharge fields are not
        // written into ApiConfig.baseParams.
        final Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        // Both amounts are sent as formatted strings, not as BigDecimal values.
        String rechargeMoney = NumberUtils.formatAmount(selectedRule.getRequireAmount());
        String giftMoney = NumberUtils.formatAmount(selectedRule.getGiftAmount());
        // With balance refund on, each guider becomes a sale-guider entry carrying one commission
        // scheme whose source is shopping-card recharge, and saleGuiderList is sent as null when
        // there are no guiders. With it off, only the first guider's uid is sent, or nothing at
        // all when there are no guiders.
        if (AppSettings.enableCustomerBalanceRefund) {
            List<SdkSaleGuider> saleGuiderList = null;
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                saleGuiderList = new ArrayList<>(sdkGuiders.size());
                for (SdkGuider g : sdkGuiders) {
                    SdkSaleGuider sg = new SdkSaleGuider();
                    sg.setGuiderUid(g.getUid());
                    sg.setGuiderName(g.getName());
                    sg.setGuiderJobNumber(g.getJobNumber());
                    sg.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sg.setAppendMode(0);
                    SdkSchemeCommission commission = new SdkSchemeCommission();
                    commission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    commission.setCommissionRuleSourceType(CommissionRuleSourceType.SHOPPINGCARD_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> sgSdkSchemeCommissions = new ArrayList<>(1);
                    sgSdkSchemeCommissions.add(commission);
                    sg.setSdkSchemeCommissions(sgSdkSchemeCommissions);
                    saleGuiderList.add(sg);
                }
            }
            params.put("saleGuiderList", saleGuiderList);
        } else {
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                params.put("guiderUid", sdkGuiders.get(0).getUid());
            }
        }
        String payMethod = sdkCustomerPayMethod.getApiName();
        // For code 13 the method's API name is replaced by a fixed string literal.
        if (sdkCustomerPayMethod.getCode() == 13) {
            payMethod = "微信";
        }

        params.put("customerUid", sdkCustomer.getUid());
        params.put("rechargeMoney", rechargeMoney);
        params.put("giftMoney", giftMoney);
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("payMethod", payMethod);
        params.put("datetime", DateUtils.getDateTime());
        params.put("chargeRuleUid", selectedRule == null ? 0L : selectedRule.getUid());
        // The attempt uid links this recharge to its payment attempt; the open-pay branch also
        // sends it as paymentId.
        params.put("uid", uid);
        params.put("payMethodCode", payMethodCode);

        if ((payMethodCode == 11 || payMethodCode == 13)) {
            requestUrl = ApiConfig.joinUrl(ApiConfig.posApiUrl, "pos/v1/customer/RechargeOnline");
            AppLogger.log("DDDDDD url = " + requestUrl);
            params.put("code", qrCode);

            apiRequest = new ApiRequest(requestUrl, params, null, loadingTag);
            apiRequest.setRetryPolicy(ApiRequest.onlinePayRetryPolicy());
        } else if (sdkCustomerPayMethod.isGeneralOpenPay()) {
            String paymethod = sdkCustomerPayMethod.getName();
            requestUrl = ApiConfig.joinUrl(ApiConfig.posApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
            AppLogger.log("DDDDDD url = " + requestUrl);

            // The open-pay request gets its own fresh copy of the base parameters, and the whole
            // recharge map travels inside it as JSON in extraData.
            Map<String, Object> onlineParams = new HashMap<>(ApiConfig.baseParams);
            String paymentId = uid + "";
            onlineParams.put("totalAmount", rechargeMoney);
            onlineParams.put("paymentId", paymentId);
            onlineParams.put("paymethod", paymethod);
            onlineParams.put("code", qrCode);
            onlineParams.put("extraData", JsonUtil.getInstance().toJson(params));
            onlineParams.put("businessType", "customerrecharge");
            // cashierNumber is added only when a logged-in cashier is present.
            if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                onlineParams.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
            }

            apiRequest = new ApiRequest(requestUrl, onlineParams, null, loadingTag);
            apiRequest.setRetryPolicy(ApiRequest.onlinePayRetryPolicy());
        } else {
            requestUrl = ApiConfig.buildUrl("auth/pad/customer/recharge/");
            AppLogger.log("DDDDDD url = " + requestUrl);

            apiRequest = new ApiRequest(requestUrl, params, null, loadingTag);
            // Only the plain recharge uses the default retry policy; both online routes use the
            // online-pay policy.
            apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        }

        PosApplication.getRequestQueue().add(apiRequest);
        // Registering the tag is what lets onHttpRespond accept the reply, because replies with
        // unregistered tags are dropped there.
        registerTag(loadingTag);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading type shown follows the pay method code through showRechargeLoading.
                showRechargeLoading(payMethodCode);
            }
        });

        return true;
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();

        // Replies whose tag this activity has not registered are not for this screen and are
        // ignored.
        if (!registeredTags.contains(respondTag))
            return;

        if (apiRespondData.isSuccess()) {
            // The tags are checked with contains because each one is this activity's tag plus a
            // suffix.
            if (respondTag.contains("customerRecharge")) {
                String loadingTag = tag + "getShoppingCard";
                CouponConverter.requestShoppingCards(sdkCustomer.getUid(), loadingTag);
                registerTag(loadingTag);
            } else if (respondTag.contains("getShoppingCard")) {
                hideLoading();
                SdkShoppingCard[] sdkShoppingCards = (SdkShoppingCard[]) apiRespondData.getResult();

                List<SdkShoppingCard> cards;

                if (sdkShoppingCards != null && sdkShoppingCards.length > 0) {
                    cards = new ArrayList<>(sdkShoppingCards.length);

                    ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();

                    // Keep only cards whose rule is still enabled
                    for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                        if (shoppingCardRuleDao.query("uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""}).size() > 0) {
                            cards.add(sdkShoppingCard);
                        }
                    }
                } else {
                    // A null or empty reply still saves, and then returns, an empty card list.
                    cards = new ArrayList<>(0);
                }

                CouponConverter.saveShoppingCards(cards);
                boughtCards = cards;

                BigDecimal requireAmount = selectedRule.getRequireAmount();
                BigDecimal giftAmount = selectedRule.getGiftAmount();
                // The cashier's takings are credited with the rule's required and gift amounts
                // under the method actually used.
                RamStatic.cashierData.chargeCustomerMoney(requireAmount, giftAmount, sdkCustomerPayMethod);

                if (have2Print) {
                    RechargePrintTask task = new RechargePrintTask(RamStatic.cashierData, sdkCustomer, sdkCustomer.getMoney(), requireAmount, giftAmount);
                    task.setSdkGuiders(sdkGuiders);
                    task.setChargeRule(selectedRule);
                    task.setSdkShoppingCards(cards);

                    // A display-name resource id of 0 means there is none, so the API name is
                    // printed instead.
                    int payTypeResId = sdkCustomerPayMethod.getDisplayNameId();
                    if (payTypeResId == 0) {
                        task.setPayMethodName(sdkCustomerPayMethod.getApiName());
                    } else {
                        task.setPayMethodName(UiHelper.getString(payTypeResId));
                    }

                    HardwareService.getInstance().addJob(task);
                } else {
                    // When no receipt is wanted, a code 1 payment still queues an EmptyPrinter
                    // job.
                    if (sdkCustomerPayMethod.getCode() == 1) {
                        EmptyPrinter printer = EmptyPrinter.getInstance();
                        HardwareService.getInstance().addJob(printer);
                    }
                }

                // Status 1 on the recharge tag reports success to the recharge loading dialog;
                // that dialog's callback code 1 then ends the activity in onLoadingEvent.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag + "customerRecharge");
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(UiHelper.getString(R.string.customer_recharge_success));
                BusProvider.getInstance().post(loadingEvent);
            } else if (respondTag.equals(tag + "onlinePayCancel")) {
                // The cancel tag is removed first so that later replies for it are ignored. A
                // payed result posts status 3, an unpaid result posts status 1, and a null result
                // is treated as cancelled.
                registeredTags.remove(respondTag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLogger.log("cancelResult = " + cancelResult);

                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(respondTag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pay_success_already));
                            BusProvider.getInstance().post(loadingEvent);

                        }
                    } else {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(respondTag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pay_cancel_already));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        } else {
            // A network-level error closes the loading dialog and shows the account dialog while
            // the activity is active, or only a toast otherwise.
            if (apiRespondData.getVolleyError() != null) {
                hideLoading();
                loadingDialog.dismissAllowingStateLoss();
                if (isActive) {
                    AccountDialogHelper accountDialogHelper = AccountDialogHelper.getInstance();
                    accountDialogHelper.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(Intent data) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    accountDialogHelper.show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
            } else {
                String loadingTag = null;
                // A server error during the card reload is reported under the recharge tag,
                // because the recharge dialog is the one still open at that point; any other error
                // keeps its own tag.
                if (respondTag.contains("getShoppingCard")) {
                    loadingTag = tag + "customerRecharge";
                } else {
                    loadingTag = respondTag;
                }

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(loadingTag);
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String loadingTag = loadingEvent.getTag();

        if (loadingTag.contains("customerRecharge")) {
            // Callback code 1 returns the customer and the bought cards to the caller and closes
            // the screen.
            if (loadingEvent.getCallBackCode() == 1) {
                Intent data = new Intent();
                data.putExtra("sdkCustomer", sdkCustomer);
                data.putExtra("shoppingCard", (Serializable) boughtCards);
                setResult(RESULT_OK, data);
                finish();
            }

            // Action code 1 cancels the pending recharge request, opens a cancel dialog and asks
            // the server to cancel the online payment under the current uid.
            if (loadingEvent.getActionCode() == 1) {
                PosApplication.getRequestQueue().cancelAll(tag + "customerRecharge");

                loadingDialog = LoadingDialog.newCancelInstance(tag + "onlinePayCancel", UiHelper.getString(R.string.cancel));
                loadingDialog.show(this);
                String extTicketUid = uid + "";
                OnlinePayApi.cancelOnlinePay(extTicketUid, null, this.tag);

                // Registering the cancel tag lets its reply reach onHttpRespond.
                registerTag(tag + "onlinePayCancel");
            }
        } else if (loadingTag.equals(tag + "onlinePayCancel")) {
            AppLogger.log("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);

            // Code 1 draws a new uid for a fresh attempt, and code 2 does nothing. Code 4 treats
            // the payment as done: it shows loading type 0 (1 is neither 11 nor 13) and reloads
            // the cards, which continues the success path in onHttpRespond.
            int callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                uid = NumberUtils.newUid();
            } else if (callBackCode == 2) {
            } else if (callBackCode == 4) {
                showRechargeLoading(1);

                String loadingTag2 = tag + "getShoppingCard";
                CouponConverter.requestShoppingCards(sdkCustomer.getUid(), loadingTag2);
                registerTag(loadingTag2);
            }
        }
    }

    /**
     * Switches sdkCustomerPayMethod to the configured method whose code matches the completed
     * payment, leaving the current method in place on a null payment or when nothing matches. The
     * loop does not stop at the first match, so when several methods share a code the last one is
     * kept.
     */
    private void selectPayMethod(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int payMethodCode = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod sdkCustomerPayMethod : RamStatic.payMethods) {
                if (payMethodCode == sdkCustomerPayMethod.getCode()) {
                    this.sdkCustomerPayMethod = sdkCustomerPayMethod;
                    AppLogger.logWithTag("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                }
            }
        }
    }

}
