/*
 * Builds the category picker for a new category sub-plan, or for a new group plan when no plan is
 * passed. The picker lists the top categories minus those already claimed by the plan's sub-plans.
 * A tap on the title's right button gathers the ticked rows and opens a naming dialog. The dialog
 * result then either sends a create-plan request, whose response is handled in onHttpRespond, or
 * opens the sub-plan confirmation for request 1, handled in onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckProjectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * Starts a category check. With a group plan (extra "plan", type 2): the top categories that no
 * sub-plan covers yet, to be ticked; the title's right button names the new sub-plan
 * (CheckProjectDialog type 1) and opens its confirmation (CtgCheckSubprojectCreateConfirmActivity).
 * Without a plan: the right button names and creates the group plan. Either way the stock-taking
 * entry then opens again and routes to the new plan.
 */
public class CtgCheckStartActivity extends BaseActivity {

    /** The group plan whose category sub-plans are being created. */
    public static SyncStockTakingPlan currentPlan;

    /**
     * Keeps the same order as the list rows, so a checked position is also an index into this
     * list.
     */
    private final List<SdkCategoryOption> remainingCategories = new ArrayList<>();
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.group_check_step_1);
        // The static field is overwritten on every fresh creation and becomes null when the intent
        // has no "plan" extra.
        currentPlan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        List<String> names = new ArrayList<>();
        if (currentPlan != null) {
            // as StockTakingSession.countPlanScopes: the categories no sub-plan has taken
            remainingCategories.addAll(StockTakingSession.topCategoryOptions);
            if (ListUtils.isNotEmpty(currentPlan.getChildrenPlans())) {
                for (SyncStockTakingPlan child : currentPlan.getChildrenPlans()) {
                    // Scopes of type-4 children are skipped, so they never remove a category from
                    // the remaining list.
                    if (child.getPlanType() == 4) {
                        continue;
                    }
                    for (SyncStockTakingPlanScope scope : child.getScopes()) {
                        // The loop walks backwards so that a removal does not shift the next
                        // unvisited element. For example, with categories [A, B, C] and a scope
                        // matching B, index 2 (C) is checked first, then B at 1 is removed, then
                        // A; a forward loop would move C into index 1 and skip it. Any duplicates
                        // with the same uid are all removed.
                        for (int i = remainingCategories.size() - 1; i >= 0; i--) {
                            if (remainingCategories.get(i).getSdkCategory().getUid() == scope.getEntityKey()) {
                                remainingCategories.remove(i);
                            }
                        }
                    }
                }
            }
            for (SdkCategoryOption option : remainingCategories) {
                names.add(option.getSdkCategory().getName());
            }
        }
        lv = (ListView) findViewById(R.id.lv);
        // Multiple choice lets several categories be ticked for one sub-plan.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void onTitleRightClick(View view) {
        // This is final so the dialog callback can use it, and it is an ArrayList so it can travel
        // as an intent extra.
        final ArrayList<SdkCategoryOption> chosen = new ArrayList<>();
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        // SparseBooleanArray.get returns false for positions never touched, so only ticked rows
        // are added. With no plan the list is empty and the loop adds nothing.
        for (int i = 0; i < remainingCategories.size(); i++) {
            if (checked.get(i)) {
                chosen.add(remainingCategories.get(i));
            }
        }
        // Only a sub-plan needs categories; a group plan is created with empty scopes, so an empty
        // choice is allowed there.
        if (currentPlan != null && chosen.isEmpty()) {
            showToast(R.string.select_category_first);
            return;
        }
        // Dialog type 0 is used when creating a group plan and type 1 when naming a sub-plan.
        CheckProjectDialog dialog = CheckProjectDialog.newInstance(currentPlan == null ? 0 : 1, "");
        dialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onDialogResult(Intent data) {
                if (currentPlan == null) {
                    createGroupPlan(data.getStringExtra("name"));
                    return;
                }
                // The name goes into CtgCheckJoinActivity's static field rather than into the
                // intent; only the chosen categories travel as an extra.
                CtgCheckJoinActivity.projectName = data.getStringExtra("name");
                Intent intent = new Intent(CtgCheckStartActivity.this, CtgCheckSubprojectCreateConfirmActivity.class);
                intent.putExtra("subprojectCategories", chosen);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show(this);
    }

    /**
     * Builds the group plan locally: a freshly generated uid, the logged-in cashier as creator,
     * one shared timestamp for start, create and end, empty scopes and type 2.
     */
    private void createGroupPlan(String name) {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(NumberUtils.generateUid());
        plan.setPlanName(name);
        plan.setCreateCashierUid(RamStatic.getLoginCashierUid());
        Date now = new Date();
        plan.setStartTime(now);
        plan.setCreateTime(now);
        plan.setEndTime(now);
        plan.setScopes(new ArrayList<SyncStockTakingPlanScope>());
        plan.setPlanType(2);
        PlanSyncSender.requestCreatePlan(tag, plan);
        // onHttpRespond handles a response only if its tag is in requestTags, so this registration
        // is what lets the result be seen.
        addRequestTag(tag + "createPlan");
        // The loading indicator stays up until onHttpRespond hides it, on success or failure.
        showLoading();
    }

    /**
     * Otto delivers every ApiRespondData to this subscriber, so responses meant for other requests
     * are dropped by the tag check.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!requestTags.contains(respondData.getTag())) {
            return;
        }
        hideLoading();
        // On success the stock-taking entry opens again and this screen closes; on failure the
        // error is shown and the screen stays so the cashier can retry.
        if (respondData.isSuccess()) {
            ActivityNavigator.toStockTaking(this);
            finish();
        } else {
            showToast(respondData.getAllErrorMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the sub-plan was created (RESULT_OK) or a running one covers the categories (1)
        if (requestCode == 1 && (resultCode == RESULT_OK || resultCode == 1)) {
            ActivityNavigator.toStockTaking(this);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
