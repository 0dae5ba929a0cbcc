/*
 * Models one sellable product as a serializable bean: prices and stock amounts as BigDecimal, many
 * settings as int codes, and links to its category, supplier, units, case products and attributes.
 * Besides plain accessors it derives values from its own fields: the first of several barcodes,
 * the base unit among its units, and a quantity converted to that base unit through the matching
 * unit's exchange quantity. Equality and hashing use the uid alone, so two instances for the same
 * uid match in sets and maps even when their other fields differ.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.mo.Product;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and objects serialized before the change no longer deserialize. Serializing
 * also fails with NotSerializableException if any non-null referenced object is not Serializable.
 */
public class SdkProduct implements Serializable {
    private long uid;
    private String name;
    private String barcode;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal sellPrice2;
    private BigDecimal customerPrice;
    private BigDecimal stock;
    private BigDecimal maxStock;
    private BigDecimal minStock;
    private BigDecimal taxFeeRate;
    private BigDecimal miniQty;
    private String pinyin;
    private String productionDate;
    /**
     * Boxed Integer, so an unset shelf life is null rather than 0.
     */
    private Integer shelfLife;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    /**
     * These int codes read 0 when their setters were never called.
     */
    private int isPoint;
    private int isCustomerDiscount;
    private int enable;
    private int isGift;
    private int isCaseProduct;
    private int noStock;
    private Integer quickTick;
    private String description;
    private String createdDatetime;
    private String updatedDatetime;
    /**
     * Kept apart from sdkCategory; nothing here keeps the two in step, so setting one leaves the
     * other unchanged.
     */
    private long categoryUid;
    private SdkCategory sdkCategory;
    private SdkSupplier sdkSupplier;
    private List<SdkProductUnit> sdkProductUnits;
    /**
     * Returned exactly as stored, so unlike the unit list it can come back null.
     */
    private List<Product> caseProducts;
    // a product without tags has empty lists (ProductDetailActivity reads their sizes)
    private List<SdkProductAttribute> attributes = new java.util.ArrayList<>();
    /**
     * Each product gets its own new list, so adding to one product's list never changes another's.
     */
    private List<SyncProductAttributePackage> attributePackages = new java.util.ArrayList<>();
    /**
     * Null until set, so reading its weighing code needs a null check first.
     */
    private ProductSetting printProductSetting;
    /**
     * The three boolean flags default to false.
     */
    private boolean disableDiscountProduct;
    private boolean timeProduct;
    private boolean ignoreMergeOrSplit;

    public SdkProduct() {
    }

    /**
     * Sets only the uid; every other field keeps its default, including null for the unit list.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getMiniQty() {
        return miniQty;
    }

    public void setMiniQty(BigDecimal miniQty) {
        this.miniQty = miniQty;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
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

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = attribute7;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = attribute8;
    }

    public int getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(int isPoint) {
        this.isPoint = isPoint;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getIsGift() {
        return isGift;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public void setIsCaseProduct(int isCaseProduct) {
        this.isCaseProduct = isCaseProduct;
    }

    public int getNoStock() {
        return noStock;
    }

    public void setNoStock(int noStock) {
        this.noStock = noStock;
    }

    public Integer getQuickTick() {
        return quickTick;
    }

    public void setQuickTick(Integer quickTick) {
        this.quickTick = quickTick;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public SdkSupplier getSdkSupplier() {
        return sdkSupplier;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    /**
     * The empty list returned for a missing field is immutable and shared, so adding to it throws
     * UnsupportedOperationException; to add units, pass a list to setSdkProductUnits, since the
     * field itself stays null.
     */
    public List<SdkProductUnit> getSdkProductUnits() {
        // callers read the list's size directly: a product without units has an empty list
        return sdkProductUnits == null ? java.util.Collections.<SdkProductUnit>emptyList() : sdkProductUnits;
    }

    public void setSdkProductUnits(List<SdkProductUnit> sdkProductUnits) {
        this.sdkProductUnits = sdkProductUnits;
    }

    public List<Product> getCaseProducts() {
        return caseProducts;
    }

    public void setCaseProducts(List<Product> caseProducts) {
        this.caseProducts = caseProducts;
    }

