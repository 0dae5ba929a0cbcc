/*
 * Mutable record that pairs a category uid with a BigDecimal multiple and a begin and end Date. It
 * has no logic, so nothing checks that begin precedes end, that either date is set, or that the
 * multiple is non-null.
 */
package cn.garravan.valririo.checkout.entity;

import java.math.BigDecimal;
import java.util.Date;

public class CategoryMultipleRange {
    private long uid;
    /**
     * Boxed, so an unset category reads as null, while the primitive uid reads 0.
     */
    private Long categoryUid;
    /**
     * The setters store the caller's Date objects without copying, and Date is mutable, so later
     * changes to those objects show up in this range.
     */
    private Date beginDate;
    private Date endDate;
    private BigDecimal multiple;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getMultiple() {
        return multiple;
    }

    public void setMultiple(BigDecimal multiple) {
        this.multiple = multiple;
    }

}
