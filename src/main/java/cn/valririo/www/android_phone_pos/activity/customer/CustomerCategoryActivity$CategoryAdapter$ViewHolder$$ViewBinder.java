/*
 * Binds a category row's name text, arrow image and root layout from an inflated row view into its
 * holder, and unbind clears those three references. Each lookup fails if the row layout lacks that
 * id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CustomerCategoryActivity$CategoryAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity.CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each castView converts the found view to the holder field's declared type, so these ids
        // must point at a TextView, an ImageView and a LinearLayout.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.select_arrow, "field 'selectArrow'");
        target.selectArrow = finder.castView(view, R.id.select_arrow, "field 'selectArrow'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.selectArrow = null;
        target.rootLl = null;
    }
}
