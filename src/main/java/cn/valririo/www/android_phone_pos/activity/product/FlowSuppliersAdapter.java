/*
 * Renders suppliers as single-choice rows: each row shows the supplier name and a check image that
 * is activated only for the supplier last passed to setSelectedSupplier. Setting the selection
 * does not redraw any row, so the caller must notify the adapter afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkSupplier;

import java.util.List;

public class FlowSuppliersAdapter extends BaseRecyclerViewAdapter<SdkSupplier> {

    /**
     * Compared with equals against each row's supplier, so every supplier equal to it shows as
     * checked.
     */
    private SdkSupplier selectedSupplier;

    public void setSelectedSupplier(SdkSupplier selectedSupplier) {
        this.selectedSupplier = selectedSupplier;
    }

    public FlowSuppliersAdapter(List<SdkSupplier> datas, RecyclerView recyclerView) {
        super(datas, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_radio_50, parent, false);
        return new Holder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            ((Holder) holder).bindSupplier(mDataList.get(position));
        }
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so a single constant view type is returned.
        return 1;
    }

    /**
     * Non-static inner class, so bindSupplier reads the adapter's current selectedSupplier
     * directly.
     */
    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.check_iv)
        ImageView checkIv;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindSupplier(SdkSupplier sdkSupplier) {
            nameTv.setText(sdkSupplier.getName());
            // Each branch sets the activated state explicitly because a recycled holder keeps the
            // state of the row it showed last.
            if (selectedSupplier != null) {
                if (selectedSupplier.equals(sdkSupplier)) {
                    checkIv.setActivated(true);
                } else {
                    checkIv.setActivated(false);
                }
            } else {
                checkIv.setActivated(false);
            }
        }
    }
}
