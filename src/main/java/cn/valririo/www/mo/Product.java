/*
 * Models one basket line: a catalogue product with a quantity, prices and discount state, grouping
 * and package links, and unit and stock-count data. equals and hashCode decide when two lines
 * count as the same. Product and unit are compared through isSameProduct, remarks with empty
 * treated as absent, tags regardless of order, and the manual discount by numeric value. deepCopy
 * gives an independent line whose lists can change without touching the source. productConvert2Ck
 * turns the line into an SdkProductCK stock-count record, and SdkProductCK.converToProduct turns
 * one back.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TicketItemPackage;

public class Product implements Serializable {
    private SdkProduct sdkProduct;
    /**
     * Null after the no-arg constructor. The two-argument constructor and deepCopy set it, and
     * productConvert2Ck passes it on as the counted stock.
     */
    private BigDecimal qty;
    private BigDecimal oldQty;
    private BigDecimal amount;
    private BigDecimal manualDiscount = new BigDecimal(100); // percent: no manual discount
    private BigDecimal promotionDiscount;
    private long promotionUid;
    private boolean useCustomerPrice;
    private List<DiscountType> discountTypes = new ArrayList<>(); // none until the discount engine runs
    /**
     * Starts null, unlike discountTypes, so readers of the two lists must handle both null and
     * empty.
     */
    private List<SdkDiscountDetail> discountDetails;
    private BigDecimal passProductAmount;
    private long promotionPassProductUid;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    /**
     * Part of equality through sameTags, where null and an empty list count as the same.
     */
    private List<SdkProductAttribute> tags;
    /**
     * Part of equality and the only input to hashCode; null and "" are treated as one value there.
     */
    private String remarks;
    private long hangItemUid;
    private Long hangReceiptUid;
    private Integer flag;
    private List<SdkGuider> sdkGuiders;
    private long groupUid;
    private long groupBatchUId;
    private int groupIndex;
    private int groupPosition;
    private TicketItemPackage ticketItemPackage;
    private String packageUid;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private int disableMergeAndSplit;
    private boolean isNoCode;
    private boolean scaleWeighing;
    private BigDecimal showMinPrice;
    private BigDecimal showMaxPrice;
    private String showBarcode;
    private boolean hasMore;
    /**
     * Boxed, so "no unit" (null) differs from every unit id. isSameProduct treats two null units
     * as matching.
     */
    private Long productUnitUid;
    private String productUnitName;
    /**
     * Carried into SdkProductCK by productConvert2Ck; converToProduct does not set it on the way
     * back.
     */
    private BigDecimal oldStock;
    private Integer order;

    /**
     * Leaves sdkProduct and qty null, while the field initialisers still set manualDiscount and
     * discountTypes.
     */
    public Product() {
    }

    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        this.sdkProduct = sdkProduct;
        this.qty = qty;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    /**
     * Copies every field one by one, so a new field must be added here or copies lose it. The four
     * lists become new ArrayLists, with null staying null, so adding to or removing from the
     * copy's lists leaves this line alone. List elements, sdkProduct, sdkCustomerPassProductCost
     * and ticketItemPackage are shared with the source. BigDecimal and String values are
     * immutable, so sharing them passes on no later changes.
     */
    public Product deepCopy() {
        Product copy = new Product(sdkProduct, qty);
        copy.oldQty = oldQty;
        copy.amount = amount;
        // Overwrites the constructor's initial 100, even with null, so the copy keeps the source's
        // exact value and scale.
        copy.manualDiscount = manualDiscount;
        copy.promotionDiscount = promotionDiscount;
        copy.promotionUid = promotionUid;
        copy.useCustomerPrice = useCustomerPrice;
        copy.discountTypes = discountTypes == null ? null : new ArrayList<>(discountTypes);
        copy.discountDetails = discountDetails == null ? null : new ArrayList<>(discountDetails);
        copy.passProductAmount = passProductAmount;
        copy.promotionPassProductUid = promotionPassProductUid;
        copy.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
        copy.tags = tags == null ? null : new ArrayList<>(tags);
        copy.remarks = remarks;
        copy.hangItemUid = hangItemUid;
        copy.hangReceiptUid = hangReceiptUid;
        copy.flag = flag;
        copy.sdkGuiders = sdkGuiders == null ? null : new ArrayList<>(sdkGuiders);
        copy.groupUid = groupUid;
        copy.groupBatchUId = groupBatchUId;
        copy.groupIndex = groupIndex;
        copy.groupPosition = groupPosition;
        copy.ticketItemPackage = ticketItemPackage;
        copy.packageUid = packageUid;
        copy.taxFee = taxFee;
        copy.serviceFee = serviceFee;
        copy.disableMergeAndSplit = disableMergeAndSplit;
        copy.isNoCode = isNoCode;
        copy.scaleWeighing = scaleWeighing;
        copy.showMinPrice = showMinPrice;
        copy.showMaxPrice = showMaxPrice;
        copy.showBarcode = showBarcode;
        copy.hasMore = hasMore;
        copy.productUnitUid = productUnitUid;
        copy.productUnitName = productUnitName;
        copy.oldStock = oldStock;
        copy.order = order;
        return copy;
    }

    /** Same catalogue product in the same unit. */
    public boolean isSameProduct(Product other) {
        // Relies on SdkProduct's own equals. Objects.equals lets two null products or two null
        // units match; for example, units 5 and 5 match, while 5 and null do not.
        return other != null && Objects.equals(sdkProduct, other.sdkProduct)
                && Objects.equals(productUnitUid, other.productUnitUid);
    }

    /** A stock-taking record of this line: the counted quantity in its unit. */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        // Values are copied by reference. setSdkProduct also fills the record's uid from the
        // product, or 0 when sdkProduct is null. planUid and participantUid come from the caller
        // and may be null.
        SdkProductCK ck = new SdkProductCK();
        ck.setPlanUid(planUid);
        ck.setParticipantUid(participantUid);
        ck.setSdkProduct(sdkProduct);
        // The line's quantity becomes the counted stock, and converToProduct reads it back as qty.
        ck.setUpdateStock(qty);
        ck.setOldStock(oldStock);
        ck.setProductUnitUid(productUnitUid);
        ck.setProductUnitName(productUnitName);
        ck.setRemarks(remarks);
        return ck;
    }

    /** Lines are equal when they would merge: same product, unit, remarks, attributes and manual discount. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof Product)) {
            return false;
        }
        Product other = (Product) o;
        // manualDiscount uses compareTo rather than equals, so scale is ignored. 100 and 100.00
        // give compareTo 0 and match, while BigDecimal.equals would reject them. Two null
        // discounts match; null against a value does not.
        return isSameProduct(other)
                && Objects.equals(emptyToNull(remarks), emptyToNull(other.remarks))
                && sameTags(tags, other.tags)
                && (manualDiscount == null ? other.manualDiscount == null
                : other.manualDiscount != null && manualDiscount.compareTo(other.manualDiscount) == 0);
    }

    @Override
    public int hashCode() {
        // Hashes only the normalised remarks, which equal lines share, so equal lines get equal
        // hashes. Lines that differ only in product land in the same bucket. If remarks stop being
        // part of equals, this must change with it.
        return Objects.hashCode(emptyToNull(remarks));
    }

    /**
     * Maps "" to null so a blank remark and no remark compare and hash alike; whitespace-only text
     * is kept as is.
     */
    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * Compares attribute lists ignoring order: [a, b] and [b, a] have equal size and containsAll
     * holds, so they match. A null or empty first list matches only a null or empty second one.
     * Element equality comes from SdkProductAttribute's equals.
     */
    private static boolean sameTags(List<SdkProductAttribute> a, List<SdkProductAttribute> b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        return b != null && a.size() == b.size() && a.containsAll(b);
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public boolean getUseCustomerPrice() {
        return useCustomerPrice;
    }

    public void setUseCustomerPrice(boolean useCustomerPrice) {
        this.useCustomerPrice = useCustomerPrice;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this line.
     */
    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    /**
     * Stores the given list as is, null included; deepCopy then keeps null for the copy.
     */
    public void setDiscountTypes(List<DiscountType> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public Long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(Long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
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

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(boolean isNoCode) {
        this.isNoCode = isNoCode;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
