/*
 * Binds the single list view of ScannerCheckFragment's layout to its checkedLs field through
 * ButterKnife, failing when the id is absent. It clears the field on unbind so the fragment drops
 * the view.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class ScannerCheckFragment$$ViewBinder<T extends ScannerCheckFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.checked_ls, "field 'checkedLs'");
        target.checkedLs = (ListView) finder.castView(view, R.id.checked_ls, "field 'checkedLs'");
    }

    @Override
    public void unbind(T target) {
        target.checkedLs = null;
    }
}
