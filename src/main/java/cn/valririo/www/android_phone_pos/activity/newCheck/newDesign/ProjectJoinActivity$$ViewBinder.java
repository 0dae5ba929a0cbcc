/*
 * Connects ProjectJoinActivity's view fields to its layout and later releases them. bind looks up
 * each id as a required view, casts it to the field's type and stores it in the target. The join
 * button also gets a click listener that calls the target's onViewClicked. unbind sets the same
 * fields back to null so the activity no longer refers to the views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class ProjectJoinActivity$$ViewBinder<T extends ProjectJoinActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when the layout lacks an id, so every id
   * listed here must exist in the view tree passed as source.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.creator_tv, "field 'creatorTv'");
    target.creatorTv = finder.castView(view, R.id.creator_tv, "field 'creatorTv'");
    view = finder.findRequiredView(source, R.id.create_time_tv, "field 'createTimeTv'");
    target.createTimeTv = finder.castView(view, R.id.create_time_tv, "field 'createTimeTv'");
    view = finder.findRequiredView(source, R.id.product_range_dv, "field 'productRangeDv'");
    // The two divider fields are declared as plain View, so the found view is stored without a
    // cast.
    target.productRangeDv = view;
    view = finder.findRequiredView(source, R.id.range_tv, "field 'rangeTv'");
    target.rangeTv = finder.castView(view, R.id.range_tv, "field 'rangeTv'");
    view = finder.findRequiredView(source, R.id.rang_ll, "field 'rangLl'");
    target.rangLl = finder.castView(view, R.id.rang_ll, "field 'rangLl'");
    view = finder.findRequiredView(source, R.id.check_progress_dv, "field 'checkProgressDv'");
    target.checkProgressDv = view;
    view = finder.findRequiredView(source, R.id.progress_tv, "field 'progressTv'");
    target.progressTv = finder.castView(view, R.id.progress_tv, "field 'progressTv'");
    view = finder.findRequiredView(source, R.id.check_progress_ll, "field 'checkProgressLl'");
    target.checkProgressLl = finder.castView(view, R.id.check_progress_ll, "field 'checkProgressLl'");
    view = finder.findRequiredView(source, R.id.join_btn, "field 'joinBtn' and method 'onViewClicked'");
    target.joinBtn = finder.castView(view, R.id.join_btn, "field 'joinBtn'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap on join calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.disable_tv, "field 'disableTv'");
    target.disableTv = finder.castView(view, R.id.disable_tv, "field 'disableTv'");
  }

  /**
   * Clears every field that bind sets, in the same order.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.nameTv = null;
    target.creatorTv = null;
    target.createTimeTv = null;
    target.productRangeDv = null;
    target.rangeTv = null;
    target.rangLl = null;
    target.checkProgressDv = null;
    target.progressTv = null;
    target.checkProgressLl = null;
    target.joinBtn = null;
    target.disableTv = null;
  }
}
