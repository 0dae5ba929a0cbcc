/*
 * Looks up each of the nine views that an OrderViewHolder shows in the row's source view by
 * resource id, casts it to its widget type, and stores it in the holder's matching package-private
 * field. bind has to run before the holder touches any of those fields. unbind clears the same
 * nine fields.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class OrderViewHolder$$ViewBinder<T extends OrderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup, because each view only needs to live long
        // enough to be cast and stored.
        View view;
        view = (View) finder.findRequiredView(source, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
        // castView fails with the field description if the view found under this id is not a
        // LinearLayout. The casts below work the same way for TextView.
        target.orderItemSourceLl = (LinearLayout) finder.castView(view, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
        view = (View) finder.findRequiredView(source, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
        target.orderItemSourceTv = (TextView) finder.castView(view, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
        view = (View) finder.findRequiredView(source, R.id.order_item_source_num, "field 'orderItemSourceNum'");
        target.orderItemSourceNum = (TextView) finder.castView(view, R.id.order_item_source_num, "field 'orderItemSourceNum'");
        view = (View) finder.findRequiredView(source, R.id.order_state_tv, "field 'orderItemStateTv'");
        target.orderItemStateTv = (TextView) finder.castView(view, R.id.order_state_tv, "field 'orderItemStateTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_phone_tv, "field 'customerPhoneTv'");
        target.customerPhoneTv = (TextView) finder.castView(view, R.id.customer_phone_tv, "field 'customerPhoneTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
        target.customerDeliveryTime = (TextView) finder.castView(view, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
        view = (View) finder.findRequiredView(source, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
        target.orderDatetimeTv = (TextView) finder.castView(view, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_address_tv, "field 'customerAddressTv'");
        target.customerAddressTv = (TextView) finder.castView(view, R.id.customer_address_tv, "field 'customerAddressTv'");
        view = (View) finder.findRequiredView(source, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
        target.orderTotalAmountTv = (TextView) finder.castView(view, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
    }

    @Override
    public void unbind(T target) {
        target.orderItemSourceLl = null;
        target.orderItemSourceTv = null;
        target.orderItemSourceNum = null;
        target.orderItemStateTv = null;
        target.customerPhoneTv = null;
        target.customerDeliveryTime = null;
        target.orderDatetimeTv = null;
        target.customerAddressTv = null;
        target.orderTotalAmountTv = null;
    }
}
