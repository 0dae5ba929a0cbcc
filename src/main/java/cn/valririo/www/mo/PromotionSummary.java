/*
 * Accumulates figures per promotion (amount, item quantity, receipt count and receipt uids), with
 * identity given by the promotion name alone.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionSummary implements Serializable {
    private String promotionName;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal itemQty = BigDecimal.ZERO;
    /**
     * Set independently of receiptUids; nothing here keeps it equal to receiptUids.size().
     */
    private int receiptCnt;
    private List<Long> receiptUids = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PromotionSummary)) {
            return false;
        }
        // Only the name is compared. Two summaries for one promotion with different totals are
        // equal, and a HashSet keeps only the first one added. A null name equals only another
        // null name.
        String other = ((PromotionSummary) o).promotionName;
        return promotionName == null ? other == null : promotionName.equals(other);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, matching equals. Changing the name while the object sits in a
        // hash-based collection leaves it filed under the old hash.
        return promotionName == null ? 0 : promotionName.hashCode();
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public int getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(int receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public List<Long> getReceiptUids() {
        return receiptUids;
    }

    public void setReceiptUids(List<Long> receiptUids) {
        this.receiptUids = receiptUids;
    }
}
