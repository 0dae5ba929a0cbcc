/*
 * Redeems a customer's pass product. The user types a use count on a number keyboard; the count is
 * checked against local limits, the target product or promotion combo is resolved, an optional
 * password check runs, and then the customer's pass products are fetched from the server so the
 * count can be checked again. After that, a single product is put into a new order in
 * RamStatic.loginData, or combo selection opens. A RefreshEvent of type 19 builds and settles a
 * CheckoutSession, a TicketUploadEvent posts a success or failure LoadingEvent to the paying
 * dialog, and confirming that dialog saves the order and returns the updated card. State is shared
 * through RamStatic.loginData and DataUploader.currentCheckTicketUid, so starting, numbering and
 * resetting the order must keep this sequence.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.service.upload.DataUploader;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class UsePassProductActivity extends BaseActivity2 {
    @Bind(R.id.use_time_tv)
    TextView useTimeTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    private PassProduct passProduct;
    private CheckedPassProduct checkedPassProduct;
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Upper bound for the typed count. For usage limit type 0 it is the card's remaining total.
     * Otherwise it is the period limit minus the uses counted in the current period, e.g. a limit
     * of 3 with 1 used gives 2.
     */
    private int availableUseTimes;
    /**
     * Assigned in onAction and read nowhere else in this class; later steps parse useTimeTv again.
     */
    private Integer useTimes;
    private SdkCustomer sdkCustomer;
    private boolean passwordRequired = false;
    private LoadingDialog loadingDialog;
    private SdkProduct sdkProduct;
    /**
     * Created only in showResults. onLoadingEvent calls it directly.
     */
    CheckoutSession checkoutPayment;
    /**
     * Guiders picked in the chooser. They are sent back to the chooser when it reopens and copied
     * onto the checkout products.
     */
    private List<SdkGuider> sdkGuiders;
    /**
     * Set together with selectedComboList, only when the pass has no product uid and a combo group
     * matches its promotion rule.
     */
    private SdkPromotionComboGroup selectedComboGroup;
    private List<SdkPromotionCombo> selectedComboList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_use_pass_product);
        ButterKnife.bind(this);

        initViews();

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        checkedPassProduct = (CheckedPassProduct) getIntent().getSerializableExtra("passProduct");
        // The passProduct extra is required. Only a missing inner PassProduct is handled, with an
        // error and an early finish.
        passProduct = checkedPassProduct.getPassProduct();
        if (passProduct == null) {
            showErrorRes(R.string.pass_product_not_found);
            finish();
            return;
        }

        // Type 0 limits the card only by its total count, while other types limit uses per period
        // using the locally tracked count.
        if (passProduct.getUsageLimitType() == 0) {
            availableUseTimes = passProduct.getAvailableTimes();
        } else {
            // 如果是按固定的周期，使用本地的次数
            availableUseTimes = passProduct.getUsageLimitTimes() - checkedPassProduct.getUseTimesFromCountStartTime();
        }

        // 需要的时候输入会员密码
        if (RamStatic.userOption.getCustomerPayAuth() == 1
                && sdkCustomer != null
                && !StringUtils.isNullOrEmpty(sdkCustomer.getPassword())) {
            // A password is asked for only when the store option demands it and this customer
            // actually has one.
            passwordRequired = true;
        }

        keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setInputType(1);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();

        keyboardFragment.setOnActionListener(new NumberKeyboardFragment.OnActionListener() {
            @Override
            public void onAction(String result) {
                // Redemption needs a server round trip to recheck the count, so it stops here when
                // offline.
                if (!NetworkUtil.isNetworkAvailable()) {
                    AccountDialogHelper.newInstance().show(UsePassProductActivity.this);
                    LogUtil.record("次卡消费网络出错");
                    return;
                }

                String input = useTimeTv.getText().toString();
                if (StringUtils.isNullOrEmpty(input)) {
                    showErrorRes(R.string.input_null);
                    return;
                }

                useTimes = Integer.parseInt(input);
                // Zero is rejected here, before any lookup or request.
                if (useTimes == 0) {
                    showErrorRes(R.string.not_select_product);
                    return;
                }

                // Example for a period-limited card with a limit of 3 and 2 used: available is 1,
                // so typing 2 shows the limit message and nothing is charged.
                if (useTimes > availableUseTimes) {
                    if (passProduct.getUsageLimitType() == 0) {
                        showErrorRes(R.string.qty_error);
                    } else {
                        StringBuilder hintSb = new StringBuilder(32);
                        hintSb.append("超过使用次数：");
                        // Types 1 to 3 add period wording. Any other nonzero type adds none and
                        // goes straight to the numbers.
                        switch (passProduct.getUsageLimitType()) {
                            case 1:
                                hintSb.append("每日限制使用");
                                break;
                            case 2:
                                hintSb.append("每星期限制使用");
                                break;
                            case 3:
                                hintSb.append("每月限制使用");
                                break;
                        }
                        hintSb.append(passProduct.getUsageLimitTimes())
                                .append("次")
                                .append("，已经使用")
                                .append(checkedPassProduct.getUseTimesFromCountStartTime())
                                .append("次")
                                .append("，剩余")
                                .append(availableUseTimes)
                                .append("次");
                        showToast(hintSb.toString());
                    }
                    return;
                }

                // A product uid of 0 means the card redeems a promotion combo. The first group
                // whose rule uid matches the card's promotion rule is taken.
                if (passProduct.getProductUid() == 0L) {
                    // 获取推荐组合
                    for (SdkPromotionComboGroup comboGroup : RamStatic.loginData.promotionComboGroups) {
                        if (comboGroup.getSdkPromotionRule().getUid() == passProduct.getPromotionRuleUid()) {
                            List<SdkPromotionCombo> combos = PromotionComboDao
                                    .getInstance().queryCombos("promotionComboGroupUid=?", new String[]{comboGroup.getUid() + ""});
                            AppLogger.debug("combos.size = " + combos.size());
                            // A matching group with no combos, or no matching group at all, closes
                            // the screen. A missing single product below only shows a toast and
                            // lets the user retry.
                            if (combos.size() == 0) {
                                showErrorRes(R.string.combo_product_not_exist);
                                cancelPayment();
                                return;
                            }
                            selectedComboGroup = comboGroup;
                            selectedComboList = combos;
                            break;
                        }
                    }

                    if (selectedComboGroup == null) {
                        showErrorRes(R.string.combo_product_not_exist);
                        cancelPayment();
                        return;
                    }
                } else {
                    sdkProduct = ProductDao.getInstance().queryProduct("uid=?", new String[]{passProduct.getProductUid() + ""});
                    if (sdkProduct == null) {
                        showToast(getString(R.string.pass_product_not_found));
                        return;
                    }
                }

                // Without a password the server recheck starts at once. Otherwise it waits for the
                // password screen's result.
                if (passwordRequired) {
                    ActivityNavigator.toCustomerPasswordCheck(UsePassProductActivity.this,
                            sdkCustomer);
                } else {
                    requestPassProduct();
                }
            }
        });

        keyboardFragment.setInputView(useTimeTv);

        // Cards tied to a promotion rule open with the screen hidden, so the user never sees the
        // keyboard step.
        if (passProduct.getPromotionRuleUid() != 0) {
            ViewUtils.prepareHiddenLaunch();
            rootLl.setVisibility(View.INVISIBLE);
            keyboardFl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean checkExitAllowed() {
        // For a hidden promotion-rule card, trying to leave fires the keyboard's OK, which runs
        // onAction with the current count, before the base class decides whether exit is allowed.
        if (passProduct.getPromotionRuleUid() != 0) {
            keyboardFragment.clickOk();
        }

        return super.checkExitAllowed();
    }

    @OnClick({R.id.guider_ll, R.id.print_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guider_ll:
                // 输入导购员
                Intent toGuidChoose = new Intent(this, GuiderChooseActivity.class);
                // Passing the current picks lets the chooser show what was already selected.
                if (sdkGuiders != null) {
                    toGuidChoose.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                }
                ActivityNavigator.toGuiderChoose(this, toGuidChoose);
                break;
            case R.id.print_ll:
                // 打印
                printCb.performClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 41:
                if (resultCode == RESULT_OK) {
                    // Names are joined with ", " and the trailing separator is cut off, e.g. two
                    // guiders give "A, B". An empty or null list clears the text.
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    if (ListUtils.isNotEmpty(sdkGuiders)) {
                        StringBuilder guiderSb = new StringBuilder(32);
                        for (SdkGuider g : sdkGuiders) {
                            guiderSb.append(g.getName()).append(", ");
                        }
                        guiderSb.delete(guiderSb.length() - 2, guiderSb.length());
                        guiderTv.setText(guiderSb.toString());
                    } else {
                        guiderTv.setText("");
                    }
                }
                break;
            case 43:
                if (resultCode == RESULT_OK) {
                    // 输入确定密码
                    requestPassProduct();
                } else {
                    // A non-OK result here cancels only promotion-rule cards, whose screen is
                    // hidden. Other cards stay open for another try.
                    if (passProduct.getPromotionRuleUid() != 0) {
                        RamStatic.loginData.resetOrder();
                        cancelPayment();
                    }
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    // RESULT_OK reopens the paying dialog under the same waitPay tag. A result of
                    // 0, which is RESULT_CANCELED, resets the order and closes the screen.
                    loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                    loadingDialog.show(this);
                } else if (resultCode == 0) {
                    RamStatic.loginData.resetOrder();
                    cancelPayment();
                }
                break;
        }
    }

    private void requestPassProduct() {
        // The reply is handled in onHttpResponse, which accepts it only if this tag is pending.
        showLoadingRes(R.string.refresh_pass_product);
        String getCouponTag = tag + "getPassProduct";
        CouponConverter.requestPassProducts(sdkCustomer.getUid(), getCouponTag);
        waitForResponse(getCouponTag);
    }

    /**
     * 进入结账
     *
     * @param orderAmount 产品或套餐数量
     */
    private void payProduct(SdkProduct product, BigDecimal orderAmount) {
        // The paying dialog uses the waitPay tag that onTicketUploadEvent and onLoadingEvent later
        // address.
        loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
        loadingDialog.show(this);

        // startOrder runs first so the member, the pass uid and the product are attached to a
        // fresh order.
        RamStatic.loginData.startOrder();
        RamStatic.loginData.sellingData.amountProcessType = 1;
        RamStatic.loginData.sellingData.loginMember = sdkCustomer;
        RamStatic.loginData.setPassProductUid(passProduct.getCustomerPassProductUid());
        // The typed use count becomes the product quantity.
        RamStatic.loginData.addProduct(new Product(product, orderAmount));
    }

    private void openComboCheckout() {
        RamStatic.loginData.startOrder();
        RamStatic.loginData.sellingData.amountProcessType = 1;
        RamStatic.loginData.sellingData.loginMember = sdkCustomer;
        RamStatic.loginData.setPassProductUid(passProduct.getCustomerPassProductUid());
        // The combo list is stored on the order and also handed to the combo selection screen.
        RamStatic.loginData.sellingData.promotionCombos = selectedComboList;
        ActivityNavigator.toComboSelect(this,
                selectedComboGroup.getComboName(),
                selectedComboList,
                selectedComboGroup.getComboPrice(),
                selectedComboGroup.getComboPriceMax(),
                -1);
    }

    @com.squareup.otto.Subscribe
    public void showResults(RefreshEvent event) {
        // Only type 19 events are handled. If there is no result line, no session is created.
        if (event.getType() == 19) {
            List<Product> resultPlus = RamStatic.loginData.sellingData.resultPlus;
            if (ListUtils.isNotEmpty(resultPlus)) {
                // The new ticket uid keys the checkout session, the uploader's watched ticket and
                // the match made in onTicketUploadEvent.
                RamStatic.loginData.ticketUid = NumberUtils.generateUid();
                BigDecimal amount = RamStatic.loginData.sellingData.amount;
                ArrayList<SdkTicketPayment> payments = new ArrayList<>();
                checkoutPayment = new CheckoutSession(RamStatic.loginData.ticketUid, amount, payments);

                List<Product> sourcePlus = new ArrayList<>();
                for (Product forkedProduct : resultPlus) {
                    // Deep copies keep guider changes off the lines held in resultPlus.
                    Product sourceProduct = forkedProduct.deepCopy();
                    // 如果使用次卡时需要推荐套餐，那么就不需要把同一笔订单中的导购员进行推荐。
                    if (passProduct.getPromotionRuleUid() == 0) {
                        sourceProduct.setSdkGuiders(sdkGuiders);
                    }
                    sourcePlus.add(sourceProduct);
                }

                checkoutPayment.setProducts(sourcePlus);
                // All four customer balance figures are zero.
                checkoutPayment.setCustomerAndBalances(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                checkoutPayment.setPrintEnabled(printCb.isChecked());
                checkoutPayment.setTaxFee(RamStatic.loginData.sellingData.discountResult.getTaxFee());
                checkoutPayment.setServiceFee(RamStatic.loginData.sellingData.discountResult.getServiceFee());
                checkoutPayment.setRounding(RamStatic.loginData.sellingData.discountResult.getRounding());
                checkoutPayment.settle();

                // The uploader is told which ticket's upload status to report.
                DataUploader.currentCheckTicketUid = RamStatic.loginData.ticketUid;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData data) {
        String tag = data.getTag();
        // Responses whose tag this screen is not waiting for are ignored.
        if (!pendingTags.contains(tag)) {
            return;
        }

        AppLogger.debug("data.tag = " + tag + ", isSuccess = " + data.isSuccess());
        // The loading dialog is dismissed before branching, so it closes on both success and
        // failure.
        dismissLoading();

        if (data.isSuccess()) {
            if (tag.equals(this.tag + "getPassProduct")) {
                SyncCustomerPassProduct[] serverPassProducts = ((SyncCustomerPassProduct[]) data.getResult());
                SyncCustomerPassProduct serverPassProduct;
                // Only the server record whose uid matches this card is used. If none matches, the
                // response is dropped and nothing else happens.
                for (SyncCustomerPassProduct s : serverPassProducts) {
                    if (s.getUid() == passProduct.getCustomerPassProductUid()) {
                        serverPassProduct = s;
                        int currUseTimes = Integer.parseInt(useTimeTv.getText().toString());
                        // If the server has fewer uses left than were typed (e.g. 3 typed, 2
                        // left), every returned card is saved locally and the refreshed list is
                        // returned with result code 1 before the screen closes.
                        if (currUseTimes > serverPassProduct.getAvailableTimes()) {
                            showToast(getString(R.string.pass_product_lack, serverPassProduct.getAvailableTimes()));
                            for (SyncCustomerPassProduct n : serverPassProducts) {
                                CustomerPassProductDao.getInstance().saveSyncPassProduct(n);
                            }

                            List<PassProduct> passProducts = CouponConverter.convertPassProducts(serverPassProducts);
                            CouponConverter.preparePassProducts(passProducts);
                            Intent intent = new Intent();
                            intent.putExtra("updatePassProducts", (Serializable) passProducts);
                            setResult(1, intent);
                            finish();
                            return;
                        }

                        // 更新数据
                        passProduct.setAvailableTimes(serverPassProduct.getAvailableTimes());
                        CustomerPassProductDao.getInstance().updatePassProduct(passProduct);

                        // 使用次卡
                        if (passProduct.getProductUid() != 0) {
                            payProduct(sdkProduct, new BigDecimal(currUseTimes));
                        } else {
                            openComboCheckout();
                        }
                        return;
                    }
                }
            }
        } else {
            if (tag.equals(this.tag + "getPassProduct")) {
                showToast(data.getAllErrorMessage());
            }
        }
    }


    /**
     * 订单支付结果
     *
     * @param event Ticket上传事件
     */
    @com.squareup.otto.Subscribe
    public void onTicketUploadEvent(TicketUploadEvent event) {
        AppLogger.debug("onTicketUploadEvent = " + event.getTicketStatusMap());
        HashMap<Long, Integer> ticketStatusMap = event.getTicketStatusMap();
        Set<Long> keySet = ticketStatusMap.keySet();
        for (final Long key : keySet) {
            // Only this screen's ticket is handled. Status 0 posts the success message and 9 posts
            // the failure message; both clear the watched ticket uid to 0, and any other status is
            // ignored.
            if (key == RamStatic.loginData.ticketUid) {
                final Integer status = ticketStatusMap.get(key);
                if (status == 0) {
                    DataUploader.currentCheckTicketUid = 0;

                    // The LoadingEvent is posted from the UI thread, where the paying dialog
                    // lives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no paying dialog shown from this screen, no result message is
                            // posted.
                            if (loadingDialog == null) {
                                return;
                            }

                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pass_product_success));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    });
                } else if (status == 9) {
                    DataUploader.currentCheckTicketUid = 0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog == null) {
                                return;
                            }

                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            loadingEvent.setStatus(2);
                            loadingEvent.setMsg(getString(R.string.use_pass_product_fail));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    });
                }
            }
        }
    }

    private void finishUse() {
        // The ticket uid is cleared first, so the next sale gets a new one.
        resetTicket();

        int availableTimes = passProduct.getAvailableTimes();
        int currUseTimes = Integer.parseInt(useTimeTv.getText().toString());
        // Example: 10 available and 3 used leaves 7.
        availableTimes -= currUseTimes;

        RamStatic.loginData.clearResult();
        RamStatic.loginData.resetOrder();
        // For a period-limited card the period count also grows, e.g. 1 used plus 3 gives 4.
        if (passProduct.getUsageLimitType() != 0) {
            checkedPassProduct.setUseTimesFromCountStartTime(checkedPassProduct.
                    getUseTimesFromCountStartTime() + currUseTimes);
        }
        Intent intent = new Intent();
        passProduct.setAvailableTimes(availableTimes);
        intent.putExtra("passProduct", checkedPassProduct);
        setResult(RESULT_OK, intent);
        finish();
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getTag().equals(tag + "waitPay")) {
            // Code 1 (confirm) saves the order without issuing coupons and returns the updated
            // card. Code 2 rolls the order back and resets the shared order data but keeps the
            // screen open.
            if (event.getCallBackCode() == 1) {
                // 确认
                checkoutPayment.setSkipCouponIssue(true);
                checkoutPayment.saveOrder();
                finishUse();
            } else if (event.getCallBackCode() == 2) {
                RamStatic.loginData.clearResult();
                RamStatic.loginData.resetOrder();
                checkoutPayment.rollbackOrder();

            }
        }
    }

    /** The redemption cannot go on: the screen closes without a result. */
    private void cancelPayment() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** The redemption's ticket is done; the next sale takes a new ticket uid. */
    private void resetTicket() {
        RamStatic.loginData.ticketUid = 0L;
    }
}
