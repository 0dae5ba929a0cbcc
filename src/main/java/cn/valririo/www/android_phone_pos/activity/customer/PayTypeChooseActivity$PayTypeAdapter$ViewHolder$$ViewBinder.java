/*
 * Binds a single-choice row's name text, check mark and root layout into its holder by id, and
 * nulls them on unbind so a recycled row reuses its views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PayTypeChooseActivity$PayTypeAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity.PayTypeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View 1.
        View view1 = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view1, R.id.name_tv, "field 'nameTv'");

        // View 2.
        View view2 = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
        target.checkIv = (ImageView) finder.castView(view2, R.id.check_iv, "field 'checkIv'");

        // View 3.
        View view3 = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        // rootLl is bound here even though the adapter's row code only uses nameTv and checkIv.
        target.rootLl = (LinearLayout) finder.castView(view3, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        // A holder used after unbind would find these fields null.
        target.nameTv = null;
        target.checkIv = null;
        target.rootLl = null;
    }
}
