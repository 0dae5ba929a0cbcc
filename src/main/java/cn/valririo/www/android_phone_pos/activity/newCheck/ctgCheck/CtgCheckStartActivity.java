package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;

/**
 * The category stock-taking start: the screen is not part of this app (ActivityNavigator
 * startCtgCheck); the plan it works on is kept here for the sub-plan screens.
 */
public class CtgCheckStartActivity {

    /** The group plan whose category sub-plans are being created. */
    public static SyncStockTakingPlan currentPlan;
}
