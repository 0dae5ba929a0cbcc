package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Hands a payment, reversal, query or settlement to the payment app of the device (action
 * THIRD_PAY). The app answers under request code 16841 with "payResultData" (PayResultData),
 * "pay_type" (SdkTicketPayment) and "operation" (the operation it was asked for).
 */
public class CheckoutLauncher {

    public static final String ACTION_THIRD_PAY = "cn.valririo.www.action.THIRD_PAY";
    public static final int REQUEST_CODE = 16841;

    public static final int OPERATION_REVERSE = 16843;
    public static final int OPERATION_REPRINT = 16848;
    public static final int OPERATION_QUERY = 16844;
    public static final int OPERATION_SETTLEMENT = 16846;

    private static void start(Activity activity, Intent intent) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "No payment app on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Pays amount for the order uid with the pay method; operation names the job to the app. */
    public static void startThirdPay(Activity activity, long uid, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                     String remarks, String orderInfo, int operation) {
        Intent intent = new Intent(ACTION_THIRD_PAY);
        intent.putExtra("operation", operation);
        intent.putExtra("uid", uid);
        intent.putExtra("amount", amount);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("remarks", remarks);
        intent.putExtra("orderInfo", orderInfo);
        start(activity, intent);
    }

    public static void startOnlinePay(Activity activity, long uid, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                      String remarks, String orderInfo, int operation) {
        startThirdPay(activity, uid, amount, payMethod, remarks, orderInfo, operation);
    }

    public static void startCheckout(Activity activity, long uid, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                     String remarks, String orderInfo, int operation) {
        startThirdPay(activity, uid, amount, payMethod, remarks, orderInfo, operation);
    }

    public static void launch(Activity activity, long uid, BigDecimal amount, SdkCustomerPayMethod payMethod,
                              String remarks, String orderInfo, int operation) {
        startThirdPay(activity, uid, amount, payMethod, remarks, orderInfo, operation);
    }

    private static Intent ticketIntent(int operation, String sn, long uid) {
        Intent intent = new Intent(ACTION_THIRD_PAY);
        intent.putExtra("operation", operation);
        intent.putExtra("sn", sn);
        intent.putExtra("uid", uid);
        return intent;
    }

    /** Reverses amount of the ticket paid with code. */
    public static void launch(Activity activity, String sn, long uid, BigDecimal amount, int code) {
        Intent intent = ticketIntent(OPERATION_REVERSE, sn, uid);
        intent.putExtra("amount", amount);
        intent.putExtra("code", code);
        start(activity, intent);
    }

    public static void launchCheckout(Activity activity, String sn, long uid, BigDecimal amount, int code) {
        launch(activity, sn, uid, amount, code);
    }

    /** Prints the payment slip of the ticket again. */
    public static void launch(Activity activity, String sn, long uid, int code) {
        Intent intent = ticketIntent(OPERATION_REPRINT, sn, uid);
        intent.putExtra("code", code);
        start(activity, intent);
    }

    /** Asks how an unconfirmed payment of the ticket ended. */
    public static void launch(Activity activity, String sn, long uid) {
        start(activity, ticketIntent(OPERATION_QUERY, sn, uid));
    }

    /** Settles the terminal at hand-over. */
    public static void startSettlement(Activity activity) {
        Intent intent = new Intent(ACTION_THIRD_PAY);
        intent.putExtra("operation", OPERATION_SETTLEMENT);
        start(activity, intent);
    }
}
