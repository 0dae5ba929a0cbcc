/*
 * Shows each plan participant as one padded TextView row. The name is resolved from the cashier
 * table as each row is bound, and the status picks the committed or checking label. The list is
 * used as passed, and a row's position doubles as its item id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.vo.SdkCashier;

/**
 * The other participants of a plan: cashier name (job number) and whether their count is committed
 * (status 15) or still running.
 */
public class ParticipantAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so count and rows follow whatever this list holds when the
     * view asks.
     */
    private final List<SyncStockTakingPlanParticipant> participants;

    public ParticipantAdapter(Context context, List<SyncStockTakingPlanParticipant> participants) {
        this.context = context;
        this.participants = participants;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView. Padding and text are set again on
        // every call, so reuse never shows a stale row.
        TextView rowTv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 10 dp to pixels, truncated by the cast, e.g. 20 px at density 2.0 or 15 px at
        // 1.5.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        rowTv.setPadding(pad, pad, pad, pad);
        SyncStockTakingPlanParticipant participant = participants.get(position);
        // The raw uid stays as the name when the query returns null or finds no cashier.
        String name = String.valueOf(participant.getParticipantUid());
        // Runs one database query for each row bound, taking the first match only.
        ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{participant.getParticipantUid() + ""});
        if (cashiers != null && !cashiers.isEmpty()) {
            name = cashiers.get(0).getName() + "(" + cashiers.get(0).getJobNumber() + ")";
        }
        // Status 15 reads as committed; every other status reads as checking.
        rowTv.setText(name + "  " + context.getString(participant.getStatus() == 15 ? R.string.commited : R.string.checking));
        return rowTv;
    }
}
