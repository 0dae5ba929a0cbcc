/*
 * Draws one text row per category option: the category name over "counted/total". The counted
 * number is queried from ProductCheckDao on every bind, for this adapter's plan and participant.
 * The total is read from the shared StockTakingSession.categoryCountMap, so that map must be
 * filled before the list shows for totals other than 0. setSelectedPosition stores the position
 * and redraws so that only that row is highlighted.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The categories of a stock-taking page: name and "counted/total" for the plan's participant; the
 * selected category is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<SdkCategoryOption> categoryOptions;
    private final long planUid;
    private final long participantUid;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions, long planUid, long participantUid) {
        this.context = context;
        this.categoryOptions = categoryOptions;
        this.planUid = planUid;
        this.participantUid = participantUid;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        nameTv.setPadding(pad, pad, pad, pad);
        SdkCategoryOption option = categoryOptions.get(position);
        long categoryUid = option.getSdkCategory().getUid();
        // A database count runs on every bind, including each full redraw triggered by
        // setSelectedPosition.
        int checked = ProductCheckDao.getInstance().countByCategoryAndPlan(categoryUid, planUid, participantUid, 0);
        Long total = StockTakingSession.categoryCountMap.get(categoryUid);
        // A category missing from the map shows a total of 0. For example, 3 counted shows "3/0".
        nameTv.setText(option.getSdkCategory().getName() + "\n" + checked + "/" + (total == null ? 0 : total));
        // Both states come from the same test, so a recycled row that was highlighted before is
        // cleared when it binds to another position.
        nameTv.setActivated(position == selectedPosition);
        nameTv.setSelected(position == selectedPosition);
        return nameTv;
    }
}
