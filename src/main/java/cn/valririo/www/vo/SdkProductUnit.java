/*
 * Wraps a SyncProductUnit together with the exchange quantity that converts it to the product's
 * base unit and an int isBase marker; SdkProduct reads both to choose its base unit and convert
 * quantities.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable {
    private SyncProductUnit syncProductUnit;
    /**
     * Multiplied by a quantity given in this unit to get base units, e.g. 12 when one of this unit
     * equals twelve base units; when it is null, SdkProduct skips this unit.
     */
    private BigDecimal exchangeQuantity;
    /**
     * SdkProduct.getBaseUnit treats only the value 1 as base; 0, the default, and any other value
     * do not.
     */
    private int isBase;

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public void setSyncProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }
}
