/*
 * Looks up the sync list screen's back icon, title bar, list view and empty-state panel by id and
 * stores them in the activity's fields; unbind sets all four back to null. Each lookup fails with
 * the quoted field name if the view is missing from the layout, and no click listeners are
 * attached.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class FlowSyncListActivity$$ViewBinder<T extends FlowSyncListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleBar = finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.orderLs = finder.castView((View) finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'"), R.id.order_ls, "field 'orderLs'");
        target.nullLl = finder.castView((View) finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'"), R.id.null_ll, "field 'nullLl'");
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleBar = null;
        target.orderLs = null;
        target.nullLl = null;
    }
}
