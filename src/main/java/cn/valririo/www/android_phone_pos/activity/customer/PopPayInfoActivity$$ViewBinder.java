/*
 * Connects PopPayInfoActivity's view fields to its inflated layout and sends clicks from five of
 * those views to the activity's single onClick method. bind looks up each required view by id in
 * the source and casts it into the matching target field. For the clickable views, bind also
 * attaches a DebouncingOnClickListener that passes the clicked view on to onClick. unbind clears
 * the same eight fields so the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PopPayInfoActivity$$ViewBinder<T extends PopPayInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for each lookup that also needs a listener; fields with no click handler
        // are found and cast in a single expression.
        View view;
        // The description string goes into the error ButterKnife raises when the id is missing
        // from the layout, so keep it in step with the field and method names.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // Debouncing ignores a second click that arrives before the first has been handled, so a
        // double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pay_type_ll, "field 'payTypeLl' and method 'onClick'");
        target.payTypeLl = finder.castView(view, R.id.pay_type_ll, "field 'payTypeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // printCb gets no listener here; the activity toggles it from the print_ll handler.
        target.printCb = finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onClick'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.payTypeTv = finder.castView((View) finder.findRequiredView(source, R.id.pay_type_tv, "field 'payTypeTv'"), R.id.pay_type_tv, "field 'payTypeTv'");
        target.guiderTv = finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Fields are cleared in the same order as bind; only the field references are dropped, and
        // the listeners stay on the views.
        target.closeIb = null;
        target.payTypeLl = null;
        target.guiderLl = null;
        target.printCb = null;
        target.okTv = null;
        target.payTypeTv = null;
        target.guiderTv = null;
        target.printLl = null;
    }
}
