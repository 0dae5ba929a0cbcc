/*
 * Binds the customer recharge screen's thirteen views by id into the activity's fields, and clears
 * those fields again on unbind. bind looks up each view as required and casts it to its field's
 * type. For the two amount rows, money_ll and gift_ll, it also installs a click listener that
 * forwards to the activity's onClick. The fields stay null until bind has run. unbind resets only
 * the field references and leaves the click listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CustomerRechargeActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local view is reused for every lookup. findRequiredView throws if an id is missing,
    // and the description string goes into that error message.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'");
    target.rechargeSymbolTv = finder.castView(view, R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'");
    view = finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv'");
    target.moneyTv = finder.castView(view, R.id.money_tv, "field 'moneyTv'");
    // This description names both the field and onClick because this row serves both. The listener
    // set below uses this same local view before it is reassigned to the next lookup.
    view = finder.findRequiredView(source, R.id.money_ll, "field 'moneyLl' and method 'onClick'");
    target.moneyLl = finder.castView(view, R.id.money_ll, "field 'moneyLl'");
    // ButterKnife's debouncing listener ignores further clicks until the first has been handled,
    // so a burst of taps on the row reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.gift_name_tv, "field 'giftNameTv'");
    target.giftNameTv = finder.castView(view, R.id.gift_name_tv, "field 'giftNameTv'");
    view = finder.findRequiredView(source, R.id.gift_symbol_tv, "field 'giftSymbolTv'");
    target.giftSymbolTv = finder.castView(view, R.id.gift_symbol_tv, "field 'giftSymbolTv'");
    view = finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'");
    target.giftTv = finder.castView(view, R.id.gift_tv, "field 'giftTv'");
    view = finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl' and method 'onClick'");
    target.giftLl = finder.castView(view, R.id.gift_ll, "field 'giftLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.manual_recharge_ll, "field 'manualRechargeLl'");
    target.manualRechargeLl = finder.castView(view, R.id.manual_recharge_ll, "field 'manualRechargeLl'");
    view = finder.findRequiredView(source, R.id.rule_ls, "field 'ruleLs'");
    target.ruleLs = finder.castView(view, R.id.rule_ls, "field 'ruleLs'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the activity no longer holds the views, and any later access to these fields
    // sees null.
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.rechargeSymbolTv = null;
    target.moneyTv = null;
    target.moneyLl = null;
    target.giftNameTv = null;
    target.giftSymbolTv = null;
    target.giftTv = null;
    target.giftLl = null;
    target.manualRechargeLl = null;
    target.ruleLs = null;
    target.keyboardFl = null;
  }
}
