/*
 * Bus event whose int type is fixed by the constructor; it has no setter.
 */
package cn.valririo.www.otto;

public class ClientDisplayEvent {

    private int type;

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
