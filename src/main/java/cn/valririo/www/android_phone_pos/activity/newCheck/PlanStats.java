/*
 * Plain holder for a plan's finished, pending and remaining scope counts, filled by
 * StockTakingSession.countPlanScopes.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

public class PlanStats {
    public int finishedCount;
    public int pendingCount;
    public int remainingCount;
}
