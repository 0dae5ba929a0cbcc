/*
 * Welcome step of a stocktaking plan, hosted by ProgressActivity. The plan arrives through the
 * argument bundle built by newInstance. onCreateView shows the step-one hint for plan types 1 and
 * 3 and finds the logged-in cashier among the plan's participants. Pressing start puts that plan
 * and participant into StockTakingSession and launches stock taking with the host activity's
 * checkType.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;

import java.util.List;

public class ProjectStartFragment extends BaseFragment {


    @Bind(R.id.hint_title_tv)
    TextView hintTitleTv;
    @Bind(R.id.hint_detail_tv)
    TextView hintDetailTv;
    @Bind(R.id.start_btn)
    Button startBtn;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;

    public static ProjectStartFragment newInstance(SyncStockTakingPlan plan) {

        Bundle args = new Bundle();
        args.putSerializable("plan", plan);

        ProjectStartFragment fragment = new ProjectStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_project_welcome, container, false);

        ButterKnife.bind(this, rootView);

        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");
        int planType = plan.getPlanType();
        // Other plan types keep the hint texts from the layout.
        if (planType == 1) {
            hintTitleTv.setText(R.string.store_check_step_1);
            hintDetailTv.setText(R.string.store_check_step_1_detail);
        } else if (planType == 3) {
            hintTitleTv.setText(R.string.group_check_step_1);
            hintDetailTv.setText(R.string.group_check_step_1_detail);
        }

        // The participant list must not be null. The first participant whose uid equals the
        // logged-in cashier's is kept; with no match, participant stays null and startCheck stores
        // null as the current participant.
        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        for (SyncStockTakingPlanParticipant participant : participants) {
            if (participant.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                this.participant = participant;
                break;
            }
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views together with the fragment's view.
        ButterKnife.unbind(this);
    }

    private SyncStockTakingPlan plan;
    private SyncStockTakingPlanParticipant participant;

    @OnClick({R.id.start_btn})
    public void onViewClicked() {
        startCheck();
    }

    private void startCheck() {

        StockTakingSession.currentPlan = plan;
        StockTakingSession.currentParticipant = participant;


        // getActivity must return a ProgressActivity, whose checkType is passed on. The plan
        // argument is null, with the plan set on StockTakingSession just above.
        ProgressActivity ProgressActivity = (ProgressActivity) getActivity();
        ActivityNavigator.startStockTaking(getActivity(), ProgressActivity.checkType, (SyncStockTakingPlan) null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 96: {
                break;
            }
        }
    }
}
