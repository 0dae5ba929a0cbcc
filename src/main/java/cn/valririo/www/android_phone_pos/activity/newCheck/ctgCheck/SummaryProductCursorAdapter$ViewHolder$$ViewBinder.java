/*
 * Sets the five TextView fields of SummaryProductCursorAdapter.ViewHolder from a row view, and
 * nulls them again on unbind. ButterKnife finds this class when the holder's constructor calls
 * ButterKnife.bind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class SummaryProductCursorAdapter$ViewHolder$$ViewBinder<T extends SummaryProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each required lookup fails with the quoted field name if the layout lacks the id. The
        // holder's constructor can therefore read stockTv right after binding.
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'");
        target.stockTv = finder.castView(view, R.id.checked_stock_tv, "field 'stockTv'");
        view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
        target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
        view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
        target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the holder keeps no row views, and any later use of these fields throws a
        // NullPointerException.
        target.barcodeTv = null;
        target.nameTv = null;
        target.stockTv = null;
        target.extTv = null;
        target.originalStockTv = null;
    }
}
