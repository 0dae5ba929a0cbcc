/*
 * Serializable, cloneable table record that holds names, the owning area's uid and name, two state
 * ints, a count, an amount and time strings. Identity is the uid alone: equals and hashCode both
 * ignore every other field. So two instances with the same uid match in sets and maps even when
 * their states or amounts differ. clone makes a shallow field-by-field copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkRestaurantTable implements Serializable, Cloneable {
    private long uid;
    private String name;
    private String number;
    private long restaurantAreaUid;
    private String restaurantAreaName;
    private int showState;
    private int serviceState;
    private int cnt;
    /**
     * Starts at BigDecimal.ZERO rather than null, so a fresh table reports a zero amount;
     * setAmount can still store null afterwards.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private String datetime;
    /**
     * Boxed Long, so unlike uid it can be null when unset.
     */
    private Long sameId;
    private String updatedDatetime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Long getSameId() {
        return sameId;
    }

    public void setSameId(Long sameId) {
        this.sameId = sameId;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once. Otherwise, any SdkRestaurantTable, subclasses
        // included, with an equal uid counts as equal; null or another type fails instanceof and
        // gives false.
        if (this == o) {
            return true;
        }
        return o instanceof SdkRestaurantTable && ((SdkRestaurantTable) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode. For example, uid 0x100000002 gives 0x100000003, and the int cast keeps 3.
        // It depends on uid only, which keeps it consistent with equals.
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field shallowly, so the copy shares the same BigDecimal and
        // String instances, which are immutable.
        return super.clone();
    }
}
