/*
 * Serializable message naming one item of a hung order, by the order's uid and the item's uid,
 * with a quantity and a price. Quantity and price are BigDecimal and start null, so a reader must
 * handle a message in which either was never set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocketHangItemChange implements Serializable {
    private long hangOrderUid;
    private long hangOrderItemUid;
    private BigDecimal quantity;
    private BigDecimal price;

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
