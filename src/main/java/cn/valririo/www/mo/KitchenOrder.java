/*
 * Holds one order as sent to a kitchen: uid, account, meal notice code, time, order state, order
 * type, remarks, number name, order id, reservation time, web order number and a list of
 * SdkKitchenProductItem lines. It is a plain serializable bean, and every field is read and
 * written as stored, with no parsing or validation.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class KitchenOrder implements Serializable {
    /**
     * uid is a long while orderId is an int, so the two are separate identifiers with different
     * ranges, and the class never relates them.
     */
    private long uid;
    private String account;
    private int mealnotice;
    /**
     * datetime and reservationTime are Strings, so their format is whatever the caller supplies.
     */
    private String datetime;
    private int orderState;
    /**
     * orderType is a String while orderState and mealnotice are ints, and no set of allowed values
     * is defined here.
     */
    private String orderType;
    private String remarks;
    private String numberName;
    private int orderId;
    private String reservationTime;
    private String webOrderNo;
    /**
     * Null until set, and the list reference is stored and returned as it is.
     */
    private List<SdkKitchenProductItem> productItems;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getMealnotice() {
        return mealnotice;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public List<SdkKitchenProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }
}
