/*
 * Connects each view field of the wholesale activity to its layout view, and sends the clicks of
 * five of those views to the activity's single click handler. bind looks up every view by id,
 * casts it to the field's widget type and assigns it. Where the field is also a click target, bind
 * attaches a debounced listener. unbind later nulls the same eleven fields.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * The bound type T lets the binder assign the activity's package-visible view fields directly and
 * call its onViewClicked method.
 */
public class WholeSaleActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required, so if source has no view with the id, ButterKnife throws and names
     * the field and method from the quoted description. castView fails the same way if the view is
     * not the declared widget type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View scanIvView = (View) finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv' and method 'onViewClicked'");
        target.scanIv = (ImageView) finder.castView(scanIvView, R.id.scan_iv, "field 'scanIv'");
        // The scan, clear-keyword, clear-cart, checkout and remark views all forward to the same
        // onViewClicked, which tells them apart by view id. The debouncing listener drops further
        // clicks until the main thread has handled the current one.
        scanIvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        View clearIvView = (View) finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = (ImageView) finder.castView(clearIvView, R.id.clear_iv, "field 'clearIv'");
        clearIvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        View ClearShoppingCarView = (View) finder.findRequiredView(source, R.id.clear_shoppingcar_iv, "field 'clearShoppingcarIv' and method 'onViewClicked'");
        target.clearShoppingcarIv = (ImageView) finder.castView(ClearShoppingCarView, R.id.clear_shoppingcar_iv, "field 'clearShoppingcarIv'");
        ClearShoppingCarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        // The two lists and the amount and quantity views only display data, so they get a field
        // but no listener.
        target.dataLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'"), R.id.data_ls, "field 'dataLs'");
        target.amountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.qtyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");


        View checkoutBtnView = (View) finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onViewClicked'");
        target.checkoutBtn = (TextView) finder.castView(checkoutBtnView, R.id.checkout_btn, "field 'checkoutBtn'");
        checkoutBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        target.searchLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.search_ls, "field 'searchLs'"), R.id.search_ls, "field 'searchLs'");
        target.keywordEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");

        View remarkTvView = (View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onViewClicked'");
        target.remarkTv = (TextView) finder.castView(remarkTvView, R.id.remark_tv, "field 'remarkTv'");
        remarkTvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.remarkFlagIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'"), R.id.remark_flag_iv, "field 'remarkFlagIv'");
    }

    /**
     * Nulls exactly the eleven fields set in bind, so the activity keeps no view references after
     * unbinding. The click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T activity) {
        activity.scanIv = null;
        activity.clearIv = null;
        activity.clearShoppingcarIv = null;
        activity.dataLs = null;
        activity.amountTv = null;
        activity.qtyTv = null;
        activity.checkoutBtn = null;
        activity.searchLs = null;
        activity.keywordEt = null;
        activity.remarkTv = null;
        activity.remarkFlagIv = null;
    }

}
