/*
 * Shows one web or take-out order with its delivery line, customer, products, fees and payments,
 * and lets staff move it through receive, kitchen display, ship, checkout and cancel. The order
 * comes from the launching intent or, when only a hang receipt is given, from the local order
 * table; fillData renders it once, and updateStateButtons enables only the actions allowed in the
 * current state. Each action posts a request whose tag is the activity tag plus a suffix, and
 * onHttpRespond routes replies by that tag. It then keeps the buttons, the database row and the
 * in-memory order on the same state, while bus events for the same order number also refresh the
 * state.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.ProductorderExtraFee;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class TakeOutDetailActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.delivery_tv)
    TextView deliveryTv;
    @Bind(R.id.customer_info_tv)
    TextView customerInfoTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.product_lv)
    StaticListView productLv;
    @Bind(R.id.order_fee_ll)
    LinearLayout orderFeeLl;
    @Bind(R.id.order_pay_ll)
    LinearLayout orderPayLl;


    @Bind(R.id.order_receive_tv)
    TextView orderReceiveTv;

    @Bind(R.id.order_kds_tv)
    TextView orderKdsTv;

    @Bind(R.id.order_delivery_tv)
    TextView orderDeliveryTv;

    @Bind(R.id.order_checkout_tv)
    TextView orderCheckoutTv;

    @Bind(R.id.datetime_tv)
    TextView dateTimeTv;

    @Bind(R.id.order_kds_ll)
    LinearLayout orderKdsLl;

    @Bind(R.id.order_kds_arrow)
    ImageView orderKdsArrow;

    /**
     * The order on screen; its state is updated in memory after each successful action, and exit
     * returns it to the caller.
     */
    private ProductOrderAndItems order;
    /**
     * Non-null only when the screen was opened with a hang receipt; it decides whether
     * notifyStateAndFinish closes the screen and sets the flag passed to buildTicket.
     */
    private HangReceipt hangReceipt;

    /**
     * These suffixes are appended to the base activity's tag to form request tags, and
     * onHttpRespond compares replies against the same concatenations, so a renamed suffix changes
     * both sides together.
     */
    public final String cancelOrderTag = "cancelOrder";
    public final String receivedOrderTag = "receivedOrder";
    public final String deliveryOrderTag = "deliveryOrder";
    public final String checkoutOrderTag = "checkoutOrder";
    public final String memberInfoTag = "memberInfo";

    /**
     * Views are bound before the extras are read because fillData writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_detail);
        ButterKnife.bind(this);
        initTitleBar();

        if (getIntent() != null) {
            // A passed order takes precedence over the lookup; the hang receipt is still kept even
            // when an order was passed.
            order = (ProductOrderAndItems) getIntent().getSerializableExtra("args_order");
            hangReceipt = (HangReceipt) getIntent().getSerializableExtra("args_hang_receipt");
            // When only a hang receipt is passed, the order is loaded from the local database by
            // its web order number. If no row is found, the screen is closed before fillData.
            if (order == null && hangReceipt != null) {
                String orderNo = hangReceipt.getWebOrderNo();
                order = OrderDao.getInstance().queryByOrderNo(orderNo);
                if (order == null) {
                    finish();
                    return;
                }
            }

        }

        fillData();
    }


    /**
     * Builds the whole screen once from order. It only appends rows to the fee and payment
     * containers, so a second call would add duplicate rows.
     */
    private void fillData() {
        titleTv.setText(R.string.takeout_detail_title);
        rightTv.setText(R.string.order_cancel);
        rightTv.setClickable(true);
        // The same month-day hour:minute pattern formats both the delivery line and the order
        // time, so neither shows a year or seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Types 1 and 2 show fixed labels. Every other type shows the delivery time followed by
        // the delivery suffix, or else the reservation label followed by the reservation time, or
        // else the deliver-now label.
        if (order.getDeliveryType() == 1) {
            deliveryTv.setText(R.string.delivery_self);
        } else if (order.getDeliveryType() == 2) {
            deliveryTv.setText(R.string.instore);
        } else {
            Date deliveryTime = order.getDeliveryTime();
            if (deliveryTime != null) {
                String time = sdf.format(deliveryTime);
                String deliver = deliveryTv.getResources().getString(R.string.takeout_order_delivery);
                deliveryTv.setText(time + deliver);

            } else {
                Date reservationTime = order.getReservationTime();
                if (reservationTime != null) {
                    String time = sdf.format(reservationTime);
                    deliveryTv.setText(UiHelper.getString(R.string.takeout_reversation) + time);
                } else {
                    deliveryTv.setText(UiHelper.getString(R.string.takeout_order_delivery_now));
                }
            }
        }
        String name = order.getCustomerName();
        String tel = order.getCustomerTel();
        // Name and phone share the first line, separated by one space, and the address goes on the
        // second line.
        String customerTel = name + " " + tel;
        String customerAddress = order.getCustomerAddress();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(customerTel).append("\n");
        stringBuilder.append(customerAddress);
        customerInfoTv.setText(stringBuilder);
        String remark = order.getComment();
        if (!TextUtils.isEmpty(remark)) {
            remarkLl.setVisibility(View.VISIBLE);
            remarkTv.setText(remark);
        } else {
            remarkLl.setVisibility(View.GONE);
        }

        dateTimeTv.setText(sdf.format(order.getDatetime()));
        List<Item> productList = order.getOrderItems();
        AppLogger.log("chl", "productList size >>> " + productList.size());
        // The product total is summed from the items rather than read from the order: items of
        // 12.50 and 8.00 give 20.50. With no items the list is hidden and the total stays zero.
        BigDecimal totalPrice = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(productList)) {
            //显示商品面板
            ProductAdapter productAdapter = new ProductAdapter(this, productList);
            productLv.setAdapter(productAdapter);
            for (Item item : productList) {
                BigDecimal price = item.getProductTotalAmount();
                totalPrice = totalPrice.add(price);
            }
        } else {
            productLv.setVisibility(View.GONE);
        }

        // The total quantity is truncated to an int for display, so 3.5 shows as 3; the null value
        // makes this a label-only row.
        String totalQty = getString(R.string.takeout_total_qty, order.getTotalQuantity().intValue());
        OrderFeeRow rowQty = new OrderFeeRow(this, totalQty, null);
        orderFeeLl.addView(rowQty.getView());

        String productPriceTotal = UiHelper.getString(R.string.takeout_order_product_total_amount);
        String productTotalAmount = AppConstants.currencySymbol + NumberUtils.formatMoney(totalPrice);
        OrderFeeRow row1 = new OrderFeeRow(this, productPriceTotal, productTotalAmount);
        orderFeeLl.addView(row1.getView());

        String deliveryFee = UiHelper.getString(R.string.takeout_order_shipping_fee);
        // Shipping and package fees always carry a leading plus sign, even when they are zero.
        String deliveryAmount = "+" + AppConstants.currencySymbol + NumberUtils.formatMoney(order.getShippingFee());
        OrderFeeRow row2 = new OrderFeeRow(this, deliveryFee, deliveryAmount);
        orderFeeLl.addView(row2.getView());

        // The package row is created here but added only after the extra fees. Extra fee rows
        // therefore sit between the shipping row and the package row.
        String packageFee = UiHelper.getString(R.string.takeout_order_package_fee);
        String packageAmount = "+" + AppConstants.currencySymbol + NumberUtils.formatMoney(order.getPackageFee());
        OrderFeeRow row3 = new OrderFeeRow(this, packageFee, packageAmount);
        List<ProductorderExtraFee> extraFeeList = order.getExtraFees();
        addExtraFeeRows(extraFeeList);
        orderFeeLl.addView(row3.getView());


        String serviceFee = UiHelper.getString(R.string.takeout_order_checkout_no_discount);
        OrderFeeRow row4 = new OrderFeeRow(this, serviceFee, null);
        orderFeeLl.addView(row4.getView());

        // The receivable row shows order.getTotalAmount, not the sum of the rows above it, with
        // both name and value tinted blue.
        String totalAmount = UiHelper.getString(R.string.takeout_order_receivable_amount);
        String amount = AppConstants.currencySymbol + NumberUtils.formatMoney(order.getTotalAmount());
        OrderFeeRow row5 = new OrderFeeRow(this, totalAmount, amount);
        row5.setNameStyle(0, UiHelper.getColor(R.color.pp_blue));
        row5.setValueStyle(0, UiHelper.getColor(R.color.pp_blue));
        orderFeeLl.addView(row5.getView());

        // When per-method payment records exist, each gets its own row with its own amount.
        // Otherwise a single row carries the whole total, labelled from paymentMethod if it is
        // set, or else by payType, where 1 means cash on delivery and any other value means online
        // payment.
        List<OrderPayInfo> orderPayInfos = order.getOrderPayinfos();
        if (ListUtils.isNotEmpty(orderPayInfos)) {
            for (OrderPayInfo orderPayInfo : orderPayInfos) {
                String payName = orderPayInfo.getPayMethodName();
                String showName = TakeOutOrderUtil.getPayMethodDisplayName(payName);
                String payMoney = AppConstants.currencySymbol + NumberUtils.formatMoney(orderPayInfo.getPayAmount());
                OrderFeeRow payRow = new OrderFeeRow(this, showName, payMoney);
                orderPayLl.addView(payRow.getView());
            }
        } else {
            String paymentMethod = order.getPaymentMethod();
            String payType;
            if (!TextUtils.isEmpty(paymentMethod)) {
                payType = TakeOutOrderUtil.getPayMethodDisplayName(paymentMethod);
            } else {
                if (order.getPayType() == 1) {
                    payType = UiHelper.getString(R.string.takeout_order_cash_on_delivery);
                } else {
                    payType = UiHelper.getString(R.string.takeout_order_pay_online);
                }
            }
            String paymentAmount = AppConstants.currencySymbol + NumberUtils.formatMoney(order.getTotalAmount());
            OrderFeeRow payRow = new OrderFeeRow(this, payType, paymentAmount);
            orderPayLl.addView(payRow.getView());
        }

        // The received row repeats the order total without the currency symbol.
        String receivedTitle = UiHelper.getString(R.string.takeout_order_received_amount);
        String receivedMoney = NumberUtils.formatMoney(order.getTotalAmount());
        OrderFeeRow row6 = new OrderFeeRow(this, receivedTitle, receivedMoney);
        row6.setNameStyle(0, UiHelper.getColor(R.color.pp_blue));
        row6.setValueStyle(0, UiHelper.getColor(R.color.pp_blue));
        orderPayLl.addView(row6.getView());

        // The kitchen-display row and its arrow are shown only when the logged-in user's industry
        // equals one of the two listed values.
        if ("餐饮行业".equals(RamStatic.sdkUser.getIndustry()) || "烘焙行业".equals(RamStatic.sdkUser.getIndustry())) {
            orderKdsLl.setVisibility(View.VISIBLE);
            orderKdsArrow.setVisibility(View.VISIBLE);
        } else {
            orderKdsLl.setVisibility(View.GONE);
            orderKdsArrow.setVisibility(View.GONE);
        }


        updateStateButtons(order.getState());

        // Delivery types 0 and 4 label the ship button for delivery; other types reuse the
        // in-store label. The same two types trigger handleShipped after a ship reply.
        if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
            orderDeliveryTv.setText(R.string.order_delivery);
        } else {
            orderDeliveryTv.setText(R.string.instore);
        }
    }

    /**
     * Adds one row per extra fee, in list order. Positive fees get "+ "; zero and negative fees
     * get "- " followed by the absolute value, so a fee of -3 shows as "- " and the amount 3.
     */
    private void addExtraFeeRows(List<ProductorderExtraFee> feeList) {
        if (ListUtils.isNotEmpty(feeList)) {
            for (ProductorderExtraFee fee : feeList) {
                BigDecimal bigDecimal = fee.getFee();
                String flag = "";
                if (bigDecimal.compareTo(BigDecimal.ZERO) > 0) {
                    flag = "+ ";
                } else {
                    bigDecimal = bigDecimal.abs();
                    flag = "- ";
                }
                String name = fee.getDesc();
                String total = flag + AppConstants.currencySymbol + NumberUtils.formatMoney(bigDecimal);
                OrderFeeRow orderFeeRow = new OrderFeeRow(this, name, total);
                orderFeeLl.addView(orderFeeRow.getView());
            }
        }
    }


    /**
     * First resets all four action buttons to a white background, dimmed text and disabled. It
     * then enables only those allowed for the state: 0 or 1 enable receive, 2 enables checkout, 5
     * and 8 enable kitchen and ship, and 100 enables kitchen (labelled as send again) and ship.
     * Any other state, for example 3 or 4, leaves all four disabled.
     */
    private void updateStateButtons(int orderState) {
        int colorDisable = UiHelper.getColor(R.color.takeout_order_item_completed);
        int colorEnable = UiHelper.getColor(R.color.white);

        orderReceiveTv.setBackgroundResource(R.color.white);
        orderReceiveTv.setTextColor(colorDisable);
        orderKdsTv.setBackgroundResource(R.color.white);
        orderKdsTv.setTextColor(colorDisable);
        orderDeliveryTv.setBackgroundResource(R.color.white);
        orderDeliveryTv.setTextColor(colorDisable);
        orderCheckoutTv.setBackgroundResource(R.color.white);
        orderCheckoutTv.setTextColor(colorDisable);
        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);
        // The kitchen button's text is set only in the 5, 8 and 100 branches, so in other states
        // it keeps its last label.
        switch (orderState) {
            case 0:
            case 1:
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderReceiveTv.setTextColor(colorEnable);
                orderReceiveTv.setEnabled(true);
                break;
            case 5:
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(colorEnable);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(colorEnable);
                orderDeliveryTv.setEnabled(true);
                break;
            case 2:
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderCheckoutTv.setTextColor(colorEnable);
                orderCheckoutTv.setEnabled(true);
                break;
            case 8:
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(colorEnable);
                orderKdsTv.setEnabled(true);
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(colorEnable);
                orderDeliveryTv.setEnabled(true);
                break;
            case 100:
                orderKdsTv.setText(R.string.takeout_order_kds_again);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(colorEnable);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(colorEnable);
                orderDeliveryTv.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.order_receive_tv, R.id.order_kds_tv, R.id.order_delivery_tv, R.id.order_checkout_tv})
    public void onClick(View view) {
        // orderNo and state are captured at tap time. The kitchen dialog's callback compares
        // against this captured state, not the order's state when the user confirms.
        final String orderNo = order.getOrderNo();
        final int state = order.getState();
        switch (view.getId()) {
            case R.id.order_receive_tv://接单(接收订单)
                showLoading(R.string.takeout_order_receiving);
                requestReceivedOrder(orderNo);
                break;
            case R.id.order_kds_tv:
                // The order is sent to the kitchen only on confirmation; cancel and dismiss do
                // nothing.
                ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                final String cancelStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not);
                confirmDialog.setCancelText(cancelStr);
                final String confirmStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes);
                confirmDialog.setConfirmText(confirmStr);
                confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onConfirm(Intent extra) {
                        // The first send moves the order to 100 in the buttons, the database and
                        // memory, in that order. Later sends skip that update but still send the
                        // order again.
                        if (state != 100) {
                            updateStateButtons(100);
                            OrderDao.getInstance().updateState(order.getId(), 100);
                            order.setState(100);
                        }
                        TakeOutOrderUtil.sendToKds(order);

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                confirmDialog.show(this);

                break;
            case R.id.order_delivery_tv:
                showLoading(R.string.takeout_order_deliverying);
                requestDeliveryOrder(orderNo);
                break;
            case R.id.order_checkout_tv://收款
                showLoading(R.string.takeout_order_checkout_online);

                // A member number triggers a member lookup first, whose reply stores the customer
                // and then requests checkout, so both branches end in requestCheckoutOrder.
                String customerNumber = order.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    requestMemberInfo(customerNumber);
                } else {
                    requestCheckoutOrder(orderNo);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result through exit before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLogger.log("chl", "keyCode " + keyCode);
            exit();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The left title button acts like back and returns the current order to the caller.
     */
    @Override
    public void onTitleLeftClick(View v) {
        AppLogger.log("chl", "onTitleLeftClick????");
        exit();
    }

    /**
     * The right title button cancels the order. An order already in state 3 only shows a toast and
     * goes through notifyStateAndFinish. Orders from source "ZIYING_MINIAPP" paid with "Wxpay"
     * (case-insensitive) must be refunded first, which is refused in state 4; their cancel request
     * is sent only after a successful refund reply. All other orders are cancelled directly.
     */
    @Override
    public void onTitleRightClick(View v) {
        AppLogger.log("chl", "onTitleRightClick????");
        //取消订单
        if (order.getState() == 3) {
            //订单已取消
            showToast(R.string.takeout_order_canceed);
            notifyStateAndFinish();
        } else if ("ZIYING_MINIAPP".equals(order.getOrderSource())
                && "Wxpay".equalsIgnoreCase(order.getPaymentMethod())) {

            if (order.getState() == 4) {
                showToast(R.string.web_order_cancel_warning);
            } else {
                showLoading(R.string.takeout_order_canceling);
                // The refund tag is registered right after the call because onHttpRespond drops
                // any reply whose tag is not registered.
                TakeOutOrderUtil.requestRefund(RamStatic.cashierData.getLoginCashier().getUid(), order.getOrderNo(), order.getTotalAmount(), 34, tag + "web_order_refund");
                addRequestTag(tag + "web_order_refund");
            }
        } else {
            showLoading(R.string.takeout_order_canceling);
            requestCancelOrder(order.getOrderNo());
        }
    }

    /**
     * Returns the order in the "args_order" extra with RESULT_OK, so the caller sees any state
     * changed on this screen.
     */
    private void exit() {
        Intent intent = new Intent();
        intent.putExtra("args_order", order);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Replies from the shared request queue reach every subscriber, so the requestTags check
     * discards any reply this screen did not register.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String memTag = apiRespondData.getTag();
        if (!requestTags.contains(memTag)) {
            return;
        }

        // A member lookup stores the first customer whose number equals the order's member number,
        // linked to the order number, then requests checkout even if none matched. A failed lookup
        // hides loading and stops, so no checkout request is sent.
        if (memTag.equals(tag + memberInfoTag)) {//查询会员信息
            if (apiRespondData.isSuccess()) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                List<SdkCustomer> sdkCustomerList = sdkCustomerSearch.getSdkCustomers();
                for (SdkCustomer sdkCustomer : sdkCustomerList) {
                    if (sdkCustomer.getNumber().equals(order.getCustomerNumber())) {
                        // 存入会员数据
                        TicketCustomer cus = new TicketCustomer(sdkCustomer, order.getOrderNo());
                        TicketCustomerDao.getInstance().insert(cus);
                        break;
                    }
                }
                requestCheckoutOrder(order.getOrderNo());

            } else {
                hideLoading();
                showToast(R.string.web_order_customer_error);
            }
        } else if (memTag.contains("web_order_refund")) {
            // Refund replies match by contains rather than equality. A failed refund shows the
            // first server message and leaves the order unchanged, while a success goes on to
            // cancel.
            if (!apiRespondData.isSuccess()) {
                hideLoading();
                String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    showToastText(messages[0]);
                }
                return;
            }
            showToast(R.string.refund_success);
            requestCancelOrder(order.getOrderNo());
        } else {
            //订单状态操作返回数据
            int id = order.getId();

            // For every successful state reply that carries a result, the buttons, the database
            // row and the in-memory order take the server's state, whatever its value.
            if (apiRespondData.isSuccess()) {
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {

                    int currentState = result.getState();
                    int payType = order.getPayType();
                    int dirty = result.getIsDirty();
                    if (memTag.equals(tag + cancelOrderTag)) {
                        updateStateButtons(currentState);
                        OrderDao.getInstance().updateState(id, currentState);
                        order.setState(currentState);
                        // After a cancel, the hang receipt is cleared, and the screen finishes
                        // only when it was opened from one.
                        notifyStateAndFinish();
                        hideLoading();
                    } else if (memTag.equals(tag + receivedOrderTag)) {
                        updateStateButtons(currentState);
                        OrderDao.getInstance().updateState(id, currentState);
                        order.setState(currentState);
                        hideLoading();
                    } else if (memTag.equals(tag + deliveryOrderTag)) {
                        // handleShipped runs for types 0 and 4 before the new state is stored.
                        if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                            TakeOutOrderUtil.handleShipped(order);
                        }
                        updateStateButtons(currentState);
                        OrderDao.getInstance().updateState(id, currentState);
                        order.setState(currentState);
                        hideLoading();

                        // For payType 2 a dialog offers to check out immediately. Confirming
                        // clicks the checkout button from code, so the member lookup and checkout
                        // request run through the usual tap path.
                        if (payType == 2) {
                            final ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            final String cancelStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not);
                            confirmDialog.setCancelText(cancelStr);
                            final String confirmStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes);
                            confirmDialog.setConfirmText(confirmStr);
                            confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                                @Override
                                public void onCancel() {
                                    AppLogger.log("chl", "发货成功 下次再说");
                                }

                                @Override
                                public void onConfirm(Intent extra) {
                                    AppLogger.log("chl", "发货成功，收银单据");
                                    orderCheckoutTv.performClick();
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                            confirmDialog.show(TakeOutDetailActivity.this);
                        }

                    } else if (memTag.equals(tag + checkoutOrderTag)) {
                        // The state is stored before the dirty flag is checked, so a reply with a
                        // non-zero flag still updates the buttons and the row.
                        hideLoading();
                        updateStateButtons(currentState);
                        OrderDao.getInstance().updateState(id, currentState);
                        order.setState(currentState);
                        hideLoading();
                        // Only a dirty value of 0 leads to recording, the dialog and the hang
                        // receipt deletion. Any other value just shows the already-checked-out
                        // toast.
                        if (dirty == 0) {
                            // For payType other than 2, the checkout is recorded and finished
                            // without asking. For payType 2, a ticket is built and a dialog offers
                            // printing on its cancel button or finishing on its confirm button;
                            // its onDismiss does nothing.
                            if (payType != 2) {
                                TakeOutOrderUtil.recordCheckout(order);
                                TakeOutOrderUtil.finishCheckout(this, order);
                                notifyStateAndFinish();
                            } else {
                                ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                                final Ticket ticket = TakeOutOrderUtil.buildTicket(order, sdkTicketItems, hangReceipt != null);
                                final ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                final String cancelStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_print);
                                confirmDialog2.setCancelText(cancelStr);
                                final String confirmStr = PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_completed);
                                confirmDialog2.setConfirmText(confirmStr);
                                confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        AppLogger.log("chl", "收银成功！打印小票");
                                        List<Product> productList = TakeOutOrderUtil.getOrderProducts(order);
                                        // The print task receives the ticket built before the
                                        // dialog and a product list fetched at the moment of the
                                        // click.
                                        HardwareService.getInstance().addTask(new OrderStatusPrintTask(ticket, productList, 0, null));
                                        notifyStateAndFinish();
                                    }

                                    @Override
                                    public void onConfirm(Intent extra) {
                                        AppLogger.log("chl", "收银成功！直接完成");
                                        notifyStateAndFinish();
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                confirmDialog2.show(this);
                            }
                            // This runs as soon as the dialog is shown, not after the user
                            // chooses, using the state returned by the server.
                            WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), currentState, order.getOrderNo());
                        } else {
                            showToast(R.string.takeout_order_have_checkouted);
                        }

                    }
                } else {
                    hideLoading();
                }
            } else {
                // On failure the first server message is shown. If the reply still carries a
                // state, the local copies are synced to it, and states 3 and 4 go through
                // notifyStateAndFinish; loading is hidden in every failure case.
                String[] apiErrMsgs = apiRespondData.getMessages();

                if (apiErrMsgs != null && apiErrMsgs.length > 0) {
                    showToastText(apiErrMsgs[0]);
                }


                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int currentState = result.getState();
                    updateStateButtons(currentState);
                    OrderDao.getInstance().updateState(id, currentState);
                    order.setState(currentState);
                    if (currentState == 3 || currentState == 4) {
                        notifyStateAndFinish();
                    }
                }
                hideLoading();
            }
        }
    }

    /**
     * Applies a state pushed on the bus for this order number to memory and the buttons only; the
     * database row is not written here.
     */
    @Subscribe
    public void onTakeOutOrderAutoEvent(TakeOutOrderAutoEvent event) {
        int state = event.getState();
        String orderNo = event.getOrderNo();

        if (orderNo.equals(order.getOrderNo())) {
            AppLogger.log("chl", "Detail onTakeOutOrderAutoEvent");
            order.getState();
            order.setState(state);
            updateStateButtons(state);
        }
    }

    /**
     * Every order action goes through postOrderRequest with its own endpoint and tag suffix; only
     * the member lookup uses another base URL and result type.
     */
    public void requestCancelOrder(String orderNo) {
        postOrderRequest(ApiConfig.apiBaseUrl + "pos/v1_02/order/cancel", orderNo, tag + cancelOrderTag);
    }

    private void requestReceivedOrder(String orderNo) {
        postOrderRequest(ApiConfig.apiBaseUrl + "pos/v1_02/order/neworderconfirm", orderNo, tag + receivedOrderTag);
    }

    /**
     * The common parameters are copied into a new map before the number is added, so the shared
     * map stays unchanged. The reply is parsed as a customer search.
     */
    private void requestMemberInfo(String customerNumber) {
        String url = ApiConfig.buildUrl(ApiConfig.customerApiBaseUrl, "pos/v1/customer/queryCustomerPage");
        Map data = new HashMap<>(ApiConfig.commonParams);
        data.put("number", customerNumber);
        ApiRequest request = new ApiRequest<>(url, data, SdkCustomerSearch.class, tag + memberInfoTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + memberInfoTag);
    }

    private void requestDeliveryOrder(String orderNo) {
        postOrderRequest(ApiConfig.apiBaseUrl + "pos/v1_02/order/ship", orderNo, tag + deliveryOrderTag);
    }

    private void requestCheckoutOrder(String orderNo) {
        postOrderRequest(ApiConfig.apiBaseUrl + "pos/v1_02/order/complete", orderNo, tag + checkoutOrderTag);
    }


    /**
     * The tag parameter hides the activity's own tag field, so callers pass the full combined tag.
     * An empty or null order number queues nothing and registers no tag, so no reply will ever
     * arrive for it.
     */
    public void postOrderRequest(String url, String orderNo, String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            Map data = new HashMap<>(ApiConfig.commonParams);
            data.put("orderNo", orderNo);
            ApiRequest request = new ApiRequest<>(url, data, OrderStateResult.class, tag);
            PosApplication.getRequestQueue().add(request);
            AppLogger.log("chl", "add request!!!! == " + tag);
            addRequestTag(tag);
        }
    }

    /**
     * Deletes the hang receipt entry keyed by the current delivery type, state and order number.
     * It then finishes with RESULT_OK and no order extra, but only when the screen came from a
     * hang receipt; otherwise the screen stays open.
     */
    private void notifyStateAndFinish() {
        if (order != null) {
            WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), order.getState(), order.getOrderNo());
            if (hangReceipt != null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Lists the order's items. It keeps the list it was given, and getCount treats a null list as
     * empty.
     */
    class ProductAdapter extends BaseAdapter {
        private Context mContext;
        private List<Item> items;

        public ProductAdapter(Context context, List<Item> list) {
            this.mContext = context;
            this.items = list;

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids do not follow items if the list changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductAdapter.ProductViewHolder productViewHolder;
            // Each row is inflated once and reused: the holder is stored in the view's tag, read
            // back on reuse, and rebound to the item at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_takeout_detail, parent, false);
                productViewHolder = new ProductAdapter.ProductViewHolder(convertView);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductAdapter.ProductViewHolder) convertView.getTag();
            }
            Item item = items.get(position);
            productViewHolder.bindItem(item);
            return convertView;
        }

        class ProductViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.remark_tv)
            TextView remarkTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;


            public ProductViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            /**
             * For orders whose source is not take-out, the product is looked up locally by uid and
             * its spec text is appended in parentheses, so "Tea" with spec "Large" becomes
             * "Tea(Large)". Take-out sources and products not found locally keep the plain name.
             */
            public void bindItem(Item item) {
                String productName = item.getProductName();
                String comment = item.getComment();
                BigDecimal qty = item.getProductQuantity();
                if (!WebOrderHelper.isTakeoutSource(order.getOrderSource())) {
                    SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(item.getProductUid());
                    if (sdkProduct != null) {
                        String specStr = SellingManager.getProductSpecText(sdkProduct);
                        if (!TextUtils.isEmpty(specStr)) {
                            productName += "(" + specStr + ")";
                        }
                    }
                }

                nameTv.setText(productName);

                // The item's comment takes precedence over its attribute text; the remark line is
                // hidden only when both are empty.
                if (!TextUtils.isEmpty(comment)) {
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText(comment);
                } else {
                    String attributeStr = TakeOutOrderUtil.getAttributesText(item.getSdkProductAttributes());
                    if (!TextUtils.isEmpty(attributeStr)) {
                        remarkTv.setVisibility(View.VISIBLE);
                        remarkTv.setText(attributeStr);
                    } else {
                        remarkTv.setVisibility(View.GONE);
                    }
                }

                // The quantity is truncated to an int, so 2.5 shows as "x2".
                qtyTv.setText("x" + qty.intValue());


            }
        }
    }
}
