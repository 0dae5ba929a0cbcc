/*
 * Groups a list of integer state codes under one name, with an int orderNum.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    /**
     * A list rather than a single value, so one entry can hold several state codes, or none if the
     * list is empty.
     */
    private List<Integer> orderState;
    private String name;
    private int orderNum;

    public OrderState() {
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show here;
     * orderNum stays 0.
     */
    public OrderState(List<Integer> orderState, String name) {
        this.orderState = orderState;
        this.name = name;
    }

    public List<Integer> getOrderState() {
        return orderState;
    }

    public void setOrderState(List<Integer> orderState) {
        this.orderState = orderState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
