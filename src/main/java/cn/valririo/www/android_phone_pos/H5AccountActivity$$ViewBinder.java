/*
 * Binds H5AccountActivity's widget fields to the views found by id in the given source and sends
 * clicks on the sync and logout buttons to the activity's onClick. The description string passed
 * with each lookup names the field in the error raised when a required view is absent. unbind
 * releases those same references.
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class H5AccountActivity$$ViewBinder<T extends H5AccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
    target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view = finder.findRequiredView(source, R.id.sync_btn, "field 'syncBtn' and method 'onClick'");
    target.syncBtn = finder.castView(view, R.id.sync_btn, "field 'syncBtn'");
    // The debouncing listener keeps rapid repeat taps from each reaching onClick, so one burst of
    // taps on sync starts at most one attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Logout shares the same onClick as sync; the activity tells the two apart by the view id.
    view = finder.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn' and method 'onClick'");
    target.logoutBtn = finder.castView(view, R.id.logout_btn, "field 'logoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field set in bind, so the activity stops holding views after its layout is gone.
    target.accountTv = null;
    target.syncBtn = null;
    target.logoutBtn = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
  }
}
