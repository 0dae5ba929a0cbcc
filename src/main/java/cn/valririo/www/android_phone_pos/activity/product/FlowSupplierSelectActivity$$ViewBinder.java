/*
 * Attaches the supplier picker's layout views to FlowSupplierSelectActivity fields and routes taps
 * on the next button to its onClick. bind must run after the layout is set and before any field is
 * read. unbind clears every field so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class FlowSupplierSelectActivity$$ViewBinder<T extends FlowSupplierSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each findRequiredView fails with the quoted description if the id is absent from the
        // layout, so a renamed or removed view surfaces at bind time rather than as a null field
        // later.
        target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.supplierRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.supplier_recycler_view, "field 'supplierRecyclerView'"), R.id.supplier_recycler_view, "field 'supplierRecyclerView'");
        View view;
        view = (View) finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
        target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.supplierContentLl = finder.castView((View) finder.findRequiredView(source, R.id.supplier_content_ll, "field 'supplierContentLl'"), R.id.supplier_content_ll, "field 'supplierContentLl'");
        target.emptyView = finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'"), R.id.empty_view, "field 'emptyView'");
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.supplierRecyclerView = null;
        target.nextBtn = null;
        target.supplierContentLl = null;
        target.emptyView = null;
    }
}
