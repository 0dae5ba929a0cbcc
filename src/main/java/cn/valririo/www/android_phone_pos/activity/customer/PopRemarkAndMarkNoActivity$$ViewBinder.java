/*
 * Binds PopRemarkAndMarkNoActivity's seven view fields from the layout and forwards clicks on
 * commit_tv to the activity's onClick. Each field is looked up by id as a required view and cast
 * to its declared type. unbind nulls the same seven fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class PopRemarkAndMarkNoActivity$$ViewBinder<T extends PopRemarkAndMarkNoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.rootView = finder.castView((View) finder.findRequiredView(source, R.id.root_ll, "field 'rootView'"), R.id.root_ll, "field 'rootView'");
        target.marknoLl = finder.castView((View) finder.findRequiredView(source, R.id.markno_ll, "field 'marknoLl'"), R.id.markno_ll, "field 'marknoLl'");
        // remarkDv is declared as a plain View, so it is assigned without castView.
        target.remarkDv = (View) finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.markNoEt = finder.castView((View) finder.findRequiredView(source, R.id.markno_et, "field 'markNoEt'"), R.id.markno_et, "field 'markNoEt'");
        target.remarkEt = finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        target.markNoHeaderTv = finder.castView((View) finder.findRequiredView(source, R.id.markno_header_tv, "field 'markNoHeaderTv'"), R.id.markno_header_tv, "field 'markNoHeaderTv'");

        // commit_tv has no field; it is looked up only so the debounced listener that calls
        // onClick can be attached, which is why unbind has nothing to clear for it.
        View view = finder.findRequiredView(source, R.id.commit_tv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the commit listener stays on its view.
        target.rootView = null;
        target.marknoLl = null;
        target.remarkDv = null;
        target.titleTv = null;
        target.markNoEt = null;
        target.remarkEt = null;
        target.markNoHeaderTv = null;
    }
}
