/*
 * Maps the names the order screens use onto WebOrderHelper calls, several through a second name
 * that only forwards to the first. On the checkout path, recordCheckout loads the order into the
 * shared cashier state; finishCheckout then opens CheckoutActivity on that state.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The web and take-out order actions of the order screens, under the names they use; the work is
 * done by WebOrderHelper.
 */
public class TakeOutOrderUtil {

    // Order state requests; the reply reaches the callback with the request type given.
    public static void receiveOrder(String orderNo, int requestType, ApiCallback callback) {
        // Accept maps to the helper's confirm post, deliver to ship and checkout to complete; none
        // of these three changes any local state here.
        WebOrderHelper.postOrderConfirm(orderNo, requestType, callback);
    }

    public static void deliverOrder(String orderNo, int requestType, ApiCallback callback) {
        WebOrderHelper.postOrderShip(orderNo, requestType, callback);
    }

    public static void checkoutOrder(String orderNo, int requestType, ApiCallback callback) {
        WebOrderHelper.postOrderComplete(orderNo, requestType, callback);
    }

    public static void searchCustomer(String customerNumber, int requestType, ApiCallback callback) {
        WebOrderHelper.queryCustomerByNumber(customerNumber, requestType, callback);
    }

    public static void requestRefund(long cashierUid, String orderNo, BigDecimal amount, int payMethodCode, String tag) {
        WebOrderHelper.requestRefund(cashierUid, orderNo, amount, payMethodCode, tag);
    }

    /**
     * Only forwards to requestRefund with the same arguments.
     */
    public static void refundWebOrder(long cashierUid, String orderNo, BigDecimal amount, int payMethodCode, String tag) {
        requestRefund(cashierUid, orderNo, amount, payMethodCode, tag);
    }

    /** Sends the order's items to the kitchen. */
    public static void sendToKds(ProductOrderAndItems order) {
        WebOrderHelper.dispatchNewKitchenOrders(order);
    }

    public static void completeKds(ProductOrderAndItems order) {
        // Only forwards to sendToKds with the same order.
        sendToKds(order);
    }

    /** A delivered or picked-up order: its order-status slip is printed. */
    public static void handleShipped(ProductOrderAndItems order) {
        WebOrderHelper.printOrderTicket(order);
    }

    /**
     * A completed order paid on delivery: its items and member go into the cashier, with the
     * discount result the checkout saves from (a take-out checkout never recalculates).
     */
    public static void recordCheckout(ProductOrderAndItems order) {
        WebOrderHelper.loadOrderIntoCashier(order);
        // Runs after the items are loaded, so the discount result is computed on the order's
        // contents.
        RamStatic.loginData.calculateDiscounts(true);
    }

    /** Opens the checkout for the order loaded by recordCheckout; the ticket takes the order's uid. */
    public static void finishCheckout(Activity activity, ProductOrderAndItems order) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra("isFromTakeout", true);
        intent.putExtra("webOrderNo", order.getOrderNo());
        intent.putExtra("sourceRemark", order.getComment());
        if (order.getReservationTime() != null) {
            // The reservation time is passed as text in year-month-day hour:minute:second form,
            // and only when it is set.
            intent.putExtra("webReservationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.getReservationTime()));
        }
        // A missing stock flow type becomes 1 and a missing warehouse user id becomes 0, so the
        // checkout receives numbers in both extras.
        intent.putExtra("stockFlowType", order.getStockFlowType() == null ? 1 : order.getStockFlowType());
        intent.putExtra("warehouseUserName", order.getWarehouseUserName());
        intent.putExtra("warehouseUserId", order.getWarehouseUserId() == null ? 0L : order.getWarehouseUserId().longValue());
        intent.putExtra("orderSource", order.getOrderSource());
        intent.putExtra("shippingFee", order.getShippingFee());
        // The delivery type passed on is derived by WebOrderHelper from the order source and the
        // order's own delivery type.
        intent.putExtra("webDeliveryType", WebOrderHelper.resolveDeliveryType(order.getOrderSource(), order.getDeliveryType()));
        activity.startActivity(intent);
    }

    public static void showCheckoutComplete(Activity activity, ProductOrderAndItems order) {
        // Only forwards to finishCheckout.
        finishCheckout(activity, order);
    }

    public static Ticket buildTicket(ProductOrderAndItems order, List<SdkTicketItem> ticketItems) {
        return WebOrderHelper.buildTicket(order, ticketItems);
    }

    /**
     * The overload with isHangReceipt goes through buildAndSaveTicket, and the two-argument one
     * through buildTicket; these are separate helper calls, and neither overload calls the other.
     */
    public static Ticket buildTicket(ProductOrderAndItems order, List<SdkTicketItem> ticketItems, boolean isHangReceipt) {
        return WebOrderHelper.buildAndSaveTicket(order, ticketItems, isHangReceipt);
    }

    public static List<Product> getProducts(ProductOrderAndItems order) {
        return WebOrderHelper.buildProducts(order);
    }

    public static List<Product> getOrderProducts(ProductOrderAndItems order) {
        // Only forwards to getProducts, which asks WebOrderHelper to build the order's products.
        return getProducts(order);
    }

    public static String getPayMethodDisplayName(String paymentMethod) {
        // Turns a payment method string into its display name through the helper.
        return WebOrderHelper.getPayMethodName(paymentMethod);
    }

    public static String getAttributesText(List<SdkProductAttribute> attributes) {
        // Joins the attributes' names into one string through the helper.
        return WebOrderHelper.joinAttributeNames(attributes);
    }
}
