/*
 * Serializable, cloneable record of a pass card with plain fields and no checks. Three aliases
 * read other fields: getPassProductUid returns customerPassProductUid, getTotalTimes returns
 * passQuantity, and getPaidPrice returns customPrice, not price. clone is Object's field-by-field
 * copy, so a copy shares the same Timestamp, BigDecimal and String objects as the original.
 */
package cn.garravan.valririo.checkout.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A pass card (次卡): the product it covers, its price and number of uses, and for a customer's
 * card the uses left (customerPassProductUid is the customer's card, uid the pass product).
 */
public class PassProduct implements Serializable, Cloneable {
    private long id;
    private long uid;
    private Long productUid;
    private String productName;
    private String description;
    /**
     * Primitive, so a pass product not tied to a customer card reads 0. getPassProductUid returns
     * this value, not uid.
     */
    private long customerPassProductUid;
    private Long promotionRuleUid;
    /**
     * availableTimes and passQuantity are independent ints. Nothing here keeps availableTimes
     * between zero and passQuantity, so subtracting uses can drive it negative unless the caller
     * checks.
     */
    private int availableTimes;
    private int passQuantity;
    /**
     * Boxed, so null is distinct from zero refunds.
     */
    private Integer refundTimes;
    private BigDecimal price;
    /**
     * getPaidPrice reads this field, not price, so it can return null while price is set.
     */
    private BigDecimal customPrice;
    private int enable;
    /**
     * sellable and timeLimitable are boxed and may be null, unlike the primitive enable, which
     * reads 0 when unset. Unboxing either one while null throws NullPointerException.
     */
    private Integer sellable;
    private Integer timeLimitable;
    private String payMethod;
    /**
     * The expiry and end values are plain Strings with no parsing or format check; only
     * limitEndDateTime is a real Timestamp.
     */
    private String expireDate;
    private String expireDateTime;
    /**
     * Timestamp is mutable and the setter stores the caller's object. Later changes to it, made
     * through this holder, the caller or a clone, show in every holder that shares it.
     */
    private Timestamp limitEndDateTime;
    private String endTime;
    /**
     * Both read 0 when never set and are stored without range checks.
     */
    private int usageLimitType;
    private int usageLimitTimes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getPassQuantity() {
        return passQuantity;
    }

    public void setPassQuantity(int passQuantity) {
        this.passQuantity = passQuantity;
    }

    public Integer getRefundTimes() {
        return refundTimes;
    }

    public void setRefundTimes(Integer refundTimes) {
        this.refundTimes = refundTimes;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(BigDecimal customPrice) {
        this.customPrice = customPrice;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Integer getSellable() {
        return sellable;
    }

    public void setSellable(Integer sellable) {
        this.sellable = sellable;
    }

    public Integer getTimeLimitable() {
        return timeLimitable;
    }

    public void setTimeLimitable(Integer timeLimitable) {
        this.timeLimitable = timeLimitable;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public Timestamp getLimitEndDateTime() {
        return limitEndDateTime;
    }

    public void setLimitEndDateTime(Timestamp limitEndDateTime) {
        this.limitEndDateTime = limitEndDateTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public int getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(int usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public long getPassProductUid() {
        return customerPassProductUid;
    }

    public int getTotalTimes() {
        return passQuantity;
    }

    public BigDecimal getPaidPrice() {
        return customPrice;
    }

    /**
     * Copies are shallow, as set out above. Because the class implements Cloneable, super.clone
     * does not throw, even though the signature still declares CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
