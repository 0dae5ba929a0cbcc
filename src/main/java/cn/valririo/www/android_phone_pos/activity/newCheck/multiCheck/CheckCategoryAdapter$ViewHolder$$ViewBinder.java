/*
 * Binds the four views of one category row into a CheckCategoryAdapter.ViewHolder and clears them
 * on unbind. Each view is looked up by id in source and cast to its field's type, and a missing id
 * or wrong type raises an error that names the field.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class CheckCategoryAdapter$ViewHolder$$ViewBinder<T extends CheckCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public CheckCategoryAdapter$ViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.checkedTv = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.checked_tv, "field 'checkedTv'"), R.id.checked_tv, "field 'checkedTv'");
        target.qtyTv = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        target.arrowIv = (ImageView) finder.castView((View)finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'"), R.id.arrow_iv, "field 'arrowIv'");
    }

    @Override
    public void unbind(T target) {
        // Nulls only what bind set; the holder's position field is left unchanged.
        target.nameTv = null;
        target.checkedTv = null;
        target.qtyTv = null;
        target.arrowIv = null;
    }
}
