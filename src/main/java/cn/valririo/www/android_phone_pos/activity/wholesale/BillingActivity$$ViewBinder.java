/*
 * Connects a BillingActivity to its layout. For each field it looks up the view by id in source
 * and casts it to the field's type. For clickable rows it also attaches a debouncing listener that
 * forwards to the activity's onViewClicked. bind must run before the activity reads any of these
 * fields. unbind sets every field back to null, so the activity stops referencing the views. The
 * description strings given to the finder name the field or method in the exception raised when a
 * required view is missing or has the wrong type.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

/**
 * T is bounded by BillingActivity, so the same binder serves that class and any subclass that
 * keeps these fields.
 */
public class BillingActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.BillingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for each lookup; each view is found once and then used for both
        // the field cast and the listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // DebouncingOnClickListener ignores a click that arrives before it re-enables itself after
        // the previous one. A fast double tap therefore calls onViewClicked once and does not open
        // a chooser twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
        target.customerTv = (TextView) finder.castView(view, R.id.customer_tv, "field 'customerTv'");
        // customer_ll is both a field and a click target, so the view found here gets the cast and
        // the listener together.
        view = (View) finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onViewClicked'");
        target.customerLl = (LinearLayout) finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.warehouse_tv, "field 'warehouseTv'");
        target.warehouseTv = (TextView) finder.castView(view, R.id.warehouse_tv, "field 'warehouseTv'");
        // The warehouse row follows the same pattern: the label is bound first, then its clickable
        // container, which receives the listener.
        view = (View) finder.findRequiredView(source, R.id.warehouse_ll, "field 'warehouseLl' and method 'onViewClicked'");
        target.warehouseLl = (LinearLayout) finder.castView(view, R.id.warehouse_ll, "field 'warehouseLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.outbound_tv, "field 'outboundTv'");
        target.outboundTv = (TextView) finder.castView(view, R.id.outbound_tv, "field 'outboundTv'");
        // The outbound row is bound even on refund screens; the activity only hides it, so it must
        // still exist in the layout.
        view = (View) finder.findRequiredView(source, R.id.outbound_ll, "field 'outboundLl' and method 'onViewClicked'");
        target.outboundLl = (LinearLayout) finder.castView(view, R.id.outbound_ll, "field 'outboundLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        // product_add_tv has no separate label; the text view itself is the click target.
        view = (View) finder.findRequiredView(source, R.id.product_add_tv, "field 'productAddTv' and method 'onViewClicked'");
        target.productAddTv = (TextView) finder.castView(view, R.id.product_add_tv, "field 'productAddTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        // This summary text is only bound, never given a listener; the activity rewrites it when
        // totals change.
        view = (View) finder.findRequiredView(source, R.id.tv_num_and_amount, "field 'tvNumAndAmount'");
        target.tvNumAndAmount = (TextView) finder.castView(view, R.id.tv_num_and_amount, "field 'tvNumAndAmount'");
        // The guider row is clickable, while guider_tv below only shows the chosen guider's name.
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onViewClicked'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = (TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view = (View) finder.findRequiredView(source, R.id.outbound_line, "field 'outboundLine'");
        // The field is a plain View, so no cast is needed.
        target.outboundLine = view;
    }

    @Override
    public void unbind(T target) {
        // Every field bound above is cleared here; the listeners remain on the views themselves.
        target.titleTv = null;
        target.leftIv = null;
        target.customerTv = null;
        target.customerLl = null;
        target.warehouseTv = null;
        target.warehouseLl = null;
        target.outboundTv = null;
        target.outboundLl = null;
        target.productAddTv = null;
        target.tvNumAndAmount = null;
        target.guiderLl = null;
        target.guiderTv = null;
        target.outboundLine = null;
    }
}
