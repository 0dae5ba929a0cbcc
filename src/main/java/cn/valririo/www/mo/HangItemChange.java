/*
 * A HangJob that carries a list of SocketHangItemChange entries and inherits type, hang action,
 * mark number and version type from its parent.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangItemChange extends HangJob {
    private List<SocketHangItemChange> socketHangItemChanges;

    public List<SocketHangItemChange> getSocketHangItemChanges() {
        return socketHangItemChanges;
    }

    public void setSocketHangItemChanges(List<SocketHangItemChange> socketHangItemChanges) {
        this.socketHangItemChanges = socketHangItemChanges;
    }
}
