/*
 * Shows one take-out order as a RecyclerView row and lets staff move that order through its
 * states. bindItem fills the row from a ProductOrderAndItems: source label and colour, day
 * sequence, phone, delivery text, order time, address and total. It then sets the state label
 * through updateStateView and attaches a fresh OrderActionHandler to the source block and the
 * state label. A click opens a confirm dialog chosen by state. Confirming starts a
 * TakeOutOrderUtil request tagged with a code (4 receive, 5 deliver, 6 checkout, 7 customer
 * search), and success branches on those same codes. Each result updates the label, stores the new
 * state through OrderDao and posts an OrderStateEvent. mContext is cast to TakeOutActivity for
 * every dialog, loading indicator and toast.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutOrderUtil;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderViewHolder extends RecyclerView.ViewHolder{

    /**
     * This must be a TakeOutActivity, because the click handler and its callbacks cast it to that
     * type to show dialogs and loading state.
     */
    private Context mContext;

    @Bind(R.id.order_item_source_ll)
    LinearLayout orderItemSourceLl;

    @Bind(R.id.order_item_source_tv)
    TextView orderItemSourceTv;

    @Bind(R.id.order_item_source_num)
    TextView orderItemSourceNum;

    @Bind(R.id.order_state_tv)
    TextView orderItemStateTv;

    @Bind(R.id.customer_phone_tv)
    TextView customerPhoneTv;

    @Bind(R.id.customer_delivery_time)
    TextView customerDeliveryTime;

    @Bind(R.id.order_datetime_tv)
    TextView orderDatetimeTv;

    @Bind(R.id.customer_address_tv)
    TextView customerAddressTv;

    @Bind(R.id.order_total_amount_tv)
    TextView orderTotalAmountTv;

    public OrderViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        // Fills the @Bind fields from itemView, so every view field is set before bindItem first
        // runs.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Runs for each row the adapter shows. Because holders are reused across orders, every view is
     * given an explicit value on every path, including visibility and the empty strings.
     */
    public void bindItem(ProductOrderAndItems order) {
        String orderSource = order.getOrderSource();
        String orderSourceStr;
        int orderColor;
        // Comparing on the constant makes a null source safe. Any value other than the three known
        // codes, null included, falls to the ziying string and colour.
        if ("ELEME_WAIMAI".equals(orderSource)) {
            orderSourceStr = UiHelper.getString(R.string.order_source_ele);
            orderColor = UiHelper.getColor(R.color.takeout_order_ele_bg);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            orderSourceStr = UiHelper.getString(R.string.order_source_meituan);
            orderColor = UiHelper.getColor(R.color.takeout_order_meituan_bg);
        } else if ("BAIDU_WAIMAI".equals(orderSource)) {
            orderSourceStr = UiHelper.getString(R.string.order_source_baidu);
            orderColor = UiHelper.getColor(R.color.takeout_order_baidu_bg);
        } else {
            orderSourceStr = UiHelper.getString(R.string.order_source_ziying);
            orderColor = UiHelper.getColor(R.color.takeout_order_ziying_bg);
        }
        // A fresh drawable on each bind draws a 2-pixel outline in the source colour around the
        // source block. The source text gets the same colour as a solid fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(2, orderColor);
        orderItemSourceLl.setBackgroundDrawable(drawable);
        orderItemSourceTv.setText(orderSourceStr);
        orderItemSourceTv.setBackgroundColor(orderColor);

        // 第三方单号显示
        String orderNum = order.getDaySeq();
        if (TextUtils.isEmpty(orderNum)) {
            // GONE removes the number's space entirely. The else branch has to set VISIBLE again,
            // because a reused row may have hidden it for an earlier order.
            orderItemSourceNum.setVisibility(View.GONE);
        } else {
            orderItemSourceNum.setVisibility(View.VISIBLE);
            // A day sequence of "12" is shown as "#12".
            orderItemSourceNum.setText("#" + orderNum);
        }

        // 客户电话
        customerPhoneTv.setText(order.getCustomerTel());

        // Formats as month-day and 24-hour time, so 7 March at 18:30 shows as "03-07 18:30".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Integer deliveryType = order.getDeliveryType();
        // Type 1 shows delivery_self and type 2 shows instore. For any other type, the delivery
        // time is used first, then the reservation time, and otherwise the "deliver now" text.
        if (deliveryType == 1) {
            customerDeliveryTime.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            customerDeliveryTime.setText(R.string.instore);
        } else {
            Date deliveryDate = order.getDeliveryTime();
            if (deliveryDate != null) {
                String format = dateFormat.format(deliveryDate);
                // Here the time comes before the delivery suffix, whereas the reservation text
                // below puts its prefix before the time.
                customerDeliveryTime.setText(format + customerDeliveryTime.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date yuyueDate = order.getReservationTime();
                if (yuyueDate != null) {
                    String format = dateFormat.format(yuyueDate);
                    customerDeliveryTime.setText(UiHelper.getString(R.string.takeout_reversation) + format);
                } else {
                    customerDeliveryTime.setText(UiHelper.getString(R.string.takeout_order_delivery_now));
                }
            }
        }

        Date orderDate = order.getDatetime();
        // Only the hour and minute of the order are shown. A null time clears the text so that a
        // reused row does not keep another order's time.
        if (orderDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            orderDatetimeTv.setText(format.format(orderDate));
        } else {
            orderDatetimeTv.setText("");
        }

        // 客户地址
        customerAddressTv.setText(order.getCustomerAddress());

        // 总金额
        orderTotalAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(order.getTotalAmount()));

        updateStateView(order.getState());

        // A new handler captures the order bound right now, so a later click acts on this order.
        // It replaces any listener left from an earlier bind.
        OrderActionHandler orderActionHandler = new OrderActionHandler(order);
        orderItemSourceLl.setOnClickListener(orderActionHandler);
        orderItemStateTv.setOnClickListener(orderActionHandler);
    }

    /**
     * Maps a state code to a label string and background colour. Codes 0 and 1 share stay_receive,
     * and 5 and 8 share stay_kds. Codes with no case leave the label's current text and colour
     * unchanged.
     */
    private void updateStateView(int state) {
        String message = UiHelper.getString(R.string.stay_receive);
        String messageKDS = UiHelper.getString(R.string.stay_kds);
        String messageCheckout = UiHelper.getString(R.string.stay_checkout);
        String messageCanceled = UiHelper.getString(R.string.order_canceled);
        String messageCompleted = UiHelper.getString(R.string.order_completed);
        String messageShip = UiHelper.getString(R.string.stay_ship);
        switch (state) {
            case 0:
            case 1:
                orderItemStateTv.setText(message);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_unreceive));
                break;
            case 2:
                orderItemStateTv.setText(messageCheckout);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_received));
                break;
            // Cancelled and completed orders share the takeout_state_completed colour and differ
            // only in their text.
            case 3:
                orderItemStateTv.setText(messageCanceled);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_completed));
                break;
            case 4:
                orderItemStateTv.setText(messageCompleted);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_completed));
                break;
            case 5:
            case 8:
                orderItemStateTv.setText(messageKDS);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_received));
                break;
            case 100:
                orderItemStateTv.setText(messageShip);
                orderItemStateTv.setBackgroundColor(UiHelper.getColor(R.color.takeout_state_received));
                break;
        }
    }

    /**
     * Being an inner class lets it call the enclosing holder's updateStateView, postStateEvent and
     * mContext. It also acts as the ApiCallback for every request it starts.
     */
    class OrderActionHandler implements View.OnClickListener, ApiCallback {

        /**
         * The order as it was at bind time. Later updates made by this handler write to OrderDao
         * and the view, but not to this object's state field.
         */
        private ProductOrderAndItems order;

        public OrderActionHandler(ProductOrderAndItems order) {
            this.order = order;
        }

        @Override
        public void onClick(View view) {
            final String customerOrderNo = order.getOrderNo();
            // State is read when the click happens, and the dialog callback below branches on that
            // captured value.
            final int state = order.getState();
            String title = "";
            String desc = "";
            String noText = "";
            String yesText = "";
            // Only states 0, 1, 2, 5, 8 and 100 open a dialog. Cancelled, completed and any other
            // state return here without any action.
            if (state == 0 || state == 1) {
                title = UiHelper.getString(R.string.takeout_order_receive_confirm);
                desc = UiHelper.getString(R.string.takeout_order_receive_confirm_desc);
                noText = UiHelper.getString(R.string.takeout_order_receive_confirm_not);
                yesText = UiHelper.getString(R.string.takeout_order_receive_confirm_yes);
            } else if (state == 2) {
                title = UiHelper.getString(R.string.takeout_order_checkout_confirm);
                desc = UiHelper.getString(R.string.takeout_order_checkout_confirm_desc);
                noText = UiHelper.getString(R.string.takeout_order_checkout_confirm_not);
                yesText = UiHelper.getString(R.string.takeout_order_checkout_confirm_yes);
            } else if (state == 5 || state == 8) {
                title = UiHelper.getString(R.string.takeout_order_kds_confirm);
                desc = UiHelper.getString(R.string.takeout_order_kds_confirm_desc);
                noText = UiHelper.getString(R.string.takeout_order_kds_confirm_not);
                yesText = UiHelper.getString(R.string.takeout_order_kds_confirm_yes);
            } else if (state == 100) {
                title = UiHelper.getString(R.string.takeout_order_delivery_confirm);
                desc = UiHelper.getString(R.string.takeout_order_delivery_confirm_desc);
                noText = UiHelper.getString(R.string.takeout_order_delivery_confirm_not);
                yesText = UiHelper.getString(R.string.takeout_order_delivery_confirm_yes);
            } else {
                return;
            }

            ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(title, desc);
            confirmDialog2.setNegativeText(noText);
            confirmDialog2.setPositiveText(yesText);
            confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(Intent intent) {
                    // Each confirmed action except the kitchen one shows a loading indicator
                    // first. That indicator is hidden in success or error once the request
                    // answers.
                    if (state == 0 || state == 1) {
                        ((TakeOutActivity) mContext).showLoading(R.string.takeout_order_receiving);
                        TakeOutOrderUtil.receiveOrder(customerOrderNo, 4, OrderActionHandler.this);
                    } else if (state == 2) {
                        ((TakeOutActivity) mContext).showLoading(R.string.takeout_order_checkout_online);
                        String customerNumber = order.getCustomerNumber();
                        // An order with a customer number first searches for that customer (code
                        // 7). That response then starts the checkout, so checkout always runs
                        // second.
                        if (!TextUtils.isEmpty(customerNumber)) {
                            TakeOutOrderUtil.searchCustomer(customerNumber, 7, OrderActionHandler.this);
                        } else {
                            TakeOutOrderUtil.checkoutOrder(customerOrderNo, 6, OrderActionHandler.this);
                        }
                    } else if (state == 5 || state == 8) {
                        // Finishing the kitchen step makes no request with a callback. The row,
                        // the stored state and the posted event all move to 100 at once, before
                        // completeKds is called.
                        updateStateView(100);
                        OrderDao.getInstance().updateState(order.getId(), 100);
                        postStateEvent(100);
                        TakeOutOrderUtil.completeKds(order);
                    } else if (state == 100) {
                        ((TakeOutActivity) mContext).showLoading(R.string.takeout_order_deliverying);
                        TakeOutOrderUtil.deliverOrder(customerOrderNo, 5, OrderActionHandler.this);
                    }
                }

                @Override
                public void onClose() {

                }
            });
            confirmDialog2.show((TakeOutActivity) mContext);
        }

        @Override
        public void success(ApiRespondData respondData) {
            int orderId = order.getId();
            int requestType = respondData.getRequestType();
            AppLogger.log("chl", "requestType == " + requestType);
            // The customer search is handled before the success check, so the checkout request is
            // sent whether or not the search succeeded. A null result counts as an empty list.
            if (requestType == 7) {
                SdkCustomerSearch result = (SdkCustomerSearch) respondData.getResult();
                List<SdkCustomer> sdkCustomers = result != null ? result.getSdkCustomers() : new ArrayList<SdkCustomer>();
                for (SdkCustomer customer : sdkCustomers) {
                    // The first customer whose number equals the order's is saved as a
                    // TicketCustomer keyed by order number. Later matches are skipped by the
                    // break.
                    if (customer.getNumber().equals(order.getCustomerNumber())) {
                        TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                        TicketCustomerDao.getInstance().insert(ticketCustomer);
                        break;
                    }
                }

                TakeOutOrderUtil.checkoutOrder(order.getOrderNo(), 6, this);
                return;
            }

            // For codes 4, 5 and 6, a successful response with no result object only hides the
            // loading indicator. State, storage and the event stay as they were.
            if (respondData.isSuccess()) {
                OrderStateResult result = (OrderStateResult) respondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    int payType = order.getPayType();
                    int isDirty = result.getIsDirty();
                    switch (requestType) {
                        case 4:
                            ((TakeOutActivity) mContext).hideLoading();
                            updateStateView(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            break;
                        case 5:
                            ((TakeOutActivity) mContext).hideLoading();
                            // Shipment handling runs only for delivery types 0 and 4, before the
                            // new state is shown and stored.
                            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                                TakeOutOrderUtil.handleShipped(order);
                            }
                            updateStateView(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            // With pay type 2, a prompt offers to check out right after delivery.
                            // Confirming it takes the same search-then-checkout path as a click on
                            // state 2.
                            if (payType == 2) {
                                ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstanceByRes(R.string.takeout_order_checkout_warning,
                                        R.string.takeout_order_checkout_warning_desc);
                                confirmDialog2.setNegativeText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                                confirmDialog2.setPositiveText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                                confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        AppLogger.log("chl", "发货成功 下次再说");
                                    }

                                    @Override
                                    public void onConfirm(Intent intent) {
                                        AppLogger.log("chl", "发货成功，收银单据");
                                        ((TakeOutActivity) mContext).showLoading(R.string.takeout_order_checkout_online);
                                        String customerNumber = order.getCustomerNumber();
                                        if (!TextUtils.isEmpty(customerNumber)) {
                                            TakeOutOrderUtil.searchCustomer(customerNumber, 7, OrderActionHandler.this);
                                        } else {
                                            TakeOutOrderUtil.checkoutOrder(order.getOrderNo(), 6, OrderActionHandler.this);
                                        }
                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                });
                                confirmDialog2.show((TakeOutActivity) mContext);
                            }
                            break;
                        case 6:
                            ((TakeOutActivity) mContext).hideLoading();
                            // When isDirty is 0, the checkout is finished on this device. Pay
                            // types other than 2 record it and show the completion screen, while
                            // pay type 2 builds a ticket and offers to print it. A nonzero value
                            // shows the have_checkouted toast instead.
                            if (isDirty == 0) {
                                if (payType != 2) {
                                    TakeOutOrderUtil.recordCheckout(order);
                                    TakeOutOrderUtil.showCheckoutComplete(((TakeOutActivity) mContext), order);
                                } else {
                                    // The ticket is built once, before the dialog, so the print
                                    // button later reuses the same Ticket.
                                    ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                                    Ticket ticket = TakeOutOrderUtil.buildTicket(order, sdkTicketItems);
                                    ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstanceByRes(R.string.takeout_order_online,
                                            R.string.takeout_order_checkout_complete_desc);
                                    confirmDialog2.setNegativeText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                    confirmDialog2.setPositiveText(PosApplication.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                                    confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            // The negative button carries the print label, so
                                            // cancelling queues a print task on HardwareService.
                                            // The positive button only logs.
                                            AppLogger.log("chl", "收银成功！打印小票");
                                            List<Product> products = TakeOutOrderUtil.getProducts(order);
                                            HardwareService.getInstance().addTask(new OrderStatusPrintTask(ticket, products, 0, null));
                                        }

                                        @Override
                                        public void onConfirm(Intent intent) {
                                            AppLogger.log("chl", "收银成功！直接完成");
                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    });
                                    confirmDialog2.show((TakeOutActivity) mContext);
                                }
                            } else {
                                ((TakeOutActivity) mContext).showToast(R.string.takeout_order_have_checkouted);
                            }
                            // Whichever checkout branch ran, the row, the stored state and the
                            // event all take the server's state, and any hung web receipt for this
                            // order is removed.
                            updateStateView(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                            break;
                    }
                } else {
                    ((TakeOutActivity) mContext).hideLoading();
                }
            } else {
                // On a failed response, only the first server message is shown. If the response
                // still carries a state, the row and database are brought in line with it.
                String[] messages = respondData.getMessages();
                if (messages != null && messages.length > 0) {
                    ((TakeOutActivity) mContext).showToastText(messages[0]);
                }
                ((TakeOutActivity) mContext).hideLoading();
                OrderStateResult result = (OrderStateResult) respondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    updateStateView(state);
                    OrderDao.getInstance().updateState(orderId, state);
                    postStateEvent(state);
                    WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                }
            }
        }

        @Override
        public void error(ApiRespondData respondData) {
            String[] messages = respondData.getMessages();
            AppLogger.log("chl", " error message : " + messages);
            if (messages != null && messages.length > 0) {
                PosApplication.getInstance().toast(messages[0]);
            }
            ((TakeOutActivity) mContext).hideLoading();
        }
    }

    /**
     * Tells bus subscribers about the new state together with the row position. The position is
     * read when the event is posted, not when the row was bound, and is RecyclerView.NO_POSITION
     * (-1) if the holder has no adapter position at that moment.
     */
    private void postStateEvent(int state) {
        int adapterPosition = getAdapterPosition();
        OrderStateEvent orderStateEvent = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        orderStateEvent.setState(state);
        orderStateEvent.setPostion(adapterPosition);
        BusProvider.getInstance().post(orderStateEvent);
    }
}
