package cn.valririo.www.hardware.payment_equipment;

/**
 * Told how a payment sent to a payment device ended; callers override what they care about.
 */
public class PaymentCallback {

    public void onResult(PayResultData payResultData) {
    }
}
