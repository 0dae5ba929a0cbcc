/*
 * Bus event naming an order by its number together with a state; both are fixed by the constructor
 * and have no setters.
 */
package cn.valririo.www.otto;

public class TakeOutOrderAutoEvent {

    private String orderNo;
    private int state;

    public TakeOutOrderAutoEvent(String orderNo, int state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getState() {
        return state;
    }
}
