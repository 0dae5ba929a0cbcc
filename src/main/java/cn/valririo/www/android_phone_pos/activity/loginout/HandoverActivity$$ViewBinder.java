/*
 * Wires the handover screen's views to the fields of a HandoverActivity instance and routes taps
 * on four of them to the activity's single onClick handler. bind must run before the activity
 * touches any bound field. Each lookup is required, so a layout lacking one of the ids fails at
 * bind time, and the quoted description appears in the error. unbind sets every bound field back
 * to null.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HandoverActivity$$ViewBinder<T extends HandoverActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.cashierIv = finder.castView(finder.findRequiredView(source, R.id.cashier_iv, "field 'cashierIv'"), R.id.cashier_iv, "field 'cashierIv'");
        // The same local view is reused for each clickable control. It is first cast into its
        // field and then given a listener, so the listener attaches to exactly the view that was
        // bound.
        View view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
        target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
        // DebouncingOnClickListener filters rapid repeated taps before forwarding to onClick,
        // which then branches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.loginTimeTv = finder.castView(finder.findRequiredView(source, R.id.login_time_tv, "field 'loginTimeTv'"), R.id.login_time_tv, "field 'loginTimeTv'");
        target.handoverEls = finder.castView(finder.findRequiredView(source, R.id.handover_els, "field 'handoverEls'"), R.id.handover_els, "field 'handoverEls'");
        target.printScb = finder.castView(finder.findRequiredView(source, R.id.print_scb, "field 'printScb'"), R.id.print_scb, "field 'printScb'");
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.print_products_btn, "field 'printProductsBtn' and method 'onClick'");
        target.printProductsBtn = finder.castView(view, R.id.print_products_btn, "field 'printProductsBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Releasing the references lets the views be collected; any access to these fields after
        // unbind sees null.
        target.cashierIv = null;
        target.backLl = null;
        target.nameTv = null;
        target.loginTimeTv = null;
        target.handoverEls = null;
        target.printScb = null;
        target.printTv = null;
        target.okBtn = null;
        target.printProductsBtn = null;
    }
}
