/*
 * Gathers several Product lines into one group: a main product, the list of member products, the
 * group's uid, name and type, its promotion combo, and totals for quantity, subtotal and original
 * price. Callers fill every field, and the class derives none of the totals from the member list,
 * so they stay as set even if that list changes. The static supportDiscountTypes array names which
 * discount types form such groups.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import cn.valririo.www.vo.SdkPromotionComboGroup;

public class GroupProduct implements Serializable {
    /**
     * mainProduct is kept apart from groupProducts, and the class does not check whether it also
     * appears in that list.
     */
    private Product mainProduct;
    private List<Product> groupProducts;
    private long groupUid;
    private String groupName;
    private SdkPromotionComboGroup promotionComboGroup;
    private String groupType;
    /**
     * The three BigDecimal totals start as null rather than zero until they are set.
     */
    private BigDecimal groupQty;
    private BigDecimal groupSubtotal;
    private BigDecimal groupOriginalPrice;

    /** Discount types whose lines are shown together as one group. */
    public static final String[] supportDiscountTypes = {"PROMOTION_COMBO"};

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public void setGroupProducts(List<Product> groupProducts) {
        this.groupProducts = groupProducts;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }
}
