/*
 * Shows one stocktaking plan passed in the intent and lets the logged-in cashier join it. onCreate
 * fills in the plan name, the creator's name from CashierDao, the creation time, and a title and
 * category range that depend on the plan type. It then enables or disables the join button. For
 * types 1 and 3, joining sends a request, shows a loading state and disables the button; the
 * Otto-delivered reply either returns the plan, now listing the new participant, with RESULT_OK,
 * or shows the error. Type 2 instead opens ProgressActivity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProjectJoinActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.creator_tv)
    TextView creatorTv;
    @Bind(R.id.create_time_tv)
    TextView createTimeTv;
    @Bind(R.id.product_range_dv)
    View productRangeDv;
    @Bind(R.id.range_tv)
    TextView rangeTv;
    @Bind(R.id.rang_ll)
    LinearLayout rangLl;
    @Bind(R.id.check_progress_dv)
    View checkProgressDv;
    @Bind(R.id.progress_tv)
    TextView progressTv;
    @Bind(R.id.check_progress_ll)
    LinearLayout checkProgressLl;
    @Bind(R.id.join_btn)
    Button joinBtn;
    @Bind(R.id.disable_tv)
    TextView disableTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_check);
        ButterKnife.bind(this);
        initViews();

        // The intent must carry a "plan" extra, and the joined flag defaults to false when absent.
        // The creator text is left unchanged when no cashier has the plan's creator uid.
        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        cashierJoined = getIntent().getBooleanExtra("INTENT_CASHIER_HAS_JOINED", false);
        nameTv.setText(plan.getPlanName());
        ArrayList<SdkCashier> searchCashierResult = CashierDao.getInstance().query("uid=?", new String[]{plan.getCreateCashierUid() + ""});
        if (ListUtils.isNotEmpty(searchCashierResult)) {
            creatorTv.setText(searchCashierResult.get(0).getName());
        }

        createTimeTv.setText(DateUtils.formatDateTime(plan.getCreateTime()));

        // Types 1 and 2 hide the range and progress rows and set a fixed title. Type 3 uses the
        // plan name as its title and lists its category range. Other types change none of these
        // views.
        switch (plan.getPlanType()) {
            case 1: {
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);

                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);

                titleTv.setText(R.string.store_check);
                break;
            }
            case 2: {
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);

                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);

                titleTv.setText(R.string.group_check);

                break;
            }
            case 3: {
                titleTv.setText(plan.getPlanName());

                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);
                StringBuilder rangeBuilder = new StringBuilder(256);
                if (ListUtils.isNotEmpty(plan.getScopes())) {

                    for (SyncStockTakingPlanScope scope : plan.getScopes()) {
                        long categoryUid = scope.getEntityKey();
                        // Each scope's entity key is matched against the top category options by
                        // uid; a scope with no matching option adds nothing.
                        for (SdkCategoryOption categoryOption : StockTakingSession.topCategoryOptions) {
                            if (categoryOption.getSdkCategory().getUid() == categoryUid) {
                                rangeBuilder.append(categoryOption.geteShopDisplayName()).append(", ");
                            }
                        }
                    }
                } else {
                    rangeBuilder.append(UiHelper.getString(R.string.all_category)).append(", ");
                }

                // Drops the trailing ", " left by the last entry, so "A, B, " becomes "A, B". The
                // length check skips this when scopes exist but none matched.
                if (rangeBuilder.length() > 0) {
                    rangeBuilder.deleteCharAt(rangeBuilder.length() - 1);
                    rangeBuilder.deleteCharAt(rangeBuilder.length() - 1);
                }

                rangeTv.setText(rangeBuilder.toString());
                break;
            }
        }

        // A cashier who has already joined cannot join again and is told so. Otherwise joining is
        // blocked when StockTakingSession finds a completion plan for its current plan or the plan
        // has adjusted data; the null check guards the unboxing of adjustDataCount. INVISIBLE
        // keeps the notice's space in the layout.
        if (cashierJoined) {
            joinBtn.setEnabled(false);
            disableTv.setVisibility(View.VISIBLE);
            disableTv.setText("请先完成您的盘点");
        } else if (StockTakingSession.findCompletionPlan(StockTakingSession.currentPlan) != null || (plan.getAdjustDataCount() != null && plan.getAdjustDataCount() > 0)) {
            joinBtn.setEnabled(false);
            disableTv.setVisibility(View.VISIBLE);
        } else {
            joinBtn.setEnabled(true);
            disableTv.setVisibility(View.INVISIBLE);
        }
    }


    @OnClick(R.id.join_btn)
    public void onViewClicked() {
        joinPlan();
    }

    /**
     * Both are set once in onCreate from the intent extras.
     */
    private SyncStockTakingPlan plan;
    private boolean cashierJoined;

    private void joinPlan() {


        // Types 1 and 3 join through a request whose reply arrives in onHttpRespond. Type 2 opens
        // ProgressActivity for request code 188 instead. Other types do nothing.
        switch (plan.getPlanType()) {
            case 1:
            case 3: {
                PlanSyncSender.sendJoinPlan(tag, plan.getUid(), RamStatic.getLoginCashierUid());

                showLoading(tag + "cashierJoinPlan");

                // The button stays disabled until the reply, which turns it back on only on
                // failure.
                updateJoinState();

                break;
            }
            case 2: {

                Intent intent = new Intent(this, ProgressActivity.class);
                intent.putExtra("plan", plan);
                startActivityForResult(intent, 188);
                break;
            }
        }
    }

    /**
     * Otto delivers every ApiRespondData posted to the bus, and only replies whose tag contains
     * "cashierJoinPlan" are handled here.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {

        if (apiRespondData.getTag().contains("cashierJoinPlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                // The new participant becomes the session's current participant and is appended to
                // the plan's list. A new list is created when the list is null or empty, so the
                // plan returned to the caller already includes this cashier.
                StockTakingSession.currentParticipant = (SyncStockTakingPlanParticipant) apiRespondData.getResult();

                List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();

                if (ListUtils.isEmpty(participants)) {
                    participants = new ArrayList<>(1);
                }

                participants.add(StockTakingSession.currentParticipant);
                plan.setParticipants(participants);

                Intent intent = new Intent();
                intent.putExtra("plan", plan);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Error codes 6013 and 6021 close the screen with the code itself as the result
                // code. Any other failure keeps the screen open with the button on for a retry.
                showError(apiRespondData.getAllErrorMessage());
                joinBtn.setEnabled(true);
                Integer errCode = apiRespondData.getErrorCode();
                if (errCode != null) {
                    if (errCode == 6013) {
                        setResult(6013);
                        finish();
                    } else if (errCode == 6021) {
                        setResult(6021);
                        finish();
                    }
                }
            }
        }
    }


    /** A join request is on its way: the join button waits for the reply. */
    private void updateJoinState() {
        joinBtn.setEnabled(false);
    }
}
