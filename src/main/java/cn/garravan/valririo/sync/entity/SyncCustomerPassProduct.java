/*
 * Records a customer's pass product. It links to the customer, the pass product and the cashier by
 * uid, and holds an availableTimes count, a payment method string and two date strings.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCustomerPassProduct extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private long customerUid;
    private long passProductUid;
    /**
     * A plain int. No method here decrements it or keeps it at or above zero.
     */
    private int availableTimes;
    private int chargeUserId;
    /**
     * Free text, not an enum, so any string is accepted.
     */
    private String payMethod;
    /**
     * createdDateTime and buyDate are strings. The class neither parses nor compares them, so
     * their format is whatever the setter receives.
     */
    private String createdDateTime;
    /**
     * A primitive long, so an unset cashier reads 0.
     */
    private long cashierUid;
    private String buyDate;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }
}
