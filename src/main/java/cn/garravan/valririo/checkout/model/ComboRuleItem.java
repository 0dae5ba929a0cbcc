/*
 * Mutable holder for one combo or redemption part, with two product lists and a pick count.
 * getSelectCount and getRequiredCount are aliases that both return optionQuantity, so all three
 * getters always agree.
 */
package cn.garravan.valririo.checkout.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a combo or redemption group: a set of products of which optionQuantity must be
 * picked (0 = all of them).
 */
public class ComboRuleItem {
    private long uid;
    /**
     * Both lists start empty rather than null, but the setters accept any list, including null.
     * The getters return the live list, so callers' additions change this item directly.
     */
    private List<ComboProduct> comboProducts = new ArrayList<ComboProduct>();
    private List<GroupProduct2> groupProducts = new ArrayList<GroupProduct2>();
    private int optionQuantity;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<ComboProduct> getComboProducts() {
        return comboProducts;
    }

    public void setComboProducts(List<ComboProduct> comboProducts) {
        this.comboProducts = comboProducts;
    }

    public List<GroupProduct2> getGroupProducts() {
        return groupProducts;
    }

    public void setGroupProducts(List<GroupProduct2> groupProducts) {
        this.groupProducts = groupProducts;
    }

    public int getOptionQuantity() {
        return optionQuantity;
    }

    public void setOptionQuantity(int optionQuantity) {
        this.optionQuantity = optionQuantity;
    }

    public int getSelectCount() {
        return optionQuantity;
    }

    public int getRequiredCount() {
        return optionQuantity;
    }

}
