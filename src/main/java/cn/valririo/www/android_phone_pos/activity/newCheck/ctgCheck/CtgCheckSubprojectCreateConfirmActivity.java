/*
 * Confirms and creates a category-scoped stock-taking sub-plan under the plan in
 * CtgCheckStartActivity.currentPlan. onCreate reads the chosen categories from the intent and
 * lists each with a counted quantity from StockTakingSession. The create button builds a plan with
 * one scope per category and sends it; the reply arrives through the Otto subscriber
 * onHttpRespond, which then asks for incomplete plans and uses the first one returned to confirm
 * the sub-plan before finishing with a result. The project name lives in the static
 * CtgCheckJoinActivity.projectName, shared with the rename dialog, and dateTime set in createPlan
 * is read again when the query reply arrives.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckProjectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CtgCheckSubprojectCreateConfirmActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.project_name_tv)
    TextView projectNameTv;
    @Bind(R.id.name_ll)
    LinearLayout nameLl;
    @Bind(R.id.scope_tv)
    TextView scopeTv;
    @Bind(R.id.mdf_tv)
    TextView mdfTv;
    @Bind(R.id.scope_ll)
    LinearLayout scopeLl;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.create_btn)
    StateButton createBtn;

    /**
     * Read from the intent in onCreate; the adapter and createPlan both iterate it without a null
     * check, so the extra must be present.
     */
    private List<SdkCategoryOption> subprojectCategories;
    /**
     * Set only when create fails with error code 6014; it makes the incomplete-plan reply adopt
     * the first plan directly instead of searching its children.
     */
    private boolean planAlreadyExists = false;
    /**
     * Time stamp of the create request, compared by formatted date against each child plan's
     * create time to find the one just made.
     */
    private Date dateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctg_check_subproject_create_confirm);
        ButterKnife.bind(this);
        initCommonViews();

        // Unchecked cast: the extra must hold a List of SdkCategoryOption.
        subprojectCategories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");

        projectNameTv.setText(CtgCheckJoinActivity.projectName);

        lv.setAdapter(new CtgAdapter());

        titleTv.setText(R.string.confirm_create);
    }


    /**
     * The plan last sent by createPlan; it is rebuilt on every create click.
     */
    SyncStockTakingPlan syncPlan;

    /**
     * 创建盘点计划
     */
    private void createPlan() {
        syncPlan = new SyncStockTakingPlan();
        // The uid is generated on the device before the request, so each create click sends a plan
        // with a new uid.
        syncPlan.setUid(NumberUtils.generateUid());
        syncPlan.setPlanName(CtgCheckJoinActivity.projectName);
        syncPlan.setCreateCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        // One Date is reused for start, create and end times, and kept in dateTime for the reply
        // check.
        dateTime = new Date();
        syncPlan.setStartTime(dateTime);
        syncPlan.setCreateTime(dateTime);
        syncPlan.setEndTime(dateTime);
        List<SyncStockTakingPlanScope> scopes = new ArrayList<>();
        // Each selected category becomes exactly one scope whose entity key is that category's
        // uid; the ids are left at zero and the plan link is not set here.
        for (SdkCategoryOption option : subprojectCategories) {
            SdkCategory sdkCategory = option.getSdkCategory();
            SyncStockTakingPlanScope s = new SyncStockTakingPlanScope();
            s.setId(0);
            s.setUserId(0);
            s.setStockTakingPlanUid(0L);
            s.setScopeType(1);
            s.setEntityKey(sdkCategory.getUid());
            scopes.add(s);
        }
        syncPlan.setScopes(scopes);
        // Plan type 3 with the parent uid attaches this plan under the current plan rather than
        // creating a standalone plan.
        syncPlan.setPlanType(3);
        syncPlan.setParentPlanUid(CtgCheckStartActivity.currentPlan.getUid());

        // The request is tagged with tag, and the recorded tag ends in "createPlan", which
        // onHttpRespond matches to route the reply.
        PlanSyncSender.requestCreatePlan(tag, syncPlan);
        addRequestTag(tag + "createPlan");

        // The loading view stays up until onHttpRespond hides it.
        showLoading();
    }


    private void renameProject() {
        // The dialog opens in mode 1 with the current name; only onSuccess acts, copying the
        // returned "name" extra into the shared name and the label, while error and cancel leave
        // both unchanged.
        CheckProjectDialog checkProjectDialog = CheckProjectDialog.newInstance(1, CtgCheckJoinActivity.projectName);
        checkProjectDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(Intent data) {
                CtgCheckJoinActivity.projectName = data.getStringExtra("name");
                projectNameTv.setText(CtgCheckJoinActivity.projectName);
            }

            @Override
            public void onCancel() {

            }
        });
        checkProjectDialog.show(this);
    }


    @OnClick({R.id.create_btn, R.id.name_ll, R.id.mdf_tv})
    public void onViewClicked(View view) {
        // A second guard beside the debouncing listener: a tap judged too soon after the last one
        // is dropped entirely.
        if (ViewUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.create_btn:
                createPlan();
                break;
            case R.id.name_ll:
                renameProject();
                break;
            case R.id.mdf_tv:
                // The modify link leaves the screen so the category choice can be changed.
                goBack();
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Replies are routed by substring of the tag; "createPlan" is checked first and each
        // branch returns, so a reply is handled by at most one branch.
        String localTag = respondData.getTag();
        if (localTag.contains("createPlan")) {// 创建子计划返回
            hideLoading();
            // A created sub-plan is confirmed by re-reading the incomplete plans rather than
            // trusting the create reply.
            if (respondData.isSuccess()) {
                PlanSyncSender.requestUnCompletePlan(tag);
                addRequestTag(tag + "queryUnCompletePlan");
                showLoadingWithText(R.string.get_stock_taking);
            } else if (respondData.getErrorCode() != null && respondData.getErrorCode() == 6014) {
                planAlreadyExists = true;
                PlanSyncSender.requestUnCompletePlan(tag);
                addRequestTag(tag + "queryUnCompletePlan");
                showLoading();
            } else {
                // Any other create failure shows the server's messages and keeps the screen open
                // so the user can retry.
                showToastText(respondData.getAllErrorMessage());
            }
            return;
        }
        if (localTag.contains("queryUnCompletePlan")) {// 请求最新执行中计划返回
            hideLoading();
            if (respondData.isSuccess()) {
                // Only the first returned plan is used; an empty or null array falls through to
                // the failure toast.
                SyncStockTakingPlan[] unCompletePlanResult = (SyncStockTakingPlan[]) respondData.getResult();
                if (unCompletePlanResult != null && unCompletePlanResult.length > 0) {
                    SyncStockTakingPlan plan = unCompletePlanResult[0];
                    // Finishes with result 1, which differs from RESULT_OK, so the caller can tell
                    // an existing plan from a newly created one.
                    if(planAlreadyExists){
                        CtgCheckStartActivity.currentPlan = plan;
                        setResult(1);
                        finish();
                    }else{
                        List<SyncStockTakingPlan> childrenPlans = plan.getChildrenPlans();
                        if(ListUtils.isNotEmpty(childrenPlans)) {
                            for (SyncStockTakingPlan p : childrenPlans) {
                                // A child matches when the logged-in cashier created it, its
                                // status is 1 and its create date formats the same as dateTime;
                                // for example, a child with status 1 from the same cashier and the
                                // same formatted date matches. The parent plan, not the child,
                                // becomes currentPlan.
                                if (p.getCreateCashierUid() == RamStatic.cashierData.getLoginCashier().getUid() && p.getStatus() == 1 && DateUtils.formatDate(dateTime).equals(DateUtils.formatDate(p.getCreateTime()))) {
                                    CtgCheckStartActivity.currentPlan = plan;
                                    setResult(RESULT_OK);
                                    finish();
                                    return;
                                }
                            }
                        }
                        // Reached when there are no children or none match; the screen stays open.
                        showToast(R.string.create_subproject_fail);
                    }

                } else {
                    showToast(R.string.create_subproject_fail);
                }
            } else {
                // A failed query shows the error and closes the screen without setting a result.
                showToastText(respondData.getAllErrorMessage());
                finish();
            }
            return;
        }
    }

    /**
     * Shows one row per selected category, in the same order as subprojectCategories.
     */
    class CtgAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        CtgAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return subprojectCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return subprojectCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the list never changes while the screen is
            // open.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_check_ctg_confirm, parent, false);
            }

            // The holder is cached in the row view's tag, so recycled rows skip view lookup.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            SdkCategoryOption option = subprojectCategories.get(position);
            // A recycled row is rebound only when it shows a different option by equals, which
            // avoids recounting for the same category.
            if (holder.option == null || !holder.option.equals(option)) {
                holder.bindOption(option);
            }

            return convertView;
        }


        class ViewHolder {

            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            SdkCategoryOption option;


            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * The quantity is the category's own count plus the counts of its direct children; for
             * example, a category with 5 counted and children with 3 and no entry shows 8.
             * Children of children are not added.
             */
            void bindOption(SdkCategoryOption option) {
                this.option = option;
                nameTv.setText(this.option.geteShopDisplayName());
                long categoryUid = option.getSdkCategory().getUid();
                Long count = StockTakingSession.categoryCountMap.get(categoryUid);
                // A category with no entry in the count map counts as zero.
                if (count == null) {
                    count = 0L;
                }

                List<SdkCategoryOption> childrens = StockTakingSession.childCategoryMap.get(categoryUid);
                if (ListUtils.isNotEmpty(childrens)) {
                    for (SdkCategoryOption child : childrens) {
                        Long c = StockTakingSession.categoryCountMap.get(child.getCategoryUid());
                        if (c != null) {
                            count += c;
                        }
                    }
                }

                qtyTv.setText(count + "");
            }
        }
    }
}
