package cn.valririo.www.order;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the POS server to pay back (reverse) an online payment; the answer goes on the bus under
 * the given tag.
 */
public class ReverseRequester {

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        }
        return params;
    }

    private static void send(String path, Map<String, Object> params, String tag) {
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.hostUrl, path), params, null, tag);
        request.setRetryPolicy(ApiRequest.getPayRetryPolicy());
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Pays back amount of the ticket ticketUid, paid with payMethodCode (Alipay, WeChat...).
     */
    public static void requestOrderReverse(BigDecimal amount, long ticketUid, int payMethodCode, String webOrderNo, String tag) {
        Map<String, Object> params = params();
        params.put("ticketUid", ticketUid);
        params.put("totalAmount", amount.toPlainString());
        params.put("paymethodCode", payMethodCode);
        params.put("webOrderNo", webOrderNo);
        send("pos/v1/payment/refund", params, tag);
    }

    public static void reverseOrder(BigDecimal amount, long ticketUid, int payMethodCode, String webOrderNo, String tag) {
        requestOrderReverse(amount, ticketUid, payMethodCode, webOrderNo, tag);
    }

    /**
     * Pays back the whole general open-pay payment of the ticket ticketUid.
     */
    public static void requestGeneralPayReverse(long ticketUid, String tag) {
        Map<String, Object> params = params();
        params.put("paymentId", String.valueOf(ticketUid));
        send("pos/v1/UnifiedPayment/reverse", params, tag);
    }

    public static void reverseGeneralPay(long ticketUid, String tag) {
        requestGeneralPayReverse(ticketUid, tag);
    }

    /**
     * The same for a web order paid on line, known by its order number.
     */
    public static void reverseGeneralPayByOrderNo(String orderNo, String tag) {
        Map<String, Object> params = params();
        params.put("localOrderNo", orderNo);
        send("pos/v1/UnifiedPayment/reverse", params, tag);
    }
}
