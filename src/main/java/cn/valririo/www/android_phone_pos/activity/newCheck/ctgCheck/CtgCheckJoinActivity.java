package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.anim.ListUtils;

/**
 * The category check of the running group plan (StockTakingSession.currentPlan, type 2) for a
 * cashier who counts in none of its sub-plans: its running category sub-plans (type 3), a tap joins
 * one (ProjectJoinActivity, request 189, then the plan's page); the title's right button starts a
 * new sub-plan (CtgCheckStartActivity). Also keeps the name chosen for the new sub-plan.
 */
public class CtgCheckJoinActivity extends BaseActivity {

    /** Name of the sub-plan being created. */
    public static String projectName;

    private final List<SyncStockTakingPlan> subPlans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.group_check);
        List<String> names = new ArrayList<>();
        if (ListUtils.isNotEmpty(StockTakingSession.currentPlan.getChildrenPlans())) {
            for (SyncStockTakingPlan child : StockTakingSession.currentPlan.getChildrenPlans()) {
                if (child.getPlanType() == 3 && child.getStatus() == 1) {
                    subPlans.add(child);
                    names.add(child.getPlanName());
                }
            }
        }
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.startPlanSelect(CtgCheckJoinActivity.this, subPlans.get(position));
            }
        });
    }

    @Override
    public void onTitleRightClick(View view) {
        ActivityNavigator.startCtgCheck(this, StockTakingSession.currentPlan);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // joined: the sub-plan's page, as the stock-taking entry does after a join
        if (requestCode == 189 && resultCode == Activity.RESULT_OK) {
            ActivityNavigator.startSelectedPlanCheck(this, data.getSerializableExtra("plan"), true);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
