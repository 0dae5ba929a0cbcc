/*
 * Shows the logged-in cashier's shift summary before logout and carries out the handover. onCreate
 * builds four expandable groups (order counts, all-payment totals, cash to hand over, member
 * recharges) from RamStatic.cashierData and shows them fully expanded. Each group also carries a
 * sum of absolute values that child rows use to size their progress rings. Pressing OK runs
 * startHandover, which either posts a local event at once or sends the shift to the server through
 * HandoverSaver; the server reply arrives in onHttpRespond and is reposted as a LoadingEvent on
 * the bus. onLoadingEvent then records the handover locally and, directly or after an external
 * settlement activity returns through onActivityResult, calls finishHandover to print, clear
 * session state and close with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.HandoverDb;
import cn.valririo.www.database.SaleProductDb;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.print.receipt.HandoverPrinter;
import cn.valririo.www.hardware.print.receipt.ProductListPrinter;
import cn.valririo.www.hardware.print.receipt.UmpHandoverPrinter;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HandoverData;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.order.HandoverSaver;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HandoverActivity extends BaseActivity {
    @Bind(R.id.cashier_iv)
    ImageView cashierIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.login_time_tv)
    TextView loginTimeTv;
    @Bind(R.id.handover_els)
    ExpandableListView handoverEls;
    @Bind(R.id.print_scb)
    SmoothCheckBox printScb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.print_products_btn)
    Button printProductsBtn;

    /**
     * Non-null from the moment startHandover creates it until a LoadingEvent with callback code 2
     * clears it. While it is set, onClick refuses to start a handover or a product printout, so a
     * second handover cannot be launched over the first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Captured once at the start of startHandover and reused both for the server request and for
     * the local handover record written in onLoadingEvent, so both carry the same logout time.
     */
    private String logoutDatetime;
    private boolean handingOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class marks the instance as restored, this returns before any layout or
        // binding, leaving every bound field null.
        if (restored) {
            return;
        }

        // Without a logged-in cashier there is nothing to summarise; returning here also skips
        // setContentView.
        if (RamStatic.cashierData.getLoginCashier() == null) {
            // 非登录状态
            return;
        }

        setContentView(R.layout.activity_handover);
        ButterKnife.bind(this);
        initViews();

        nameTv.setText(RamStatic.cashierData.getLoginCashier().getName() + "(" + RamStatic.cashierData.getLoginCashier().getJobNumber() + ")");
        // Shows the five characters at indices 11 to 15 of the stored login datetime string; a
        // string shorter than 16 characters makes substring throw.
        loginTimeTv.setText(RamStatic.cashierData.getLoginDatetime().substring(11, 16));
        // Printing on logout starts enabled; finishHandover reads this box to decide whether to
        // print.
        printScb.setChecked(true, false);
        setCashierData(RamStatic.cashierData);
    }

    /**
     * Builds the four summary groups in a fixed order and hands them to the expandable list. Each
     * group gets a headline amount, a list of child rows and an absolute total. ChildViewHolder
     * divides each child's absolute amount by its group's absolute total to fill the progress
     * ring, and every group here sets one.
     */
    private void setCashierData(CashierData cashierData) {
        System.out.println("setCashierData data = " + cashierData);
        List<HandoverData> handoverDatas = new ArrayList<>(4);

        // 订单
        HandoverData orderData = new HandoverData();
        List<HandoverData> subOrders = new ArrayList<>(3);
        // The order group's headline counts offline and online orders but not returns, and the
        // same count is its absolute total. For example, 5 offline, 2 online and 1 return give a
        // headline of 7, and the return row's ring shows 1 × 100 / 7 = 14.29.
        int orderCount = cashierData.getOddNum() + cashierData.getNetOddNum();
        BigDecimal orderCountBigDecimal = new BigDecimal(orderCount);
        orderData.setName(UiHelper.getString(R.string.handover_odd));
        orderData.setAmount(orderCountBigDecimal);
        orderData.setAbsAmount(orderCountBigDecimal);
        orderData.setSubHandoverDatas(subOrders);

        HandoverData perOrderData = new HandoverData();
        perOrderData.setName(UiHelper.getString(R.string.store));     //线下
        perOrderData.setAmount(new BigDecimal(cashierData.getOddNum()));
        subOrders.add(perOrderData);

        perOrderData = new HandoverData();
        perOrderData.setName(UiHelper.getString(R.string.estore));     //线上
        perOrderData.setAmount(new BigDecimal(cashierData.getNetOddNum()));
        subOrders.add(perOrderData);

        perOrderData = new HandoverData();
        perOrderData.setName(UiHelper.getString(R.string.return_goods));     //退单
        perOrderData.setAmount(new BigDecimal(cashierData.getBackOddNum()));
        subOrders.add(perOrderData);

        handoverDatas.add(orderData);


        // 全款
        HandoverData allData = new HandoverData();
        List<HandoverData> subAllDatas = new ArrayList<>(RamStatic.cashierData.getCashierTicketPayments().size());
        BigDecimal allAmount = BigDecimal.ZERO;
        BigDecimal absAllAmount = BigDecimal.ZERO;
        // Only payment methods whose enable value is outside 0, 3 and 5 are listed and counted
        // toward the totals. The others go through createPaymentData, which may still add a row.
        for (CashierTicketPayment item : RamStatic.cashierData.getCashierTicketPayments()) {
            int enable = item.getSdkCustomerPayMethod().getEnable();
            if (!(enable == 0 || enable == 3 || enable == 5)) {
                HandoverData subTicketPayment = new HandoverData();
                int displayNameId = item.getSdkCustomerPayMethod().getDisplayNameId();
                // A non-zero display-name resource id wins; otherwise the method's API name is
                // shown.
                subTicketPayment.setName(displayNameId != 0 ? getString(displayNameId) : item.getSdkCustomerPayMethod().getApiName());

                int code = item.getSdkCustomerPayMethod().getCode();
                // For these method codes the row's amount is recomputed from the other payments.
                // Every payment of one of the four scan types becomes a sub-entry and adds to the
                // sum. The two other method types add to the sum only under their matching code
                // and get no sub-entry.
                if (code == -10000
                        || code == -10001
                        || code == -10002
                        || code == -10005
                        || code == -10006
                        || code == -30001) {
                    BigDecimal allSubAmount = BigDecimal.ZERO;
                    List<HandoverData> subHandoverDatas = new ArrayList<>();
                    for (CashierTicketPayment sub : RamStatic.cashierData.getCashierTicketPayments()) {
                        SdkCustomerPayMethod subCustomerPayMethod = sub.getSdkCustomerPayMethod();
                        if (subCustomerPayMethod.isAllinPayScan()
                                || subCustomerPayMethod.isUmpPayScan()
                                || subCustomerPayMethod.isSxfPayScan()
                                || subCustomerPayMethod.isHuiFuPayScan()) {
                            HandoverData subData = new HandoverData();
                            subData.setPayMethodCode(subCustomerPayMethod.getCode());
                            int subDisplayNameId = sub.getSdkCustomerPayMethod().getDisplayNameId();
                            subData.setName(subDisplayNameId != 0 ? getString(subDisplayNameId) : sub.getSdkCustomerPayMethod().getApiName());
                            subData.setAmount(sub.getAmount());
                            subHandoverDatas.add(subData);
                            allSubAmount = allSubAmount.add(sub.getAmount());
                        } else if (subCustomerPayMethod.isOCBCSale() && code == -10005) {
                            allSubAmount = allSubAmount.add(sub.getAmount());
                        } else if (subCustomerPayMethod.isOCBCScan() && code == -10006) {
                            allSubAmount = allSubAmount.add(sub.getAmount());
                        }
                    }
                    subTicketPayment.setSubHandoverDatas(subHandoverDatas);
                    // Overwrites the amount on the shared payment object inside
                    // RamStatic.cashierData, so any later reader sees this aggregate figure in
                    // place of the stored one, and the lines below use it.
                    item.setAmount(allSubAmount);
                }

                subTicketPayment.setAmount(item.getAmount());
                allAmount = allAmount.add(item.getAmount());
                // The absolute sum feeds the progress rings. For example, a refund of -30 next to
                // a sale of 70 gives rings of 30 and 70 against an absolute total of 100, while
                // the headline shows 40.
                absAllAmount = absAllAmount.add(item.getAmount().abs());
                subAllDatas.add(subTicketPayment);
            } else {
                // Rows from createPaymentData join the list but do not change allAmount or
                // absAllAmount, so their rings are measured against a total that excludes them.
                HandoverData subTicketPayment = createPaymentData(item);
                if (subTicketPayment != null) {
                    subAllDatas.add(subTicketPayment);
                }
            }
        }
        // Online payment income is shown only when positive, whereas take-out income below is
        // shown whenever it is non-zero, including negative values.
        if (RamStatic.cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            HandoverData onlinePayData = new HandoverData();
            onlinePayData.setName(UiHelper.getString(R.string.web_order_earning));
            onlinePayData.setAmount(RamStatic.cashierData.getOnlinePayAmount());
            subAllDatas.add(onlinePayData);

            allAmount = allAmount.add(RamStatic.cashierData.getOnlinePayAmount());
            absAllAmount = absAllAmount.add(RamStatic.cashierData.getOnlinePayAmount().abs());
        }

        if (RamStatic.cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) != 0) {
            HandoverData takeOutOrderData = new HandoverData();
            takeOutOrderData.setName(UiHelper.getString(R.string.takeout_order_earning));
            takeOutOrderData.setAmount(RamStatic.cashierData.getTakeOutOrderAmount());
            subAllDatas.add(takeOutOrderData);

            allAmount = allAmount.add(RamStatic.cashierData.getTakeOutOrderAmount());
            absAllAmount = absAllAmount.add(RamStatic.cashierData.getTakeOutOrderAmount().abs());
        }

        allData.setName(UiHelper.getString(R.string.all_amount));
        allData.setAmount(allAmount);
        allData.setAbsAmount(absAllAmount);
        allData.setSubHandoverDatas(subAllDatas);
        handoverDatas.add(allData);


        // 现金
        BigDecimal cashierDataBsAmount = BigDecimal.ZERO;
        List<HandoverData> subDatas = new ArrayList<>(4);
        BigDecimal absSubAmount = BigDecimal.ZERO;
        HandoverData cashData = new HandoverData();
        cashData.setName(UiHelper.getString(R.string.pay_by_cash));
        BigDecimal cashAmount = BigDecimal.ZERO;
        // With no ticket payments the cash row stays at zero and sumPayments is not called.
        if (cashierData.getCashierTicketPayments() != null && cashierData.getCashierTicketPayments().size() > 0) {
            cashAmount = OnlinePayApi.sumPayments(cashierData.getCashierTicketPayments());
        }
        cashData.setAmount(cashAmount);
        absSubAmount = absSubAmount.add(cashAmount.abs());
        subDatas.add(cashData);
        cashierDataBsAmount = cashierDataBsAmount.add(cashAmount);

        HandoverData restData = new HandoverData();
        restData.setName(UiHelper.getString(R.string.resolve_money));
        BigDecimal revolvingAmount = cashierData.getRevolvingAmount();
        restData.setAmount(revolvingAmount);
        absSubAmount = absSubAmount.add(revolvingAmount.abs());
        subDatas.add(restData);
        cashierDataBsAmount = cashierDataBsAmount.add(revolvingAmount);

        // 会员
        HandoverData posCashData = new HandoverData();
        posCashData.setName(UiHelper.getString(R.string.recharge_by_cash));
        BigDecimal posCashAmount = BigDecimal.ZERO;
        // Takes the amount of the first recharge payment whose method code is 1 and stops; a
        // second payment with that code would not be added.
        for (CashierTicketPayment item : RamStatic.cashierData.getRechargePayments()) {
            if (item.getSdkCustomerPayMethod().getCode() == 1) {
                posCashAmount = item.getAmount();
                break;
            }
        }
        posCashData.setAmount(posCashAmount);
        absSubAmount = absSubAmount.add(posCashAmount.abs());
        subDatas.add(posCashData);
        cashierDataBsAmount = cashierDataBsAmount.add(posCashAmount);

        HandoverData buyPassProductCashData = new HandoverData();
        buyPassProductCashData.setName(UiHelper.getString(R.string.buy_pass_product));
        BigDecimal buyPassProductCashAmount = cashierData.getBuyPassProductCashAmount();
        buyPassProductCashData.setAmount(buyPassProductCashAmount);
        absSubAmount = absSubAmount.add(buyPassProductCashAmount.abs());
        subDatas.add(buyPassProductCashData);
        cashierDataBsAmount = cashierDataBsAmount.add(buyPassProductCashAmount);

        //收银现金收支
        HandoverData cashierAddingAmountData = new HandoverData();
        cashierAddingAmountData.setName(getString(R.string.cash_income_expense));
        // Income/expense is added to the cash headline but not to absSubAmount, so it does not
        // enlarge the denominator of the other rings in this group.
        BigDecimal cashierAddingAmount = cashierData.getIncomeExpenseAmount();
        cashierAddingAmountData.setAmount(cashierAddingAmount);
        subDatas.add(cashierAddingAmountData);
        cashierDataBsAmount = cashierDataBsAmount.add(cashierAddingAmount);

        HandoverData baseData = new HandoverData();
        baseData.setName(UiHelper.getString(R.string.hand_over_cash_amount));
        // For example, cash 500, revolving 200, recharge cash 100, pass product 0 and
        // income/expense -50 give a headline of 750 and an absolute total of 800.
        baseData.setAmount(cashierDataBsAmount);
        baseData.setAbsAmount(absSubAmount);
        baseData.setSubHandoverDatas(subDatas);
        handoverDatas.add(baseData);


        // 会员
        List<HandoverData> rechargeData = new ArrayList<>(4);
        BigDecimal absRechargeAmount = BigDecimal.ZERO;
        HandoverData posData = new HandoverData();
        posData.setName(UiHelper.getString(R.string.hand_over_recharge_amount));
        // The recharge headline comes from the cashier's charge amount, while the absolute total
        // is rebuilt from the individual recharge payments listed below.
        posData.setAmount(cashierData.getChargeAmount());

        for (CashierTicketPayment item : RamStatic.cashierData.getRechargePayments()) {
            HandoverData perRecharge = new HandoverData();
            SdkCustomerPayMethod customerPayMethod = item.getSdkCustomerPayMethod();
            int displayNameId = customerPayMethod.getDisplayNameId();
            if (displayNameId == 0) {
                perRecharge.setName(customerPayMethod.getApiName());
            } else {
                perRecharge.setName(UiHelper.getString(displayNameId));
            }

            BigDecimal amount = item.getAmount();
            perRecharge.setAmount(amount);
            absRechargeAmount = absRechargeAmount.add(amount.abs());
            rechargeData.add(perRecharge);
        }
        posData.setAbsAmount(absRechargeAmount);
        posData.setSubHandoverDatas(rechargeData);
        handoverDatas.add(posData);


        HandoverAdapter handoverAdapter = new HandoverAdapter(handoverDatas);
        handoverEls.setAdapter(handoverAdapter);
        // Before any group is expanded, the visible row count equals the number of groups, so this
        // loop expands all four.
        int count = handoverEls.getCount();
        for (int i = 0; i < count; i++) {
            handoverEls.expandGroup(i);
        }

        // Returning true consumes group taps, so the groups stay expanded and cannot be collapsed.
        handoverEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Handles server replies posted on the bus and ignores any whose tag is not in pendingTags. A
     * success posts a status 1 LoadingEvent with the handover-success text. A failure hides the
     * loading view and posts status 2 with the server's error message when there is no Volley
     * error. When a Volley error is present, it posts status 3 with the offline-handover text
     * instead.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (!pendingTags.contains(tag)) {
            return;
        }

        LoadingEvent loadingEvent;
        if (apiRespondData.isSuccess()) {
            loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(1);
            loadingEvent.setMsg(UiHelper.getString(R.string.handover_success));
            BusProvider.getInstance().post(loadingEvent);
        } else {
            hideLoading();
            if (apiRespondData.getVolleyError() == null) {
                loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(3);
                loadingEvent.setMsg(UiHelper.getString(R.string.offline_handover_success));
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    /**
     * Ends the shift after the handover has been recorded. Printing happens only when
     * managerCommType is 0, 1 or 4 and the print box is checked, and the printer class depends on
     * AppSettings.company. The token, device events and login datetime are then cleared and
     * take-out polling is stopped before the activity closes with RESULT_OK. For one company value
     * with printing enabled, closing waits 4000 ms behind a printing indicator instead of
     * finishing at once.
     */
    private void finishHandover() {
        if ((AppSettings.managerCommType == 0 || AppSettings.managerCommType == 1 || AppSettings.managerCommType == 4) && printScb.isChecked()) {
            if (AppSettings.company.equals("ump")) {
                UmpHandoverPrinter printerTask = new UmpHandoverPrinter(RamStatic.cashierData);
                HardwareService.getInstance().print(printerTask);
            } else {
                HandoverPrinter printerTask = new HandoverPrinter(RamStatic.cashierData);
                HardwareService.getInstance().print(printerTask);
            }
        }
        TakeOutPollingService.stopService(this);
        TokenStore.setToken(null);
        TokenStore.clear();
        RamStatic.deviceEvents.clear();
        // 清空登录时间
        RamStatic.cashierData.setLoginDatetime("");
        if (AppSettings.company.equals("ibox") && printScb.isChecked()) {
            showLoading(R.string.printing);
            PosApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    HandoverActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }, 4000);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Reacts to loading-dialog callbacks. Codes 1 and 4 both store a handover row stamped with
     * logoutDatetime and, for a non-negative id, save the cashier data under it, passing 1 for
     * code 1 and 0 for code 4. One company value then goes to the external settlement flow, whose
     * result returns in onActivityResult; every other value finishes directly. Code 2 only drops
     * loadingDialog, which lets the OK button start a new attempt.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // A null session object means there is nothing to record.
        if (RamStatic.cashierData == null) {
            return;
        }
        int callBackCode = event.getCallBackCode();
        if (callBackCode == 1) {
            long id = HandoverDb.getInstance().insert(1, logoutDatetime);
            // A negative id skips saving the cashier data, but the flow still continues to
            // settlement or finishHandover.
            if (id > -1) {
                CashierData.saveCashierData(id, 1);
            }
            if (AppSettings.company.equals("landiERP")) {
                CheckoutLauncher.startSettlement(this);
            } else {
                finishHandover();
            }
        }
        if (callBackCode == 4) {
            long id = HandoverDb.getInstance().insert(1, logoutDatetime);
            if (id > -1) {
                CashierData.saveCashierData(id, 0);
            }
            if (AppSettings.company.equals("landiERP")) {
                CheckoutLauncher.startSettlement(this);
            } else {
                finishHandover();
            }
        }
        if (callBackCode == 2) {
            loadingDialog = null;
        }
    }

    /**
     * Starts a handover attempt. logoutDatetime is fixed first because every later path reads it,
     * including the local record written in onLoadingEvent. The loading dialog is created and
     * attached under a tag derived from the activity's tag before any event is posted with that
     * tag.
     */
    public void startHandover() {
        logoutDatetime = DateUtils.now();
        String tag = this.tag + "handover";
        loadingDialog = LoadingDialog.create(tag, UiHelper.getString(R.string.handover_ing));
        loadingDialog.attach(this);


        // Without a network no request is sent; a status 3 event with the offline-handover message
        // is posted at once under the dialog's tag.
        if (!NetworkUtil.isNetworkAvailable()) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(3);
            event.setMsg(UiHelper.getString(R.string.offline_handover_success));
            BusProvider.getInstance().post(event);
            return;
        }
        // With unsynced records no request is sent either; a status 3 event with a different
        // message is posted instead.
        if (DbHelper.countUnsynced() > 0) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(3);
            event.setMsg(UiHelper.getString(R.string.receipt_update_next_time));
            BusProvider.getInstance().post(event);
            return;
        }

        if (NetworkUtil.isNetworkAvailable()) {
            CashierData cashierData = RamStatic.cashierData;
            // Sends the cashier's uid, revolving amount, login time and logout time under the tag,
            // then calls waitForResult with it; onHttpRespond acts only on replies whose tag is in
            // pendingTags.
            HandoverSaver.save(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag);
            waitForResult(tag);
        }
    }

    /**
     * Single handler for the four bound controls. Back cancels without handing over. OK and the
     * product-list button both refuse to run during a fast double click, while the base class
     * reports busy, or while a handover dialog exists. The print label toggles the check box
     * through performClick, so it behaves like tapping the box itself.
     */
    @OnClick({R.id.ok_btn, R.id.back_ll, R.id.print_tv, R.id.print_products_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                if (!ViewUtils.isFastDoubleClick() && !busy && loadingDialog == null) {
                    startHandover();
                }
                break;
            case R.id.print_tv:
                printScb.performClick();
                break;
            case R.id.print_products_btn:
                if (!ViewUtils.isFastDoubleClick() && !busy && loadingDialog == null) {
                    new PrintProductsTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the return from the external settlement flow. A success shows a fixed message, a
     * failure shows the message carried in the returned PayResultData, and a failure with no data
     * shows nothing. In all three cases the handover is finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CheckoutLauncher.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                showMessage("结算成功");
            } else if (data != null) {
                PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                showMessage(payResultData.getMessage());
            }
            finishHandover();
        }
    }

    /**
     * Builds a row for payment methods excluded from the main listing. Only codes 39, 40, 41 and
     * -193 with a non-zero amount produce a row, named with the method's plain name rather than a
     * display name. Everything else returns null and is skipped by the caller.
     */
    private HandoverData createPaymentData(CashierTicketPayment item) {
        int code = item.getSdkCustomerPayMethod().getCode();
        if (code == 39 || code == 40 || code == 41 || code == -193) {
            BigDecimal amount = item.getAmount();
            if (amount.compareTo(BigDecimal.ZERO) != 0) {
                HandoverData subTicketPayment = new HandoverData();
                subTicketPayment.setName(item.getSdkCustomerPayMethod().getName());
                subTicketPayment.setAmount(amount);
                return subTicketPayment;
            }
        }

        return null;
    }

    /**
     * Adapts the list of summary groups to the ExpandableListView. Views are inflated once and
     * reused, and each reused view carries its holder in its tag. A holder rebinds only when it is
     * asked for a different position than it last showed.
     */
    class HandoverAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private List<HandoverData> groups;

        public HandoverAdapter(List<HandoverData> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group must have a non-null child list; setCashierData sets one on all four.
            return groups.get(groupPosition).getSubHandoverDatas().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getSubHandoverDatas().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are all 0 and hasStableIds is false, so the list does not rely on ids to
            // track rows.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_handover, parent, false);
            }

            ViewHolder tag = (ViewHolder) convertView.getTag();
            if (tag == null) {
                tag = new ViewHolder(convertView);
            }
            // Rebinding is skipped when the holder already shows this position, so data changed in
            // place at the same position would not be redrawn.
            if (tag.position != groupPosition) {
                tag.bindGroup(groupPosition);
            }
            convertView.setTag(tag);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_handover_sub, parent, false);
            }

            ChildViewHolder tag = (ChildViewHolder) convertView.getTag();
            if (tag == null) {
                tag = new ChildViewHolder(convertView);
            }
            if (tag.groupPosition != groupPosition || tag.childPosition != childPosition) {
                tag.bindChild(groupPosition, childPosition);
            }
            // The last child of a group gets a plain white background; the others get the item
            // background drawable.
            if (childPosition == groups.get(groupPosition).getSubHandoverDatas().size() - 1) {
                convertView.setBackgroundColor(UiHelper.getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.setting_item_bg);
            }
            convertView.setTag(tag);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            /**
             * Starts at -1 so the first getGroupView call for this holder binds it.
             */
            int position = -1;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindGroup(int position) {
                HandoverData data = groups.get(position);
                nameTv.setText(data.getName());
                dataTv.setText(NumberUtils.format(data.getAmount()));
                this.position = position;
            }
        }

        class ChildViewHolder {
            int groupPosition = -1;
            int childPosition = -1;
            @Bind(R.id.progress)
            CircularProgressBar progress;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;
            @Bind(R.id.third_pay_scan_layout)
            LinearLayout thirdPayScanLayout;
            @Bind(R.id.third_pay_tv1)
            TextView thirdPayTv1;
            @Bind(R.id.third_pay_tv2)
            TextView thirdPayTv2;
            @Bind(R.id.third_pay_tv3)
            TextView thirdPayTv3;
            @Bind(R.id.third_pay_tv4)
            TextView thirdPayTv4;

            /**
             * Holds the four breakdown slots in display order; bindChild fills them by index, so a
             * child can show at most four sub-entries.
             */
            List<TextView> thirdPayTexts = new ArrayList<>(4);


            ChildViewHolder(View view) {
                ButterKnife.bind(this, view);
                thirdPayTexts.add(thirdPayTv1);
                thirdPayTexts.add(thirdPayTv2);
                thirdPayTexts.add(thirdPayTv3);
                thirdPayTexts.add(thirdPayTv4);
            }

            /**
             * Fills one child row. Negative amounts turn the name, amount and ring red. The ring
             * shows this child's share of its group's absolute total, rounded to two places; for
             * example, an amount of -25 in a group whose absolute total is 200 gives 25 × 100 /
             * 200 = 12.50. A zero amount or a zero group total leaves the ring at 0.
             */
            void bindChild(int groupPosition, int childPosition) {
                HandoverData data = groups.get(groupPosition).getSubHandoverDatas().get(childPosition);
                nameTv.setText(data.getName());
                BigDecimal amount = data.getAmount();
                dataTv.setText(NumberUtils.format(amount));

                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    nameTv.setTextColor(UiHelper.getColor(R.color.themeRed));
                    dataTv.setTextColor(UiHelper.getColor(R.color.themeRed));
                    progress.setColor(UiHelper.getColor(R.color.themeRed));
                } else {
                    nameTv.setTextColor(UiHelper.getColor(R.color.item_header_tv));
                    dataTv.setTextColor(UiHelper.getColor(R.color.item_header_tv));
                    progress.setColor(UiHelper.getColor(deadline.statebutton.R.color.colorPrimary));
                }
                BigDecimal absAmount = groups.get(groupPosition).getAbsAmount();
                if (absAmount.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal progressValue = amount.abs().multiply(NumberUtils.HUNDRED).divide(absAmount, 2, BigDecimal.ROUND_HALF_UP);
                    progress.setProgress(progressValue.floatValue());
                } else {
                    progress.setProgress(0);
                }


                List<HandoverData> subHandoverDatas = data.getSubHandoverDatas();
                if (subHandoverDatas != null && subHandoverDatas.size() > 0) {

                    // All slots are hidden first so a reused view does not keep lines from a row
                    // that had more sub-entries.
                    for (TextView thirdPayText : thirdPayTexts) {
                        thirdPayText.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < subHandoverDatas.size(); i++) {
                        HandoverData handoverData = subHandoverDatas.get(i);
                        String name = handoverData.getName();
                        BigDecimal scanAmount = handoverData.getAmount();

                        TextView aThirdPayTv = thirdPayTexts.get(i);
                        aThirdPayTv.setVisibility(View.VISIBLE);
                        aThirdPayTv.setText(name + ":" + NumberUtils.format(scanAmount));
                    }

                    thirdPayScanLayout.setVisibility(View.VISIBLE);
                } else {
                    // Rows without sub-entries hide the whole breakdown container.
                    thirdPayScanLayout.setVisibility(View.GONE);
                }


                // Recorded last so getChildView can skip rebinding when this holder is asked for
                // the same cell again.
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }
        }
    }

    /**
     * Prints a list of the sold products with a summary line. The loading indicator is shown on
     * the UI thread before the work and hidden after it. The database query, the summing and the
     * hand-off to HardwareService run on a background thread.
     */
    class PrintProductsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.printing);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<SdkSaleProduct> sdkSaleProducts = SaleProductDb.getInstance().query(null, null);

            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalPrice = BigDecimal.ZERO;

            for (SdkSaleProduct p : sdkSaleProducts) {
                totalQty = totalQty.add(p.getQty());
                totalPrice = totalPrice.add(p.getAmount());
            }

            String inStr = getString(R.string.flow_out_2_str);
            // The summary is the formatted total quantity, then the flow_out_2_str text, then the
            // formatted total amount. For example, products with quantities 2 and 3 and amounts 10
            // and 15 give 5 and 25 joined by that text.
            String countAndTotalAmount = NumberUtils.format(totalQty) + inStr + NumberUtils.format(totalPrice);

            ProductListPrinter productListPrinter = new ProductListPrinter(sdkSaleProducts, countAndTotalAmount);
            HardwareService.getInstance().print(productListPrinter);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoading();
        }
    }
}
