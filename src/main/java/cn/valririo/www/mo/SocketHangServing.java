/*
 * Serializable message pointing at one item of a hung order by order uid and item uid, with an int
 * flag whose values are not interpreted here; all three default to 0.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangServing implements Serializable {
    private long hangOrderUid;
    private long hangOrderItemUid;
    private int flag;

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
