/*
 * Binds the two text views of one payment row (name and amount) onto a PaymentAdapter.ViewHolder,
 * searching inside the row view passed as source, and unbind clears both fields.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HistoryOrderDetailActivity$PaymentAdapter$ViewHolder$$ViewBinder<T extends HistoryOrderDetailActivity.PaymentAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        // amount_tv is also bound by the activity's binder, but here the search is limited to the
        // row view, so it resolves to the row's own amount label.
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.amountTv = null;
    }
}
