/*
 * Holds a group uid and name, a quantity and a promotion rule uid. Besides its accessors, the
 * class has a static factory that fills all four from a combo group.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemPackage implements Serializable {
    private long groupUid;
    private String groupName;
    private BigDecimal qty;
    private long groupPromotionRuleUid;

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    /**
     * The package a basket line belongs to when it was sold as part of a combo group.
     */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup comboGroup, BigDecimal qty) {
        TicketItemPackage ticketItemPackage = new TicketItemPackage();
        // comboGroup must not be null; a null argument throws a NullPointerException here. The
        // factory assigns the private fields directly because it belongs to the same class.
        ticketItemPackage.groupUid = comboGroup.getUid();
        ticketItemPackage.groupName = comboGroup.getComboName();
        // qty is stored exactly as passed, including null.
        ticketItemPackage.qty = qty;
        // Without a promotion rule, groupPromotionRuleUid keeps its default of 0. For packages
        // built here, 0 therefore means that the group had no rule.
        if (comboGroup.getSdkPromotionRule() != null) {
            ticketItemPackage.groupPromotionRuleUid = comboGroup.getSdkPromotionRule().getUid();
        }
        return ticketItemPackage;
    }
}
