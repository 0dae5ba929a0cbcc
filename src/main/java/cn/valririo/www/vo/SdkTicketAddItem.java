/*
 * Extends the ticket line item with the owning ticket's uid, a product uid and an array of guider
 * uids, all read and written directly.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketAddItem extends SdkTicketItem implements Serializable {
    private long ticketUid;
    private long productUid;
    /**
     * This is an array of boxed Long, so its elements may be null. The setter keeps the caller's
     * array itself rather than a copy.
     */
    private Long[] guiderUidList;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Long[] getGuiderUidList() {
        return guiderUidList;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }
}
