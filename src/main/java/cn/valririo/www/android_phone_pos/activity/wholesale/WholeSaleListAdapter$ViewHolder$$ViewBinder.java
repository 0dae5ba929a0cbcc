/*
 * Fills the ten view fields of a wholesale list row holder from the views under a given source,
 * and empties them again on unbind. Each bind step looks the view up by its resource id, then
 * casts it to the field's declared type. The same ten fields are set in bind and nulled in unbind,
 * so a field added to one method must be added to the other.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class WholeSaleListAdapter$ViewHolder$$ViewBinder<T extends WholeSaleListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Uses ButterKnife's findRequiredView, which fails with an exception when the id is absent under
   * source. The quoted field description is carried into that failure's message, so a row layout
   * missing any of these ids fails here rather than later with a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    target.subtractIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'"), R.id.subtract_iv, "field 'subtractIv'");
    target.qtyLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'"), R.id.qty_ll, "field 'qtyLl'");
    target.qtyEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'"), R.id.qty_et, "field 'qtyEt'");
    target.addIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv'"), R.id.add_iv, "field 'addIv'");
    target.attrsTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'"), R.id.attrs_tv, "field 'attrsTv'");
    target.stockTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'"), R.id.stock_tv, "field 'stockTv'");
    target.currentPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPrice'"), R.id.current_price_tv, "field 'currentPrice'");
    target.oldPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPrice'"), R.id.old_price_tv, "field 'oldPrice'");
    // The gift label is cast to AutofitTextView, so the gift_tv view in the row layout must be
    // that widget type or the cast fails.
    target.giftTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'"), R.id.gift_tv, "field 'giftTv'");
  }

  /**
   * Drops every reference the holder took in bind, so the holder no longer points at the row's
   * views once it is unbound.
   */
  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.subtractIv = null;
    target.qtyLl = null;
    target.qtyEt = null;
    target.addIv = null;
    target.attrsTv = null;
    target.stockTv = null;
    target.currentPrice = null;
    target.oldPrice = null;
    target.giftTv = null;
  }
}
