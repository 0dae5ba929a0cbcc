/*
 * Mutable point promotion: a begin and end Date, a list of customer uids, a required point amount
 * and an exchange money amount, with no logic. The customer list starts empty. The list and both
 * Dates are stored and returned by reference, so callers' later changes show here.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointPromotion {
    private long uid;
    private Date beginDateTime;
    private Date endDateTime;
    private List<Long> customerUids = new ArrayList<Long>();
    /**
     * Both BigDecimals may be null; nothing checks that they are positive.
     */
    private BigDecimal requiredPoint;
    private BigDecimal exchangeMoney;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Date getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(Date beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public List<Long> getCustomerUids() {
        return customerUids;
    }

    public void setCustomerUids(List<Long> customerUids) {
        this.customerUids = customerUids;
    }

    public BigDecimal getRequiredPoint() {
        return requiredPoint;
    }

    public void setRequiredPoint(BigDecimal requiredPoint) {
        this.requiredPoint = requiredPoint;
    }

    public BigDecimal getExchangeMoney() {
        return exchangeMoney;
    }

    public void setExchangeMoney(BigDecimal exchangeMoney) {
        this.exchangeMoney = exchangeMoney;
    }

}
