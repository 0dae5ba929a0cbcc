/*
 * Binds the seven views of one MainRetailAdapter row into its ViewHolder fields. bind looks up
 * each id under source, casts the view and stores it, and unbind sets the same fields back to
 * null. No click listeners are attached, so this binder makes no view in the row clickable.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class MainRetailAdapter$ViewHolder$$ViewBinder<T extends MainRetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind(this, view) in ViewHolder's constructor.
   * Every id must therefore exist in that row layout, or findRequiredView throws while the holder
   * is being created.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promotion_iv, "field 'promotionIv'");
    target.promotionIv = finder.castView(view, R.id.promotion_iv, "field 'promotionIv'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.multiple_tv, "field 'multipleTv'");
    target.multipleTv = finder.castView(view, R.id.multiple_tv, "field 'multipleTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'");
    target.subtotalTv = finder.castView(view, R.id.subtotal_tv, "field 'subtotalTv'");
  }

  @Override public void unbind(T target) {
    target.promotionIv = null;
    target.barcodeTv = null;
    target.priceTv = null;
    target.multipleTv = null;
    target.qtyTv = null;
    target.nameTv = null;
    target.subtotalTv = null;
  }
}
