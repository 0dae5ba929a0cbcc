/*
 * Bus event carrying only an int type, which is 0 until setType is called.
 */
package cn.valririo.www.otto;

public class SaleEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
