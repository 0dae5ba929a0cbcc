/*
 * Shows the pay methods as tappable text rows and keeps the chosen ones in selectedPositions. A
 * tap goes through select, which first asks beforeSelect, then changes the selection by mode,
 * rebinds all rows, recomputes the online state and finally calls afterSelect. updateOnlinePay
 * tells the online pay listener only when the question "is any selected method online" changes its
 * answer. setCombinePay and setEnable change how later taps are handled.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The pay methods of the checkout as a row of buttons. One method is selected (the first at
 * start); with combined pay two can be, the oldest giving way to a third. The select listener can
 * refuse a tap in beforeSelect; the online pay listener hears when an online method is selected
 * or no longer is.
 */
public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder> {

    public interface SelectListener {
        boolean beforeSelect(int position);

        boolean afterSelect(int position);
    }

    public interface OnlinePayListener {
        void onOnlinePayEnter();

        void onOnlinePayExit();
    }

    private final List<SdkCustomerPayMethod> payMethods;
    private final SelectListener selectListener;
    private OnlinePayListener onlinePayListener;
    /**
     * Positions in the order they were chosen, so index 0 is the oldest and is the one dropped
     * when combined pay gets a third method; select keeps it at two or fewer entries.
     */
    private final List<Integer> selectedPositions = new ArrayList<>(2);
    private boolean combinePay;
    private boolean enable = true;
    /**
     * The online state last reported; it starts false and the constructor does not call
     * updateOnlinePay, so an online first method is reported only at the first setCombinePay or
     * accepted tap.
     */
    private boolean onlinePaySelected;

    public PayMethodAdapter(List<SdkCustomerPayMethod> payMethods, SelectListener selectListener) {
        this.payMethods = payMethods;
        this.selectListener = selectListener;
        // With no methods nothing is selected, and updateOnlinePay then sees no online method.
        if (!payMethods.isEmpty()) {
            selectedPositions.add(0);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isOnlinePay(SdkCustomerPayMethod payMethod) {
        return OnlinePayApi.isOnlinePayMethod(payMethod.getCode()) || payMethod.isGeneralOpenPay();
    }

    public void setOnlinePayListener(OnlinePayListener onlinePayListener) {
        this.onlinePayListener = onlinePayListener;
    }

    /** Leaving combined pay keeps only the first selected method. */
    public void setCombinePay(boolean combinePay) {
        this.combinePay = combinePay;
        // Removes from the end so the first chosen method stays; e.g. [2, 0] becomes [2].
        while (!combinePay && selectedPositions.size() > 1) {
            selectedPositions.remove(selectedPositions.size() - 1);
        }
        notifyDataSetChanged();
        // The method dropped above may have been the only online one, so onOnlinePayExit can fire
        // here.
        updateOnlinePay();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    private void select(int position) {
        // A refused or disabled tap leaves the selection, the rows and both listeners untouched,
        // and afterSelect is not called.
        if (!enable || !selectListener.beforeSelect(position)) {
            return;
        }
        // Boxed so that remove(Object) drops this value; remove(int) would drop by index instead.
        Integer pos = position;
        if (combinePay) {
            if (selectedPositions.contains(pos)) {
                // Tapping a selected method clears it only when another stays selected, so the
                // selection is never empty.
                if (selectedPositions.size() > 1) {
                    selectedPositions.remove(pos);
                }
            } else {
                // E.g. [1, 3] plus a tap on 5 gives [3, 5].
                if (selectedPositions.size() == 2) {
                    selectedPositions.remove(0);
                }
                selectedPositions.add(pos);
            }
        } else {
            // In single mode a tap on the selected method keeps it and still reaches afterSelect.
            selectedPositions.clear();
            selectedPositions.add(pos);
        }
        // Rebinds every row since up to two rows change their look.
        notifyDataSetChanged();
        updateOnlinePay();
        selectListener.afterSelect(position);
    }

    private void updateOnlinePay() {
        boolean online = false;
        for (Integer p : selectedPositions) {
            // Any one online method among the selected makes the state online.
            online |= isOnlinePay(payMethods.get(p));
        }
        if (online != onlinePaySelected) {
            onlinePaySelected = online;
            if (onlinePayListener != null) {
                if (online) {
                    onlinePayListener.onOnlinePayEnter();
                } else {
                    onlinePayListener.onOnlinePayExit();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // 12 dp in pixels; at density 2.0 this is 24.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SdkCustomerPayMethod payMethod = payMethods.get(position);
        // A resource id of 0 means no string resource, so the API name is shown.
        if (payMethod.getDisplayNameId() != 0) {
            holder.nameTv.setText(payMethod.getDisplayNameId());
        } else {
            holder.nameTv.setText(payMethod.getApiName());
        }
        // Both states are set so a background reacting to either one shows the choice.
        holder.nameTv.setSelected(selectedPositions.contains(position));
        holder.nameTv.setActivated(selectedPositions.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the position at click time, since the row may have moved after binding;
                // NO_POSITION during a layout change is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    select(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return payMethods.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        ViewHolder(TextView itemView) {
            super(itemView);
            nameTv = itemView;
        }
    }
}
