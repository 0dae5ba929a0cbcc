/*
 * Mutable holder of one counted quantity: which plan and participant counted which product, the
 * BigDecimal takingStock and the uid of its unit, under a long id and owner userId. Accessors
 * store and return values unchanged.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncStockTakingPlanStockItem extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * id is a long here, while SyncStockTakingItem and SyncStockTakingPlanScope use int ids.
     */
    private long id;
    private int userId;
    private long stockTakingPlanUid;
    private long participantUid;
    private long productUid;
    private BigDecimal takingStock;
    /**
     * takingStockUnitUid is a nullable Long, unlike the primitive long of the same name in
     * SyncStockTakingItem. Unboxing a null from getTakingStockUnitUid into a long throws
     * NullPointerException.
     */
    private Long takingStockUnitUid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(long participantUid) {
        this.participantUid = participantUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
