/*
 * Fills a settings row holder's name, option, arrow and root views from one row layout. It runs
 * from the holder's constructor, so each inflated row is searched once and the holder is then kept
 * in the view's tag. unbind clears the four references.
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class H5SettingActivity$SettingAdapter$ViewHolder$$ViewBinder<T extends H5SettingActivity.SettingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.option_tv, "field 'optionTv'");
    target.optionTv = finder.castView(view, R.id.option_tv, "field 'optionTv'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.arrow, "field 'arrow'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.optionTv = null;
    target.arrow = null;
    target.rootLl = null;
  }
}
