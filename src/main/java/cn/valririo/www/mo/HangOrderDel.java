/*
 * A HangJob that lists the receipt uids to delete, together with the isNotKitchenPrint flag.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangOrderDel extends HangJob {
    private List<Long> deleteReceiptUids;
    /**
     * Defaults to false until setIsNotKitchenPrint is called.
     */
    private boolean isNotKitchenPrint;

    public boolean isNotKitchenPrint() {
        return isNotKitchenPrint;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public void setIsNotKitchenPrint(boolean isNotKitchenPrint) {
        this.isNotKitchenPrint = isNotKitchenPrint;
    }
}
