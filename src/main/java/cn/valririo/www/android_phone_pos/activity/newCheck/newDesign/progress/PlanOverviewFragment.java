/*
 * Shows one stock-taking plan's progress: the logged-in cashier's own counting row, a list of the
 * other active participants, and a next-step control that only the plan's creator can use.
 * refreshPlanState reads the plan passed in the arguments, splits its participants into
 * myParticipant and otherParticipants, and sets texts, visibility and enabled state from
 * participant statuses. Opening a finished participant's results goes through
 * startParticipantCheck, which requests that participant's stock items in pages of 500;
 * onHttpRespond stores each page through CheckHistoryCounter on a worker thread and asks for the
 * next, and after the last page opens CheckCtgActivity. Continuing one's own count or moving on
 * hands plan and participant to StockTakingSession and to ProgressActivity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ParticipantAdapter;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CheckHistoryCounter;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.SdkCashier;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:计划概览
 */
public class PlanOverviewFragment extends BaseFragment {

    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.status_tv)
    TextView statusTv;
    @Bind(R.id.continue_check_btn)
    Button continueCheckBtn;
    @Bind(R.id.others_check_tv)
    TextView othersCheckTv;
    @Bind(R.id.others_check_dv)
    View othersCheckDv;
    @Bind(R.id.progress_slv)
    StaticListView progressSlv;
    @Bind(R.id.check_bottom_dv)
    View checkBottomDv;
    @Bind(R.id.next_hint_tv)
    TextView nextHintTv;
    @Bind(R.id.check_next_btn)
    Button checkNextBtn;
    @Bind(R.id.check_text_bottom_ll)
    LinearLayout checkTextBottomLl;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.mine_ll)
    LinearLayout mineLl;
    @Bind(R.id.mine_ctrl_ll)
    LinearLayout mineCtrlLl;
    @Bind(R.id.detail_tv)
    TextView detailTv;
    @Bind(R.id.arrow_iv)
    ImageView arrowIv;

    /**
     * Set from the fragment arguments in onCreateView before refreshPlanState reads it.
     */
    private SyncStockTakingPlan plan;
    /**
     * Participants with a status other than 0 or -1 who are not the logged-in cashier, in plan
     * order; it also backs the progress list, so list positions index into it.
     */
    private List<SyncStockTakingPlanParticipant> otherParticipants;
    /**
     * Stays null when the logged-in cashier has no active participant entry, which hides the
     * own-row controls.
     */
    private SyncStockTakingPlanParticipant myParticipant;
    /**
     * Id of the last stock item of a full page; 0 means no further page is wanted.
     */
    private long stockItemCursor = 0;
    /**
     * The participant whose stock items are being paged in; the response handler reads it to ask
     * for later pages and to start the detail screen.
     */
    private SyncStockTakingPlanParticipant selectedParticipant;

    /**
     * The plan travels as a Serializable argument under "plan", so it comes back from getArguments
     * when the fragment is recreated.
     */
    public static PlanOverviewFragment newInstance(SyncStockTakingPlan plan) {
        PlanOverviewFragment fragment = new PlanOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("plan", plan);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_sub_check_ing, container, false);
        ButterKnife.bind(this, rootView);
        afterViewsBound();

        // Must come after binding and before refreshPlanState, which dereferences plan straight
        // away.
        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");

        refreshPlanState();

        progressSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over otherParticipants, so the tapped position picks the
                // same participant; only status 15, a submitted count, opens its details and other
                // taps do nothing.
                SyncStockTakingPlanParticipant participant = otherParticipants.get(position);
                if (participant.getStatus() == 15) {
                    //participant完成盘点了，可以查看盘点明细
                    startParticipantCheck(participant);
                }
            }
        });

        return rootView;
    }

    /**
     * Non-creators get the next button hidden and the hint centred; plan type 1 or 3 then picks a
     * hint, which a non-creator's own entry later overrides with either a wait-for-creator text or
     * a finish-your-count text.
     */
    private void refreshPlanState() {
        long uid = RamStatic.getLoginCashierUid();
        //判断当前登录的收银员是否为计划创建者
        boolean isCreator = plan.getCreateCashierUid().equals(uid);
        if (isCreator) {
            checkNextBtn.setVisibility(View.VISIBLE);
        } else {
            checkNextBtn.setVisibility(View.GONE);
            nextHintTv.setGravity(Gravity.CENTER);
        }
        //根据盘点类型,设置描述
        if (plan.getPlanType() == 1) {
            nextHintTv.setText("需所有参与人员提交盘点数据后才能进入下一步");
        } else if (plan.getPlanType() == 3) {
            nextHintTv.setText("若无其他员工加入盘点，请前往下一步核对盈亏表");
        }

        // Stays true only if every participant whose status is neither 0 nor -1 has status 15;
        // with statuses 15, 0, 15 it stays true, with 15, 5 it turns false, and the next button is
        // enabled only when it is true and the logged-in cashier created the plan.
        boolean creatorIsAllFinished = true;

        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        for (SyncStockTakingPlanParticipant participant : participants) {
            int status = participant.getStatus();
            if (status == 0 || status == -1) {
                continue;
            }
            if (status != 15) {
                creatorIsAllFinished = false;
            }
            if (participant.getParticipantUid() == uid && !isCreator) {
                if (participant.getStatus() == 15) {
                    String creatorName = "创建者";
                    // Looks up the creator by uid for a "name(job number)" label, falling back to
                    // the default text when no cashier row matches.
                    ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{plan.getCreateCashierUid() + ""});
                    if (ListUtils.isNotEmpty(cashiers)) {
                        creatorName = cashiers.get(0).getName() + "(" + cashiers.get(0).getJobNumber() + ")";
                    }
                    nextHintTv.setText(getString(R.string.wait_creator_finish_check, creatorName));
                } else {
                    nextHintTv.setText("请先完成您的盘点");
                }
            }
        }

        //如果所有参与者都已经盘点完毕
        if (creatorIsAllFinished && plan.getCreateCashierUid().longValue() == RamStatic.getLoginCashierUid()) {
            checkNextBtn.setEnabled(true);
        } else {
            checkNextBtn.setEnabled(false);
        }

        // A second pass over the same participants, skipping statuses 0 and -1 again, finds the
        // logged-in cashier's entry and collects everyone else.
        otherParticipants = new ArrayList<>();
        for (SyncStockTakingPlanParticipant p : participants) {
            int status = p.getStatus();
            if (status == 0 || status == -1) {
                continue;
            }
            if (p.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                myParticipant = p;
                //设置员工的信息
                infoTv.setText(getString(R.string.check_cashier_info, RamStatic.cashierData.getLoginCashier().getName(), RamStatic.cashierData.getLoginCashier().getJobNumber()));
                // Status 15 shows the submission time, reveals the detail arrow and makes the own
                // row clickable; any other active status shows the continue button and keeps the
                // row disabled.
                if (status == 15) {
                    detailTv.setVisibility(View.VISIBLE);
                    arrowIv.setVisibility(View.VISIBLE);
                    continueCheckBtn.setVisibility(View.GONE);
                    statusTv.setActivated(true);
                    statusTv.setText(DateUtils.formatDateTime(p.getLastUpdateTime()) + UiHelper.getString(R.string.commited));
                    mineLl.setEnabled(true);
                } else {
                    detailTv.setVisibility(View.GONE);
                    arrowIv.setVisibility(View.GONE);
                    continueCheckBtn.setVisibility(View.VISIBLE);
                    statusTv.setActivated(false);
                    statusTv.setText(getString(R.string.checking, ""));
                    mineLl.setEnabled(false);
                }
            } else {
                otherParticipants.add(p);
            }
        }

        // With no other active participants the "others" heading and its divider are hidden,
        // though the list still gets an empty adapter.
        if (ListUtils.isEmpty(otherParticipants)) {
            othersCheckTv.setVisibility(View.GONE);
            othersCheckDv.setVisibility(View.GONE);
        }

        progressSlv.setAdapter(new ParticipantAdapter(getActivity(), otherParticipants));

        // A viewer without an active entry sees no own-row or others heading, and the hint
        // reflects plan status 1 or 20.
        if (myParticipant == null) {
            mineCtrlLl.setVisibility(View.GONE);
            othersCheckTv.setVisibility(View.GONE);
            othersCheckDv.setVisibility(View.GONE);
            if (plan.getStatus() == 1) {
                nextHintTv.setText("等待盘点完成");
            } else if (plan.getStatus() == 20) {
                nextHintTv.setText("盘点已经完成");
            }
        } else {
            mineCtrlLl.setVisibility(View.VISIBLE);
            // Clicks continue once on the activity's request and then clears the flag so later
            // refreshes do not start counting again.
            if (((ProgressActivity) getActivity()).autoContinueCheck) {
                continueCheckBtn.performClick();
                ((ProgressActivity) getActivity()).autoContinueCheck = false;
            }
        }

    }


    /**
     * 开始participant的盘点检查
     */

    public void startParticipantCheck(SyncStockTakingPlanParticipant participant) {
        // Removes any tempParticipantStockTaking table left from an earlier load before
        // CheckHistoryCounter sets up its table, so the pages inserted next do not mix with
        // another participant's items.
        DbHelper.getDatabase()
                .execSQL("DROP TABLE IF EXISTS tempParticipantStockTaking");
        CheckHistoryCounter.getInstance().createTable();

        //重置一些变量
        selectedParticipant = participant;
        // Resetting the cursor makes the first request start from the beginning, whatever an
        // earlier load reached.
        stockItemCursor = 0;
        PlanSyncSender.queryStockTakingData(tag, participant.getStockTakingPlanUid(), participant.getUid(), stockItemCursor, 500);

        // This tag equals the one onHttpRespond filters on, so only these responses drive the
        // paging.
        addRequestTag(tag + "queryStockTakingData");
        showLoading();
    }


    @Override
    public void onDestroyView() {
        // Unbinding clears the view fields so none of them point at the destroyed view hierarchy.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.continue_check_btn, R.id.mine_ll, R.id.check_next_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mine_ll:
                // Tapping the own row loads the cashier's own submitted items, the same path as
                // tapping a finished participant in the list.
                startParticipantCheck(myParticipant);
                break;

            case R.id.continue_check_btn:
                // Counting reads the plan and participant from StockTakingSession, so they are set
                // before navigating; goToCheck gets the activity's checkData and a null plan.
                StockTakingSession.currentPlan = plan;
                StockTakingSession.currentParticipant = myParticipant;

                ActivityNavigator.goToCheck(getActivity(), ((ProgressActivity) getActivity()).checkData, (SyncStockTakingPlan) null);
                break;
            case R.id.check_next_btn:
                // Sets the same session state before asking ProgressActivity for the next step,
                // which reads it from there.
                StockTakingSession.currentPlan = plan;
                StockTakingSession.currentParticipant = myParticipant;
                ((ProgressActivity) getActivity()).goNextStep();
                break;
        }

    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData apiRespondData) {
        if (apiRespondData.getTag().equals(tag + "queryStockTakingData")) {

            if (apiRespondData.isSuccess()) {
                // Inserting a page of up to 500 items runs off the main thread; the follow-up
                // request and navigation are posted back through progressSlv.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SyncStockTakingPlanStockItem[] stockItems = (SyncStockTakingPlanStockItem[]) apiRespondData.getResult();
                        CheckHistoryCounter.getInstance().insertItems(stockItems);

                        // A full page of 500 means more may follow, so the cursor becomes the last
                        // item's id; a shorter page ends paging. For 1,200 items, pages of 500,
                        // 500 and 200 take three requests; for exactly 1,000, a third request
                        // returns 0 items and sets the cursor to 0.
                        if (stockItems.length == 500) {
                            stockItemCursor = stockItems[499].getId();
                        } else {
                            stockItemCursor = 0;
                        }

                        System.gc();

                        progressSlv.post(new Runnable() {
                            @Override
                            public void run() {

                                // A non-zero cursor means another page is requested with the same
                                // participant and page size; loading stays visible until paging
                                // ends.
                                if (stockItemCursor != 0) {
                                    PlanSyncSender.queryStockTakingData(tag, selectedParticipant.getStockTakingPlanUid(), selectedParticipant.getUid(), stockItemCursor, 500);

                                } else {

                                    //全部加载完成
                                    hideLoading();
                                    // The detail screen reads this participant from the session,
                                    // so it is stored before the activity starts.
                                    StockTakingSession.currentParticipant = selectedParticipant;

                                    //跳转到查看盘点明细的 activity
                                    Intent intent = new Intent(getActivity(), CheckCtgActivity.class);
                                    // Plan type 2 maps to 2 and type 3 to 3 (the downloaded
                                    // counts of the plan's categories); type 1 and any other type
                                    // keep 1.
                                    int from = 1;
                                    switch (plan.getPlanType()) {
                                        case 2:
                                            from = 2;
                                            break;
                                        case 3:
                                            from = 3;
                                            break;
                                    }

                                    // Together with participantUid, this value tells
                                    // CheckCtgActivity which plan type and whose items it is
                                    // showing.
                                    intent.putExtra("from", from);

                                    intent.putExtra("participantUid", selectedParticipant.getParticipantUid());
                                    ActivityNavigator.startActivity(getActivity(), intent);
                                }

                            }
                        });
                    }
                }).start();
            } else {
                // A failed page stops paging at once, hides the loading indicator and shows the
                // server's error text; pages already inserted remain.
                hideLoading();
                showToast(apiRespondData.getAllErrorMessage());
            }


        }
    }

}
