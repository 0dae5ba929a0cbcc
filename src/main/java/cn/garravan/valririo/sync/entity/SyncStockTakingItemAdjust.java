/*
 * Mutable holder with every field of SyncStockTakingItem plus an int adjustType and a BigDecimal
 * baseUnitStockSummary. The two classes share no code, so a field added to one is not added to the
 * other. Each accessor stores or returns its field unchanged, with no conversion between the
 * taking unit and any base unit.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncStockTakingItemAdjust extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * id and stockTakingId are int, as in SyncStockTakingItem, so values copied between the two
     * classes need no conversion.
     */
    private int id;
    private int userId;
    private int stockTakingId;
    private long productUid;
    private BigDecimal oldStock;
    private BigDecimal newStock;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal losePrice;
    private BigDecimal takingStock;
    private long takingStockUnitUid;
    /**
     * adjustType is a bare int. No constants or checks here fix its allowed values, and when unset
     * it reads 0.
     */
    private int adjustType;
    /**
     * baseUnitStockSummary is not derived here from takingStock and takingStockUnitUid. It holds
     * whatever its setter was given and is null until then.
     */
    private BigDecimal baseUnitStockSummary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStockTakingId() {
        return stockTakingId;
    }

    public void setStockTakingId(int stockTakingId) {
        this.stockTakingId = stockTakingId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getLosePrice() {
        return losePrice;
    }

    public void setLosePrice(BigDecimal losePrice) {
        this.losePrice = losePrice;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public int getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(int adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getBaseUnitStockSummary() {
        return baseUnitStockSummary;
    }

    public void setBaseUnitStockSummary(BigDecimal baseUnitStockSummary) {
        this.baseUnitStockSummary = baseUnitStockSummary;
    }
}
