/*
 * Holds one product line: identifiers, name and barcode, several BigDecimal prices, quantity,
 * discounts, line totals, customer pricing flags, a promotion rule link, an attribute list, a unit
 * and a comment. Every accessor stores or returns its field unchanged and no value is computed
 * from another, so totals, discounts and prices stay consistent only if callers set them together.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Item implements Serializable {
    /**
     * The identifier fields use wrapper types, so each stays null until set, unlike the primitive
     * boolean flags below, which default to false.
     */
    private Long id;
    private Integer orderId;
    private Long productUid;
    private String productName;
    private String productBarcode;
    private BigDecimal productPrice;
    private BigDecimal productSellPrice;
    /**
     * This field and eshopSellPrice below are separate fields with separate accessors; setting one
     * leaves the other unchanged.
     */
    private BigDecimal productEShopSellPrice;
    private BigDecimal eshopSellPrice;
    private BigDecimal productBuyPrice;
    /**
     * Quantity is a BigDecimal, so fractional amounts such as 0.5 can be held; like every
     * BigDecimal here it defaults to null rather than zero, so arithmetic on it needs a null
     * check.
     */
    private BigDecimal productQuantity;
    private BigDecimal productDiscount;
    private BigDecimal manualDiscount;
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    /**
     * The field name carries an is prefix, so its accessors are getIsCustomerDiscount and
     * setIsCustomerDiscount; that keeps its bean property name apart from the BigDecimal
     * customerDiscount property one field below.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * Read through both isCustomerPoint and getCustomerPoint, which return this same field, so
     * either accessor gives the same value.
     */
    private boolean customerPoint;
    /**
     * Nullable Long; null means no rule value has been set, whereas 0 would be an explicitly
     * stored value.
     */
    private Long promotionRuleUid;
    /**
     * Stored as one string; this class neither splits nor validates it.
     */
    private String discountTypes;
    /**
     * The setter keeps the caller's list reference and the getter hands it back, so changes made
     * through either side are visible in this object.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    private String unit;
    private String comment;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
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

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    /**
     * Returns the primitive flag, so it yields false on a new instance where nothing has been set.
     */
    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public boolean isCustomerPoint() {
        return customerPoint;
    }

    public boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
