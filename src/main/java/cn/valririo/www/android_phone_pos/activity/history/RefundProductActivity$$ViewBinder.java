/*
 * Connects RefundProductActivity's view fields to its inflated layout and detaches them again.
 * bind looks up each view by id in source, casts it to the field's type and stores it on the
 * target. Only the checkout button also gets a click handler, which calls target.onClick(). unbind
 * clears the same fields, so the views must not be used after it runs.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class RefundProductActivity$$ViewBinder<T extends RefundProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is absent, so every
        // id bound here has to exist in the activity's layout.
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.productLs = finder.castView(finder.findRequiredView(source, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        View view;
        // One lookup serves both the field and the click handler, so the description names both
        // for the error message.
        view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
        target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
        // ButterKnife's debouncing listener drops quick repeat taps, so a fast double tap reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clickedView
            ) {
                target.onClick();
            }
        });
        target.carInfoLl = finder.castView(finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'"), R.id.car_info_ll, "field 'carInfoLl'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, including carInfoLl, so the activity no longer holds
        // these views.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.productLs = null;
        target.amountTv = null;
        target.qtyTv = null;
        target.checkoutBtn = null;
        target.carInfoLl = null;
    }
}
