/*
 * Binds the payment-type popup's close button and method list into the activity's fields. Close
 * taps go through a debouncing listener to the activity's onClick, and unbind clears the fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PayTypeChooseActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View 1.
        View view1 = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        // The close view is both a field and the click source; the debouncing listener ignores
        // rapid repeat taps before it calls target.onClick.
        target.closeIb = (ImageButton) finder.castView(view1, R.id.close_ib, "field 'closeIb'");
        ((View) view1).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });

        // View 2.
        View view2 = finder.findRequiredView(source, R.id.pay_type_ls, "field 'payTypeLs'");
        target.payTypeLs = (ListView) finder.castView(view2, R.id.pay_type_ls, "field 'payTypeLs'");
    }

    @Override
    public void unbind(T target) {
        // Clearing both fields drops the activity's references to its views after unbind.
        target.closeIb = null;
        target.payTypeLs = null;
    }
}
