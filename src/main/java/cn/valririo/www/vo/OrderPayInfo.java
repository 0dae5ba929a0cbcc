/*
 * Describes one payment entry: a BigDecimal amount, a method name and an Integer method code, each
 * stored as given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPayInfo implements Serializable {
    private BigDecimal payAmount;
    private String payMethodName;
    /**
     * Boxed Integer, so the code is null when unset; unboxing it into an int without a check
     * throws NullPointerException.
     */
    private Integer payMethodCode;

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
