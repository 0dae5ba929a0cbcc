/*
 * A HangJob that carries a single SocketHangTableExchange, not a list, alongside the inherited
 * type, action, mark number and version type.
 */
package cn.valririo.www.mo;

public class HangTableExchange extends HangJob {
    private SocketHangTableExchange socketHangTableExchange;

    public SocketHangTableExchange getSocketHangTableExchange() {
        return socketHangTableExchange;
    }

    public void setSocketHangTableExchange(SocketHangTableExchange socketHangTableExchange) {
        this.socketHangTableExchange = socketHangTableExchange;
    }
}
