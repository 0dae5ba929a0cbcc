/*
 * A HangJob whose payload is a list of SocketHangServing entries, and that list stays null until
 * set.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangServing extends HangJob {
    private List<SocketHangServing> socketHangServings;

    public List<SocketHangServing> getSocketHangServings() {
        return socketHangServings;
    }

    public void setSocketHangServings(List<SocketHangServing> socketHangServings) {
        this.socketHangServings = socketHangServings;
    }
}
