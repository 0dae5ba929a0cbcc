package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectStartFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.PlanSyncSender;

/**
 * A stock-taking plan's page (extra "plan"): a group plan (type 2), or a plan whose count the
 * cashier has committed, shows its progress (PlanOverviewFragment), other plans the start page
 * (ProjectStartFragment). The creator's next
 * step completes the plan.
 */
public class ProgressActivity extends BaseActivity {

    /** Count mode handed to the counting screen. */
    public static int checkType;

    public int checkData;
    public boolean autoContinueCheck;

    private SyncStockTakingPlan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        autoContinueCheck = getIntent().getBooleanExtra("autoContinueCheck", false);
        checkData = checkType;
        // the categories the plan counts (its scopes; a group plan's: its sub-plans')
        StockTakingSession.selectedCategoryOptions = StockTakingPlanHelper.getPlanCategoryOptions(plan);

        FrameLayout contentFl = new FrameLayout(this);
        contentFl.setId(android.R.id.content + 1);
        setContentView(contentFl);
        // a cashier who has committed his count sees the plan's progress (and his count), not its start
        boolean committed = false;
        for (SyncStockTakingPlanParticipant participant : plan.getParticipants()) {
            committed |= participant.getParticipantUid() == RamStatic.getLoginCashierUid() && participant.getStatus() == 15;
        }
        Fragment page = plan.getPlanType() == 2 || committed ? PlanOverviewFragment.newInstance(plan) : ProjectStartFragment.newInstance(plan);
        getFragmentManager().beginTransaction().add(contentFl.getId(), page).commit();
    }

    /** The creator ends the plan: every participant has committed. */
    public void goNextStep() {
        String requestTag = tag + "completeStockTakingPlan";
        addRequestTag(requestTag);
        showLoading();
        PlanSyncSender.completeStockTakingPlan(tag, RamStatic.getLoginCashierUid(), plan.getUid(), 1);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!requestTags.contains(respondData.getTag())) {
            return;
        }
        hideLoading();
        if (respondData.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            showError(respondData.getAllErrorMessage());
        }
    }
}
