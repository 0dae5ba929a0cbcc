/*
 * Models one named amount row that can nest child rows of its own type, forming a tree that can be
 * walked through getSubHandoverDatas. Each node carries a name, an amount, a separate absAmount
 * and an optional pay method code.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HandoverData implements Serializable {
    private String name;
    private BigDecimal amount;
    /**
     * absAmount is not computed from amount; the class keeps whatever value the caller sets, so
     * keeping the two consistent is up to the caller.
     */
    private BigDecimal absAmount;
    /**
     * An Integer rather than an int, so a row can hold null when it has no pay method code.
     */
    private Integer payMethodCode;
    /**
     * Null until set, so code that recurses over child rows must stop on a null list as well as an
     * empty one.
     */
    private List<HandoverData> subHandoverDatas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAbsAmount() {
        return absAmount;
    }

    public void setAbsAmount(BigDecimal absAmount) {
        this.absAmount = absAmount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public List<HandoverData> getSubHandoverDatas() {
        return subHandoverDatas;
    }

    public void setSubHandoverDatas(List<HandoverData> subHandoverDatas) {
        this.subHandoverDatas = subHandoverDatas;
    }
}
