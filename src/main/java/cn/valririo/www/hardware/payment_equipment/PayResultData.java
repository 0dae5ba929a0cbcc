/*
 * Carries a payment outcome from a pay terminal or pay app back to the caller: the result code,
 * the messages and the third-party payment records.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/**
 * What a pay terminal or pay app reports back (the "payResultData" extra). Result code 0 is
 * success.
 */
public class PayResultData implements Serializable {

    /**
     * Fixed so the serialized form stays readable across builds as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private int resultCode;
    private String message;
    private String errorMessage;
    /**
     * Null until set; the list that is set is kept as is, not copied.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the same value as getErrorMessage under a second name.
     */
    public String getErrorMsg() {
        return getErrorMessage();
    }

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }
}
