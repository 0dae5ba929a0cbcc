/*
 * Describes one basket line as the discount code sees it: product identity, quantity, prices, tax,
 * point and discount switches, tags, a property bag and add-on prices. It is a mutable bean.
 * BasketItemCarrier and BasketItemDiscount keep the same instances, so a change made through one
 * shows in the other. Two helpers derive state: setCustomerDiscountByPrice turns a price into a
 * percentage, and addAdditionalPriceItems appends an add-on.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BasketItem implements Serializable {
    private long productUid;
    /**
     * BigDecimal, so a quantity may be fractional; BasketItemCarrier and BasketItemDiscount
     * multiply unit prices by it.
     */
    private BigDecimal quantity;
    private BigDecimal sellPrice;
    private BigDecimal retailPrice;
    /**
     * A percentage of the sell price, in the form that setCustomerDiscountByPrice computes.
     */
    private BigDecimal customerDiscount;
    private BigDecimal manualDiscount;
    /**
     * A percentage: BasketItemDiscount divides it by 100, so 13 means 13%, and null means no tax
     * at all.
     */
    private BigDecimal taxFeeRate;
    private BigDecimal rewardPoint;
    private BigDecimal rewardPointType;
    /**
     * Boxed, so it can be null as well as any number.
     */
    private Integer isPoint;
    private boolean disableEntireDiscount;
    private boolean disableDiscount;
    private int disableMergeAndSplit;
    private boolean gift;
    private boolean scaleWeighing;
    private String barcode;
    private String name;
    private long categoryUid;
    /**
     * Starts empty, so the getter is non-null unless a caller sets null.
     */
    private List<Long> productTagUids = new ArrayList<Long>();
    private PropertyBag propertyBag = new PropertyBag();
    /**
     * Starts empty; addAdditionalPriceItems appends to this exact list.
     */
    private List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public boolean isDisableEntireDiscount() {
        return disableEntireDiscount;
    }

    public void setDisableEntireDiscount(boolean disableEntireDiscount) {
        this.disableEntireDiscount = disableEntireDiscount;
    }

    public boolean isDisableDiscount() {
        return disableDiscount;
    }

    public void setDisableDiscount(boolean disableDiscount) {
        this.disableDiscount = disableDiscount;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public void setProductTagUids(List<Long> productTagUids) {
        this.productTagUids = productTagUids;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public void setPropertyBag(PropertyBag propertyBag) {
        this.propertyBag = propertyBag;
    }

    public List<AdditionalPriceItem> getAdditionalPriceItems() {
        return additionalPriceItems;
    }

    public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems) {
        this.additionalPriceItems = additionalPriceItems;
    }

    /**
     * When true, BasketItemDiscount backs the tax out of the discounted sell price by dividing by
     * 1 + taxFeeRate/100. The default is false.
     */
    private boolean sellPriceContainsTaxFee;

    public BasketItem() {
    }

    /**
     * Leaves retailPrice, taxFeeRate and the flags at null or false, so tax stays zero until
     * taxFeeRate is set.
     */
    public BasketItem(long productUid, BigDecimal quantity, BigDecimal sellPrice, BigDecimal customerDiscount, BigDecimal manualDiscount) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.sellPrice = sellPrice;
        this.customerDiscount = customerDiscount;
        this.manualDiscount = manualDiscount;
    }

    public boolean getSellPriceContainsTaxFee() {
        return sellPriceContainsTaxFee;
    }

    public void setSellPriceContainsTaxFee(boolean sellPriceContainsTaxFee) {
        this.sellPriceContainsTaxFee = sellPriceContainsTaxFee;
    }

    /**
     * Customer discount as a percentage of the sell price: price 8 on sell price 10 gives 80.
     */
    public void setCustomerDiscountByPrice(BigDecimal customerPrice) {
        // Ten places with HALF_EVEN keep repeating results from throwing. Example: price 5 on sell
        // price 15 gives 33.3333333333. sellPrice must be set and non-zero first, or the divide
        // fails.
        this.customerDiscount = customerPrice.multiply(BigDecimal.valueOf(100)).divide(sellPrice, 10, RoundingMode.HALF_EVEN);
    }

    public void addAdditionalPriceItems(String key, BigDecimal price, boolean enjoyDiscount) {
        // Appends to the live list, so it throws if setAdditionalPriceItems was given null.
        additionalPriceItems.add(new AdditionalPriceItem(key, price, enjoyDiscount));
    }

}
