/*
 * Connects the sub-plan confirmation screen's layout views to the activity's fields. bind looks up
 * each required view by id in source, casts it to the field's type and assigns it. Three of these
 * views, the name row, the modify text and the create button, also get a click listener that
 * forwards to the activity's onViewClicked. unbind sets the same ten fields back to null. bind
 * must run before the activity reads any of these fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import deadline.statebutton.StateButton;

import me.grantland.widget.AutofitTextView;

public class CtgCheckSubprojectCreateConfirmActivity$$ViewBinder<T extends CtgCheckSubprojectCreateConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and, for clickable views, the method, so a failed
    // lookup reports which binding was missing from the layout.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.project_name_tv, "field 'projectNameTv'");
    target.projectNameTv = finder.castView(view, R.id.project_name_tv, "field 'projectNameTv'");
    view = finder.findRequiredView(source, R.id.name_ll, "field 'nameLl' and method 'onViewClicked'");
    target.nameLl = finder.castView(view, R.id.name_ll, "field 'nameLl'");
    // DebouncingOnClickListener drops rapid repeat clicks before doClick runs, so onViewClicked
    // sees at most one of a burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.scope_tv, "field 'scopeTv'");
    target.scopeTv = finder.castView(view, R.id.scope_tv, "field 'scopeTv'");
    view = finder.findRequiredView(source, R.id.mdf_tv, "field 'mdfTv' and method 'onViewClicked'");
    target.mdfTv = finder.castView(view, R.id.mdf_tv, "field 'mdfTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.scope_ll, "field 'scopeLl'");
    target.scopeLl = finder.castView(view, R.id.scope_ll, "field 'scopeLl'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onViewClicked'");
    target.createBtn = finder.castView(view, R.id.create_btn, "field 'createBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Nulls every field that bind assigned, so the activity stops holding view references once the
   * binding is released.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.projectNameTv = null;
    target.nameLl = null;
    target.scopeTv = null;
    target.mdfTv = null;
    target.scopeLl = null;
    target.lv = null;
    target.createBtn = null;
  }
}
