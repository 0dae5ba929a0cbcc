/*
 * Expandable-list adapter over two parallel lists. tickets gives the groups and itemGroups the
 * rows, matched by index, so itemGroups.get(i) must hold the items of tickets.get(i) for every
 * group. Group headers are bold receipt numbers. Each row is a horizontal line of name, quantity
 * and amount. Ids are plain positions and marked unstable, and rows cannot be selected.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The items of a sale and of its refunds: one group per ticket (its receipt number), one row per
 * item with name, quantity and amount.
 */
public class HistoryOrderItemAdapter extends BaseExpandableListAdapter {

    private final List<Ticket> tickets;
    /**
     * Index-aligned with tickets. If there are fewer inner lists than tickets, getChildrenCount
     * throws IndexOutOfBoundsException for the groups past the end.
     */
    private final List<List<SdkTicketItem>> itemGroups;

    public HistoryOrderItemAdapter(List<Ticket> tickets, List<List<SdkTicketItem>> itemGroups) {
        this.tickets = tickets;
        this.itemGroups = itemGroups;
    }

    @Override
    public int getGroupCount() {
        return tickets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tickets.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they do not follow a ticket or item when the lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. The bold typeface is applied on
        // every bind.
        TextView snTv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        snTv.setTypeface(Typeface.DEFAULT_BOLD);
        snTv.setText(tickets.get(groupPosition).getSdkTicket().getSn());
        return snTv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Child rows ignore convertView and build a new LinearLayout with new TextViews on each
        // call.
        LinearLayout row = new LinearLayout(context);
        SdkTicketItem item = itemGroups.get(groupPosition).get(childPosition);
        // With zero width, the weights 2, 1 and 1 give the name half of the row and the quantity
        // and amount a quarter each. For example, a 400 px row splits into 200, 100 and 100 px.
        addText(row, item.getName(), 2);
        // The quantity shows as "x" followed by NumberUtils.format's text, for example "x" and
        // then the format of 3.
        addText(row, "x" + NumberUtils.format(item.getQuantity()), 1);
        addText(row, NumberUtils.format(item.getTotalAmount()), 1);
        return row;
    }

    private static void addText(LinearLayout row, String text, float weight) {
        TextView textView = new TextView(row.getContext());
        textView.setText(text);
        // Zero width with a weight makes LinearLayout share the row's width by weight alone, so
        // the columns line up between rows whatever their text is.
        row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
