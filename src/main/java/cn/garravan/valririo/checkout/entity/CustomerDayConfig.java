package cn.garravan.valririo.checkout.entity;

import java.math.BigDecimal;

/**
 * Member day: customerDay is a day of the week (customerDayType 1), of a ten-day cycle (2) or of
 * the month (otherwise), on which points are multiplied.
 */
public class CustomerDayConfig {
    private Integer customerDay;
    private int customerDayType;
    private BigDecimal customerDayPointMultiple;

    public Integer getCustomerDay() {
        return customerDay;
    }

    public void setCustomerDay(Integer customerDay) {
        this.customerDay = customerDay;
    }

    public int getCustomerDayType() {
        return customerDayType;
    }

    public void setCustomerDayType(int customerDayType) {
        this.customerDayType = customerDayType;
    }

    public BigDecimal getCustomerDayPointMultiple() {
        return customerDayPointMultiple;
    }

    public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
        this.customerDayPointMultiple = customerDayPointMultiple;
    }

    public boolean isWeekly() {
        return customerDayType == 1;
    }

    public boolean isTenDayCycle() {
        return customerDayType == 2;
    }

}
