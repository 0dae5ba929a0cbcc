/*
 * Lists the products of one stock-taking summary category, chosen by the summaryType extra and
 * limited to the session's scope categories. onCreate sets the title, runs the matching store
 * query and wraps the resulting cursor in a list adapter. The activity owns that cursor:
 * clearCursor detaches the adapter and closes it, and onDestroy calls it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.database.TempProductStore;

import me.grantland.widget.AutofitTextView;

public class CtgCheckSummaryProductActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;

    private StockTakingSummaryStore stockDao = StockTakingSummaryStore.getInstance();
    private TempProductStore addDuringPlanDao = TempProductStore.getInstance();

    private long[] categoryUids;
    private int summaryType;
    /**
     * Held so it can be closed on destroy; only one cursor is open at a time.
     */
    private Cursor cursor;

    private void clearCursor() {
        // The adapter is detached before the cursor is closed, so the list never reads from a
        // closed cursor.
        lv.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        RamStatic.setPageUid(1369619075620456481L);

        // A missing extra defaults to 0, the matched-products list.
        summaryType = getIntent().getIntExtra("summaryType", 0);
        categoryUids = StockTakingSession.getScopeCategoryUidArray(true);
        clearCursor();
        switch (summaryType) {
            case 0:// 匹配
                titleTv.setText(R.string.stock_check_equals);
                // Types 0, 1 and 2 call queryByCompare with 0, 3 and 4; types 5 and 6 both use 2.
                cursor = stockDao.queryByCompare(0, categoryUids);
                SummaryProductCursorAdapter adapter0 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter0);
                break;
            case 1:// 盘盈
                titleTv.setText(R.string.stock_check_more);
                cursor = stockDao.queryByCompare(3, categoryUids);
                SummaryProductCursorAdapter adapter1 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter1);
                break;
            case 2:// 盘亏
                titleTv.setText(R.string.stock_check_less);
                cursor = stockDao.queryByCompare(4, categoryUids);
                SummaryProductCursorAdapter adapter2 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter2);
                break;
            case 3:// 未盘
                titleTv.setText(R.string.stock_check_lack);
                // The not-counted list takes the scope uids in their other form from
                // StockTakingSession, not the array used by the other queries.
                cursor = stockDao.queryProductsNotInSummary(StockTakingSession.getScopeCategoryUids(true));
                SummaryProductCursorAdapter adapter3 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter3);
                break;
            case 4:// 新增
                titleTv.setText(R.string.stock_check_add);
                // New products come from the temporary product store and use their own adapter
                // type.
                cursor = addDuringPlanDao.queryByCategory(categoryUids);
                ProductAddDuringPlanCursorAdapter adapter4 = new ProductAddDuringPlanCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter4);
                break;
            case 5:// 本次盘点
                titleTv.setText("本次盘点");
                cursor = stockDao.queryByCompare(2, categoryUids);
                SummaryProductCursorAdapter adapter5 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter5);
                break;
            // Same query as type 5, but the title is left as the layout sets it.
            case 6:
                cursor = stockDao.queryByCompare(2, categoryUids);
                SummaryProductCursorAdapter adapter6 = new SummaryProductCursorAdapter(this, cursor, false);
                lv.setAdapter(adapter6);
                break;
            // Any other type opens no cursor, so the list stays empty.
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the superclass finishes destroying the activity.
        clearCursor();
        super.onDestroy();
    }
}
