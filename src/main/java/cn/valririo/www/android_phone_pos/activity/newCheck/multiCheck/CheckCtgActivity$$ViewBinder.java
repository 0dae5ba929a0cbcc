/*
 * Binds CheckCtgActivity's title-bar views and its list from the layout into the activity's
 * fields, and clears them in unbind. Each lookup requires the id to be present in source and the
 * view to match its field's type, and otherwise fails with an error naming the field.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class CheckCtgActivity$$ViewBinder<T extends CheckCtgActivity> implements ButterKnife.ViewBinder<T> {
    public CheckCtgActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = (ImageView) finder.castView((View)finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView((View)finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = (ImageView) finder.castView((View)finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.lv = (ListView) finder.castView((View)finder.findRequiredView(source, R.id.lv, "field 'lv'"), R.id.lv, "field 'lv'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the four fields that bind assigned.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.lv = null;
    }
}
