/*
 * Binds the name and quantity text views of one category list row to its holder's fields, and
 * clears both in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CtgCheckSubprojectCreateConfirmActivity$CtgAdapter$ViewHolder$$ViewBinder<T extends CtgCheckSubprojectCreateConfirmActivity.CtgAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.qtyTv = null;
  }
}
