/*
 * Records one production entry for a semi-finished product: its key, the product uid, the quantity
 * made, the cashier uid and the production time as text. Quantity starts at BigDecimal.ONE, so an
 * item built with the no-argument constructor counts one unit until setQuantity changes it, while
 * the Long ids and the time start null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 生产项
 *
 */
public class SdkProduceItem implements Serializable {
    private static final long serialVersionUID = -9134132713735844874L;

    /**
     * 主键
     */
    private Long uid;
    /**
     * 半成品Uid
     */
    private Long semiFinishedProductUid;
    /**
     * 生产项数量
     */
    private BigDecimal quantity = BigDecimal.ONE;
    /**
     * 收银员Uid
     */
    private Long cashierUid;
    /**
     * 生产项生产时间
     */
    private String produceTime;

    public SdkProduceItem() {
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(Long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Accepts any value, including null, zero or negative; nothing here checks it.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getProduceTime() {
        return produceTime;
    }

    public void setProduceTime(String produceTime) {
        this.produceTime = produceTime;
    }
}
