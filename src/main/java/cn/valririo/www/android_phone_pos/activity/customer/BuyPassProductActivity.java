/*
 * Lets a cashier pick a sellable pass product for a customer, take payment, and then return the
 * customer's reloaded and validated pass products to the calling screen. Tapping a row selects a
 * product and creates a fresh uid. Confirm opens pay type selection, and onActivityResult then
 * sends the payment to the checkout device flow, the scanner, or requestPayment. Server replies
 * arrive on the Otto bus in onHttpRespond and are routed by tag suffix. A successful purchase is
 * recorded locally, then the customer's pass products are fetched, saved and validated on an io
 * thread. Finally a buyPassProduct LoadingEvent lets onLoadingEvent finish with
 * checkedPassProducts as the result.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.android_phone_pos.Constants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityLauncher;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.print.receipt.EmptyPrinter;
import cn.valririo.www.hardware.print.receipt.PassProductPrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class BuyPassProductActivity extends BaseActivity {
    @Bind(R.id.pass_product_ls)
    ListView passProductLs;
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
    @Bind(R.id.confirm_ll)
    LinearLayout confirmLl;

    /**
     * The list returned to the caller under the "passProducts" extra. It stays null until
     * handleSyncedPassProducts runs after a successful purchase, so finishing earlier returns
     * null.
     */
    private List<CheckedPassProduct> checkedPassProducts;
    /**
     * The customer's own pass products, converted from the synced records and filtered by
     * CouponConverter. Each one becomes a CheckedPassProduct.
     */
    private List<PassProduct> passProductsToBuy;
    /**
     * The products offered for sale. Both the adapter and the item click listener index into this
     * list, so row positions map one to one onto it.
     */
    private List<PassProduct> availablePassProducts;
    private SdkCustomer sdkCustomer;
    private SdkGuider sdkGuider;
    /**
     * Serves as the local purchase record's uid, the "uid" request field and the online paymentId.
     * It is regenerated on each selection, after a failed checkout and after a confirmed cancel,
     * so each retry carries a new id.
     */
    private long uid;
    private LoadingDialog loadingDialog;
    /**
     * Defaults to the first configured pay method when the activity is constructed, so
     * RamStatic.payMethods must already be non-empty. onActivityResult replaces it with the method
     * the cashier chose.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod = RamStatic.payMethods.get(0);
    private PassProduct selectedPassProduct;
    /**
     * Null means no payment code has been scanned yet. For scan-type methods, requestPayment
     * treats null as a signal to open the scanner instead of sending a request.
     */
    private String qrCode = null;
    private PassProductAdapter passProductAdapter;
    /**
     * Holds the background Rx chains so onDestroy can dispose them.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Taken from the pay type screen's have2Print extra and true when that extra is absent.
     * recordPurchase uses it to decide whether to queue a receipt.
     */
    private boolean shouldPrintReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_buy_pass_product);
        ButterKnife.bind(this);
        initTitleBar();

        titleTv.setText(R.string.buy_pass_product);

        // Every request and purchase record uses this customer's uid, so callers must pass the
        // customer under "sdkCustomer".
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        availablePassProducts = new ArrayList<>(RamStatic.passProducts.size());
        // A product is offered if the login data does not disable it, it is enabled, and its
        // sellable flag is null or 1. A product with productUid 0 is offered regardless of those
        // flags. For example, enable 0 with productUid 5 is dropped, while productUid 0 is kept
        // even when it is disabled.
        for (PassProduct passProduct : RamStatic.passProducts) {
            if ((!RamStatic.loginData.isPassProductDisabled(passProduct) && (passProduct.getEnable() == 1 && (passProduct.getSellable() == null || passProduct.getSellable() == 1))) || passProduct.getProductUid() == 0) {
                availablePassProducts.add(passProduct);
            }
        }
        passProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes availablePassProducts directly because the adapter shows
                // that same list in the same order.
                PassProduct clickedPassProduct = availablePassProducts.get(position);
                String expireDate = clickedPassProduct.getExpireDate();
                Timestamp limitEndDateTime = clickedPassProduct.getLimitEndDateTime();
                String endDate = null;
                if (limitEndDateTime != null) {
                    endDate = DateUtils.formatDateTime(limitEndDateTime);
                }
                // The enable flag is rewritten by the adapter's bindData. A row whose product is
                // missing from the local database is set to 0, so tapping it silently does
                // nothing.
                if (clickedPassProduct.getEnable() == 1) {
                    // The product is selectable only if both the expire date and the formatted
                    // limit end are either empty or not earlier than now, compared as strings. A
                    // null limitEndDateTime leaves endDate null, which counts as no limit. If
                    // either date has passed, the expired toast is shown and the previous
                    // selection is kept.
                    if ((StringUtils.isEmpty(expireDate) || DateUtils.getNowDateTime().compareTo(expireDate) <= 0) && (StringUtils.isEmpty(endDate) || DateUtils.getNowDateTime().compareTo(endDate) <= 0)) {
                        selectedPassProduct = clickedPassProduct;
                        passProductAdapter.setSelectedPosition(position);
                        amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatAmount(selectedPassProduct.getPrice()));
                        // Each selection gets a new uid, so a purchase started after changing
                        // products carries a different payment id.
                        uid = NumberUtils.generateUid();
                    } else {
                        showToast(R.string.pass_product_expired);
                    }
                }

            }
        });

        passProductAdapter = new PassProductAdapter();
        passProductLs.setAdapter(passProductAdapter);
    }


    @OnClick(R.id.confirm_ll)
    public void onClick() {
        // Passes the price and the flag 1 to the pay type screen, whose result is handled in
        // onActivityResult.
        if (selectedPassProduct != null) {
            ActivityNavigator.startPayTypeSelect(this, selectedPassProduct.getPrice(), 1);
        } else {
            showToast(R.string.select_pass_product_first);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request-code-39 branch reads the chosen pay method, the optional guider and the
        // print flag.
        if (requestCode == 39) {
            if (resultCode == RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                shouldPrintReceipt = data.getBooleanExtra("have2Print", true);

                Integer code = sdkCustomerPayMethod.getCode();

                // The checkout device flow is used only when payment devices are supported, and
                // either the method is code 3 on a company other than "sunmi" or the method's code
                // is in rechargeBlockedCodes. For example, code 3 with supportPaymentDevice false
                // goes to requestPayment instead.
                if ((((code == 3) && !AppSettings.company.equals("sunmi")) || RamStatic.rechargeBlockedCodes.contains(code)) && Constants.supportPaymentDevice) {
                    if (checkBeforePay()) {
                        // Passes the current uid and price to the checkout flow. Its result comes
                        // back under CheckoutLauncher.REQUEST_CODE.
                        CheckoutLauncher.launch(this, uid, selectedPassProduct.getPrice(), sdkCustomerPayMethod, null, null, 16845);
                    }
                } else {
                    // Clears any earlier code, so scan-type methods scan again rather than reuse a
                    // stale one.
                    qrCode = null;
                    requestPayment(qrCode);
                }
            }
        } else if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                // The request-code-58 branch takes the scanned code. Because qrCode is now
                // non-null, requestPayment sends the request instead of reopening the scanner.
                qrCode = data.getStringExtra("qrCode");
                requestPayment(qrCode);
            }
        } else if (requestCode == CheckoutLauncher.REQUEST_CODE) {
            AppLogger.log("resultCode = " + resultCode);
            if (RESULT_OK == resultCode) { // 支付成功
                showToast(R.string.pay_success);

                // The checkout result's payment code picks the matching configured method, which
                // then drives the purchase request. If the match is code 11, 13 or general open
                // pay, requestPayment opens the scanner instead because qrCode is null.
                SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                selectPayMethodByCode(sdkTicketPayment);
                qrCode = null;
                requestPayment(qrCode);
            } else {
                // data can be null when checkout returns without a result. A new uid is generated
                // either way, so the next attempt uses a fresh payment id.
                if (data != null) {
                    PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                    showMessage(payResultData.getMessage());
                }
                uid = NumberUtils.generateUid();
            }
        }
    }

    /**
     * Codes 11 and 13 get dialog type 1 and all other codes get type 0. The dialog tag ends in
     * "buyPassProduct", so its events reach that branch of onLoadingEvent.
     */
    private void showPayLoadingDialog(int payMethodCode) {
        int type = 0;
        if (payMethodCode == 11
                || payMethodCode == 13) {
            type = 1;
        }
        loadingDialog = LoadingDialog.newInstance(tag + "buyPassProduct", UiHelper.getString(R.string.buy_pass_product), type);
        loadingDialog.showDialog(BuyPassProductActivity.this);
    }

    /**
     * Returns true once a request is queued, and false when the scanner was opened instead. The
     * callers shown ignore the return value.
     */
    private boolean requestPayment(String qrCode) {
        Integer payMethodCode = sdkCustomerPayMethod.getCode();
        //根据选择的支付方式发送支付请求
        if ((payMethodCode == 11
                || payMethodCode == 13
                || sdkCustomerPayMethod.isGeneralOpenPay()) && qrCode == null) {
            //扫码支付需先扫描付款码
            ActivityLauncher.startScan(this, 1);
        } else {
            // These purchase fields go straight to the buyPassProduct endpoint. For online payment
            // they are serialized as JSON into extraData instead.
            Map<String, Object> extraMap = new HashMap<>(ApiConfig.defaultParams);
            //需要的员工
            long guiderUid = 0;
            // guiderUid stays 0 when no guider was chosen.
            if (sdkGuider != null) {
                guiderUid = sdkGuider.getUid();
            }

            String payMethod = sdkCustomerPayMethod.getApiName();
            // Code 13 replaces the API name with a fixed label. That label is stored in extraMap
            // below.
            if (sdkCustomerPayMethod.getCode() == 13) {
                payMethod = "微信";
            }

            extraMap.put("uid", uid);
            extraMap.put("customerUid", sdkCustomer.getUid());
            extraMap.put("passProductUid", selectedPassProduct.getUid());
            extraMap.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
            extraMap.put("payMethod", payMethod);
            extraMap.put("guiderUid", guiderUid);
            extraMap.put("payMethodCode", payMethodCode);

            ApiRequest checkoutRequest = null;
            // This local tag shadows the field. Both endpoints use the same "buyPassProduct"
            // suffix, so either reply reaches the purchase branch in onHttpRespond.
            String tag = this.tag + "buyPassProduct";
            if (payMethodCode == 11
                    || payMethodCode == 13
                    || sdkCustomerPayMethod.isGeneralOpenPay()) {

                // This reassignment happens after extraMap already holds the API name. For general
                // open pay, the top-level paymethod therefore carries the method's name while
                // extraData keeps the API name.
                if (sdkCustomerPayMethod.isGeneralOpenPay()) {
                    payMethod = sdkCustomerPayMethod.getName();
                }
                String url = ApiConfig.buildUrl(ApiConfig.paymentHost, "pos/v1/UnifiedPayment/PosScanClient");
                AppLogger.logTag("chl", "online url = " + url);
                Map<String, Object> map1 = new HashMap<>(ApiConfig.defaultParams);
                BigDecimal totalAmount = selectedPassProduct.getPrice();
                // The uid as a decimal string. The same string is later passed to cancelOnlinePay,
                // which lets the server match the cancel to this payment.
                String paymentId = uid + "";
                map1.put("totalAmount", totalAmount);
                map1.put("paymentId", paymentId);
                map1.put("paymethod", payMethod);
                map1.put("code", qrCode);
                map1.put("extraData", JsonUtil.getInstance().toJson(extraMap));
                map1.put("businessType", "passproductpurchase");
                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    map1.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
                }
                checkoutRequest = new ApiRequest<Object>(url, map1, null, tag);
                // Online payment uses the pay retry policy. The direct purchase below uses the
                // default policy.
                checkoutRequest.setRetryPolicy(ApiRequest.payRetryPolicy());
            } else {
                String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/passproduct/buyPassProduct");
                AppLogger.logTag("chl", "other url = " + url);
                checkoutRequest = new ApiRequest<Object>(url, extraMap, null, tag);
                checkoutRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            }

            // The tag must be registered, or onHttpRespond ignores the reply. The dialog is opened
            // on the UI thread because this method can be reached from result callbacks.
            PosApplication.getRequestQueue().add(checkoutRequest);
            addRequestTag(tag);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPayLoadingDialog(payMethodCode);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Runs after the server confirms payment, either from a successful purchase reply or when a
     * cancel reports the payment was already made. It saves the local record keyed by uid, adds
     * the amount to the cashier's flow, and then handles printing.
     */
    private void recordPurchase() {
        // 记录购卡
        SyncCustomerPassProduct syncCustomerPassProduct = new SyncCustomerPassProduct();
        syncCustomerPassProduct.setUid(uid);
        syncCustomerPassProduct.setAvailableTimes(selectedPassProduct.getAvailableTimes());
        syncCustomerPassProduct.setPassProductUid(selectedPassProduct.getUid());
        syncCustomerPassProduct.setCustomerUid(sdkCustomer.getUid());
        // No charge user is recorded for pass product purchases, so the value is fixed at 0.
        syncCustomerPassProduct.setChargeUserId(0);
        syncCustomerPassProduct.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        syncCustomerPassProduct.setBuyDate(DateUtils.getDateTime());
        syncCustomerPassProduct.setPayMethod(sdkCustomerPayMethod.getName());
        CustomerPassProductDao.getInstance().save(syncCustomerPassProduct);

        // 记录收银台流水
        RamStatic.cashierData.buyPassProduct(selectedPassProduct.getPrice(), sdkCustomerPayMethod);

        if (shouldPrintReceipt) {
            String apiName = sdkCustomerPayMethod.getApiName();
            // Prefers the localized display name and falls back to the API name when no display
            // resource id is set (0).
            String payMethodName = sdkCustomerPayMethod.getDisplayNameId() != 0 ? UiHelper.getString(sdkCustomerPayMethod.getDisplayNameId()) : apiName;

            PassProductPrintTask task = new PassProductPrintTask(RamStatic.cashierData, sdkCustomer, selectedPassProduct, payMethodName);
            if (sdkGuider != null) {
                ArrayList<SdkGuider> sdkGuiders = new ArrayList<>(1);
                sdkGuiders.add(sdkGuider);
                task.setSdkGuiders(sdkGuiders);
            }
            HardwareService.getInstance().addTask(task);
        } else if (sdkCustomerPayMethod.getCode() == 1) {
            EmptyPrinter emptyPrinter = EmptyPrinter.getInstance();
            HardwareService.getInstance().addTask(emptyPrinter);
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Replies whose tags were never registered through addRequestTag are ignored entirely.
        String httpTag = apiRespondData.getTag();
        if (requestTags.contains(httpTag)) {
            if (apiRespondData.isSuccess()) {
                // Both purchase endpoints share this suffix. After recording the purchase, the
                // customer's pass products are requested under a "getPassProduct" tag.
                if (httpTag.contains("buyPassProduct")) {
                    recordPurchase();

                    String tag = this.tag + "getPassProduct";
                    CouponConverter.requestPassProducts(sdkCustomer.getUid(), tag);
                    addRequestTag(tag);
                } else if (httpTag.contains("getPassProduct")) {
                    handleSyncedPassProducts((SyncCustomerPassProduct[]) apiRespondData.getResult());
                } else if (httpTag.equals(tag + "onlinePayCancel")) {
                    // Only this branch removes its tag, so a repeated cancel reply is ignored. The
                    // other tags stay registered.
                    requestTags.remove(httpTag);
                    SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                    AppLogger.log("cancelResult = " + cancelResult);
                    if (cancelResult != null) {
                        // An already-paid cancel still records the purchase and posts status 3
                        // with the already-paid message. An unpaid or null result posts status 1
                        // with the cancelled message. Events are posted only while a dialog
                        // exists.
                        if (cancelResult.isPayed()) {
                            recordPurchase();
                            if (loadingDialog != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(httpTag);
                                loadingEvent.setStatus(3);
                                loadingEvent.setMsg(UiHelper.getString(R.string.pay_success_already));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        } else {
                            if (loadingDialog != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(httpTag);
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(UiHelper.getString(R.string.pay_cancel_already));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(httpTag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    }
                } else if (httpTag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    handleValidatedPassProducts((ValidateCustomerPassProduct[]) apiRespondData.getResult());
                }
            } else {
                // A transport error closes the loading UI. It then shows the account dialog, with
                // callbacks that do nothing, if the activity is active, or a network toast
                // otherwise.
                if (apiRespondData.getVolleyError() != null) {
                    hideLoading();
                    loadingDialog.dismissAllowingStateLoss();
                    if (isActive) {
                        AccountDialogHelper accountDialogHelper = AccountDialogHelper.newInstance();
                        accountDialogHelper.setCallback(new DialogCallbacks.DialogCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onResult(Intent data) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        accountDialogHelper.showDialog(BuyPassProductActivity.this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                } else {
                    String tag = httpTag;
                    // Server errors from the follow-up fetch or validation are retagged to the
                    // purchase tag so the open payment dialog shows them. For example, a failed
                    // tag+"getPassProduct" reply posts status 2 under tag+"buyPassProduct".
                    if (httpTag.contains("getPassProduct") || httpTag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                        tag = this.tag + "buyPassProduct";
                    }
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(2);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(loadingEvent);
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String httpTag = loadingEvent.getTag();
        // Events from the payment dialog. callBackCode 1 finishes with the checked list, which is
        // null if no reload has completed.
        if (httpTag.contains("buyPassProduct")) {
            if (loadingEvent.getCallBackCode() == 1) {
                Intent intent = new Intent();
                intent.putExtra("passProducts", (Serializable) checkedPassProducts);
                setResult(RESULT_OK, intent);
                finish();
            }
            // actionCode 1 cancels the payment. It drops the queued purchase request, opens a
            // cancel dialog, and asks the server to cancel by uid. The reply is handled by the
            // "onlinePayCancel" branch of onHttpRespond.
            if (loadingEvent.getActionCode() == 1) {
                PosApplication.getRequestQueue().cancelAll(tag + "buyPassProduct");

                loadingDialog = LoadingDialog.newCancelInstance(tag + "onlinePayCancel", UiHelper.getString(R.string.cancel));
                loadingDialog.showDialog(BuyPassProductActivity.this);

                OnlinePayApi.cancelOnlinePay(uid + "", null, tag);
                addRequestTag(tag + "onlinePayCancel");
            }
        } else if (httpTag.equals(tag + "onlinePayCancel")) {
            AppLogger.log("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int callBackCode = loadingEvent.getCallBackCode();
            // callBackCode 1 gives the next attempt a new uid, and 2 does nothing. Code 4 reopens
            // a loading dialog and resumes by fetching the customer's pass products. That dialog
            // is type 0, because 1 is neither 11 nor 13.
            if (callBackCode == 1) {
                uid = NumberUtils.generateUid();
            } else if (callBackCode == 2) {

            } else if (callBackCode == 4) {
                showPayLoadingDialog(1);
                String tag = this.tag + "getPassProduct";
                CouponConverter.requestPassProducts(sdkCustomer.getUid(), tag);
                addRequestTag(tag);
            }
        }
    }

    /**
     * Leaves the current method unchanged when the payment is null or no configured code matches.
     * If several methods share a code, the last one wins.
     */
    private void selectPayMethodByCode(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int payMethodCode = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod cpm : RamStatic.payMethods) {
                if (payMethodCode == cpm.getCode()) {
                    sdkCustomerPayMethod = cpm;
                    AppLogger.logTag("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                }
            }
        }
    }

    /**
     * Runs in two stages. On the io thread it saves each synced record, converts and filters the
     * records, resets checkedPassProducts and emits the product uids. Back on the main thread it
     * either requests validation or, with no uids, marks every product usable and posts the
     * success event.
     */
    private void handleSyncedPassProducts(final SyncCustomerPassProduct[] syncCustomerPassProductList) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Long>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Long>> emitter) {
                for (SyncCustomerPassProduct syncCustomerPassProduct : syncCustomerPassProductList) {
                    CustomerPassProductDao.getInstance().save(syncCustomerPassProduct);
                }

                passProductsToBuy = CouponConverter.toPassProducts(syncCustomerPassProductList);
                CouponConverter.filterPassProducts(passProductsToBuy);

                // Recreated empty on each reload so products from an earlier reload are not kept.
                checkedPassProducts = new ArrayList<>(passProductsToBuy.size());
                List<Long> uidList = CouponConverter.getUids(passProductsToBuy);
                emitter.onNext(uidList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                validateOrFinish((List<Long>) o);
            }

            public void validateOrFinish(List<Long> uidList) {
                if (ListUtils.isNotEmpty(uidList)) {
                    // Receives the base tag but registers the tag with the
                    // "VALIDATE_CUSTOMER_PASS_PRODUCT" suffix. onHttpRespond matches the reply by
                    // that suffix and hands it to handleValidatedPassProducts.
                    CouponConverter.validatePassProducts(tag, sdkCustomer.getUid(), uidList);
                    addRequestTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                } else {
                    for (PassProduct passProduct : passProductsToBuy) {
                        CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                        checkedPassProduct.setPassProduct(passProduct);
                        checkedPassProduct.setCanUse(1);

                        checkedPassProducts.add(checkedPassProduct);
                    }
                    LoadingEvent loadingEvent = new LoadingEvent();
                    // Posting under the purchase tag lets the open payment dialog show the success
                    // message. Its callback then reaches onLoadingEvent, which returns the list.
                    loadingEvent.setTag(tag + "buyPassProduct");
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(UiHelper.getString(R.string.buy_pass_product_success));
                    BusProvider.getInstance().post(loadingEvent);
                }
            }
        });
        subscriptions.add(disposable);
    }

    /**
     * Builds the checked list on the io thread, then posts the success event on the main thread.
     * Products with a usage limit take their flags from the validation entry with the same
     * customer pass product uid. If no entry matches, those flags stay unset.
     */
    private void handleValidatedPassProducts(final ValidateCustomerPassProduct[] notEmptyPassProductList) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                for (PassProduct passProduct : passProductsToBuy) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);
                    if (passProduct.getUsageLimitType() != 0) { //有使用限制的卡按校验结果设置可用状态
                        for (ValidateCustomerPassProduct notEmptyPassProduct : notEmptyPassProductList) {
                            if (notEmptyPassProduct.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(notEmptyPassProduct.getCanUse());
                                checkedPassProduct.setCountStartTime(notEmptyPassProduct.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(notEmptyPassProduct.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        // Products with usageLimitType 0 are always usable, so they skip the
                        // validation lookup.
                        checkedPassProduct.setCanUse(1);
                    }
                    checkedPassProducts.add(checkedPassProduct);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag + "buyPassProduct");
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(UiHelper.getString(R.string.buy_pass_product_success));
                BusProvider.getInstance().post(loadingEvent);
            }
        });
        subscriptions.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Disposes pending Rx chains so their main-thread callbacks do not post events after the
        // activity is destroyed.
        subscriptions.clear();
        super.onDestroy();
    }

    class PassProductAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted until a product is selected.
         */
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            return availablePassProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return availablePassProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_buy_pass_product, null);
            }
            // The holder is kept in the view tag. A row is rebound only when the holder shows a
            // different product, so a recycled view gets new data and an unchanged row skips the
            // database lookup.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            PassProduct passProduct = availablePassProducts.get(position);
            if (viewHolder.passProduct == null || viewHolder.passProduct != passProduct) {
                viewHolder.bindData(position);
                convertView.setTag(viewHolder);
            }

            // The selection highlight uses the activated state. Every row resets it, so recycled
            // views do not keep a stale highlight.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        /**
         * Redraws all rows so the old and the new selection both update.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView nameTv;
            TextView detailTv;
            TextView useTimeTv;
            TextView priceTv;
            PassProduct passProduct;

            ViewHolder(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                detailTv = (TextView) itemView.findViewById(R.id.detail_tv);
                useTimeTv = (TextView) itemView.findViewById(R.id.available_datetime_tv);
                priceTv = (TextView) itemView.findViewById(R.id.price_tv);
            }

            /**
             * With a non-zero productUid, the name comes from the local product lookup. With
             * productUid 0, it comes from productName. A found name shows times and price and sets
             * enable to 1; a missing one shows a struck-through notice and sets enable to 0. The
             * object is the same one held in RamStatic.passProducts, so enable 0 also drops a
             * product with a non-zero productUid from onCreate's filter next time.
             */
            void bindData(int position) {
                PassProduct passProduct1 = availablePassProducts.get(position);
                this.passProduct = passProduct1;
                nameTv.setText(passProduct1.getDescription());
                if (passProduct1.getProductUid() != 0) {
                    SdkProduct sdkProduct = ProductDao.getInstance().queryFirst("uid=?", new String[]{passProduct1.getProductUid() + ""});
                    AppLogger.log("XXXXXX passProduct.getProductUid() = " + passProduct1.getProductUid());
                    AppLogger.log("XXXXXX sdkProduct = " + sdkProduct);
                    if (sdkProduct != null) {
                        detailTv.setText(sdkProduct.getName());
                        // Clearing the paint flags removes a strike-through left over from a
                        // recycled row.
                        detailTv.getPaint().setFlags(0);
                        // Times are shown only when timeLimitable is null or 1. Any other value
                        // shows the unlimited text.
                        if (passProduct1.getTimeLimitable() == null || passProduct1.getTimeLimitable() == 1) {
                            useTimeTv.setText("" + passProduct1.getAvailableTimes());
                        } else {
                            useTimeTv.setText(R.string.not_limit_times);
                        }
                        priceTv.setText(AppConstants.currencySymbol + passProduct1.getPrice().toPlainString());

                        passProduct1.setEnable(1);
                    } else {
                        detailTv.setText(R.string.product_not_exist);
                        detailTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        useTimeTv.setText("");
                        priceTv.setText("");

                        passProduct1.setEnable(0);
                    }
                } else {
                    String productName = passProduct1.getProductName();
                    if (productName != null) {
                        detailTv.setText(productName);
                        detailTv.getPaint().setFlags(0);
                        if (passProduct1.getTimeLimitable() == null || passProduct1.getTimeLimitable() == 1) {
                            useTimeTv.setText("" + passProduct1.getAvailableTimes());
                        } else {
                            useTimeTv.setText(R.string.not_limit_times);
                        }

                        priceTv.setText(AppConstants.currencySymbol + passProduct1.getPrice().toPlainString());


                        passProduct1.setEnable(1);
                    } else {
                        detailTv.setText(R.string.product_not_exist);
                        detailTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        useTimeTv.setText("");
                        priceTv.setText("");

                        passProduct1.setEnable(0);
                    }
                }
            }
        }
    }
}
