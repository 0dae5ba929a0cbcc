/*
 * Mutable record that gives one customer category two BigDecimal multiples, nomalMultiple and
 * birthdayMultiple. It holds no logic, so choosing between the two and handling a null multiple
 * are left to the caller.
 */
package cn.garravan.valririo.checkout.entity;

import java.math.BigDecimal;

public class CustomerCategoryMultiple {
    private long uid;
    /**
     * Boxed, so an unset category reads as null rather than 0.
     */
    private Long customerCategoryUid;
    private BigDecimal nomalMultiple;
    private BigDecimal birthdayMultiple;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getNomalMultiple() {
        return nomalMultiple;
    }

    public void setNomalMultiple(BigDecimal nomalMultiple) {
        this.nomalMultiple = nomalMultiple;
    }

    public BigDecimal getBirthdayMultiple() {
        return birthdayMultiple;
    }

    public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
        this.birthdayMultiple = birthdayMultiple;
    }

}
