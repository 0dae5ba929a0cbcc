/*
 * Connects CustomerTagEditActivity to its layout: bind looks up five views by id and stores each
 * in the matching activity field, and it routes taps on the action view to onClick. unbind clears
 * those fields again. bind must run after the content view is set, because every lookup is
 * required.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CustomerTagEditActivity$$ViewBinder<T extends CustomerTagEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the source,
        // so a layout that drops one of these views fails at bind time.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.tag_gv, "field 'tagGv'");
        target.tagGv = finder.castView(view, R.id.tag_gv, "field 'tagGv'");
        view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
        target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
        // The debouncing listener filters rapid repeat taps, so one tap submits the tags once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.tagGv = null;
        target.actionTv = null;
    }
}
