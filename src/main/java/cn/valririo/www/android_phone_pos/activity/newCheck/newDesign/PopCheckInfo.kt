/*
 * Shows the details of one stock-taking plan, which must be passed in the launching intent as a
 * SyncStockTakingPlan under "plan". onCreate fills in the name, the creator (looked up by cashier
 * uid) and the creation time. It then picks which of the progress and range rows to show from
 * planType: 1 hides both, 2 shows the progress counts from StockTakingSession, and 3 lists the
 * plan's category names. Only for type 2 does tapping the progress row open the category check and
 * close this screen.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.util.UiHelper
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckStartActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity2
import cn.valririo.www.android_phone_pos.selfhelpH5.R.id as ViewIds
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.anim.DateUtils
import cn.valririo.www.anim.ListUtils
import cn.valririo.www.database.CashierDao
import me.grantland.widget.AutofitTextView

class PopCheckInfo : BaseActivity2() {

    lateinit var plan: SyncStockTakingPlan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_check_detail)

        plan = intent.getSerializableExtra("plan") as SyncStockTakingPlan
        val name = findViewById<TextView>(ViewIds.name_tv)
        name.text = plan.planName

        // The !! throws if the plan has no creator uid. If no cashier matches, the creator text is
        // left as the layout sets it.
        val cashierList = CashierDao.getInstance().query("uid=?", arrayOf("${plan.createCashierUid!!}"))
        if (ListUtils.isNotEmpty(cashierList)) {
            val creator = findViewById<TextView>(ViewIds.creator_tv)
            creator.text = cashierList[0].name + "(" + cashierList[0].jobNumber + ")"
        }

        val createTime = findViewById<TextView>(ViewIds.create_time_tv)
        createTime.text = DateUtils.formatDateTime(plan.createTime)

        // A planType other than 1, 2 or 3 matches no branch, so both rows keep their layout
        // visibility.
        if (plan.planType == 1) {
            findViewById<View>(ViewIds.progress_dv).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.progress_ll).visibility = View.GONE
            findViewById<View>(ViewIds.range_dv).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.range_ll).visibility = View.GONE
        } else if (plan.planType == 2) {
            val planStats = StockTakingSession.countPlanScopes(plan)

            // The plan counts as complete only when something is finished and nothing is pending
            // or remaining. For example, 3/0/0 shows all_check_finish, while 0/0/0 falls to the
            // formatted string with three zeros.
            if (planStats.finishedCount > 0 && planStats.pendingCount == 0 && planStats.remainingCount == 0) {
                findViewById<AutofitTextView>(ViewIds.progress_tv).setText(R.string.all_check_finish)
            } else {
                val progress = findViewById<AutofitTextView>(ViewIds.progress_tv)
                progress.text = UiHelper.getString(R.string.ctg_check_info_new, planStats.finishedCount, planStats.pendingCount, planStats.remainingCount)
            }

            findViewById<View>(ViewIds.progress_dv).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.progress_ll).visibility = View.VISIBLE
            findViewById<View>(ViewIds.range_dv).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.range_ll).visibility = View.GONE
        } else if (plan.planType == 3) {
            val names = StringBuilder(256)
            if (ListUtils.isNotEmpty(plan.scopes)) {
                // Each scope's entityKey is matched against every top category uid. A scope with
                // no match adds nothing, and a duplicate match adds the name again.
                for (scope in plan.scopes) {
                    val categoryUid = scope.entityKey
                    for (categoryOption in StockTakingSession.topCategoryOptions) {
                        val category = categoryOption.sdkCategory
                        if (category.uid == categoryUid) {
                            names.append(categoryOption.eShopDisplayName).append(", ")
                        }
                    }
                }
            } else {
                // With no scopes, the plan is shown as covering all categories.
                names.append(UiHelper.getString(R.string.all_category)).append(", ")
            }

            // drop the trailing ", "
            if (names.isNotEmpty()) {
                // Every append ends with ", ", so a non-empty builder always ends with those two
                // characters. For example, "A, B, " becomes "A, B".
                names.deleteCharAt(names.length - 1)
                names.deleteCharAt(names.length - 1)
            }

            val range = findViewById<TextView>(ViewIds.range_tv)
            range.text = names.toString()
            findViewById<View>(ViewIds.progress_dv).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.progress_ll).visibility = View.GONE
            findViewById<View>(ViewIds.range_dv).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.range_ll).visibility = View.VISIBLE
        }

        // Clickability is set apart from the visibility branches, so every type other than 2 loses
        // the row background and arrow.
        if (plan.planType == 2) {
            findViewById<LinearLayout>(ViewIds.progress_ll).setBackgroundResource(R.drawable.transparent_clickable)
            findViewById<ImageView>(ViewIds.progress_arrow_iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.progress_ll).setOnClickListener {
                // The session's current plan is copied into CtgCheckStartActivity's static field
                // before navigating. finish() then removes this screen from the back stack.
                CtgCheckStartActivity.currentPlan = StockTakingSession.currentPlan
                ActivityNavigator.startCtgCheck(this, plan)
                finish()
            }
        } else {
            findViewById<LinearLayout>(ViewIds.progress_ll).setBackgroundResource(0)
            findViewById<ImageView>(ViewIds.progress_arrow_iv).visibility = View.GONE
        }
    }
}
