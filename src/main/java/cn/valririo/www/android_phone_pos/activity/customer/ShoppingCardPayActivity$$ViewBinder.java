/*
 * Connects a ShoppingCardPayActivity's views to its fields through ButterKnife. bind looks up each
 * view by resource id in the source, casts it to the field's type and stores it on the target. It
 * also wires the pay row to the activity's onViewClicked handler. unbind nulls the same seven
 * fields so the activity no longer holds those views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class ShoppingCardPayActivity$$ViewBinder<T extends ShoppingCardPayActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with a message naming the field when the id is absent from the
        // inflated layout, so a mismatched id shows up at bind time rather than at first use.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'");
        target.cardLs = finder.castView(view, R.id.card_ls, "field 'cardLs'");
        view = finder.findRequiredView(source, R.id.total_amount_tv, "field 'totalAmountTv'");
        target.totalAmountTv = finder.castView(view, R.id.total_amount_tv, "field 'totalAmountTv'");
        view = finder.findRequiredView(source, R.id.card_balance_tv, "field 'cardBalanceTv'");
        target.cardBalanceTv = finder.castView(view, R.id.card_balance_tv, "field 'cardBalanceTv'");
        // The pay row is both a field and a click source, so the view found here receives the
        // listener right after it is cast and stored.
        view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl' and method 'onViewClicked'");
        target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
        // DebouncingOnClickListener drops taps that arrive before it re-enables itself, so a quick
        // double tap on the pay row reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is cleared here, matching the order above.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.cardLs = null;
        target.totalAmountTv = null;
        target.cardBalanceTv = null;
        target.payLl = null;
    }
}
