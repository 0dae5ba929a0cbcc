/*
 * Mutable per-product exchange row that pairs a product uid with a pointExchangeOneProduct value
 * and has no logic. productUid reads 0 when unset, and the value may be null.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

public class PointExchangeRule {
    private long uid;
    private long productUid;
    private BigDecimal pointExchangeOneProduct;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

}
