/*
 * Fills the row views of a history order list item into a HistoryOrderAdapter.ViewHolder, and
 * clears them on unbind. The adapter's getView relies on these five fields being set before
 * ViewHolder.bind writes text into them.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HistoryOrderListActivity$HistoryOrderAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity.HistoryOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.upload_status_iv, "field 'uploadStatusIv'");
        target.uploadStatusIv = (ImageView) finder.castView(view, R.id.upload_status_iv, "field 'uploadStatusIv'");
        view = finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
        target.typeTv = (TextView) finder.castView(view, R.id.type_tv, "field 'typeTv'");
        view = finder.findRequiredView(source, R.id.sn_tv, "field 'snTv'");
        target.snTv = (TextView) finder.castView(view, R.id.sn_tv, "field 'snTv'");
        // The layout id ntf_msg_tv fills the field infoTv, which ViewHolder.bind uses for the
        // quantity and customer text.
        view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
        target.infoTv = (TextView) finder.castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    }

    /**
     * Nulls all five row fields; a holder used after this would throw when bind or getView touch
     * its views.
     */
    @Override
    public void unbind(T target) {
        target.uploadStatusIv = null;
        target.typeTv = null;
        target.snTv = null;
        target.infoTv = null;
        target.amountTv = null;
    }
}
