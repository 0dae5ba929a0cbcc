/*
 * Describes one promotion rule as a serializable bean: its name, type and enable code, a start and
 * end datetime, codes for where it applies, a cron expression and excluded datetimes, discount
 * settings, the customer categories it covers and a linked coupon uid. Values arrive either one by
 * one through setters or all at once through the full constructor. The class parses and checks
 * nothing itself.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionRule implements Serializable {
    private long uid;
    private String name;
    private String type;
    /**
     * The only int code among the rule's codes; the others are Integer, so they can be null, while
     * this one reads 0 when unset.
     */
    private int enable;
    private String startDatetime;
    private String endDatetime;
    /**
     * Boxed Integer codes: null means no value was given, and assigning one to an int without a
     * null check throws NullPointerException on unboxing.
     */
    private Integer forShop;
    private Integer forEShop;
    private Integer forCustomer;
    /**
     * Kept as raw text; neither this nor excludeDateTime is parsed here, so a malformed value only
     * shows up in whatever reads it.
     */
    private String cronExpression;
    private String excludeDateTime;
    private Integer enjoyCustomerDiscount;
    /**
     * May be null when no limit was given, so arithmetic on it needs a check first.
     */
    private BigDecimal maxDiscountableQuantity;
    private Integer discountHighPriceProductFirst;
    /**
     * Held as a single string rather than a list; it is stored exactly as given and not split
     * here.
     */
    private String customerCategoryUids;
    /**
     * Primitive long, so a rule without a linked coupon reads 0, not null.
     */
    private long promotionCouponUid;

    public SdkPromotionRule() {
    }

    /**
     * Sets only the uid; objects stay null, and enable and promotionCouponUid stay 0.
     */
    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    /**
     * Assigns every field straight from its parameter, in declaration order. Several neighbouring
     * parameters share a type, such as startDatetime and endDatetime or forShop, forEShop and
     * forCustomer, so swapping two arguments still compiles and silently stores the values in the
     * wrong fields.
     */
    public SdkPromotionRule(long uid, String name, String type, int enable, String startDatetime, String endDatetime, Integer forShop, Integer forEShop, Integer forCustomer, String cronExpression, String excludeDateTime, Integer enjoyCustomerDiscount, BigDecimal maxDiscountableQuantity, Integer discountHighPriceProductFirst, String customerCategoryUids, long promotionCouponUid) {
        this.uid = uid;
        this.name = name;
        this.type = type;
        this.enable = enable;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.forShop = forShop;
        this.forEShop = forEShop;
        this.forCustomer = forCustomer;
        this.cronExpression = cronExpression;
        this.excludeDateTime = excludeDateTime;
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
        this.maxDiscountableQuantity = maxDiscountableQuantity;
        this.discountHighPriceProductFirst = discountHighPriceProductFirst;
        this.customerCategoryUids = customerCategoryUids;
        this.promotionCouponUid = promotionCouponUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Integer getForShop() {
        return forShop;
    }

    public void setForShop(Integer forShop) {
        this.forShop = forShop;
    }

    public Integer getForEShop() {
        return forEShop;
    }

    public void setForEShop(Integer forEShop) {
        this.forEShop = forEShop;
    }

    public Integer getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(Integer forCustomer) {
        this.forCustomer = forCustomer;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public Integer getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(Integer enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public BigDecimal getMaxDiscountableQuantity() {
        return maxDiscountableQuantity;
    }

    public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
        this.maxDiscountableQuantity = maxDiscountableQuantity;
    }

    public Integer getDiscountHighPriceProductFirst() {
        return discountHighPriceProductFirst;
    }

    public void setDiscountHighPriceProductFirst(Integer discountHighPriceProductFirst) {
        this.discountHighPriceProductFirst = discountHighPriceProductFirst;
    }

    public String getCustomerCategoryUids() {
        return customerCategoryUids;
    }

    public void setCustomerCategoryUids(String customerCategoryUids) {
        this.customerCategoryUids = customerCategoryUids;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }
}
