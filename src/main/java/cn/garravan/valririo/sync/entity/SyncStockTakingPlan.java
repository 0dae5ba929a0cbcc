/*
 * Mutable holder for a plan that also carries its related rows: lists of scopes and participants,
 * and a list of child plans of the same type, so one object can describe a tree of plans. Scalars
 * cover the uid, owner userId, name, type and status codes, creating cashier, three timestamps and
 * an adjust count. Getters and setters pass references through without copying. A list or Date
 * that a caller changes after setting it is therefore changed inside the plan too.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;
import java.util.List;

public class SyncStockTakingPlan extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private String planName;
    private int planType;
    private int status;
    /**
     * createCashierUid, adjustDataCount and parentPlanUid are wrapper types and may be null. uid,
     * userId, planType and status are primitives and read 0 when unset.
     */
    private Long createCashierUid;
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Integer adjustDataCount;
    /**
     * parentPlanUid and childrenPlans are kept separately. Nothing here sets a child's
     * parentPlanUid when the child is put in the list, or checks that the two agree.
     */
    private Long parentPlanUid;
    /**
     * Each list starts as null, not empty, until its setter is called.
     */
    private List<SyncStockTakingPlanScope> scopes;
    private List<SyncStockTakingPlanParticipant> participants;
    private List<SyncStockTakingPlan> childrenPlans;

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

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getCreateCashierUid() {
        return createCashierUid;
    }

    public void setCreateCashierUid(Long createCashierUid) {
        this.createCashierUid = createCashierUid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getAdjustDataCount() {
        return adjustDataCount;
    }

    public void setAdjustDataCount(Integer adjustDataCount) {
        this.adjustDataCount = adjustDataCount;
    }

    public Long getParentPlanUid() {
        return parentPlanUid;
    }

    public void setParentPlanUid(Long parentPlanUid) {
        this.parentPlanUid = parentPlanUid;
    }

    public List<SyncStockTakingPlanScope> getScopes() {
        return scopes;
    }

    public void setScopes(List<SyncStockTakingPlanScope> scopes) {
        this.scopes = scopes;
    }

    public List<SyncStockTakingPlanParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<SyncStockTakingPlanParticipant> participants) {
        this.participants = participants;
    }

    public List<SyncStockTakingPlan> getChildrenPlans() {
        return childrenPlans;
    }

    public void setChildrenPlans(List<SyncStockTakingPlan> childrenPlans) {
        this.childrenPlans = childrenPlans;
    }
}
