/*
 * Binds the four text views of one pass-card row into a row holder by resource id, and clears them
 * on unbind, so a recycled row keeps its child views without searching for them again.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PassProductActivity$PassProductAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity.PassProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View 1.
        View view1 = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view1, R.id.name_tv, "field 'nameTv'");

        // View 2.
        View view2 = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
        // The infoTv field is filled from the ntf_msg_tv view, so renaming either the field or the
        // id means updating this mapping.
        target.infoTv = (TextView) finder.castView(view2, R.id.ntf_msg_tv, "field 'infoTv'");

        // View 3.
        View view3 = finder.findRequiredView(source, R.id.exp_date_tv, "field 'expDateTv'");
        target.expDateTv = (TextView) finder.castView(view3, R.id.exp_date_tv, "field 'expDateTv'");

        // View 4.
        View view4 = finder.findRequiredView(source, R.id.remain_time_tv, "field 'remainTimeTv'");
        target.remainTimeTv = (TextView) finder.castView(view4, R.id.remain_time_tv, "field 'remainTimeTv'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, fillData would hit null fields, so the holder must not be reused once
        // unbound.
        target.nameTv = null;
        target.infoTv = null;
        target.expDateTv = null;
        target.remainTimeTv = null;
    }
}
