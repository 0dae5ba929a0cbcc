/*
 * Serializable order line item. It holds the product name, barcode and uid, then price, quantity,
 * discount, total amount and total profit kept as strings. It also holds BigDecimal customer
 * discount, customer price, buy price and two e-shop sell prices, two boolean flags, a promotion
 * rule uid, a discount type string and a list of SdkProductAttribute. All fields are set one by
 * one through setters; nothing here computes one value from another.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkSocketOrderItem implements Serializable {
    /**
     * Boxed Long, unlike the order's primitive id, so an item can have no id.
     */
    private Long id;
    private String productName;
    private String productBarcode;
    private Long productUid;
    /**
     * Price, quantity and the totals are strings, so they must be parsed before arithmetic. For
     * example, "2.50" times "3" as BigDecimal gives 7.50. productTotalAmount is stored separately
     * and is not derived from them.
     */
    private String productPrice;
    private String productQuantity;
    private String productDiscount;
    private String productTotalAmount;
    private String productTotalProfit;
    /**
     * Defaults to false.
     */
    private boolean isCustomerDiscount;
    /**
     * BigDecimal with no default, so it is null until set, independent of the boolean flag above.
     */
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * Boxed, so null when no promotion rule uid has been set.
     */
    private Long promotionRuleUid;
    /**
     * Defaults to false and uses the same getIs/setIs accessor naming as the discount flag.
     */
    private boolean isCustomerPoint;
    /**
     * BigDecimal with no default, so it stays null until set.
     */
    private BigDecimal productBuyPrice;
    private String discountTypes;
    /**
     * eshopsellprice and productEShopSellPrice are two independent BigDecimal fields; setting one
     * leaves the other unchanged.
     */
    private BigDecimal eshopsellprice;
    private BigDecimal productEShopSellPrice;
    /**
     * Held by reference and null until set.
     */
    private List<SdkProductAttribute> sdkProductAttributes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(String productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(String productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    /**
     * Under JavaBeans naming, getIsCustomerDiscount and setIsCustomerDiscount form the property
     * isCustomerDiscount. That property is distinct from the BigDecimal property customerDiscount
     * served by getCustomerDiscount.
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

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    /**
     * Forms the bean property isCustomerPoint under the same getIs naming.
     */
    public boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(boolean isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getEshopsellprice() {
        return eshopsellprice;
    }

    public void setEshopsellprice(BigDecimal eshopsellprice) {
        this.eshopsellprice = eshopsellprice;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }
}
