/*
 * Holds the customer values a discount calculation reads: uid, customer number, point balance, a
 * category flag, the category uid and a birthday kept as a string, each behind a plain getter and
 * setter.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class Customer {
    private long uid;
    private String customerNumber;
    private BigDecimal point;
    private int customerCategoryIsPoint;
    private String birthday;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public int getCustomerCategoryIsPoint() {
        return customerCategoryIsPoint;
    }

    public void setCustomerCategoryIsPoint(int customerCategoryIsPoint) {
        this.customerCategoryIsPoint = customerCategoryIsPoint;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Boxed Long, so it stays null until the setter runs, while the primitive fields above start
     * at 0 and the object fields at null.
     */
    private Long customerCategoryUid;

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    /**
     * Takes a primitive long, so once set the category uid cannot be cleared back to null through
     * this setter.
     */
    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

}
