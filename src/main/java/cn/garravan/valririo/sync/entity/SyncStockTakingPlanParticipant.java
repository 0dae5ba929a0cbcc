/*
 * Mutable holder that links one participant, given by a long participantUid and an int
 * participantType, to a plan by stockTakingPlanUid. It also holds its own uid, owner userId, an
 * int status and a lastUpdateTime, all stored and returned as given.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

public class SyncStockTakingPlanParticipant extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * stockTakingPlanUid has the same long type as the uid of SyncStockTakingPlan. Nothing here
     * checks that such a plan exists.
     */
    private long stockTakingPlanUid;
    private long participantUid;
    private int participantType;
    private int status;
    /**
     * lastUpdateTime is a mutable Date, kept by reference and null until set. The class never
     * updates it when status changes.
     */
    private Date lastUpdateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getParticipantType() {
        return participantType;
    }

    public void setParticipantType(int participantType) {
        this.participantType = participantType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
