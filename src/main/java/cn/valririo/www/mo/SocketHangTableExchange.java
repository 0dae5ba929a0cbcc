/*
 * Serializable pair of table uids naming a source and a destination table; both are primitive
 * longs and read 0 when unset.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangTableExchange implements Serializable {
    private long fromTableUid;
    private long toTableUid;

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
