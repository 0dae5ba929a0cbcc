/*
 * Links two product uids, caseProductUid and caseItemProductUid, with a BigDecimal quantity, under
 * its own uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItemForRetail implements Serializable {
    private long uid;
    private long caseProductUid;
    /**
     * Kept apart from caseProductUid; the class does not check that the two differ.
     */
    private long caseItemProductUid;
    /**
     * BigDecimal, so fractions such as 0.5 are held exactly; it is null until set, while the three
     * uids default to 0.
     */
    private BigDecimal caseItemProductQuantity;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public void setCaseProductUid(long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }
}
