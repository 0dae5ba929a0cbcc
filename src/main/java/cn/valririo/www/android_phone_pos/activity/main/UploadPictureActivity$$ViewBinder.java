/*
 * Binds the views of UploadPictureActivity by id and routes the confirm button's clicks to its
 * onViewClicked. bind must run before the activity touches these fields. Each lookup is required,
 * so a layout missing any of these ids fails during bind. unbind sets the fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class UploadPictureActivity$$ViewBinder<T extends UploadPictureActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = (ImageView) finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = (ImageView) finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.pictureMdfLl = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.picture_mdf_ll, "field 'pictureMdfLl'"), R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        View view;
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onViewClicked'");
        target.mBtnConfirm = (Button) finder.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'");
        // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap calls
        // onViewClicked once instead of starting the upload twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listener set in bind stays on the button view.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.pictureMdfLl = null;
        target.mBtnConfirm = null;
    }
}
