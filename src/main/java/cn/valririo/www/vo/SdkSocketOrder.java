/*
 * Serializable order record that carries header data together with two child lists. The header
 * holds order numbers, times, customer details, totals, payment method, delivery type, fees,
 * restaurant area and table names, stock-flow and warehouse user data. The lists hold OrderPayInfo
 * payment entries and SdkSocketOrderItem line items. Monetary totals and quantity travel as
 * strings, while the three fees are BigDecimal, so string totals must be parsed before any
 * arithmetic. Only id is a primitive long; the other identifiers are boxed and may be null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkSocketOrder implements Serializable {
    /**
     * Primitive, so an unset id reads as zero rather than null.
     */
    private long id;
    /**
     * orderNo and webOrderNo are independent strings; either can be set without the other.
     */
    private String orderNo;
    private String webOrderNo;
    /**
     * Times are plain strings with no format enforced here.
     */
    private String datetime;
    private String reservationTime;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    private String customerAddress;
    /**
     * Boxed Long, null when no customer uid has been set.
     */
    private Long customerUid;
    /**
     * discount and the three totals are strings, unlike the BigDecimal fees below, so parse them
     * before summing. For example, new BigDecimal("12.50") plus a shippingFee of 3.00 gives 15.50.
     */
    private String discount;
    private String totalAmount;
    private String totalProfit;
    private String totalQuantity;
    private String paymentMethod;
    private String comment;
    /**
     * Boxed Integer, so an absent delivery type is null rather than zero.
     */
    private Integer deliveryType;
    private String orderSource;
    /**
     * The fees have no default, so each is null until set, and any code that adds them must handle
     * null.
     */
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    /**
     * Area and table are carried by name only, with no uid fields for them in this record.
     */
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * stockFlowType, warehouseUserId and guiderUid are boxed, so each can be null when unset.
     */
    private Integer stockFlowType;
    private String warehouseUserName;
    private Integer warehouseUserId;
    private Long guiderUid;
    /**
     * daySeq is a string rather than a number.
     */
    private String daySeq;
    /**
     * Payment entries, held by reference and null until set, so an order may carry no payment list
     * at all.
     */
    private List<OrderPayInfo> orderPayinfos;
    /**
     * Line items, also held by reference and null until set.
     */
    private List<SdkSocketOrderItem> sdkSocketOrderItems;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public Integer getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(Integer stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public Integer getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(Integer warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this order.
     */
    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    /**
     * Returns the same list reference that was set, not a copy.
     */
    public List<SdkSocketOrderItem> getSdkSocketOrderItems() {
        return sdkSocketOrderItems;
    }

    public void setSdkSocketOrderItems(List<SdkSocketOrderItem> sdkSocketOrderItems) {
        this.sdkSocketOrderItems = sdkSocketOrderItems;
    }
}
