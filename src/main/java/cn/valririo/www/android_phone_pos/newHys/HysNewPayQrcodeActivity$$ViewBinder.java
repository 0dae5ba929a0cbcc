/*
 * Wires the payment screen's views into HysNewPayQrcodeActivity and releases them again. bind
 * looks up each required view by id in the source and casts it into the matching field of the
 * target. For four clickable panels and the cancel button it also attaches a
 * DebouncingOnClickListener that forwards to the target's single onClick, which switches on the
 * view id. unbind nulls the same eleven fields, so the activity keeps no view references after
 * teardown.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HysNewPayQrcodeActivity$$ViewBinder<T extends HysNewPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id bound
    // here must exist in the layout the activity inflates before calling bind.
    view = finder.findRequiredView(source, R.id.remind_tv, "field 'remindTv'");
    target.remindTv = finder.castView(view, R.id.remind_tv, "field 'remindTv'");
    view = finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'");
    target.paymentGv = finder.castView(view, R.id.payment_gv, "field 'paymentGv'");
    view = finder.findRequiredView(source, R.id.customer_pay_ll, "field 'customerPayLl' and method 'onClick'");
    target.customerPayLl = finder.castView(view, R.id.customer_pay_ll, "field 'customerPayLl'");
    // Debouncing drops a click that arrives right after another, so a double tap does not open two
    // pages; face pay also checks ViewUtils.isFastDoubleClick inside onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.customer_integral_tv, "field 'customerIntegralTv'");
    target.customerIntegralTv = finder.castView(view, R.id.customer_integral_tv, "field 'customerIntegralTv'");
    view = finder.findRequiredView(source, R.id.customer_integral_ll, "field 'customerIntegralLl' and method 'onClick'");
    target.customerIntegralLl = finder.castView(view, R.id.customer_integral_ll, "field 'customerIntegralLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_integral_iv, "field 'customerIntegralIv'");
    target.customerIntegralIv = finder.castView(view, R.id.customer_integral_iv, "field 'customerIntegralIv'");
    view = finder.findRequiredView(source, R.id.food_card_ll, "field 'foodCardLl' and method 'onClick'");
    target.foodCardLl = finder.castView(view, R.id.food_card_ll, "field 'foodCardLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.face_pay_ll, "field 'facePayLl' and method 'onClick'");
    target.facePayLl = finder.castView(view, R.id.face_pay_ll, "field 'facePayLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_pay, "field 'edPay'");
    target.edPay = finder.castView(view, R.id.ed_pay, "field 'edPay'");
  }

  /**
   * Each line mirrors one assignment in bind, so a field added there needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.remindTv = null;
    target.paymentGv = null;
    target.customerPayLl = null;
    target.cancelBtn = null;
    target.rootRl = null;
    target.customerIntegralTv = null;
    target.customerIntegralLl = null;
    target.customerIntegralIv = null;
    target.foodCardLl = null;
    target.facePayLl = null;
    target.edPay = null;
  }
}
