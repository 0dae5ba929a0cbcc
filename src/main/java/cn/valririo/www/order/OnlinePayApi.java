package cn.valririo.www.order;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Online payment calls to the POS server (results go on the bus under the given tag) and the
 * payment helpers around them.
 */
public class OnlinePayApi {

    public static final String TAG_ONLINE_PAY_CANCEL = "onlinePayCancel";

    private static Map<String, Object> params() {
        return new HashMap<String, Object>(ApiConfig.commonParams);
    }

    private static void send(ApiRequest<?> request, RetryPolicy retryPolicy) {
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Pays ticketUid with a scanned or swiped code through a general open-pay method.
     */
    public static void generalCodeCheck(long ticketUid, BigDecimal amount, String payMethodName, String code, String tag, RetryPolicy retryPolicy) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/PosScanClient");
        Map<String, Object> params = params();
        params.put("paymentId", String.valueOf(ticketUid));
        params.put("totalAmount", amount.toPlainString());
        params.put("paymethod", payMethodName);
        params.put("code", code);
        send(new ApiRequest<>(url, params, null, tag), retryPolicy);
    }

    /**
     * The same code check for a self-service sale: the reply carries the local order number.
     */
    public static void requestCodeCheck(long saleSn, BigDecimal amount, String payMethodName, String code, String tag, RetryPolicy retryPolicy) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/PosScanClient");
        Map<String, Object> params = params();
        params.put("paymentId", String.valueOf(saleSn));
        params.put("totalAmount", amount.toPlainString());
        params.put("paymethod", payMethodName);
        params.put("code", code);
        send(new ApiRequest<>(url, params, PosScanClientRespone.class, tag), retryPolicy);
    }

    /**
     * Asks whether the online payment paymentId was already made, and cancels it if not. The reply
     * comes under baseTag + "onlinePayCancel".
     */
    public static void cancelOnlinePay(String paymentId, Object unused, String baseTag) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/cancelPayment");
        Map<String, Object> params = params();
        params.put("paymentId", paymentId);
        send(new ApiRequest<>(url, params, SdkOnlinePayCancelResult.class, baseTag + TAG_ONLINE_PAY_CANCEL), null);
    }

    /**
     * Cancels the QR-code order localOrderNo; the reply tells whether it was paid meanwhile.
     */
    public static void cancelPayOrder(String localOrderNo, Object unused, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/cancelPayOrder");
        Map<String, Object> params = params();
        params.put("localOrderNo", localOrderNo);
        send(new ApiRequest<>(url, params, PayCancelData.class, tag), null);
    }

    public static void queryOnlinePayStatus(String localOrderNo, String tag) {
        queryPayStatus(localOrderNo, tag, ApiRequest.getPayRetryPolicy());
    }

    /**
     * Long-polls the state of localOrderNo; the reply names the pay method and the external order.
     */
    public static void queryPayStatus(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/waitPayStatus");
        Map<String, Object> params = params();
        params.put("localOrderNo", localOrderNo);
        send(new ApiRequest<>(url, params, PayStatusData.class, tag), retryPolicy);
    }

    /**
     * Asks for the QR codes the customer scans to pay saleSn, one per pay method name.
     */
    public static void requestPayCode(long saleSn, BigDecimal amount, List<String> payMethodNames, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/ClientScanPos");
        Map<String, Object> params = params();
        params.put("paymentId", String.valueOf(saleSn));
        params.put("totalAmount", amount.toPlainString());
        params.put("paymethods", payMethodNames);
        send(new ApiRequest<>(url, params, PayQrCodeData.class, tag), ApiRequest.getPayRetryPolicy());
    }

    /**
     * Codes paid on an external payment device.
     */
    public static boolean isThirdPartyCode(Integer code) {
        return code != null && RamStatic.rechargeBlockedCodes.contains(code);
    }

    /**
     * Alipay, JD and WeChat, shown or scanned (codes 11 to 16), and the general code checks 78/79.
     */
    public static boolean isOnlinePayMethod(Integer code) {
        if (code == null) {
            return false;
        }
        int c = code;
        return (c >= SdkCustomerPayMethod.CODE_ALIPAY && c <= SdkCustomerPayMethod.CODE_JDPAY_SCAN) || c == 78 || c == 79;
    }

    /**
     * The goods list Alipay takes with a payment: one line per sold product.
     */
    public static List<AliPayProductItem> toAliPayItems(List<Product> products) {
        List<AliPayProductItem> items = new ArrayList<>();
        if (products == null) {
            return items;
        }
        for (Product product : products) {
            AliPayProductItem item = new AliPayProductItem();
            item.setGoodsId(String.valueOf(product.getSdkProduct().getUid()));
            item.setGoodsName(product.getSdkProduct().getName());
            item.setQuantity(product.getQty());
            item.setPrice(product.getSdkProduct().getSellPrice());
            items.add(item);
        }
        return items;
    }

    /**
     * The payment line of the sale being paid (its amount) for the pay method named payMethodName
     * (by name or API name), or null.
     */
    public static SdkTicketPayment findTicketPayment(String payMethodName) {
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            if (payMethodName.equals(payMethod.getName()) || payMethodName.equals(payMethod.getApiName())) {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod(payMethod.getApiName());
                payment.setName(payMethod.getName());
                payment.setPayMethodCode(payMethod.getCode());
                payment.setAmount(RamStatic.loginData.saleData.amount);
                return payment;
            }
        }
        return null;
    }

    /**
     * The cash taken in a shift: the amounts of the cash payment lines.
     */
    public static BigDecimal sumCashAmount(List<CashierTicketPayment> payments) {
        BigDecimal sum = BigDecimal.ZERO;
        if (payments == null) {
            return sum;
        }
        for (CashierTicketPayment payment : payments) {
            SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();
            if (payMethod != null && payMethod.getCode() != null && payMethod.getCode() == SdkCustomerPayMethod.CODE_CASH
                    && payment.getAmount() != null) {
                sum = sum.add(payment.getAmount());
            }
        }
        return sum;
    }

    public static BigDecimal sumPayments(List<CashierTicketPayment> payments) {
        return sumCashAmount(payments);
    }
}
