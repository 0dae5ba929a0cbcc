/*
 * Bus event with a type fixed at construction, of which TYPE_STATE is the one constant declared
 * here. The state and position are set afterwards and are 0 until then.
 */
package cn.valririo.www.otto;

public class OrderStateEvent {

    public static final int TYPE_STATE = 1;

    private int type;
    private int state;
    private int postion;

    public OrderStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
