/*
 * Carries the inputs of a case-product request: an unpack uid, the item product uid, a minimum
 * stock amount, a creation time and a rule uid, all as unchecked get/set fields.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductRequest implements Serializable {
    private long unPackUid;
    private long caseItemProductUid;
    /**
     * A BigDecimal, so fractional quantities keep their exact scale. It starts null, unlike the
     * long uids, which default to 0.
     */
    private BigDecimal atLeastNeedCaseItemProductStock;
    /**
     * Stored as text; no format is parsed or checked here.
     */
    private String createTime;
    private long caseProductItemRuleUId;

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }
}
