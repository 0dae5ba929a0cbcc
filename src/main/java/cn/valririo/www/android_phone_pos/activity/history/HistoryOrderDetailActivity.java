package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.android_phone_pos.Constants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ReverseReasonDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HistoryOrderItemAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutOrderUtil;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ThirdPartyPaymentStore;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.printer.PrintRouteKey;
import cn.valririo.www.hardware.print.receipt.KitchenPrintTask;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.helper.ProductPrinter;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.order.ReverseRequester;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class HistoryOrderDetailActivity extends BaseActivity {
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.history_order_els)
    StaticExpandableListView historyOrderEls;
    @Bind(R.id.payments_ls)
    NonScrollListView paymentsLs;
    @Bind(R.id.table_tv)
    TextView tableTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;
    @Bind(R.id.reverse_btn)
    TextView reverseBtn;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.refund_qty_tv)
    TextView refundQtyTv;
    @Bind(R.id.refund_amount_tv)
    TextView refundAmountTv;
    @Bind(R.id.refund_dv)
    View refundDv;
    @Bind(R.id.refund_payment_tv)
    TextView refundPaymentTv;
    @Bind(R.id.refund_ll)
    LinearLayout refundLl;
    @Bind(R.id.refund_btn)
    TextView refundBtn;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.deliver_fee_ll)
    LinearLayout deliverFeeLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.table_ll)
    LinearLayout tableLl;
    @Bind(R.id.query_btn)
    TextView queryBtn;
    @Bind(R.id.real_take_text)
    TextView realTakeText;

    @Bind(R.id.tax_fee_tv)
    TextView taxFeeTv;

    @Bind(R.id.tax_fee_ll)
    LinearLayout taxFeeLl;
    @Bind(R.id.service_fee_ll)
    LinearLayout serviceFeeLl;
    @Bind(R.id.service_fee_tv)
    TextView serviceFeeTv;
    @Bind(R.id.shipping_fee_ll)
    LinearLayout shippingFeeLl;
    @Bind(R.id.shipping_fee_tv)
    TextView shippingFeeTv;

    /**
     * Main ticket at index 0, followed by its non-reversed refund tickets; itemGroups is kept
     * parallel, so index i in both lists refers to the same ticket.
     */
    private List<Ticket> ticketList;
    /**
     * The same object as ticketList.get(0); most actions read and change it.
     */
    private Ticket mainTicket;
    /**
     * Cached from mainTicket in onCreate; fillViews declares a local with the same name that hides
     * this field inside it.
     */
    private SdkTicket sdkTicket;
    /**
     * Items of the main ticket only (itemGroups.get(0)); totals, reversal and printing all use
     * this list, never the refund tickets' items.
     */
    private List<SdkTicketItem> ticketItems;
    private List<List<SdkTicketItem>> itemGroups;
    private long uid;
    /**
     * Set in fillViews when a stored order matches the ticket's web order number, otherwise null;
     * cleared after a successful web order refund.
     */
    private ProductOrderAndItems webOrder;

    /**
     * Reason from the reverse dialog; reset to null each time the dialog opens and written onto
     * the ticket only when the reverse completes.
     */
    private String reverseRemark;
    /**
     * Recomputed in fillViews; it also decides whether the reverse dialog offers the reuse option.
     */
    private boolean refundable = true;
    /**
     * Only ever set to true, in fillViews, when a payment has code 19.
     */
    private boolean hasPointPayment = false;
    /**
     * Records which dialog branch was chosen; read again when an HTTP reply or the payment app's
     * result completes the reverse.
     */
    private boolean reuseTicket = false;

    /**
     * Limits the customer lookup in reverseByPayment to one per screen; it is set after a
     * successful lookup, so the second pass moves on to the payment checks.
     */
    private boolean customerSearched = false;
    /**
     * Customer taken from the ticket when a reverse starts; used to decide whether a lookup is
     * needed.
     */
    private SdkCustomer sdkCustomer = null;

    /**
     * Loads all data before fillViews. Any missing ticket, or any ticket without items, shows the
     * error toast and closes the screen before anything is filled in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_detail);
        ButterKnife.bind(this);
        initViews();

        // A missing extra yields 0, which is treated the same as an unknown ticket.
        uid = getIntent().getLongExtra("uid", 0);
        if (uid == 0) {
            showToast(R.string.error_ticket);
            finish();
            return;
        }

        // Only the first row of the result becomes the main ticket.
        List<Ticket> ticketList = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid + ""});
        if (ListUtils.isEmpty(ticketList)) {
            showToast(R.string.error_ticket);
            finish();
            return;
        }

        mainTicket = ticketList.get(0);
        sdkTicket = mainTicket.getSdkTicket();

        // Refund tickets are the ones whose sellTicketUid equals this sale's uid; the query itself
        // excludes reversed ones.
        List<Ticket> refundTickets = TicketDao.getInstance().queryTickets("sellTicketUid=? AND reversed=0", new String[]{mainTicket.getSdkTicket().getUid() + ""});
        // The capacity of size + 1 leaves room for the main ticket at index 0.
        this.ticketList = new ArrayList<>(refundTickets.size() + 1);
        this.ticketList.add(0, mainTicket);
        if (ListUtils.isNotEmpty(refundTickets)) {
            this.ticketList.addAll(refundTickets);
        }

        itemGroups = new ArrayList<>(this.ticketList.size());
        // Every ticket must have items; a single empty group aborts the screen, which is what
        // keeps itemGroups the same length as ticketList.
        for (Ticket ticket : this.ticketList) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            List<SdkTicketItem> items = TicketItemDao.getInstance().queryItems("ticketUid=?", new String[]{sdkTicket.getUid() + ""});
            if (ListUtils.isNotEmpty(items)) {
                itemGroups.add(items);
            } else {
                showToast(R.string.error_ticket);
                finish();
                return;
            }
        }

        ticketItems = itemGroups.get(0);

        // Hidden before fillViews runs; fillViews never makes discountLl visible again.
        if (ViewUtils.shouldHideDiscount()) {
            discountLl.setVisibility(View.GONE);
        }

        fillViews();
    }

    /**
     * 结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive here from CheckoutLauncher launches (reverse, reprint, query) and from
        // request code 57.
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);

        switch (requestCode) {
            // With request code 57, RESULT_OK is passed straight to this screen's caller and the
            // screen closes; any other result leaves it open.
            case 57:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case CheckoutLauncher.REQUEST_CODE:
                if (data == null) {
                    break; // the payment app was left without an answer: nothing changed
                }
                PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                // The operation extra tells which launch this answer belongs to; when it is
                // absent, the answer is handled as a reverse.
                int operation = data.getIntExtra("operation", CheckoutLauncher.OPERATION_REVERSE);

                AppLogger.info("chl", "operation  === " + operation);

                if (resultCode == Activity.RESULT_OK) {
                    // Completes a reverse that finishReverse deferred to the payment app: the same
                    // ticket update and mode-6 kitchen print, except that printing is skipped for
                    // one company setting, then the same result codes that onHttpRespond uses.
                    if (operation == CheckoutLauncher.OPERATION_REVERSE) {
                        showToast(R.string.refund_success);
                        //退货成功后
                        if (reverseRemark != null) {
                            mainTicket.setReverRemark(reverseRemark);
                        }
                        RamStatic.loginData.reverseTicket(mainTicket, ticketItems);
                        if (!AppSettings.company.equals("ump")) {
                            SellingManager.printKitchenOrders(mainTicket, ticketItems, 6);
                        }

                        // A result of 1 tells the caller that the ticket was restored into the
                        // current sale; RESULT_OK means a plain reverse.
                        if (reuseTicket) {
                            RamStatic.loginData.restoreFromTicket(mainTicket, ticketItems);
                            setResult(1);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    } else if (operation == CheckoutLauncher.OPERATION_REPRINT) {
                        showToast(R.string.reprint_success);
                        // Even after the payment app succeeds, printing still goes through the
                        // reprint permission check.
                        printWithAuth();
                    } else {
                        //支付成功，返回码	0
                        //支付失败，返回码	-1
                        //其他返回码：支付结果未确认
                        int code = payResultData.getResultCode();

                        // On 0 the screen switches in place to the paid layout, matching what
                        // fillViews shows for a sent state other than 10 or 11.
                        if (code == 0) {
                            showToast(R.string.pay_success);

                            printBtn.setEnabled(true);
                            realTakeText.setText(R.string.product_real_take);
                            queryBtn.setVisibility(View.GONE);
                            if (!reverseBtn.isEnabled()) {
                                reverseBtn.setEnabled(true);
                            }

                            // For one company setting, the serial of the first third-party payment
                            // is appended to the remark in parentheses: remark "A1" with serial S9
                            // becomes "A1(S9)", and a null remark becomes just "S9".
                            if (AppSettings.company.equals("ump")) {
                                SdkThirdPartyPayment payment = payResultData.getThirdPartyPayments().get(0);
                                String thirdPaySn = payment.getSn();
                                AppLogger.info("chl", "thirdPaySn >>> " + thirdPaySn);

                                String remark = mainTicket.getRemark();
                                if (remark != null) {
                                    remark += "(" + thirdPaySn + ")";
                                } else {
                                    remark = thirdPaySn;
                                }

                                mainTicket.setRemark(remark);
                            }

                            // Sent state 1 replaces the unconfirmed state and is saved before
                            // printing, so reopening the screen shows the ticket as paid.
                            mainTicket.setSentState(1);
                            TicketDao.getInstance().updateTicket(mainTicket);
                            printAfterPay(payResultData.getThirdPartyPayments());
                        } else if (code == -1) {
                            showError(payResultData.getErrorMessage());

                            printBtn.setEnabled(false);
                            realTakeText.setText(R.string.history_order_pay_fail);
                            queryBtn.setVisibility(View.GONE);

                            // Sent state 11 makes fillViews show the failure text and keep reprint
                            // disabled on later visits.
                            mainTicket.setSentState(11);
                            TicketDao.getInstance().updateTicket(mainTicket);
                        } else {
                            // Nothing is stored, so the ticket keeps its state and the query
                            // button stays available for another attempt.
                            showToast(R.string.history_order_query_unconfirm);
                        }
                    }
                } else {
                    // Any non-OK result shows the payment app's error; a reprint then still
                    // proceeds through the permission check.
                    showError(payResultData.getErrorMessage());
                    if (operation == CheckoutLauncher.OPERATION_REPRINT) {
                        printWithAuth();
                    }
                }
                break;
            default:
        }
    }


    /**
     * Resolves a payment's display label. Code -20001 gets the fixed online-payment string;
     * otherwise the stored name is replaced by a matching entry in RamStatic.payMethods, using its
     * string resource when displayNameId is non-zero and its API name when it is 0. The loop does
     * not stop at a match, so with repeated codes the last match wins, and with no match the
     * ticket's own name is kept.
     */
    private String getPaymentName(SdkTicketPayment payment) {
        int code = payment.getPayMethodCode();
        AppLogger.debug("getRealPaymentName code = " + code);
        if (code == -20001) {
            return UiHelper.getString(R.string.takeout_order_pay_online);
        }
        String paymentName = payment.getPayMethod();
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            if (payMethod.getCode().intValue() == code) {
                int nameId = payMethod.getDisplayNameId();
                if (nameId == 0) {
                    paymentName = payMethod.getApiName();
                } else {
                    paymentName = UiHelper.getString(nameId);
                }
            }
        }

        AppLogger.debug("getRealPaymentName payMethodName = " + paymentName);
        return paymentName;
    }

    /**
     * Runs when refund tickets exist or the ticket itself is a refund. With refund tickets it sums
     * indices 1 onward, so a sale with two refunds of 5 and 3 shows 8; a lone refund ticket sums
     * index 0, the ticket itself.
     */
    private void showRefundSummary() {
        if (ticketList.size() > 1 || sdkTicket.getRefund() == 1) {
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;

            int i = 0;
            if (ticketList.size() > 1) {
                i = 1;
            }

            while (i < ticketList.size()) {
                Ticket ticket = ticketList.get(i);
                amount = amount.add(ticket.getSdkTicket().getTotalAmount());
                for (SdkTicketItem item : itemGroups.get(i)) {
                    qty = qty.add(item.getQuantity());
                }
                i++;
            }

            refundQtyTv.setText(getString(R.string.history_order_back_qty, NumberUtils.format(qty)));
            // The label always uses the name of the main ticket's first payment, followed by the
            // back-product text.
            SdkTicketPayment payment = ticketList.get(0).getSdkTicketpayments().get(0);
            String paymentName = getPaymentName(payment);
            refundPaymentTv.setText(paymentName + getString(R.string.back_product_btn));
            refundAmountTv.setText(AppConstants.currencySymbol + NumberUtils.format(amount));
            refundLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every section from the loaded tickets and decides which actions are enabled. It also
     * sets refundable, hasPointPayment and webOrder, which reverseTicket and reverseByPayment read
     * later, so it must run before any button can be used.
     */
    private void fillViews() {
        //第一个是主单
        Ticket t = ticketList.get(0);
        SdkTicket sdkTicket = t.getSdkTicket();

        // When a stored web order matches, its order source is copied onto the main ticket and
        // onto every ticket in the list.
        webOrder = OrderDao.getInstance().queryByWebOrderNo(sdkTicket.getWebOrderNo());
        if (webOrder != null) {
            mainTicket.setOrderSource(webOrder.getOrderSource());
            for (Ticket ticket : ticketList) {
                ticket.setOrderSource(webOrder.getOrderSource());
            }
        }

        if (sdkTicket.getRefund() == 1) {
            titleTv.setText(R.string.back_receipt);
        } else {
            titleTv.setText(R.string.sale_receipt);
        }

        // The text is the first table's area name, then each table name followed by a comma, with
        // the last comma removed and the head count added when positive: area "Hall", tables 1 and
        // 2, 4 people gives "Hall1,2 4".
        List<SdkRestaurantTable> tables = mainTicket.getSdkRestaurantTables();
        if (ListUtils.isNotEmpty(tables)) {
            StringBuilder sb = new StringBuilder(32);
            sb.append(tables.get(0).getRestaurantAreaName());
            for (SdkRestaurantTable table : tables) {
                sb.append(table.getName());
                sb.append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            Integer personCount = sdkTicket.getPeopleNum();
            if (personCount != null && personCount > 0) {
                sb.append(' ');
                sb.append(personCount);
            }
            tableTv.setText(sb.toString());
        } else {
            String markNo = ticketList.get(0).getMarkNO();
            // Without tables the mark number is shown; an empty mark number and "0" both count as
            // no table number.
            if (StringUtils.isEmpty(markNo) || markNo.equals("0")) {
                tableTv.setText(getString(R.string.no_table_number));
            } else {
                tableTv.setText(markNo);
            }
        }

        SdkCustomer customer = sdkTicket.getSdkCustomer();
        if (customer == null || customer.getUid() == 0) {
            customerTv.setText(R.string.no_customer);
        } else {
            customerTv.setText(customer.getName());
        }

        String remark = mainTicket.getRemark();
        if (StringUtils.isEmpty(remark)) {
            remarkTv.setText(R.string.no_remark);
        } else {
            remarkTv.setText(remark);
        }
        // The adapter shows one group per ticket, main ticket first; all groups are expanded, and
        // group clicks return true so the groups cannot be collapsed.
        HistoryOrderItemAdapter orderItemAdapter = new HistoryOrderItemAdapter(ticketList, itemGroups);
        historyOrderEls.setAdapter(orderItemAdapter);
        int groupCount = historyOrderEls.getCount();
        for (int i = 0; i < groupCount; i++) {
            historyOrderEls.expandGroup(i);
        }
        historyOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The quantity and amount totals cover the main ticket's items only, not the refund
        // tickets.
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal tagAmount = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal customerPoint = mainTicket.getCustomerPoint();

        CustomerPassProductDao.resetCache();

        // Reset before the scan; any item whose discount type contains the pass-product discount
        // name makes the ticket non-refundable.
        refundable = true;
        BigDecimal pointExProductAmount = BigDecimal.ZERO;
        boolean hasProProduct = false;
        for (SdkTicketItem item : ticketItems) {
            //本项数量
            BigDecimal itemQty = item.getQuantity();
            qty = qty.add(itemQty);

            //本项金额（原总价）
            BigDecimal itemAmount = item.getSellPrice().multiply(itemQty);
            amount = amount.add(itemAmount);

            //本项打折规则
            List<String> discountTypes = item.getDiscountTypes();

            if (ListUtils.isNotEmpty(discountTypes)) {
                for (String discountType : discountTypes) {
                    AppLogger.debug("discountType = " + discountType);
                    // This check uses contains, so any discount type string that embeds the name
                    // counts; the point-exchange check below requires an exact match.
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        refundable = false;
                    }

                    if (discountType.equals(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name())) {
                        // The point-exchange value uses the product's list price, not the item's
                        // sell price, times the quantity.
                        BigDecimal pointExAmount = item.getSdkProduct().getSellPrice().multiply(itemQty);
                        AppLogger.debug("amount = " + pointExAmount);
                        pointExProductAmount = pointExProductAmount.add(pointExAmount);
                    }
                }
            }

            //属性
            List<SdkProductAttribute> attributes = item.getSdkProductAttributes();

            if (ListUtils.isNotEmpty(attributes)) {
                for (SdkProductAttribute attribute : attributes) {
                    // Only positive attribute values count, multiplied by quantity: an attribute
                    // valued 2 on an item with quantity 3 adds 6 to tagAmount.
                    BigDecimal amt = NumberUtils.parseDecimal(attribute.getOriginalAttributeValue());
                    if (amt.compareTo(BigDecimal.ZERO) > 0) {
                        tagAmount = tagAmount.add(amt.multiply(itemQty));
                    }
                }
            }

            //商品限定通用券
            if (item.getPromotionPassProductUid() != 0) {
                // Any item with a promotion pass product disables the refund button below.
                hasProProduct = true;
            }
        }

        BigDecimal originalAmount = amount.add(tagAmount);//这里应该是原总价+属性加价的总和
        AppLogger.debug("pointExProductAmount = " + pointExProductAmount);

        BigDecimal totalAmount = sdkTicket.getTotalAmount();
        qtyTv.setText(NumberUtils.format(qty));

        StringBuilder stringBuilder = new StringBuilder(32);
        stringBuilder.append(AppConstants.currencySymbol).append(NumberUtils.format(originalAmount));
        // With kitchen merge on, the amount line also shows the tax as included, and the tax row
        // further down stays hidden and is not added to the discount figure.
        if (AppSettings.enableKitchenMerge) {
            stringBuilder.append(", ").append(getString(R.string.product_include_tax)).append(": ").append(AppConstants.currencySymbol).append(NumberUtils.format(sdkTicket.getTaxFee()));
        }
        amountTv.setText(stringBuilder.toString());

        List<PaymentItem> incomeList = new ArrayList<>(4);

        List<SdkTicketPayment> payments = mainTicket.getSdkTicketpayments();
        int payCount = payments.size();
        BigDecimal totalPayAmount = BigDecimal.ZERO;
        BigDecimal change = mainTicket.getChangeMoney();//找零
        boolean isCimitted = false;
        boolean hasWebOrderSnPayment = false;
        for (int i = 0; i < payCount; i++) {
            SdkTicketPayment payment = payments.get(i);
            BigDecimal payAmount = payment.getAmount();
            totalPayAmount = totalPayAmount.add(payAmount);
            String paymentName = getPaymentName(payment);
            int code = payment.getPayMethodCode();
            // A ticket with any of these four codes also gets its refund button disabled once it
            // has refunds (isCimitted with refund, below).
            if (code == 11 || code == 13 || code == 12 || code == 16) {
                isCimitted = true;
            }

            // Codes 17 or 8 on a ticket with a web order number block reverse, unless the order
            // passes isZiyingWxpayOrder further down.
            if (!StringUtils.isEmpty(sdkTicket.getWebOrderNo()) && (code == 17 || code == 8)) {
                hasWebOrderSnPayment = true;
            }

            if (code == 19) {
                hasPointPayment = true;
            }

            // 如果支付方式为现金且有找零，则在实收中将实际收到的现金也展示出来
            if (code == 1 && change.compareTo(BigDecimal.ZERO) != 0) {
                // For example, 18 paid in cash with 2 change shows 20 received, and a separate
                // change row of 2 is added after the loop.
                payAmount = payAmount.add(change);
            }

            PaymentItem paymentItem = new PaymentItem();
            paymentItem.name = paymentName;
            paymentItem.amount = payAmount;
            incomeList.add(paymentItem);
        }

        if (change.compareTo(BigDecimal.ZERO) > 0) {
            PaymentItem paymentItem = new PaymentItem();
            paymentItem.name = getString(R.string.change);
            paymentItem.amount = change;
            incomeList.add(paymentItem);
        }

        BigDecimal exMoney = mainTicket.getAppliedMoneyFromCustomerPoint();
        if (exMoney == null) {
            exMoney = BigDecimal.ZERO;
        }

        BigDecimal totalAmount1 = sdkTicket.getTotalAmount();

        AppLogger.debug("originalAmount = " + originalAmount + ", totalAmount = " + totalAmount1 + ", tagAmount = " + tagAmount);
        AppLogger.debug("appliedMoneyFromCustomerPoint = " + exMoney);


        // The discount starts as the original amount minus the paid total minus the points money;
        // each non-zero fee is then added and the point-exchanged product value subtracted.
        // Example: original 100, total 92, points money 3, service fee 5 gives 100 - 92 - 3 + 5 =
        // 10.
        BigDecimal realAmount = originalAmount.subtract(totalAmount1).subtract(exMoney);
        //制税费和服务费
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal shippingFee = sdkTicket.getShippingFee();
        // A fee row appears only for a non-null, non-zero fee; under kitchen merge the tax row
        // stays hidden because the amount line already shows the tax.
        if (taxFee != null && NumberUtils.nullToZero(taxFee).compareTo(BigDecimal.ZERO) != 0) {
            if (!AppSettings.enableKitchenMerge) {
                realAmount = realAmount.add(taxFee);

                taxFeeTv.setText(AppConstants.currencySymbol + NumberUtils.format(taxFee));
                taxFeeLl.setVisibility(View.VISIBLE);
            } else {
                taxFeeLl.setVisibility(View.GONE);
            }
        } else {
            taxFeeLl.setVisibility(View.GONE);
        }

        if (serviceFee != null && NumberUtils.nullToZero(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            realAmount = realAmount.add(serviceFee);

            serviceFeeTv.setText(AppConstants.currencySymbol + NumberUtils.format(serviceFee));
            serviceFeeLl.setVisibility(View.VISIBLE);
        } else {
            serviceFeeLl.setVisibility(View.GONE);
        }
        if (shippingFee != null && NumberUtils.nullToZero(shippingFee).compareTo(BigDecimal.ZERO) != 0) {
            realAmount = realAmount.add(shippingFee);

            shippingFeeTv.setText(AppConstants.currencySymbol + NumberUtils.format(shippingFee));
            shippingFeeLl.setVisibility(View.VISIBLE);
        } else {
            shippingFeeLl.setVisibility(View.GONE);
        }

        realAmount = realAmount.subtract(pointExProductAmount);

        // The points money and the point-exchanged product value appear as separate rows under the
        // same point_ex_money label.
        if (exMoney.compareTo(BigDecimal.ZERO) > 0) {
            PaymentItem paymentItem = new PaymentItem();
            paymentItem.name = getString(R.string.point_ex_money);
            paymentItem.amount = exMoney;
            incomeList.add(paymentItem);
        }

        if (pointExProductAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentItem paymentItem = new PaymentItem();
            paymentItem.name = getString(R.string.point_ex_money);
            paymentItem.amount = pointExProductAmount;
            incomeList.add(paymentItem);
        }

        discountTv.setText(AppConstants.currencySymbol + NumberUtils.format(realAmount));
        payAmountTv.setText(AppConstants.currencySymbol + NumberUtils.format(sdkTicket.getTotalAmount()));

        // Payment rows and the real take appear only for a sale; a refund ticket hides the whole
        // section.
        if (sdkTicket.getRefund() == 0) {
            paymentsLs.setAdapter(new PaymentAdapter(incomeList));
            realTakeTv.setText(AppConstants.currencySymbol + NumberUtils.format(sdkTicket.getTotalAmount()));
            payLl.setVisibility(View.VISIBLE);
        } else {
            payLl.setVisibility(View.GONE);
        }

        showRefundSummary();
        int prePay = mainTicket.getPrePay();
        AppLogger.info("chl", "history prePay ===  " + prePay);
        // True for a refund ticket or a sale that has refund tickets; it blocks reverse and,
        // together with the codes flagged above, refund.
        boolean refund = sdkTicket.getRefund() == 1 || ticketList.size() > 1;

        // 退货功能显示：单支付方式下显示
        boolean showRefund = (AppSettings.managerCommType != 4)
                && (sdkTicket.getRefund() == 0) && refundable && (payCount <= 1)
                && ((!Constants.TRUE_FLAG_ALT) || (!((payments.get(0).getPayMethodCode() == 3 || RamStatic.rechargeBlockedCodes.contains(payments.get(0).getPayMethodCode())) && !Constants.FALSE_FLAG_ALT))) && !payments.get(0).isGeneralOpenPay() && prePay == 0 && !hasProProduct && !RamStatic.isWholesaleIndustry();
        // Refund is enabled only when every part of showRefund holds: manager comm type not 4, a
        // sale, refundable, at most one payment, the first payment passing the flag check on code
        // 3 and the recharge-blocked codes, not general open pay, not prepaid, no promotion pass
        // product, and not the wholesale industry.
        if (!showRefund) {
            refundBtn.setEnabled(false);
        } else {
            refundBtn.setEnabled(true);
        }

        if (isCimitted && refund) {
            refundBtn.setEnabled(false);
        }

        // For an order that passes isZiyingWxpayOrder, the web-order payment flag is dropped so
        // reverse stays possible; reverseByPayment then refunds it through the web order refund
        // request.
        boolean mergeRefundTickets = isZiyingWxpayOrder();
        if (mergeRefundTickets) {
            hasWebOrderSnPayment = false;
        }
        // Reverse needs a plain sale without refunds, without a web-order payment, and with a sent
        // state other than 10 or 11.
        boolean showRerverse = (!refund) && !hasWebOrderSnPayment && mainTicket.getSentState() != 10 && mainTicket.getSentState() != 11;

        if (!showRerverse) {
            reverseBtn.setEnabled(false);
        } else {
            reverseBtn.setEnabled(true);
        }
        // A prepaid ticket overrides all of the above and is always reversible.
        if (prePay == 1) {
            reverseBtn.setEnabled(true);
        }
        // 按支付状态显示查询按钮并控制打印
        if (mainTicket.getSentState() == 10) {
            queryBtn.setVisibility(View.VISIBLE);
            realTakeText.setText(R.string.history_order_pay_unconfirm);

            printBtn.setEnabled(false);
        } else if (mainTicket.getSentState() == 11) {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.history_order_pay_fail);

            printBtn.setEnabled(false);
        } else {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.product_real_take);

            printBtn.setEnabled(true);
        }

    }

    /**
     * Opens the reason dialog. Both choices record the mode and the remark, then either finish the
     * reverse at once or wait for the asynchronous step that reverseByPayment started.
     */
    private void reverseTicket() {
        reverseRemark = null;
        ReverseReasonDialog reverseReasonDialog = ReverseReasonDialog.create(new ReverseReasonDialog.ReverseListener() {
            @Override
            public void onReuse(String remark) {
                reuseTicket = true;
                reverseRemark = remark;
                if (!reverseByPayment()) {
                    //如果不需要回调处理的话，则直接完成此流程；如果需要回调处理的话，则将在回调中完成此流程
                    boolean finished = finishReverse(true);
                    // finishReverse returns false when it launched the payment app; closing the
                    // screen is then left to onActivityResult.
                    if (finished) {
                        setResult(1);
                        finish();
                    }
                }
                AppLogger.debug("reverseTicket reuse");
            }

            @Override
            public void onDirect(String remark) {
                reuseTicket = false;
                reverseRemark = remark;
                if (!reverseByPayment()) {
                    //如果不需要回调处理的话，则直接完成此流程；如果需要回调处理的话，则将在回调中完成此流程
                    boolean finished = finishReverse(false);
                    if (finished) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                AppLogger.debug("reverseTicket direct");
            }

            @Override
            public void onCancel() {

            }
        });

        // Reuse is offered only when the ticket is not refundable or includes a payment with code
        // 19.
        if (!refundable || hasPointPayment) {
            reverseReasonDialog.setReuseAllowed(true);
        } else {
            reverseReasonDialog.setReuseAllowed(false);
        }
        reverseReasonDialog.show(this);
    }

    /**
     * Decides whether a remote step must come before the local reverse, starts it and returns true
     * so the caller waits. The checks run in order: customer lookup (once), web order refund,
     * prepaid general-pay reverse, then the chosen payment's code; false means the ticket can be
     * reversed locally at once.
     */
    private boolean reverseByPayment() {
        sdkCustomer = mainTicket.getSdkTicket().getSdkCustomer();
        // Each request tag is added to the pending set, because onHttpRespond ignores any tag that
        // is not in it.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0 && !customerSearched) {
            showLoading();
            String tag1 = tag + "searchCustomers";
            CouponConverter.searchCustomers(sdkCustomer.getUid() + "", tag1);
            addRequestTag(tag1);
            return true;
        }

        if (isZiyingWxpayOrder()) {
            String tag1 = tag + "web_order_refund";
            TakeOutOrderUtil.refundWebOrder(RamStatic.cashierData.getLoginCashier().getUid(),
                    webOrder.getOrderNo(), webOrder.getTotalAmount(), 34, tag1);

            addRequestTag(tag1);
            showLoading();
            return true;
        }

        if (mainTicket.getPrePay() == 1) {
            String tag2 = tag + "generalPayReverse";
            ReverseRequester.reverseGeneralPay(sdkTicket.getUid(), tag2);
            addRequestTag(tag2);
            showLoading();
            return true;
        }

        List<SdkTicketPayment> payments = mainTicket.getSdkTicketpayments();

        // With one payment, or more than two, the first payment alone decides the path below.
        SdkTicketPayment payment = payments.get(0);

        // 如果是两种支付方式的情况下，如果有开放代收或者是微信支付宝支付的状况，则选择该种支付方式信息来退款
        if (payments.size() == 2) {
            for (SdkTicketPayment payment1 : payments) {
                if (payment1.isGeneralOpenPay() || payment1.isWxOrAliPay()) {
                    payment = payment1;
                    break;
                }
            }
        }

        int code = payment.getPayMethodCode();

        // These four codes are reversed on the server; the web order number is sent only when it
        // differs from the ticket's own sn, otherwise an empty string is sent.
        if (code == 11 || code == 13 || code == 15 || code == 14) {
            String tag2 = tag + "orderReverse";
            String webOrderNo = sdkTicket != null && !sdkTicket.getSn().equals(sdkTicket.getWebOrderNo()) ? sdkTicket.getWebOrderNo() : "";
            ReverseRequester.reverseOrder(payment.getAmount(), sdkTicket.getUid(), code, webOrderNo, tag2);
            addRequestTag(tag2);
            showLoading();
            return true;
        } else if (payment.isGeneralOpenPay()) {
            String tag3 = tag + "generalPayReverse";
            if (webOrder != null) {
                String webOrderNo = webOrder.getWebOrderNo();
                if (webOrderNo == null) {
                    webOrderNo = webOrder.getOrderNo();
                }
                ReverseRequester.reverseGeneralPayByOrderNo(webOrderNo, tag3);
            } else {
                ReverseRequester.reverseGeneralPay(sdkTicket.getUid(), tag3);
            }
            addRequestTag(tag3);
            showLoading();
            return true;
        }

        return false;
    }

    /**
     * Completes a reverse locally: stores the remark, marks the ticket and its items reversed,
     * prints with mode 6 and, for reuse, restores the ticket into the current sale. It returns
     * false and does none of this when a payment must first be undone in the external payment app;
     * onActivityResult then repeats these steps.
     */
    private boolean finishReverse(boolean reuse) {
        List<SdkTicketPayment> payments = mainTicket.getSdkTicketpayments();
        // 需由外部支付撤销的付款：先启动撤销，流程在回调中继续
        for (SdkTicketPayment payment : payments) {
            Integer code = payment.getPayMethodCode();
            // By precedence this reads (code 3 and company not the excluded value) or a
            // recharge-blocked code; only a positive amount with the flag on launches, and the
            // first such payment wins.
            if (code == 3 && !AppSettings.company.equals("sunmi") || RamStatic.rechargeBlockedCodes.contains(code)) {
                BigDecimal amount = payment.getAmount();
                if (amount.compareTo(BigDecimal.ZERO) > 0 && Constants.TRUE_FLAG_ALT) {
                    SdkTicket sdkTicket = mainTicket.getSdkTicket();
                    AppLogger.debug("ExtPay.startReverse");
                    CheckoutLauncher.launch(this, sdkTicket.getSn(), sdkTicket.getUid(), amount, code.intValue());
                    return false;
                }
            }
        }

        if (reverseRemark != null) {
            mainTicket.setReverRemark(reverseRemark);
        }

        RamStatic.loginData.reverseTicket(mainTicket, ticketItems);
        SellingManager.printKitchenOrders(mainTicket, ticketItems, 6);

        if (reuse) {
            RamStatic.loginData.restoreFromTicket(mainTicket, ticketItems);
        }

        return true;
    }

    /**
     * One row of the payments list; for cash the amount may already include the change, as built
     * in fillViews.
     */
    class PaymentItem {
        String name;
        BigDecimal amount;
    }

    /**
     * Lists the PaymentItem rows built in fillViews, using its own list without copying it.
     */
    class PaymentAdapter extends BaseAdapter {
        private List<PaymentItem> items;
        private LayoutInflater inflater;

        public PaymentAdapter(List<PaymentItem> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views: the holder lives in the view's tag and remembers the position it
         * last showed, so a recycled view is rebound only when the position differs.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_history_order_payment, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            if (holder.position != position) {
                holder.bindRow(position);
            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;

            /**
             * -1 means nothing is bound yet, so the first getView for a new holder always binds.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindRow(int position) {
                nameTv.setText(items.get(position).name);
                amountTv.setText(NumberUtils.format(items.get(position).amount));
                this.position = position;
            }
        }
    }

    /**
     * 本单据是否是自营小程序微信支付的网单
     */
    private boolean isZiyingWxpayOrder() {
        // A null webOrder gives false; the order source must match exactly, while the payment
        // method check ignores case.
        return webOrder != null && "ZIYING_MINIAPP".equals(webOrder.getOrderSource())
                && "Wxpay".equalsIgnoreCase(webOrder.getPaymentMethod());
    }

    private void startRefund() {

        // Opens the refund screen for the main ticket through ActivityNavigator.
        ActivityNavigator.openRefund(this, mainTicket);
    }

    private void printReceipt() {
        // The same SellingManager call that reverse uses, but with mode 3 instead of 6.
        SellingManager.printKitchenOrders(mainTicket, ticketItems, 3);
    }

    /**
     * Handles the four buttons wired by the view binder. Refund and reverse first check a cashier
     * permission and otherwise open an AuthDialog whose success runs the same action; reprint does
     * the same through printWithAuth.
     */
    @OnClick({R.id.refund_btn, R.id.reverse_btn, R.id.print_btn, R.id.query_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refund_btn:
                if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_PRODUCT_RETURN)) {
                    startRefund();
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_PRODUCT_RETURN);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier loginCashier) {
                            startRefund();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.show(this);
                }
                break;
            case R.id.reverse_btn: //反结账
                if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_DEL_RECEIPT)) {
                    reverseTicket();
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_DEL_RECEIPT);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier loginCashier) {
                            reverseTicket();
                            authDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }

                    });
                    authDialog.show(this);
                }
                break;
            case R.id.print_btn: //重新打印小票

                // Reprint first looks for an online payment to hand to the payment app; only when
                // there is none does it print directly, subject to permission.
                if (!startExtPayment()) {
                    printWithAuth();
                }
                break;
            case R.id.query_btn:
                SdkTicket sdkTicket = mainTicket.getSdkTicket();
                // Query launches the payment app for this ticket without an amount; its answer is
                // handled in onActivityResult under CheckoutLauncher.REQUEST_CODE.
                CheckoutLauncher.launch(this, sdkTicket.getSn(), sdkTicket.getUid());
                break;
            default:
        }
    }

    /**
     * Otto delivers every HTTP reply here; only tags in the pending set are handled, and they are
     * told apart by substring.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (pendingTags.contains(tag)) {
            dismissLoading();
            // Server reverse, general-pay reverse and web order refund all finish the same way on
            // success: through finishReverse, with the result code chosen from reuseTicket.
            if (tag.contains("orderReverse") || tag.contains("generalPayReverse") || tag.contains("web_order_refund")) {
                if (respondData.isSuccess()) {
                    boolean finished = finishReverse(reuseTicket);
                    // 网单退款成功后更新网单状态
                    if (webOrder != null && tag.contains("web_order_refund")) {
                        OrderDao.getInstance().updateOrderStatus(webOrder.getId(), 3);
                        webOrder = null;
                    }

                    // finishReverse false: the payment app reverses first; onActivityResult ends it
                    if (finished) {
                        if (reuseTicket) {
                            setResult(1);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }
                } else {
                    // Without a Volley error the server answered with an error, whose message is
                    // shown; with one, a missing network opens the account dialog, otherwise the
                    // message is shown if present.
                    if (respondData.getVolleyError() == null) {
                        showError(respondData.getAllErrorMessage());
                    } else {
                        if (!NetworkUtil.isNetworkAvailable()) {
                            AccountDialogHelper.getInstance().showDialog(this);
                        } else {
                            if (respondData.getAllErrorMessage() != null) {
                                showError(respondData.getAllErrorMessage());
                            }
                        }
                    }
                }
            } else if (tag.contains("searchCustomers")) {
                if (respondData.isSuccess()) {
                    SdkCustomer sdkCustomerResult = (SdkCustomer) respondData.getResult();
                    if (sdkCustomerResult == null) {
                        dismissLoading();
                        showToast(R.string.search_no_customers);
                        return;
                    }

                    // Stores the fetched customer on the ticket and sets customerSearched before
                    // calling reverseByPayment again, so the second pass skips the lookup and goes
                    // on to the payment checks.
                    mainTicket.getSdkTicket().setSdkCustomer(sdkCustomerResult);

                    customerSearched = true;
                    // finishReverse false: the payment app reverses first; onActivityResult ends it
                    if (!reverseByPayment() && finishReverse(reuseTicket)) {
                        if (reuseTicket) {
                            setResult(1);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }

                } else {
                    if (respondData.getVolleyError() == null) {
                        String errorMsg = respondData.getAllErrorMessage();
                        if (StringUtils.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.http_error_search_customer);
                        }
                        showError(errorMsg);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    /**
     * Runs after a payment query confirms payment. It saves receipt data, prints the product
     * receipt, links the third-party payment records to this ticket's sn, saves cashier data, then
     * queues the order-status, kitchen and label print jobs.
     */
    public void printAfterPay(List<SdkThirdPartyPayment> sdkThirdPartyPayments) {
        RamStatic.cashierData.saveReceiptData(false, false,
                sdkTicket.getTotalAmount(), mainTicket.getSdkTicketpayments(), sdkTicket.getWebOrderNo(),
                sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), CheckoutSession.buildPassProductDataFromItems(ticketItems));
        // 更新商品列表
        List<Product> products = new ArrayList<>();

        // Each ticket item is turned into a Product so that one list serves the receipt, kitchen
        // and label printing.
        for (SdkTicketItem productItem : ticketItems) {
            products.add(SellingManager.toProductFromTicketItem(productItem));
        }

        ProductPrinter.printProducts(products, true);

        // 第三方支付记录关联到本单据的sn
        if (sdkThirdPartyPayments != null && sdkThirdPartyPayments.size() > 0) {
            for (SdkThirdPartyPayment item : sdkThirdPartyPayments) {
                item.setSn(mainTicket.getSdkTicket().getSn());
                ThirdPartyPaymentStore.getInstance().updatePayment(item);
            }
        }
        CashierData.saveCashierData();

        HardwareService hardwareService = HardwareService.getInstance();
        // The order-status print is queued only when QR code payment is enabled.
        if (AppSettings.enableQrCodePay) {
            hardwareService.submit(new OrderStatusPrintTask(mainTicket, products, 0, null));
        }
        String template;
        if (AppSettings.isW58Kitchen) {
            template = AppSettings.kitchenPrinterTemplate;
        } else {
            template = AppSettings.kitchenPrinterTemplate80;
        }

        // Without barcode scan, attributes 2, 3 and 4 equal to "y" (any case) send a product to
        // stations 1, 2 and 3, and wProducts0 takes each product that went to at least one station
        // exactly once; a product flagged for 1 and 3 lands in lists 1, 3 and 0.
        if (!AppSettings.enableBarcodeScan) {
            // 厨打
            List<Product> wProducts1 = new ArrayList<>();
            List<Product> wProducts2 = new ArrayList<>();
            List<Product> wProducts3 = new ArrayList<>();
            List<Product> wProducts0 = new ArrayList<>();
            for (Product product : products) {
                boolean print0 = false;
                String attr2 = product.getSdkProduct().getAttribute2();// 属性2：打印到工位1
                if (attr2 != null && attr2.equalsIgnoreCase("y")) {
                    wProducts1.add(product);
                    print0 = true;
                    wProducts0.add(product);
                }
                String attr3 = product.getSdkProduct().getAttribute3();// 属性3：打印到工位2
                if (attr3 != null && attr3.equalsIgnoreCase("y")) {
                    wProducts2.add(product);
                    if (!print0) {
                        wProducts0.add(product);
                        print0 = true;
                    }
                }
                String attr4 = product.getSdkProduct().getAttribute4();// 属性4：打印到工位3
                if (attr4 != null && attr4.equalsIgnoreCase("y")) {
                    wProducts3.add(product);
                    if (!print0) {
                        wProducts0.add(product);
                    }
                }
            }

            // The two route keys are reused and re-indexed for each station; per station, an order
            // receipt prints if an order route exists, and a kitchen task is dispatched if a
            // kitchen route exists.
            PrintRouteKey kitchenPrintRouteKey = new PrintRouteKey(KitchenPrintTask.class, 1);
            PrintRouteKey orderPrintRouteKey = new PrintRouteKey(KitchenOrder.class, 1);
            if (wProducts1.size() > 0) {
                if (hardwareService.hasRoute(orderPrintRouteKey)) {
                    HangReceiptPrinter.print(mainTicket, wProducts1, null, 1, 0, null, null);
                }
                if (hardwareService.hasRoute(kitchenPrintRouteKey)) {
                    KitchenPrintTask task = new KitchenPrintTask(mainTicket, wProducts1, 1);
                    task.setPrintMode(0);
                    hardwareService.dispatch(task, 1);
                }
            }
            if (wProducts2.size() > 0) {
                kitchenPrintRouteKey.setIndex(2);
                orderPrintRouteKey.setIndex(2);

                if (hardwareService.hasRoute(orderPrintRouteKey)) {
                    HangReceiptPrinter.print(mainTicket, wProducts2, null, 2, 0, null, null);
                }

                if (hardwareService.hasRoute(kitchenPrintRouteKey)) {
                    KitchenPrintTask task = new KitchenPrintTask(mainTicket, wProducts2, 2);
                    task.setPrintMode(0);
                    hardwareService.dispatch(task, 2);
                }
            }

            if (wProducts3.size() > 0) {
                kitchenPrintRouteKey.setIndex(3);
                orderPrintRouteKey.setIndex(3);

                if (hardwareService.hasRoute(orderPrintRouteKey)) {
                    HangReceiptPrinter.print(mainTicket, wProducts3, null, 3, 0, null, null);
                }
                if (hardwareService.hasRoute(kitchenPrintRouteKey)) {
                    KitchenPrintTask task = new KitchenPrintTask(mainTicket, wProducts3, 3);
                    task.setPrintMode(0);
                    hardwareService.dispatch(task, 3);
                }
            }

            if (wProducts0.size() > 0) {
                kitchenPrintRouteKey.setIndex(0);
                orderPrintRouteKey.setIndex(0);

                if (hardwareService.hasRoute(orderPrintRouteKey)) {
                    HangReceiptPrinter.print(mainTicket, wProducts0, null, 0, 0, null, null);
                }
                if (hardwareService.hasRoute(kitchenPrintRouteKey)) {
                    KitchenPrintTask task = new KitchenPrintTask(mainTicket, wProducts0, 0);
                    task.setPrintMode(0);
                    hardwareService.dispatch(task, 0);
                }
            }
        } else {
            // 按商品分类绑定的打印机uid分组厨打
            CategoryDao categoryDao = CategoryDao.getInstance();
            Map<Long, List<Product>> categoryProductsMap = new HashMap<>();
            for (Product product : products) {
                List<SyncCate> cates = categoryDao.queryCategories("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                if (cates.size() > 0) {
                    for (SyncCate c : cates) {
                        String printerUids = c.getPrinterUids();
                        if (printerUids == null || printerUids.equals("")) {
                            continue;
                        }
                        String[] printerUidArr = printerUids.split(",");
                        for (String uidStr : printerUidArr) {
                            Long printerUid = Long.parseLong(uidStr);
                            List<Product> cateProducts = categoryProductsMap.get(printerUid);
                            if (cateProducts == null) {
                                cateProducts = new ArrayList<>(5);
                            }

                            cateProducts.add(product);
                            categoryProductsMap.put(printerUid, cateProducts);
                        }
                    }
                }
            }

            for (Long printerUid : categoryProductsMap.keySet()) {
                List<Product> cateProducts = categoryProductsMap.get(printerUid);
                if (cateProducts == null || cateProducts.size() == 0) {
                    continue;
                }

                // Each printer uid goes to the first matching local printer: device type 0 gets a
                // kitchen task, any other type an order receipt, and uids without a local printer
                // print nothing.
                for (LocalUserPrinter localUserPrinter : RamStatic.localUserPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid.longValue()) {
                        AppLogger.debug("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                        if (localUserPrinter.getDeviceType() == 0) {
                            KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(mainTicket, cateProducts, printerUid);
                            kitchenPrintTask.setPrintMode(0);
                            hardwareService.dispatch(kitchenPrintTask, printerUid);
                        } else {
                            HangReceiptPrinter.print(mainTicket, cateProducts, null, printerUid, 0, null, null);
                        }
                        break;
                    }
                }
            }
        }

        //条码打印
        hardwareService.submit(new LabelPrintTask(mainTicket, products, 0));
    }

    /**
     * Launches the payment app for the first payment whose code is an online pay method and
     * returns true; false means there is no such payment and the caller prints at once.
     */
    private boolean startExtPayment() {
        Ticket ticket = mainTicket;
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        for (SdkTicketPayment payment : payments) {
            Integer code = payment.getPayMethodCode();

            if (OnlinePayApi.isOnlinePayMethod(code)) {
                SdkTicket sdkTicket = ticket.getSdkTicket();
                CheckoutLauncher.launch(this, sdkTicket.getSn(), sdkTicket.getUid(), code.intValue());
                return true;
            }
        }

        return false;
    }

    /**
     * Prints at once when the cashier has reprint permission; otherwise it asks for authorization
     * first, and cancelling closes the dialog without printing.
     */
    private void printWithAuth() {
        if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_REPRINT_RECEIPT)) {
            printReceipt();
        } else {
            final AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_REPRINT_RECEIPT);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier loginCashier) {
                    printReceipt();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.show(this);
        }
    }
}
