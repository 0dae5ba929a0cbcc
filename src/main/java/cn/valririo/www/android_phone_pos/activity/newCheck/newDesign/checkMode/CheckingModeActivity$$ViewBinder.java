/*
 * Binds the eight views of CheckingModeActivity (title-bar icons and texts, the summary text, the
 * pager and the torch icon) to its package-visible fields through ButterKnife's ViewBinder
 * contract. bind resolves each view by resource id and casts it to the field's declared type.
 * unbind drops every reference again so the views can be released along with the activity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.view.ScrollControlViewPager;

import me.grantland.widget.AutofitTextView;

public class CheckingModeActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv'");
        target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
        target.summaryTv = finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
        view = finder.findRequiredView(source, R.id.svp, "field 'svp'");
        target.svp = finder.castView(view, R.id.svp, "field 'svp'");
        view = finder.findRequiredView(source, R.id.light_iv, "field 'lightIv'");
        target.lightIv = finder.castView(view, R.id.light_iv, "field 'lightIv'");
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.commitTv = null;
        target.rightIv = null;
        target.titleBar = null;
        target.summaryTv = null;
        target.svp = null;
        target.lightIv = null;
    }
}
