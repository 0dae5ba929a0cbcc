/*
 * Serializable record that ties a ticket uid to a cashier uid, a time string and a remark.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkReverTicketItem implements Serializable {
    private long ticketUid;
    /**
     * Boxed Long, so the cashier can be absent (null), while ticketUid is a primitive that
     * defaults to zero.
     */
    private Long cashierUid;
    /**
     * Kept as a plain string; no time format is enforced here.
     */
    private String reverTime;
    private String remark;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
