package cn.valririo.www.hardware.payment;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.device.BaseHardware;
import cn.valririo.www.hardware.payment_equipment.PaymentDevice;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * What the POS device brings for payments: its own pay methods, a built-in payment terminal, its
 * USB printers and serial number. A plain device brings no pay methods and no terminal.
 */
public class PayMethodManager {

    private final BaseHardware hardware;

    public PayMethodManager(BaseHardware hardware) {
        this.hardware = hardware;
    }

    public List<SdkCustomerPayMethod> getPayMethods() {
        return new ArrayList<>();
    }

    public List<SdkCustomerPayMethod> getOemPayMethods() {
        return new ArrayList<>();
    }

    public List<SdkUsbInfo> getUsbInfos() {
        return hardware == null ? null : hardware.getUsbInfos();
    }

    /** The device vendor's sign-up page, or null to use the app's own. */
    public String getRegisterUrl() {
        return null;
    }

    public String getSn() {
        return Build.SERIAL;
    }

    /** The built-in payment terminal, or null when the device has none. */
    public PaymentDevice getPaymentDevice(Context context) {
        return null;
    }
}
