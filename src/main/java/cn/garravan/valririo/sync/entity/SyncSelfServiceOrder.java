/*
 * Bean for a self-service order: an order number, a table name, a date-time string, a total, an
 * int state and a content string.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncSelfServiceOrder extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Held separately from uid. Nothing here ties the two together or checks that orderNo is
     * unique.
     */
    private String orderNo;
    private String restaurantTableName;
    /**
     * A string, not a date type, so ordering by it depends on its text format.
     */
    private String datetime;
    /**
     * A BigDecimal that is null until set, and it is not recomputed from content.
     */
    private BigDecimal totalAmount;
    /**
     * An int code with no transitions enforced, so any value can be set at any time.
     */
    private int state;
    /**
     * An opaque string that the bean does not parse.
     */
    private String content;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
