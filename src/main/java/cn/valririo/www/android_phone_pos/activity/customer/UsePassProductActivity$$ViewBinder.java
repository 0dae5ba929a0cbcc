/*
 * Binds each @Bind view of UsePassProductActivity by its id and sends clicks on the guider and
 * print rows to the activity's onClick. bind must run before the activity uses these fields; here
 * that happens through ButterKnife.bind in onCreate. findRequiredView throws when an id is missing
 * from the layout, and the message strings name the field for that error.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class UsePassProductActivity$$ViewBinder<T extends UsePassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.useTimeTv = finder.castView((View) finder.findRequiredView(source, R.id.use_time_tv, "field 'useTimeTv'"), R.id.use_time_tv, "field 'useTimeTv'");
        target.guiderTv = finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        View view;
        // The view is looked up once and then used both for the field and for the click listener.
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        // DebouncingOnClickListener filters out quick repeated clicks, so one tap reaches onClick
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.printCb = finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.keyboardFl = finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootLl = finder.castView((View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'"), R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        // unbind clears only the fields. The listeners set in bind stay attached to the views.
        target.useTimeTv = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.printCb = null;
        target.printLl = null;
        target.keyboardFl = null;
        target.rootLl = null;
    }
}
