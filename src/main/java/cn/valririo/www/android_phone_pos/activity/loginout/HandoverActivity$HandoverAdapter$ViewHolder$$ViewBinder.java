/*
 * Binds the name and amount text views of a group header row to a ViewHolder; both ids are
 * required, so bind fails if the inflated header layout lacks either, and unbind nulls them.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HandoverActivity$HandoverAdapter$ViewHolder$$ViewBinder<T extends HandoverActivity.HandoverAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.dataTv = finder.castView(finder.findRequiredView(source, R.id.data_tv, "field 'dataTv'"), R.id.data_tv, "field 'dataTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.dataTv = null;
    }
}
