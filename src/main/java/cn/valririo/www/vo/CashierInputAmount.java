/*
 * Pairs an int type code with a BigDecimal amount. The no-arg constructor leaves type at 0 and
 * amount null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierInputAmount implements Serializable {
    private int type;
    private BigDecimal amount;

    public CashierInputAmount() {
    }

    public CashierInputAmount(int type, BigDecimal amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
