/*
 * Finds the settings list and the title-bar views by id in the source and assigns them to
 * H5SettingActivity's fields. No click listener is attached here; menu taps go through the list's
 * item listener set in onCreate. unbind nulls the four fields.
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class H5SettingActivity$$ViewBinder<T extends H5SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_ls, "field 'menuLs'");
    target.menuLs = finder.castView(view, R.id.menu_ls, "field 'menuLs'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
  }

  @Override
  public void unbind(T target) {
    target.menuLs = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
  }
}
