/*
 * Binds the value and name texts of one summary-grid cell into a
 * CustomerPropertyAdapter.ViewHolder, looking them up in the cell view passed as source and
 * failing with the description text if either is missing; unbind clears both.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CustomerDetailActivity$CustomerPropertyAdapter$ViewHolder$$ViewBinder<T extends CustomerDetailActivity.CustomerPropertyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.value_tv, "field 'valueTv'");
    target.valueTv = finder.castView(view, R.id.value_tv, "field 'valueTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
  }

  @Override
  public void unbind(T target) {
    target.valueTv = null;
    target.nameTv = null;
  }
}
