/*
 * Holds one customer category as a serializable value: a numeric uid, a name, a discount amount
 * and an isPoint code, each set and read through plain accessors with no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private long uid;
    private String name;
    private BigDecimal discount;
    private Integer isPoint;

    public SdkCustomerCategory() {
    }

    /**
     * Builds an instance that carries only the uid; name, discount and isPoint stay null until
     * their setters run.
     */
    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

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

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }
}
