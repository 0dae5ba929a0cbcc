/*
 * Wires the views of a MainActivity layout into the activity's fields and routes taps on selected
 * views to its onClick. For each id, bind finds the view under source, casts it to the field's
 * type and stores it on target. For clickable ids it also attaches a debouncing listener that
 * forwards the tapped view to target.onClick. unbind later sets every field that bind filled back
 * to null. The class follows ButterKnife's ViewBinder contract, so bind must run after the layout
 * exists and before any of these fields are read.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * The type bound lets the same binder serve MainActivity and any subclass of it. Fields are
 * written on target directly from this class in the same package, so none of them can be private.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are looked up in, and finder does that lookup. Each
   * findRequiredView throws if its id is absent. A layout lacking any of these ids therefore fails
   * here, and fields assigned before the failing id stay set because the steps run in order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup. Each setOnClickListener call below acts on
    // whatever view the lookup just before it returned, so a listener must stay directly after its
    // own findRequiredView.
    View view;
    // The description string only feeds the error message thrown when the view is missing or has
    // the wrong type. It names the field or method that needed the view.
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    // castView converts the found View to the field's declared type. A layout element of an
    // incompatible class fails here at bind time rather than later when the field is used.
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    // Ids whose description names both a field and 'onClick' are stored and also made clickable.
    // The combined description makes an error for a missing view report both uses.
    view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
    target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
    // DebouncingOnClickListener drops a tap that arrives before the main thread has re-enabled it
    // after the previous one. Its guard is shared by all such listeners, so a quick double tap, or
    // two taps on different views in the same frame, yields a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        // Every clickable view forwards to the same target.onClick with the tapped view as
        // argument, so that one handler has to tell the sources apart itself, for example by
        // v.getId().
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
    target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    target.ntfMsgTv = finder.castView(view, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    view = finder.findRequiredView(source, R.id.ntf_close_iv, "field 'ntfCloseIv' and method 'onClick'");
    target.ntfCloseIv = finder.castView(view, R.id.ntf_close_iv, "field 'ntfCloseIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ntf_ll, "field 'ntfLl' and method 'onClick'");
    target.ntfLl = finder.castView(view, R.id.ntf_ll, "field 'ntfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_tv_clear, "field 'rightTvClear' and method 'onClick'");
    target.rightTvClear = finder.castView(view, R.id.right_tv_clear, "field 'rightTvClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
    target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
    view = finder.findRequiredView(source, R.id.hang_get_iv, "field 'hangGetIv' and method 'onClick'");
    target.hangGetIv = finder.castView(view, R.id.hang_get_iv, "field 'hangGetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.no_code_iv, "field 'noCodeIv' and method 'onClick'");
    target.noCodeIv = finder.castView(view, R.id.no_code_iv, "field 'noCodeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'onClick'");
    target.searchIv = finder.castView(view, R.id.search_iv, "field 'searchIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
    // The found view is stored as a plain View with no castView, so no type check is made and any
    // view class at this id is accepted.
    target.titleBarLeftDv = view;
    view = finder.findRequiredView(source, R.id.serving_iv, "field 'servingIv'");
    target.servingIv = finder.castView(view, R.id.serving_iv, "field 'servingIv'");
    view = finder.findRequiredView(source, R.id.serving_qty_tv, "field 'servingQtyTv'");
    target.servingQtyTv = finder.castView(view, R.id.serving_qty_tv, "field 'servingQtyTv'");
    view = finder.findRequiredView(source, R.id.serving_ll, "field 'servingLl' and method 'onClick'");
    target.servingLl = finder.castView(view, R.id.serving_ll, "field 'servingLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.car_info_rl, "field 'carInfoRl'");
    target.carInfoRl = finder.castView(view, R.id.car_info_rl, "field 'carInfoRl'");
    view = finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
    target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
    view = finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
    target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
    // The field name qtyTv does not follow the id all_qty_tv. The id is what must exist in the
    // layout; the field name only appears in error messages.
    view = finder.findRequiredView(source, R.id.all_qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.all_qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
    target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
    view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'");
    target.rlBottom = finder.castView(view, R.id.rl_bottom, "field 'rlBottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hys_setting, "field 'hysSetting' and method 'onClick'");
    target.hysSetting = finder.castView(view, R.id.hys_setting, "field 'hysSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hys_title_bar, "field 'hysTitleBar'");
    target.hysTitleBar = finder.castView(view, R.id.hys_title_bar, "field 'hysTitleBar'");
    view = finder.findRequiredView(source, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    target.hysTitleBarRv = finder.castView(view, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    view = finder.findRequiredView(source, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    target.takeoutNtfMsgTv = finder.castView(view, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.takeout_ntf_ll, "field 'takeoutNtfLl' and method 'onClick'");
    target.takeoutNtfLl = finder.castView(view, R.id.takeout_ntf_ll, "field 'takeoutNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The discard views here are only stored for display. Of this group, only discardListBtn below
    // gets a listener.
    view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
    target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
    view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
    target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // checkoutBtn is only stored, with no listener, while checkoutTv further down is both stored
    // and made clickable.
    view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn'");
    target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
    view = finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'");
    target.carRl = finder.castView(view, R.id.car_rl, "field 'carRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
    target.hangTv = finder.castView(view, R.id.hang_tv, "field 'hangTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
    target.checkoutTv = finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The quick checkout views are only stored; none of them gets a listener in this binder.
    view = finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    target.quickBottomRl = finder.castView(view, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    view = finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    target.quickCheckoutRl = finder.castView(view, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    view = finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'");
    target.quickQtyTv = finder.castView(view, R.id.quick_qty_tv, "field 'quickQtyTv'");
    view = finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    target.quickCurrencyTv = finder.castView(view, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    view = finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'");
    target.quickAmountTv = finder.castView(view, R.id.quick_amount_tv, "field 'quickAmountTv'");
    view = finder.findRequiredView(source, R.id.net_status_iv, "field 'netStatusIv' and method 'onClick'");
    target.netStatusIv = finder.castView(view, R.id.net_status_iv, "field 'netStatusIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This id gets a click listener but no field, so unbind has nothing to clear for it. The id
    // must still be present in the layout, or bind throws here after every field above has been
    // assigned.
    view = finder.findRequiredView(source, R.id.takeout_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Reached through ButterKnife.unbind(target) to drop the activity's references to its views. It
   * only nulls fields; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    // After this call every bound field is null, so code that reads any of them after unbind will
    // throw NullPointerException unless it checks for null.
    target.ctgLs = null;
    target.ctgLl = null;
    target.productLs = null;
    target.shoppingCardLl = null;
    target.amountSymbolTv = null;
    target.amountTv = null;
    target.titleBar = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.operaLl = null;
    target.ntfMsgTv = null;
    target.ntfCloseIv = null;
    target.ntfLl = null;
    target.rightTv = null;
    target.rightTvClear = null;
    target.mainCarIv = null;
    target.hangGetIv = null;
    target.noCodeIv = null;
    target.searchIv = null;
    target.titleBarLeftDv = null;
    target.servingIv = null;
    target.servingQtyTv = null;
    target.servingLl = null;
    target.productLsHeaderTv = null;
    target.carInfoRl = null;
    target.qtyAmountTv = null;
    target.llCheckoutBtn = null;
    target.rlMain = null;
    target.productGv = null;
    target.qtyTv = null;
    target.carIv = null;
    target.rlBottom = null;
    target.hysSetting = null;
    target.hysTitleBar = null;
    target.hysTitleBarRv = null;
    target.takeoutNtfMsgTv = null;
    target.takeoutNtfLl = null;
    target.discardBottomLl = null;
    target.discardTypeQuantityTv = null;
    target.discardQuantityTv = null;
    target.discardAmountTv = null;
    target.discardListBtn = null;
    target.checkoutBtn = null;
    target.carRl = null;
    target.hangTv = null;
    target.checkoutTv = null;
    target.quickBottomRl = null;
    target.quickCheckoutRl = null;
    target.quickQtyTv = null;
    target.quickCurrencyTv = null;
    target.quickAmountTv = null;
    // The list mirrors bind's fields one for one. A field added to bind but not added here keeps
    // its view reachable from the activity after unbind.
    target.netStatusIv = null;
  }
}
