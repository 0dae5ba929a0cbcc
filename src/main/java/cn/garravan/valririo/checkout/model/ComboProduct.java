/*
 * Mutable combo entry holding a product uid, a BigDecimal quantity and an addition money amount,
 * with no logic or checks. productUid is primitive and reads 0 when unset.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

public class ComboProduct {
    private long productUid;
    private BigDecimal productQuantity;
    private BigDecimal additionMoney;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getAdditionMoney() {
        return additionMoney;
    }

    public void setAdditionMoney(BigDecimal additionMoney) {
        this.additionMoney = additionMoney;
    }

}
