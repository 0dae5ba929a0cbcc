/*
 * Connects a FunActivity to the views of its settings layout and later lets go of them. bind looks
 * up each required view by resource id in the source, casts it to the type of the matching field
 * and stores it on the target. Six row layouts also get a click listener that passes the tapped
 * view to target.onClick, which tells the rows apart by id. unbind sets the same 44 fields back to
 * null. bind must run before any code reads these fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * T is bounded by FunActivity so subclasses can be bound too. The fields are written directly from
 * this class, so they must stay visible to the package, not private.
 */
public class FunActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.FunActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the inflated layout, and the quoted text
    // names the field in the error. A layout without any of these ids therefore fails at bind time
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    // castView casts to the declared field type. If the widget in the layout has a different type,
    // this fails here with the same field description.
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'");
    target.ipTv = finder.castView(view, R.id.ip_tv, "field 'ipTv'");
    view = finder.findRequiredView(source, R.id.fun_tv, "field 'funTv'");
    target.funTv = finder.castView(view, R.id.fun_tv, "field 'funTv'");
    // One lookup serves both the field and the listener, so the description names both. The same
    // view reference is reused for setOnClickListener below.
    view = finder.findRequiredView(source, R.id.fun_ll, "field 'funLl' and method 'onClick'");
    target.funLl = finder.castView(view, R.id.fun_ll, "field 'funLl'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession. A double tap on a
    // row therefore starts its next screen once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener here forwards to the same target.onClick. Adding a clickable row means
        // binding it here and adding its id to the switch in the activity.
        target.onClick(p0);
      }
    });
    // Check boxes, text views and most layouts below are bound without listeners. Their state is
    // read or set by the activity itself.
    view = finder.findRequiredView(source, R.id.host_print_client_cb, "field 'hostPrintClientCb'");
    target.hostPrintClientCb = finder.castView(view, R.id.host_print_client_cb, "field 'hostPrintClientCb'");
    // This row and the client settings row are only shown or hidden by the activity, so they need
    // a field but no click handling.
    view = finder.findRequiredView(source, R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'");
    target.hostPrintClientTableLl = finder.castView(view, R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'");
    view = finder.findRequiredView(source, R.id.host_ip_tv, "field 'hostIpTv'");
    target.hostIpTv = finder.castView(view, R.id.host_ip_tv, "field 'hostIpTv'");
    view = finder.findRequiredView(source, R.id.host_ip_ll, "field 'hostIpLl' and method 'onClick'");
    target.hostIpLl = finder.castView(view, R.id.host_ip_ll, "field 'hostIpLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The start number row opens a picker. The text view that shows its value, start_num_tv, is
    // bound further down without a listener.
    view = finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl' and method 'onClick'");
    target.startNumLl = finder.castView(view, R.id.start_num_ll, "field 'startNumLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.serial_port_ll, "field 'serialPortLl' and method 'onClick'");
    target.serialPortLl = finder.castView(view, R.id.serial_port_ll, "field 'serialPortLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This row only has a listener here. The activity never changes its visibility or reads its
    // state.
    view = finder.findRequiredView(source, R.id.promotion_ll, "field 'promotionLl' and method 'onClick'");
    target.promotionLl = finder.castView(view, R.id.promotion_ll, "field 'promotionLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_cb, "field 'checkoutCb'");
    target.checkoutCb = finder.castView(view, R.id.checkout_cb, "field 'checkoutCb'");
    // checkout_ll has a field but no listener, unlike the picker rows. Only checkoutCb's checked
    // state is used.
    view = finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl'");
    target.checkoutLl = finder.castView(view, R.id.checkout_ll, "field 'checkoutLl'");
    view = finder.findRequiredView(source, R.id.client_setting_ll, "field 'clientSettingLl'");
    target.clientSettingLl = finder.castView(view, R.id.client_setting_ll, "field 'clientSettingLl'");
    view = finder.findRequiredView(source, R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'");
    target.hysNoDwdhCb = finder.castView(view, R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'");
    view = finder.findRequiredView(source, R.id.hys_no_input_cb, "field 'hysNoInputCb'");
    target.hysNoInputCb = finder.castView(view, R.id.hys_no_input_cb, "field 'hysNoInputCb'");
    view = finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'");
    target.startNumTv = finder.castView(view, R.id.start_num_tv, "field 'startNumTv'");
    // The field names do not follow the ids from this point: hys_payment_cb fills paymentTypeCb,
    // hys_mode_cb fills modeCb and hys_et fills deliveryEt. Renaming either side means changing
    // both this binder and the annotations in the activity.
    view = finder.findRequiredView(source, R.id.hys_payment_cb, "field 'paymentTypeCb'");
    target.paymentTypeCb = finder.castView(view, R.id.hys_payment_cb, "field 'paymentTypeCb'");
    view = finder.findRequiredView(source, R.id.hys_mode_cb, "field 'modeCb'");
    target.modeCb = finder.castView(view, R.id.hys_mode_cb, "field 'modeCb'");
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow'");
    target.ivArrow = finder.castView(view, R.id.iv_arrow, "field 'ivArrow'");
    view = finder.findRequiredView(source, R.id.hys_et, "field 'deliveryEt'");
    target.deliveryEt = finder.castView(view, R.id.hys_et, "field 'deliveryEt'");
    view = finder.findRequiredView(source, R.id.hys_delivery_cb, "field 'deliveryCb'");
    target.deliveryCb = finder.castView(view, R.id.hys_delivery_cb, "field 'deliveryCb'");
    view = finder.findRequiredView(source, R.id.ll_takeout, "field 'llTakeout'");
    target.llTakeout = finder.castView(view, R.id.ll_takeout, "field 'llTakeout'");
    // rvClolor is the exact field name in the activity. This assignment and its description must
    // match it letter for letter.
    view = finder.findRequiredView(source, R.id.rv_color, "field 'rvClolor'");
    target.rvClolor = finder.castView(view, R.id.rv_color, "field 'rvClolor'");
    view = finder.findRequiredView(source, R.id.hys_customer_cb, "field 'hysCustomerCb'");
    target.hysCustomerCb = finder.castView(view, R.id.hys_customer_cb, "field 'hysCustomerCb'");
    view = finder.findRequiredView(source, R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'");
    target.hysPrintBaseCloundCb = finder.castView(view, R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'");
    view = finder.findRequiredView(source, R.id.hys_nets_cb, "field 'hysNetsCb'");
    target.hysNetsCb = finder.castView(view, R.id.hys_nets_cb, "field 'hysNetsCb'");
    view = finder.findRequiredView(source, R.id.hys_food_card_cb, "field 'hysFoodCardCb'");
    target.hysFoodCardCb = finder.castView(view, R.id.hys_food_card_cb, "field 'hysFoodCardCb'");
    view = finder.findRequiredView(source, R.id.serial_port_tv, "field 'serialPortTv'");
    target.serialPortTv = finder.castView(view, R.id.serial_port_tv, "field 'serialPortTv'");
    view = finder.findRequiredView(source, R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'");
    target.hysNetsCreditCb = finder.castView(view, R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'");
    view = finder.findRequiredView(source, R.id.auto_login_et, "field 'autoLoginEt'");
    target.autoLoginEt = finder.castView(view, R.id.auto_login_et, "field 'autoLoginEt'");
    view = finder.findRequiredView(source, R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'");
    target.bootAutoLoginCb = finder.castView(view, R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'");
    // The scroll view holds the block of settings that the activity shows for its type 4 mode.
    view = finder.findRequiredView(source, R.id.hys_scrollview, "field 'hysScrollview'");
    target.hysScrollview = finder.castView(view, R.id.hys_scrollview, "field 'hysScrollview'");
    view = finder.findRequiredView(source, R.id.hys_other_ll, "field 'hysOtherLl'");
    target.hysOtherLl = finder.castView(view, R.id.hys_other_ll, "field 'hysOtherLl'");
    view = finder.findRequiredView(source, R.id.weixin_face_ll, "field 'weixinFaceLl'");
    target.weixinFaceLl = finder.castView(view, R.id.weixin_face_ll, "field 'weixinFaceLl'");
    view = finder.findRequiredView(source, R.id.weixin_face_cb, "field 'weixinFaceCb'");
    target.weixinFaceCb = finder.castView(view, R.id.weixin_face_cb, "field 'weixinFaceCb'");
    view = finder.findRequiredView(source, R.id.hys_discount_cb, "field 'hysDiscountCb'");
    target.hysDiscountCb = finder.castView(view, R.id.hys_discount_cb, "field 'hysDiscountCb'");
    view = finder.findRequiredView(source, R.id.hys_discount_ll, "field 'hysDiscountLl'");
    target.hysDiscountLl = finder.castView(view, R.id.hys_discount_ll, "field 'hysDiscountLl'");
    // The scale barcode row is the sixth and last row given a listener. The activity shows it only
    // when table order is enabled.
    view = finder.findRequiredView(source, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl' and method 'onClick'");
    target.scaleBarcodeSetLl = finder.castView(view, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    target.scaleBarcodeTv = finder.castView(view, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    // The alipay face row and box are the last pair bound. They are referenced from the weixin
    // box's dialog callback, so both must exist before any box is toggled.
    view = finder.findRequiredView(source, R.id.alipay_face_ll, "field 'alipayFaceLl'");
    target.alipayFaceLl = finder.castView(view, R.id.alipay_face_ll, "field 'alipayFaceLl'");
    view = finder.findRequiredView(source, R.id.alipay_face_cb, "field 'alipayFaceCb'");
    target.alipayFaceCb = finder.castView(view, R.id.alipay_face_cb, "field 'alipayFaceCb'");
  }

  /**
   * Clears the fields in the same order bind set them. Any field added to bind also has to be
   * cleared here, or the activity keeps a reference to that view.
   */
  @Override
  public void unbind(T target) {
    // Nulling only drops the activity's references. Listeners already attached stay on the views
    // and are released together with them.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.ipTv = null;
    target.funTv = null;
    target.funLl = null;
    target.hostPrintClientCb = null;
    target.hostPrintClientTableLl = null;
    target.hostIpTv = null;
    target.hostIpLl = null;
    target.startNumLl = null;
    target.serialPortLl = null;
    target.promotionLl = null;
    target.checkoutCb = null;
    target.checkoutLl = null;
    target.clientSettingLl = null;
    target.hysNoDwdhCb = null;
    target.hysNoInputCb = null;
    target.startNumTv = null;
    target.paymentTypeCb = null;
    target.modeCb = null;
    target.ivArrow = null;
    target.deliveryEt = null;
    target.deliveryCb = null;
    target.llTakeout = null;
    target.rvClolor = null;
    target.hysCustomerCb = null;
    target.hysPrintBaseCloundCb = null;
    target.hysNetsCb = null;
    target.hysFoodCardCb = null;
    target.serialPortTv = null;
    target.hysNetsCreditCb = null;
    target.autoLoginEt = null;
    target.bootAutoLoginCb = null;
    target.hysScrollview = null;
    target.hysOtherLl = null;
    target.weixinFaceLl = null;
    target.weixinFaceCb = null;
    target.hysDiscountCb = null;
    target.hysDiscountLl = null;
    target.scaleBarcodeSetLl = null;
    target.scaleBarcodeTv = null;
    target.alipayFaceLl = null;
    target.alipayFaceCb = null;
  }
}
