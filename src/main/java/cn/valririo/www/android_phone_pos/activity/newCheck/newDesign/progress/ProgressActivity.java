package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectStartFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.PlanSyncSender;

/**
 * A stock-taking plan's page (extra "plan"): a group plan (type 2) shows its progress
 * (PlanOverviewFragment), other plans the start page (ProjectStartFragment). The creator's next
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

        FrameLayout contentFl = new FrameLayout(this);
        contentFl.setId(android.R.id.content + 1);
        setContentView(contentFl);
        Fragment page = plan.getPlanType() == 2 ? PlanOverviewFragment.newInstance(plan) : ProjectStartFragment.newInstance(plan);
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