    /**
     * Returns the live list, so adding or removing through it changes this product.
     */
    public List<SdkProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<SdkProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public List<SyncProductAttributePackage> getAttributePackages() {
        return attributePackages;
    }

    public void setAttributePackages(List<SyncProductAttributePackage> attributePackages) {
        this.attributePackages = attributePackages;
    }

    public ProductSetting getPrintProductSetting() {
        return printProductSetting;
    }

    public void setPrintProductSetting(ProductSetting printProductSetting) {
        this.printProductSetting = printProductSetting;
    }

    public boolean isDisableDiscountProduct() {
        return disableDiscountProduct;
    }

    public void setDisableDiscountProduct(boolean disableDiscountProduct) {
        this.disableDiscountProduct = disableDiscountProduct;
    }

    public boolean isTimeProduct() {
        return timeProduct;
    }

    public void setTimeProduct(boolean timeProduct) {
        this.timeProduct = timeProduct;
    }

    public boolean isIgnoreMergeOrSplit() {
        return ignoreMergeOrSplit;
    }

    public void setIgnoreMergeOrSplit(boolean ignoreMergeOrSplit) {
        this.ignoreMergeOrSplit = ignoreMergeOrSplit;
    }

    /**
     * The first of several barcodes kept in one field, split at a comma or semicolon.
     */
    public String getFirstPartBarcode() {
        // A product with no barcode gives null rather than an empty string.
        if (barcode == null) {
            return null;
        }
        // Splits at ASCII or full-width commas and semicolons and keeps the trimmed first piece: "
        // 6901 ，6902;6903" gives "6901", and a barcode with no separator comes back trimmed but
        // otherwise whole.
        return barcode.split("[,;，；]")[0].trim();
    }

    /**
     * Reads the same flag as isIgnoreMergeOrSplit.
     */
    public boolean ignoreMergeOrSplit() {
        return ignoreMergeOrSplit;
    }

    /**
     * Scans the units in list order and returns the first whose isBase is exactly 1; if none is
     * marked it falls back to the first unit, and a null or empty list gives null. It reads the
     * field directly, so it never sees the empty-list substitute from getSdkProductUnits.
     */
    public SdkProductUnit getBaseUnit() {
        if (sdkProductUnits == null || sdkProductUnits.isEmpty()) {
            return null;
        }
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit.getIsBase() == 1) {
                return unit;
            }
        }
        // Example: units [box isBase 0, pack isBase 0] give box, while [box 0, piece 1] would have
        // returned piece from the loop.
        return sdkProductUnits.get(0);
    }

    /**
     * qty given in the unit unitUid, converted to the base unit. An unknown or null unit counts as
     * the base unit.
     */
    public BigDecimal getBaseUnitQty(BigDecimal qty, Long unitUid) {
        // Any null input returns qty unchanged, so a null qty gives null and a product without
        // units leaves the quantity as given.
        if (qty == null || unitUid == null || sdkProductUnits == null) {
            return qty;
        }
        for (SdkProductUnit unit : sdkProductUnits) {
            // Matches on the uid of the wrapped SyncProductUnit; units lacking one or lacking an
            // exchange quantity are skipped, and the first match in list order wins.
            if (unit.getSyncProductUnit() != null && unitUid.equals(unit.getSyncProductUnit().getUid())
                    && unit.getExchangeQuantity() != null) {
                // Example: 3 of a unit with exchange quantity 12 gives 36; BigDecimal adds the
                // scales, so 1.5 × 12 gives 18.0.
                return qty.multiply(unit.getExchangeQuantity());
            }
        }
        // No unit matched, so qty is treated as already being in the base unit.
        return qty;
    }

    /**
     * Only the uid counts, so prices or names play no part, and every product built without a uid
     * shares 0 and compares equal to the others.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SdkProduct && ((SdkProduct) o).uid == uid;
    }

    /**
     * Folds the 64-bit uid the way Long.hashCode does, consistent with equals; uid 7 hashes to 7.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * A static nested class, so it holds no reference to an enclosing product and serializes on
     * its own; its weighing code reads 0 until set.
     */
    public static class ProductSetting implements Serializable {
        private int isWeighing;

        public int getIsWeighing() {
            return isWeighing;
        }

        public void setIsWeighing(int isWeighing) {
            this.isWeighing = isWeighing;
        }
    }
}
