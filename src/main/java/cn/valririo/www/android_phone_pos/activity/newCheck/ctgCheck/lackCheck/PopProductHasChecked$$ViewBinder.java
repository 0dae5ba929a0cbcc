/*
 * Binds the views of PopProductHasChecked's layout into its fields and wires its OK button, then
 * clears those fields on unbind. bind looks up each required view by id, casts it to the field's
 * type and assigns it. The ok_btn view serves both the okBtn field and a debounced click listener
 * that calls onViewClicked. unbind nulls the same six fields so the activity stops holding the
 * views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import deadline.statebutton.StateButton;

public class PopProductHasChecked$$ViewBinder<T extends PopProductHasChecked> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from source, and castView fails when the
        // view is not of the field's type; the string only names the field in that error.
        target.barcodeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.categoryTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'"), R.id.category_tv, "field 'categoryTv'");
        target.stockTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'"), R.id.stock_tv, "field 'stockTv'");
        // Kept in a local because the same view feeds both the okBtn field and the click listener
        // below.
        View view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = (StateButton) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
        // rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.stockStrTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stock_str_tv, "field 'stockStrTv'"), R.id.stock_str_tv, "field 'stockStrTv'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields set in bind; the click listener stays attached to the view
        // itself.
        target.barcodeTv = null;
        target.nameTv = null;
        target.categoryTv = null;
        target.stockTv = null;
        target.okBtn = null;
        target.stockStrTv = null;
    }
}
