/*
 * Gathers a whole order in one object: header values such as number, state codes, source, payment
 * method and times; customer details; money totals and separate fees; table and warehouse values;
 * and three nested lists of payments, items and extra fees. No field is derived from another, so
 * totalAmount, totalQuantity and the fee fields need not match the items or payments unless
 * callers keep them in step. Every list and Date is stored and returned by reference.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProductOrderAndItems implements Serializable {
    /**
     * Primitive int, so a fresh object reports id 0, while most other numeric header fields are
     * boxed and report null when unset.
     */
    private int id;
    private String orderNo;
    /**
     * Boxed Integer code; null means no state was set, and unboxing a null into int throws
     * NullPointerException.
     */
    private Integer state;
    private Integer payType;
    private Integer deliveryType;
    /**
     * Source is a free string with no check against OrderSource entries or any fixed list.
     */
    private String orderSource;
    private String paymentMethod;
    /**
     * Date objects are mutable, and the accessors pass the same instance in and out, so changing a
     * returned Date with setTime also changes this order's value.
     */
    private Date datetime;
    private Date reservationTime;
    private Date deliveryTime;
    /**
     * Boxed customer id, null when unset; the name, number, tel and address strings below are
     * separate fields that this class never fills from the id.
     */
    private Integer customerId;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    private String customerAddress;
    /**
     * Stored as given; this class does no arithmetic with it, so it is not updated when payments
     * or totals change.
     */
    private BigDecimal customerMoneyAfterPayment;
    private BigDecimal discount;
    /**
     * Kept separately from orderItems; for example, adding an Item with productTotalAmount 5
     * through the list leaves totalAmount unchanged.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    /**
     * BigDecimal, so totals of fractional quantities such as 1.5 plus 0.25, giving 1.75, are
     * stored exactly.
     */
    private BigDecimal totalQuantity;
    private BigDecimal poiReceive;
    /**
     * Each fee field is its own BigDecimal and may be null; extraFees holds further fee entries as
     * a list, and none of them are summed here.
     */
    private BigDecimal serviceFee;
    private BigDecimal taxFee;
    private BigDecimal shippingFee;
    private BigDecimal packageFee;
    private String comment;
    /**
     * Held as a String, so a value with leading zeros keeps them exactly as set.
     */
    private String daySeq;
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * Boxed Integer code, left null unless set.
     */
    private Integer stockFlowType;
    private String warehouseUserName;
    /**
     * Boxed Integer next to the String name above; the two are stored independently and not
     * checked against each other.
     */
    private Integer warehouseUserId;
    /**
     * Nullable Long uid, null when no value is set, unlike logisticsOrderUid, which is a primitive
     * and reads as 0.
     */
    private Long guiderUid;
    private String webOrderNo;
    private String orderSourceSn;
    /**
     * List fields are stored by reference: the setters keep the caller's list and the getters
     * return that same list, so adding or removing elements through a getter changes this order.
     */
    private List<OrderPayInfo> orderPayinfos;
    private List<Item> orderItems;
    private List<ProductorderExtraFee> extraFees;
    /**
     * The primitive logistics fields default to 0 and the platform string to null, so a stored 0
     * cannot be told apart from a value that was never set.
     */
    private long logisticsOrderUid;
    private int logisticsOrderType;
    private String logisticsPlatform;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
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

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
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

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public void setCustomerMoneyAfterPayment(BigDecimal customerMoneyAfterPayment) {
        this.customerMoneyAfterPayment = customerMoneyAfterPayment;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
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

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<Item> orderItems) {
        // Does not copy, validate or null-check the list; passing null makes the getter return
        // null.
        this.orderItems = orderItems;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        // Replaces the whole extra-fee list at once; earlier entries are not merged in.
        this.extraFees = extraFees;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }
}
