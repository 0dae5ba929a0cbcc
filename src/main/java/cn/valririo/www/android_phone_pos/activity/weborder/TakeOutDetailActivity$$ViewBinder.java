/*
 * Connects each view field of the take-out detail screen to its widget in the inflated layout, and
 * sends the four action buttons to the screen's click handler. bind looks up every id in the
 * source, casts the view to the field's type and stores it on the target, attaching click
 * listeners along the way. unbind clears the same sixteen fields so the target no longer holds its
 * widgets. bind must run after the layout has been set, because every lookup is required.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class TakeOutDetailActivity$$ViewBinder<T extends TakeOutDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws an exception naming the field when the id is absent from the
   * source. A layout that drops any of these ids therefore fails at bind time, not later with a
   * null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in that error message; changing it does not change
    // behavior.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.delivery_tv, "field 'deliveryTv'");
    target.deliveryTv = finder.castView(view, R.id.delivery_tv, "field 'deliveryTv'");
    view = finder.findRequiredView(source, R.id.customer_info_tv, "field 'customerInfoTv'");
    target.customerInfoTv = finder.castView(view, R.id.customer_info_tv, "field 'customerInfoTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.product_lv, "field 'productLv'");
    target.productLv = finder.castView(view, R.id.product_lv, "field 'productLv'");
    view = finder.findRequiredView(source, R.id.order_fee_ll, "field 'orderFeeLl'");
    target.orderFeeLl = finder.castView(view, R.id.order_fee_ll, "field 'orderFeeLl'");
    view = finder.findRequiredView(source, R.id.order_pay_ll, "field 'orderPayLl'");
    target.orderPayLl = finder.castView(view, R.id.order_pay_ll, "field 'orderPayLl'");
    // The description names both the field and the click method because this view carries both
    // bindings.
    view = finder.findRequiredView(source, R.id.order_receive_tv, "field 'orderReceiveTv' and method 'onClick'");
    target.orderReceiveTv = finder.castView(view, R.id.order_receive_tv, "field 'orderReceiveTv'");
    // All four action buttons forward to the same target.onClick, which tells them apart by view
    // id. The debouncing listener drops a tap that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_kds_tv, "field 'orderKdsTv' and method 'onClick'");
    target.orderKdsTv = finder.castView(view, R.id.order_kds_tv, "field 'orderKdsTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_delivery_tv, "field 'orderDeliveryTv' and method 'onClick'");
    target.orderDeliveryTv = finder.castView(view, R.id.order_delivery_tv, "field 'orderDeliveryTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_checkout_tv, "field 'orderCheckoutTv' and method 'onClick'");
    target.orderCheckoutTv = finder.castView(view, R.id.order_checkout_tv, "field 'orderCheckoutTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.datetime_tv, "field 'dateTimeTv'");
    target.dateTimeTv = finder.castView(view, R.id.datetime_tv, "field 'dateTimeTv'");
    view = finder.findRequiredView(source, R.id.order_kds_ll, "field 'orderKdsLl'");
    target.orderKdsLl = finder.castView(view, R.id.order_kds_ll, "field 'orderKdsLl'");
    view = finder.findRequiredView(source, R.id.order_kds_arrow, "field 'orderKdsArrow'");
    target.orderKdsArrow = finder.castView(view, R.id.order_kds_arrow, "field 'orderKdsArrow'");
  }

  /**
   * Nulls exactly the fields that bind filled; the click listeners set in bind remain on the
   * views.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.rightTv = null;
    target.deliveryTv = null;
    target.customerInfoTv = null;
    target.remarkLl = null;
    target.remarkTv = null;
    target.productLv = null;
    target.orderFeeLl = null;
    target.orderPayLl = null;
    target.orderReceiveTv = null;
    target.orderKdsTv = null;
    target.orderDeliveryTv = null;
    target.orderCheckoutTv = null;
    target.dateTimeTv = null;
    target.orderKdsLl = null;
    target.orderKdsArrow = null;
  }
}
