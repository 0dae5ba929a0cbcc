/*
 * Connects the annotated view fields of CustomerDetailActivity to the views of its layout and
 * sends clicks on seven of them to the activity's onClick. bind looks up each id in source with
 * findRequiredView, which fails with the given description text if the view is missing, and then
 * casts the view into the matching field. unbind only clears the fields. Apart from each listener
 * being attached to the view just found, no step depends on another, so the order of the lookups
 * carries no meaning.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Typed on T so one binder can fill any subclass of CustomerDetailActivity. The fields it writes
 * must not be private, because they are assigned directly from this class in the same package.
 */
public class CustomerDetailActivity$$ViewBinder<T extends CustomerDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.customer_iv, "field 'customerIv'");
    target.customerIv = finder.castView(view, R.id.customer_iv, "field 'customerIv'");
    // Each clickable view gets a DebouncingOnClickListener, which ignores repeat clicks that
    // arrive in quick succession. The listener forwards the clicked view, so the single onClick
    // can switch on its id.
    view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
    target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.card_num_tv, "field 'cardNumTv'");
    target.cardNumTv = finder.castView(view, R.id.card_num_tv, "field 'cardNumTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The value_tv id fills the field named telTv. The adapters' row layouts reuse value_tv and
    // name_tv for their own holder fields, but those lookups run inside each row view rather than
    // the activity.
    view = finder.findRequiredView(source, R.id.value_tv, "field 'telTv'");
    target.telTv = finder.castView(view, R.id.value_tv, "field 'telTv'");
    view = finder.findRequiredView(source, R.id.history_order_btn, "field 'historyOrderBtn' and method 'onClick'");
    target.historyOrderBtn = finder.castView(view, R.id.history_order_btn, "field 'historyOrderBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'editBtn' and method 'onClick'");
    target.editBtn = finder.castView(view, R.id.edit_btn, "field 'editBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.detail_gv, "field 'detailGv'");
    target.detailGv = finder.castView(view, R.id.detail_gv, "field 'detailGv'");
    view = finder.findRequiredView(source, R.id.detail_list, "field 'detailList'");
    target.detailList = finder.castView(view, R.id.detail_list, "field 'detailList'");
    view = finder.findRequiredView(source, R.id.recharge_tv, "field 'rechargeTv' and method 'onClick'");
    target.rechargeTv = finder.castView(view, R.id.recharge_tv, "field 'rechargeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pass_product_tv, "field 'passProductTv' and method 'onClick'");
    target.passProductTv = finder.castView(view, R.id.pass_product_tv, "field 'passProductTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shopping_card_tv, "field 'shoppingCardTv' and method 'onClick'");
    target.shoppingCardTv = finder.castView(view, R.id.shopping_card_tv, "field 'shoppingCardTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
    target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are nulled. Listeners attached in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.customerIv = null;
    target.backLl = null;
    target.cardNumTv = null;
    target.nameTv = null;
    target.telTv = null;
    target.historyOrderBtn = null;
    target.editBtn = null;
    target.detailGv = null;
    target.detailList = null;
    target.rechargeTv = null;
    target.passProductTv = null;
    target.shoppingCardTv = null;
    target.chooseBtn = null;
  }
}
