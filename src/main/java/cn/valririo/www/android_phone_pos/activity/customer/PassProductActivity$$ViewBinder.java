/*
 * Binds the pass-product screen's title bar views, card list and confirm button into the
 * activity's fields by resource id. It also routes confirm taps to the activity's onClick through
 * a debouncing listener, and unbind clears the bound fields again.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class PassProductActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View 1.
        View view1 = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // findRequiredView fails when the id is missing from the layout, and castView fails when
        // the view is not the declared type, so the layout and the field types must stay in step.
        target.leftIv = (ImageView) finder.castView(view1, R.id.left_iv, "field 'leftIv'");

        // View 2.
        View view2 = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view2, R.id.title_tv, "field 'titleTv'");

        // View 3.
        View view3 = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = (TextView) finder.castView(view3, R.id.right_tv, "field 'rightTv'");

        // View 4.
        View view4 = finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'");
        target.cardLs = (ListView) finder.castView(view4, R.id.card_ls, "field 'cardLs'");

        // View 5.
        View view5 = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        // The confirm view becomes both the okBtn field and the click source; the debouncing
        // listener ignores rapid repeat taps before it calls target.onClick.
        target.okBtn = (TextView) finder.castView(view5, R.id.ok_btn, "field 'okBtn'");
        ((View) view5).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to its views; any use of these fields
        // after unbind sees null.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.cardLs = null;
        target.okBtn = null;
    }
}
