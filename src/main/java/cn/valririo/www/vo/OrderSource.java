/*
 * Holds a display name, an order source string and an int count in orderNum.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private String name;
    private String orderSource;
    private int orderNum;

    /**
     * Leaves every field at its default: null strings and an orderNum of 0.
     */
    public OrderSource() {
    }

    /**
     * Sets only name and source; orderNum keeps its default of 0 until setOrderNum is called.
     */
    public OrderSource(String name, String orderSource) {
        this.name = name;
        this.orderSource = orderSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
