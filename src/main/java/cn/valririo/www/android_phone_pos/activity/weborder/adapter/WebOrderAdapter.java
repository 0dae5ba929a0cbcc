/*
 * Feeds a list of orders to a RecyclerView and can add one trailing "load more" footer row.
 * getItemCount adds one row when isShowFooter is set, and getItemViewType marks that last position
 * as the footer. onCreateViewHolder then inflates either the footer layout or an order row for
 * that type. Order rows bind their ProductOrderAndItems and report taps by adapter position to an
 * optional listener. showFooter and hideFooter flip the flag and announce the single inserted or
 * removed row.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valririo.www.android_phone_pos.activity.weborder.WebOrderItemClickListener;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;
import java.util.List;

public class WebOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private WebOrderItemClickListener itemClickListener;

    private List<ProductOrderAndItems> orders;

    /**
     * View-type ids returned by getItemViewType and tested in onCreateViewHolder; the footer uses
     * 0 and every order row uses 1.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 0;

    private boolean isShowFooter = false;

    public WebOrderAdapter(Context context, List<ProductOrderAndItems> orders) {
        this.orders = new ArrayList<>();
        this.context = context;
        // The caller's list is kept by reference, so later changes the caller makes to it appear
        // here once a notify call runs.
        this.orders = orders;
    }

    public void setItemClickListener(WebOrderItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second parameter carries the view type from getItemViewType, not an adapter
        // position.
        if (position == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false);
            return new FooterViewHolder(view);
        } else if (position == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.takeout_order_item_layout, parent, false);
            return new OrderViewHolder(context, view);
        }

        // Reached only for a type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer row has no order behind it, so there is nothing to bind.
        if (isShowFooter && (position == getItemCount() - 1)) {
            return;
        }

        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bindItem(orders.get(position));
            // The listener is replaced on every bind and captures the position bound at that time,
            // which is what onItemClick receives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 orders with the footer shown give 6 rows, and the footer sits at position
        // 5.
        return isShowFooter ? orders.size() + 1 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowFooter && (position == getItemCount() - 1)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void showFooter() {
        if (!isShowFooter) {
            isShowFooter = true;
            // The flag is set first, so getItemCount() - 1 is the new footer index; with 5 orders
            // the insert is reported at 5.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void hideFooter() {
        if (isShowFooter) {
            isShowFooter = false;
            // The flag is cleared first, so getItemCount() equals orders.size(), which was the
            // footer's index; with 5 orders the removal is reported at 5.
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Holds the inflated "load more" layout; it has no binding because onBindViewHolder returns
     * early for the footer.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
