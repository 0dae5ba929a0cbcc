/*
 * Fills the activity's four view fields from their layout ids in bind and sets them back to null
 * in unbind. bind must run after the layout is set, because each lookup is required and fails when
 * the view is missing.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HysPaySuccessActivity$$ViewBinder<T extends HysPaySuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup passes the field's description, so a missing id is reported with the field
        // it was meant for. castView then gives the view the field's declared type.
        target.backTv = finder.castView((View) finder.findRequiredView(source, R.id.back_home_tv, "field 'backTv'"), R.id.back_home_tv, "field 'backTv'");
        target.hintTv = finder.castView((View) finder.findRequiredView(source, R.id.coupon_hint_tv, "field 'hintTv'"), R.id.coupon_hint_tv, "field 'hintTv'");
        target.llContent = finder.castView((View) finder.findRequiredView(source, R.id.coupon_content_ll, "field 'llContent'"), R.id.coupon_content_ll, "field 'llContent'");
        target.successIcon = finder.castView((View) finder.findRequiredView(source, R.id.success_icon, "field 'successIcon'"), R.id.success_icon, "field 'successIcon'");
    }

    @Override
    public void unbind(T target) {
        // Every bound field is nulled, so the activity stops holding its views.
        target.backTv = null;
        target.hintTv = null;
        target.llContent = null;
        target.successIcon = null;
    }
}
