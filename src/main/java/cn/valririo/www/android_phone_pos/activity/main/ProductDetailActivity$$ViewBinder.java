/*
 * Connects ProductDetailActivity's view fields and its single onClick handler to the inflated
 * layout. bind goes through the layout ids one by one. For each id, finder.findRequiredView
 * locates the view in source and finder.castView stores it in the matching field of target. For
 * each clickable id it also installs a DebouncingOnClickListener that forwards to target.onClick,
 * so every tappable control on the screen ends in that one switch. unbind later sets every stored
 * field back to null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * T is bounded by ProductDetailActivity, so target exposes the package-private fields written
 * here; this is why the class lives in the same package as the activity.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local view is reused for every lookup, and each click listener is attached right
        // after its lookup, before view is reassigned, so each lookup and its listener must stay
        // together in this order.
        View view;
        // R.id.image resolves through the import to the same R class that the fully qualified
        // references below name.
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.current_price_tv, "field 'currentPriceTv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.old_price_tv, "field 'oldPriceTv'");
        // The discount entry is both stored and made clickable; the description names both roles
        // so the error message says which binding needed the view.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.discount_tv, "field 'discountTv' and method 'onClick'");
        target.discountTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.discount_tv, "field 'discountTv'");
        // DebouncingOnClickListener drops a click that arrives before the main thread has
        // re-enabled clicks after the previous one, which keeps a quick double tap from reaching
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The tag list gets no listener here; its chips set their own listeners inside the
        // activity's adapter.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.tag_rcv, "field 'tagRcv'");
        // guiderTv, remarkTv and chooseBtn each forward to the same onClick, which branches on the
        // view id.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // closeIv is only stored; closing the screen is handled by the close_ll listener at the
        // end of bind.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.close_iv, "field 'closeIv'");
        target.closeIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.close_iv, "field 'closeIv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        target.subtractIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The quantity field is clickable too; onClick uses that tap to switch on its input type
        // and raise the keyboard.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        target.qtyEt = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.add_iv, "field 'addIv' and method 'onClick'");
        target.addIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The root layout also forwards taps, which onClick uses to hide the keyboard when it is
        // showing.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The flag icons below are stored without listeners; the activity only toggles their
        // visibility.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.img_rl, "field 'imgRl'");
        target.imgRl = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.img_rl, "field 'imgRl'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.discount_flag_iv, "field 'discountFlagIv'");
        target.discountFlagIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.discount_flag_iv, "field 'discountFlagIv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.guider_flag_iv, "field 'guiderFlagIv'");
        target.guiderFlagIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.guider_flag_iv, "field 'guiderFlagIv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.remark_flag_iv, "field 'remarkFlagIv'");
        // The ordinary and wholesale blocks are both bound whatever the mode; the activity hides
        // one of them at run time.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        target.notWholesaleLl = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        target.wholesaleCurrentPriceTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        target.wholesaleOldPriceTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        // The wholesale plus and minus buttons share the onClick cases of the ordinary plus and
        // minus buttons.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv' and method 'onClick'");
        target.wholesaleSubtractIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // wholesaleQtyEt is only stored, unlike qtyEt, so tapping it never reaches onClick.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        target.wholesaleQtyEt = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_add_iv, "field 'wholesaleAddIv' and method 'onClick'");
        target.wholesaleAddIv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_add_iv, "field 'wholesaleAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The gift label forwards to onClick, which opens the gift editor.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_gift_tv, "field 'wholesaleGiftTv' and method 'onClick'");
        target.wholesaleGiftTv = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_gift_tv, "field 'wholesaleGiftTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_ll, "field 'wholesaleLl'");
        target.wholesaleLl = finder.castView(view, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.wholesale_ll, "field 'wholesaleLl'");
        // close_ll has no field; it is looked up only to attach the listener, which is why its
        // description names just the method.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.selfhelpH5.R.id.close_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears every field that bind filled, so target keeps no references to views after unbinding.
     * close_ll needs no entry because it was never stored. The click listeners are left on the
     * views.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.nameTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.discountTv = null;
        target.tagRcv = null;
        target.guiderTv = null;
        target.remarkTv = null;
        target.chooseBtn = null;
        target.closeIv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.rootLl = null;
        target.imgRl = null;
        target.discountFlagIv = null;
        target.guiderFlagIv = null;
        target.remarkFlagIv = null;
        target.notWholesaleLl = null;
        target.wholesaleCurrentPriceTv = null;
        target.wholesaleOldPriceTv = null;
        target.wholesaleSubtractIv = null;
        target.wholesaleQtyEt = null;
        target.wholesaleAddIv = null;
        target.wholesaleGiftTv = null;
        target.wholesaleLl = null;
    }
}
