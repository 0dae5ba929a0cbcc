package cn.valririo.www.hardware.payment_equipment;

/** A payment terminal built into the POS device. */
public interface PaymentDevice {

    void pay(PaymentRequest request, PaymentCallback callback);
}
