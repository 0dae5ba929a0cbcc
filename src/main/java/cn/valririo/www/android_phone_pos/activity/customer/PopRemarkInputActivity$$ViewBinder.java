/*
 * Binds remarkEt and commitTv in PopRemarkInputActivity, forwards debounced clicks on commit_tv to
 * onClick, and nulls both fields in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PopRemarkInputActivity$$ViewBinder<T extends PopRemarkInputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.remarkEt = finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        // The same commit_tv view is stored in commitTv and given the click listener.
        View view = finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv' and method 'onClick'");
        target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.remarkEt = null;
        target.commitTv = null;
    }
}
