/*
 * Binds the seven views of a BuyShoppingCardActivity to its fields and clears them again on
 * unbind. bind looks each view up by id as required, casts it to the field's type, and sends taps
 * on the confirm container to the activity's onClick. unbind nulls the same seven fields, so any
 * field added to or removed from bind must be changed here too.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class BuyShoppingCardActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'");
    target.cardLs = finder.castView(view, R.id.card_ls, "field 'cardLs'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.buy_tv, "field 'buyTv'");
    target.buyTv = finder.castView(view, R.id.buy_tv, "field 'buyTv'");
    // The description names both the field and the click method, so a failed lookup reports both
    // uses of this view.
    view = finder.findRequiredView(source, R.id.confirm_ll, "field 'confirmLl' and method 'onClick'");
    target.confirmLl = finder.castView(view, R.id.confirm_ll, "field 'confirmLl'");
    // The debouncing listener filters rapid repeated taps before it calls the activity, which
    // limits duplicate pay-method screens from one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Dropping the view references after unbind stops the activity from holding views of a layout
    // it no longer shows.
    target.cardLs = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.amountTv = null;
    target.buyTv = null;
    target.confirmLl = null;
  }
}
