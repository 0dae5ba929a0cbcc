/*
 * Binds the views of one refund list row onto a RefundProductActivity.ProductAdapter.ViewHolder.
 * bind resolves twelve ids under the row view passed as source, casts each one to its field type
 * and assigns it. unbind sets the same twelve fields back to null. The holder's constructor calls
 * ButterKnife.bind, so every row layout the adapter inflates must contain all twelve ids. No
 * listeners are attached here; the adapter sets the click handlers on the quantity controls itself
 * when it binds a row.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.view.NonScrollListView;

import com.android.volley.toolbox.NetworkImageView;

public class RefundProductActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends RefundProductActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required: a missing id stops the bind with an error that names the field.
        target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.priceTv = finder.castView(finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.subtractIv = finder.castView(finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'"), R.id.subtract_iv, "field 'subtractIv'");
        target.qtyEt = finder.castView(finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'"), R.id.qty_et, "field 'qtyEt'");
        target.addIv = finder.castView(finder.findRequiredView(source, R.id.add_iv, "field 'addIv'"), R.id.add_iv, "field 'addIv'");
        target.qtyLl = finder.castView(finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'"), R.id.qty_ll, "field 'qtyLl'");
        target.discountTv = finder.castView(finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
        target.attrsTv = finder.castView(finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'"), R.id.attrs_tv, "field 'attrsTv'");
        // The found view is cast to the field's declared type, so the row layout must use a
        // NonScrollListView for this id.
        target.groupProductLs = finder.castView(finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'"), R.id.group_product_ls, "field 'groupProductLs'");
        target.extLl = finder.castView(finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'"), R.id.ext_ll, "field 'extLl'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears the fields in the same order that bind filled them; a holder used after this
        // point sees only null views.
        target.img = null;
        target.nameTv = null;
        target.priceTv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.qtyLl = null;
        target.discountTv = null;
        target.attrsTv = null;
        target.groupProductLs = null;
        target.extLl = null;
        target.qtyTv = null;
    }
}
