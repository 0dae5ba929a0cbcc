/*
 * Describes one line of a sales ticket: links to its ticket and product, quantities, prices,
 * per-line totals and fees, flags, product attributes, discount and guider details, and any
 * promotion rule or pass-product cost applied. Every field has a plain getter and setter with no
 * validation or computed values. The class implements Cloneable and overrides clone so that
 * callers can copy a line; the copy is shallow. SdkTicketAddItem extends it, so these fields,
 * accessors and clone behavior apply there as well.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketItem implements Serializable, Cloneable {
    /**
     * uid starts at 0 unless the one-argument constructor or setUid supplies a value.
     */
    private long uid;
    /**
     * sdkTicket and sdkProduct hold whole objects, not uids. Serializing a line therefore also
     * serializes the ticket and product it points to, along with everything they reference.
     */
    private SdkTicket sdkTicket;
    private SdkProduct sdkProduct;
    private String name;
    /**
     * quantity and oldQty are independent fields. Nothing here copies quantity into oldQty when
     * quantity changes, so a caller that needs the earlier value must set it itself.
     */
    private BigDecimal quantity;
    private BigDecimal oldQty;
    /**
     * Prices and totals are BigDecimal and start as null. None is derived from another here, so
     * totalAmount is whatever the caller last set; for example, a quantity of 2 and a sellPrice of
     * 5 do not produce 10 on their own.
     */
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    private BigDecimal customerDiscount;
    private BigDecimal discount;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * isCustomerDiscount and isCustomerPoint are int values read through getIsCustomerDiscount and
     * getIsCustomerPoint. Their setters store any int without limiting it to a range.
     */
    private int isCustomerDiscount;
    private int isCustomerPoint;
    private long kitchenOrderItemUid;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * productionDate is kept as a String and shelfLife as a nullable Integer. No parsing or date
     * arithmetic happens in this class.
     */
    private String productionDate;
    private Integer shelfLife;
    private String remarks;
    private int disableMergeAndSplit;
    private long promotionPassProductUid;
    private String packageUid;
    /**
     * hasRefund is read through isHasRefund, the boolean accessor form, and is false until it is
     * set.
     */
    private boolean hasRefund;
    /**
     * Each list starts as null, and each setter stores the caller's list itself. As a result, an
     * empty list and a missing list stay distinct, and outside changes to a stored list show
     * through the getters.
     */
    private List<String> discountTypes;
    private List<SdkDiscountDetail> discountDetails;
    private List<SdkGuider> sdkGuiders;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private List<SdkProductAttribute> sdkProductAttributes;
    private SdkPromotionRule sdkPromotionRule;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;

    /**
     * Leaves every field at its Java default: 0 for numbers, false for booleans and null for
     * objects.
     */
    public SdkTicketItem() {
    }

    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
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

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public int getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(int isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public Integer getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(Integer shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }


    /**
     * Object.clone builds a new object of the same runtime class and copies each field value into
     * it, so cloning an SdkTicketAddItem yields an SdkTicketAddItem. The copy is shallow: lists,
     * arrays, the ticket, the product and the rule and cost objects are shared with the original,
     * so changing them through the copy changes the original too. Because the class implements
     * Cloneable, super.clone does not throw here, though callers must still handle the declared
     * exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
