/*
 * Connects the activity's annotated view fields to the views in the source that have the matching
 * ids, and releases them again on unbind. bind finds each required view, casts it to the field's
 * type, and stores it on the target. It also attaches a click listener to the confirm row that
 * calls target.onClick. unbind nulls the same seven fields. The target's fields and its confirm
 * click only work after bind has run.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class BuyPassProductActivity$$ViewBinder<T extends BuyPassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.passProductLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_ls, "field 'passProductLs'"), R.id.pass_product_ls, "field 'passProductLs'");
        target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        target.amountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.buyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.buy_tv, "field 'buyTv'"), R.id.buy_tv, "field 'buyTv'");
        // The confirm row is looked up once and used for both the field and the click listener.
        // Its description names both, so an error about a missing view covers both uses.
        View view = (View) finder.findRequiredView(source, R.id.confirm_ll, "field 'confirmLl' and method 'onClick'");
        target.confirmLl = (LinearLayout) finder.castView(view, R.id.confirm_ll, "field 'confirmLl'");
        // ButterKnife's debouncing listener drops repeated clicks that arrive close together, so a
        // fast double tap starts payment selection once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind assigned so the activity stops referencing the views. The
        // confirm row's click listener stays attached.
        target.passProductLs = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.amountTv = null;
        target.buyTv = null;
        target.confirmLl = null;
    }
}
