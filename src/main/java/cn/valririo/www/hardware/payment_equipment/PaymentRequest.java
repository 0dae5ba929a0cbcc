/*
 * Holds what a payment device needs for one charge: the amount, the order number and description,
 * and the chosen pay method.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

public class PaymentRequest {

    /**
     * BigDecimal keeps the amount as an exact decimal, so a value such as 12.50 is held with no
     * binary rounding.
     */
    private BigDecimal amount;
    private String orderNo;
    private String orderInfo;
    private SdkCustomerPayMethod payMethod;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }
}
