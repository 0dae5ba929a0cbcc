/*
 * Holds a paid flag and an SdkQrCodeData result, both exposed through getters only, with no
 * setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PayCancelData implements Serializable {
    private boolean payed;
    private SdkQrCodeData payResult;

    public boolean isPayed() {
        return payed;
    }

    public SdkQrCodeData getPayResult() {
        return payResult;
    }
}
