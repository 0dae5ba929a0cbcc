/*
 * Lets a cashier refund one of a customer's pass products. The customer and the product list
 * arrive as intent extras, and a ListView shows each product, of which only selectable ones can be
 * chosen. Confirming checks the refund authority, directly or through AuthDialog, then opens the
 * refund screen; a successful result sets refundPending, and onResume then sends the delete
 * request. The response, matched by tag, removes the product, books a prorated refund amount,
 * optionally queues a receipt print and posts a LoadingEvent. A LoadingEvent with callback code 1
 * returns the shortened list and closes the activity.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.print.receipt.PassProductPrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 退次卡
 */

public class BackPassProductActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;

    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    private SdkCustomer sdkCustomer;
    /**
     * Shared with the adapter. Removing an entry here is what drops a row after a successful
     * refund, and the same list is returned to the caller.
     */
    private List<CheckedPassProduct> passProducts;
    /**
     * Product of the tapped row; null means nothing is selected. The adapter compares rows against
     * it by reference to mark the activated one.
     */
    private PassProduct selectedPassProduct;
    /**
     * Wrapper of selectedPassProduct, kept so the exact list entry can be removed after the refund
     * succeeds.
     */
    private CheckedPassProduct selectedCheckedProduct;
    private LoadingDialog loadingDialog;
    private PassProductAdapter passProductAdapter;
    /**
     * Captured once when the activity is created. Every expiry check compares against this string
     * rather than the live clock.
     */
    private String datetime = DateUtils.getCurrentDateTime();
    /**
     * Set by onActivityResult and consumed by onResume, so the delete request is sent once per
     * approved refund screen.
     */
    private boolean refundPending = false;
    private String remark;
    /**
     * Whether a receipt should be printed. It defaults to true when the refund screen's result
     * omits the extra.
     */
    private boolean have2Print;
    private SdkGuider sdkGuider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_pass_product);
        ButterKnife.bind(this);
        initViews();

        // Both extras must be present, because the adapter and the click handler use passProducts
        // without a null check.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");

        titleTv.setText(R.string.refund_pass_product);

        passProductAdapter = new PassProductAdapter();
        cardLs.setAdapter(passProductAdapter);
        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled, used-up or expired products get a message and keep the previous
                // selection. Expiry is a string comparison against datetime, so it orders
                // correctly only when both use the same fixed-width format. A negative available
                // count is also rejected, but with no message, since only zero has its own branch.
                CheckedPassProduct checkedPassProduct = passProducts.get(position);
                PassProduct passProduct = checkedPassProduct.getPassProduct();
                String expTime = passProduct.getExpireDateTime();
                if (passProduct.getEnable() == 0 || passProduct.getAvailableTimes() <= 0 || (!StringUtils.isNullOrEmpty(expTime) && expTime.compareTo(datetime) < 0)) {
                    if (passProduct.getEnable() == 0) {
                        showMessage(R.string.pass_product_invalid);
                    } else if (passProduct.getAvailableTimes() == 0) {
                        showMessage(R.string.pass_product_cnt_zero);
                    } else if (!StringUtils.isNullOrEmpty(expTime) && expTime.compareTo(datetime) < 0) {
                        showMessage(R.string.pass_product_expired);
                    }
                    return;
                }

                selectedCheckedProduct = checkedPassProduct;
                selectedPassProduct = passProduct;
                // Redraws the rows so getView moves the activated state to the new selection.
                passProductAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.ok_btn})
    public void onClick() {
        if (selectedPassProduct == null) {
            showMessage(R.string.select_pass_product_first);
            return;
        }

        // authority needed to refund a pass product
        if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_REFUND_PASS_PRODUCT)) {
            ActivityNavigator.openRefund(BackPassProductActivity.this, selectedPassProduct);
        } else {
            AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_REFUND_PASS_PRODUCT);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthSuccess(SdkCashier authCashier) {
                    ActivityNavigator.openRefund(BackPassProductActivity.this, selectedPassProduct);
                }

                @Override
                public void onCancel() {

                }
            });

            authDialog.show(BackPassProductActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 36 is accepted. The guider, remark and print flag are
        // stored, and the request itself is deferred to onResume, which Android calls after
        // onActivityResult when the activity returns to the front.
        if (requestCode == 36 && resultCode == Activity.RESULT_OK) {
            sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
            remark = data.getStringExtra("remark");
            have2Print = data.getBooleanExtra("have2Print", true);
            refundPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refundPending) {
            // Clearing the flag first keeps a later resume from sending a second delete for the
            // same product.
            refundPending = false;
            deletePassProduct(sdkCustomer.getUid(), selectedPassProduct.getCustomerPassProductUid());
        }
    }

    private void deletePassProduct(long customerUid, long customerPassProductUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passproduct/deleteCustomerPassProduct");
        // Copies the shared common parameters so that the per-request keys added below stay out of
        // ApiConfig.commonParams.
        HashMap<String, Object> data = new HashMap<>(ApiConfig.commonParams);
        data.put("customerUid", customerUid);
        data.put("customerPassProductUid", customerPassProductUid);
        data.put("delCashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        data.put("delDate", DateUtils.getCurrentDateTime());

        // onHttpRespond recognises this response by the tag suffix. The loading dialog and both
        // LoadingEvents also carry this tag.
        String tag = this.tag + "backPassProduct";
        ApiRequest request = new ApiRequest<String>(url, data, null, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        PosApplication.getRequestQueue().add(request);
        trackRequest(tag);

        loadingDialog = LoadingDialog.create(tag, UiHelper.getString(R.string.refund_pass_product));
        loadingDialog.show(BackPassProductActivity.this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Responses whose tag is not in pendingTags are ignored.
        if (pendingTags.contains(tag)) {
            if (apiRespondData.isSuccess()) {
                if (tag.contains("backPassProduct")) {
                    // Removes by the wrapper object, so the adapter loses exactly the refunded
                    // row.
                    passProducts.remove(selectedCheckedProduct);
                    AppLogger.debug("ownPassProducts.size = " + passProducts.size());
                    passProductAdapter.notifyDataSetChanged();


                    Integer availableTimes = selectedPassProduct.getAvailableTimes();
                    BigDecimal usedTimes = availableTimes != null ? new BigDecimal(availableTimes) : BigDecimal.ZERO;
                    BigDecimal totalTimes = new BigDecimal(selectedPassProduct.getTotalTimes());
                    // The refund is the price prorated by available over total times, kept to nine
                    // decimals with half-up rounding. For example, a price of 100 with 3 available
                    // out of 10 gives 30.000000000. A null available count refunds zero, and a
                    // total of zero makes divide throw ArithmeticException.
                    BigDecimal refundPrice = selectedPassProduct.getPrice().multiply(usedTimes).divide(totalTimes, 9, BigDecimal.ROUND_HALF_UP);

                    String payMethodName = selectedPassProduct.getPayMethod();
                    // Books the amount against the cashier data under the product's stored pay
                    // method code.
                    RamStatic.cashierData.refundPpassProduct(refundPrice, payMethodName);

                    if (have2Print) {
                        try {
                            // Prints from a clone so the refund count and refund price set below
                            // leave selectedPassProduct unchanged. If cloning fails, the print is
                            // skipped, but the refund has already been booked.
                            PassProduct passProduct = (PassProduct) selectedPassProduct.clone();
                            passProduct.setRefundTimes(availableTimes);
                            passProduct.setPrice(refundPrice);
                            // The print task receives a deep copy of the cashier data and runs
                            // later through HardwareService. The pay code is turned into a
                            // readable label first.
                            PassProductPrintTask passProductPrintTask = new PassProductPrintTask(RamStatic.cashierData.deepCopy(), sdkCustomer, passProduct, getPayMethodName(payMethodName));
                            passProductPrintTask.setPrintEnabled(true);
                            passProductPrintTask.setSdkGuiders(null);
                            HardwareService.getInstance().addTask(passProductPrintTask);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Clearing the selection forces a fresh choice before another refund. This runs
                // for every successful tracked response.
                selectedPassProduct = null;

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(this.tag + "backPassProduct");
                // Status 1 is posted on success and 2 on failure. The failure path keeps the
                // selection, so the cashier can confirm again.
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(UiHelper.getString(R.string.refund_pass_product_success));
                BusProvider.getInstance().post(loadingEvent);
            } else {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(this.tag + "backPassProduct");
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }


    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        AppLogger.debug("BackPassProductActivity onLoadingEvent");
        // Only an event with callback code 1 returns the remaining list with RESULT_OK and
        // finishes. Other loading events are only logged.
        if (loadingEvent.getCallBackCode() == 1) {
            AppLogger.debug("BackPassProductActivity RESULT_OK");
            Intent intent = new Intent();
            intent.putExtra("passProducts", (Serializable) passProducts);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Maps in-store and scan pay codes to localized wallet names, so several codes share one
     * label. Any other code is returned unchanged, and a null code throws on equals.
     */
    private String getPayMethodName(String payMethod) {
        if (payMethod.equals("alipayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("wxpayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("jdpayInStore")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("posScanJdPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        } else if (payMethod.equals("clientScanAliPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.alipay);
        } else if (payMethod.equals("clientScanWxPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.wxpay);
        } else if (payMethod.equals("clientScanJdPay")) {
            payMethod = PosApplication.getInstance().getString(R.string.jdpay);
        }
        return payMethod;
    }

    /**
     * Reads passProducts and selectedPassProduct straight from the activity, so a
     * notifyDataSetChanged call shows their current state.
     */
    class PassProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PassProductAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return passProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return passProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so ids shift when a refunded row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_back_pass_product, parent, false);
            }

            // A recycled row already carries its holder in the tag. A newly inflated row gets a
            // new holder, which is stored back below.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            PassProduct passProduct = passProducts.get(position).getPassProduct();
            holder.bindData(passProduct);
            convertView.setTag(holder);

            String expTime = passProduct.getExpireDateTime();
            // Follows the same rules as the click handler, so rows that cannot be selected are
            // drawn disabled.
            if (passProduct.getEnable() != 0 && passProduct.getAvailableTimes() > 0 && (StringUtils.isNullOrEmpty(expTime) || expTime.compareTo(datetime) >= 0)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            // Reference equality with the selection drives the activated look that highlights the
            // chosen row.
            if (passProduct == selectedPassProduct) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.state_iv)
            ImageView stateIv;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;
            @Bind(R.id.exp_date_tv)
            TextView expDateTv;
            @Bind(R.id.original_price_tv)
            TextView originalPriceTv;
            @Bind(R.id.remain_time_tv)
            TextView remainTimeTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindData(PassProduct passProduct) {
                nameTv.setText(passProduct.getDescription());

                // A null or 1 time-limit flag shows the total and remaining counts. Any other
                // value shows the unlimited wording in both views.
                if (passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1) {
                    infoTv.setText(passProduct.getProductName() + " " + passProduct.getTotalTimes() + " " + getString(R.string.times));
                    remainTimeTv.setText(getString(R.string.remain_time, passProduct.getAvailableTimes()));
                } else {
                    infoTv.setText(passProduct.getProductName() + " " + getString(R.string.not_limit_times));
                    remainTimeTv.setText(R.string.not_limit_times);
                }

                String expTime = passProduct.getExpireDateTime();
                if (StringUtils.isNullOrEmpty(expTime)) {
                    expDateTv.setText(R.string.exp_unlimited);
                } else {
                    String expStr;
                    // Only the first ten characters of the expiry are shown, so a 19-character
                    // value is cut to 10. Shorter values appear whole, and a null or empty one
                    // reads as unlimited.
                    if (expTime.length() > 10) {
                        expStr = expTime.substring(0, 10);
                    } else {
                        expStr = expTime;
                    }

                    expDateTv.setText(expStr);
                }

                // Shows the stored price, formatted as money, after the label and the currency
                // symbol.
                originalPriceTv.setText(getString(R.string.original_price) + AppConstants.currencySymbol + NumberUtils.formatMoney(passProduct.getPrice()));
            }
        }
    }
}
