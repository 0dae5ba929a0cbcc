/*
 * Records one payment on a ticket: a uid, a name, a method string, a numeric method code and an
 * amount. Three helpers classify the payment against SdkCustomerPayMethod: one checks a name
 * prefix, one checks a fixed set of codes, and one compares its code with another method's code.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketPayment implements Serializable {
    private long uid;
    private String name;
    private String payMethod;
    private Integer payMethodCode;
    private BigDecimal amount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * A payment through the general open-pay channel: the pay method's name (kept in name, or in
     * payMethod) carries the open-pay prefix, as SdkCustomerPayMethod.isGeneralOpenPay.
     */
    public boolean isGeneralOpenPay() {
        // Either field on its own is enough to return true. Each field is null-checked before
        // startsWith is called, so a payment with both fields null returns false.
        return (name != null && name.startsWith(SdkCustomerPayMethod.PREFIX_VALRIRIO_OPENPAY))
                || (payMethod != null && payMethod.startsWith(SdkCustomerPayMethod.PREFIX_VALRIRIO_OPENPAY));
    }

    public boolean isWxOrAliPay() {
        if (payMethodCode == null) {
            return false;
        }
        // Unboxing happens only after the null check above, so a missing code gives false instead
        // of a NullPointerException.
        int code = payMethodCode;
        return code == SdkCustomerPayMethod.CODE_ALIPAY || code == SdkCustomerPayMethod.CODE_WXPAY
                || code == SdkCustomerPayMethod.CODE_ALIPAY_SCAN || code == SdkCustomerPayMethod.CODE_WXPAY_SCAN;
    }

    public boolean sameType(SdkCustomerPayMethod payMethod) {
        // Compares the codes with intValue, because == on two Integer objects compares references
        // and can fail for equal codes outside the small cached range. It returns false when the
        // argument or either code is null. In this method payMethod means the parameter, not the
        // String field.
        return payMethod != null && payMethodCode != null && payMethod.getCode() != null
                && payMethodCode.intValue() == payMethod.getCode().intValue();
    }
}
