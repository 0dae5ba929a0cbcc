/*
 * Wires the checkout layout to CheckoutActivity. bind looks up 56 views by resource id, casts each
 * to its field's type and stores it on the target. On 18 of them it installs a listener that
 * forwards taps to the target's single onClick. unbind clears the same 56 fields in the same
 * order. The generic bound lets one binder serve CheckoutActivity and any subclass of it.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

/**
 * Binds CheckoutActivity's @Bind fields and routes the @OnClick views to target.onClick(v).
 */
public class CheckoutActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so nothing is optional. A layout missing any of these
     * ids makes bind throw an IllegalStateException whose message names the field, before the
     * activity can touch a null view.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One variable is reused for every lookup. Each listener must therefore be attached before
        // the next findRequiredView overwrites it, or it lands on the wrong view.
        View view;
        // castView checks the found view against the field type. If amount_cursor were some view
        // that is not an ImageView, bind would throw instead of storing it.
        view = finder.findRequiredView(source, R.id.amount_cursor, "field 'amountCursor'");
        target.amountCursor = (ImageView) finder.castView(view, R.id.amount_cursor, "field 'amountCursor'");
        // This description names both the field and onClick, so a missing amount_ll is reported as
        // breaking the click handler as well.
        view = finder.findRequiredView(source, R.id.amount_ll, "field 'amountLl' and method 'onClick'");
        target.amountLl = (LinearLayout) finder.castView(view, R.id.amount_ll, "field 'amountLl'");
        // DebouncingOnClickListener uses one shared switch. A click that arrives before the
        // re-enable it posts after an earlier click has run is dropped, even on a different view.
        // Two very quick taps on two rows can therefore reach onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view itself is passed on. It is the only thing the shared onClick
                // receives to tell these 18 sources apart.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountSymbolTv = (TextView) finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        // cancelIb is an ImageButton, so the element at cancel_ib must be an ImageButton or a
        // subclass for the cast to pass.
        view = finder.findRequiredView(source, R.id.cancel_ib, "field 'cancelIb' and method 'onClick'");
        target.cancelIb = (ImageButton) finder.castView(view, R.id.cancel_ib, "field 'cancelIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.change_dv, "field 'changeDv'");
        // changeDv is typed as plain View, so it is assigned without castView and any kind of view
        // at change_dv is accepted.
        target.changeDv = view;
        // The change row is bound but gets no listener, unlike the real_take and second_pay rows,
        // so taps on it never reach onClick.
        view = finder.findRequiredView(source, R.id.change_ll, "field 'changeLl'");
        target.changeLl = (LinearLayout) finder.castView(view, R.id.change_ll, "field 'changeLl'");
        view = finder.findRequiredView(source, R.id.change_symbol_tv, "field 'changeSymbolTv'");
        target.changeSymbolTv = (TextView) finder.castView(view, R.id.change_symbol_tv, "field 'changeSymbolTv'");
        view = finder.findRequiredView(source, R.id.change_tv, "field 'changeTv'");
        target.changeTv = (TextView) finder.castView(view, R.id.change_tv, "field 'changeTv'");
        // The id check_cb feeds the field checkIv. Because the description carries the field name,
        // error messages mention checkIv rather than the id's name.
        view = finder.findRequiredView(source, R.id.check_cb, "field 'checkIv'");
        target.checkIv = (ImageView) finder.castView(view, R.id.check_cb, "field 'checkIv'");
        view = finder.findRequiredView(source, R.id.combine_pay_ll, "field 'combinePayLl'");
        target.combinePayLl = (LinearLayout) finder.castView(view, R.id.combine_pay_ll, "field 'combinePayLl'");
        // couponBtn, couponEmptyLl and couponLl each get their own listener, but all three land in
        // the same onClick.
        view = finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onClick'");
        target.couponBtn = (TextView) finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // couponDiscountBtnLl and couponDiscountLl are bound for the activity's own use only;
        // neither gets a listener.
        view = finder.findRequiredView(source, R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'");
        target.couponDiscountBtnLl = (LinearLayout) finder.castView(view, R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'");
        view = finder.findRequiredView(source, R.id.coupon_discount_ll, "field 'couponDiscountLl'");
        target.couponDiscountLl = (LinearLayout) finder.castView(view, R.id.coupon_discount_ll, "field 'couponDiscountLl'");
        view = finder.findRequiredView(source, R.id.coupon_empty_ll, "field 'couponEmptyLl' and method 'onClick'");
        target.couponEmptyLl = (LinearLayout) finder.castView(view, R.id.coupon_empty_ll, "field 'couponEmptyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
        target.couponLl = (LinearLayout) finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'");
        target.couponTv = (TextView) finder.castView(view, R.id.coupon_tv, "field 'couponTv'");
        // deliveryTypeTv is a TextView. setOnClickListener also marks it clickable, so it takes
        // taps even though TextViews are not clickable by default.
        view = finder.findRequiredView(source, R.id.delivery_type_tv, "field 'deliveryTypeTv' and method 'onClick'");
        target.deliveryTypeTv = (TextView) finder.castView(view, R.id.delivery_type_tv, "field 'deliveryTypeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The five cursor images are bound without listeners, so onClick never receives one of
        // them as the clicked view.
        view = finder.findRequiredView(source, R.id.discount_cursor, "field 'discountCursor'");
        target.discountCursor = (ImageView) finder.castView(view, R.id.discount_cursor, "field 'discountCursor'");
        // discountDv is another plain View field, assigned directly like changeDv, payTypeDv and
        // pointDv.
        view = finder.findRequiredView(source, R.id.discount_dv, "field 'discountDv'");
        target.discountDv = view;
        view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
        target.discountLl = (LinearLayout) finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // discountSwitchBtn and discountSwitchEmptyLl are two separate click sources forwarded to
        // the same onClick.
        view = finder.findRequiredView(source, R.id.discount_switch_btn, "field 'discountSwitchBtn' and method 'onClick'");
        target.discountSwitchBtn = (TextView) finder.castView(view, R.id.discount_switch_btn, "field 'discountSwitchBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl' and method 'onClick'");
        target.discountSwitchEmptyLl = (LinearLayout) finder.castView(view, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = (TextView) finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // The ex_money and ex_point views are bound without listeners. Among the point views only
        // pointExTv and pointLl take clicks.
        view = finder.findRequiredView(source, R.id.ex_money_cursor, "field 'exMoneyCursor'");
        target.exMoneyCursor = (ImageView) finder.castView(view, R.id.ex_money_cursor, "field 'exMoneyCursor'");
        view = finder.findRequiredView(source, R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'");
        target.exMoneySymbolTv = (TextView) finder.castView(view, R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'");
        view = finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'");
        target.exMoneyTv = (TextView) finder.castView(view, R.id.ex_money_tv, "field 'exMoneyTv'");
        view = finder.findRequiredView(source, R.id.ex_point_tv, "field 'exPointTv'");
        target.exPointTv = (TextView) finder.castView(view, R.id.ex_point_tv, "field 'exPointTv'");
        // guiderTv, like outerCustomerTv and remarkTv, is a TextView whose taps are forwarded to
        // onClick.
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = (TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // keyboardFl is cast to FrameLayout, so the layout must put a FrameLayout or a subclass at
        // keyboard_fl.
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = (FrameLayout) finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv' and method 'onClick'");
        target.numberTv = (TextView) finder.castView(view, R.id.number_tv, "field 'numberTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'");
        target.originalAmountTv = (TextView) finder.castView(view, R.id.original_amount_tv, "field 'originalAmountTv'");
        view = finder.findRequiredView(source, R.id.outer_customer_tv, "field 'outerCustomerTv' and method 'onClick'");
        target.outerCustomerTv = (TextView) finder.castView(view, R.id.outer_customer_tv, "field 'outerCustomerTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // payMethodRv is cast to the support-library RecyclerView. A layout using another
        // RecyclerView class at pay_method_rv fails the cast when bind runs.
        view = finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'");
        target.payMethodRv = (RecyclerView) finder.castView(view, R.id.pay_method_rv, "field 'payMethodRv'");
        view = finder.findRequiredView(source, R.id.pay_type_dv, "field 'payTypeDv'");
        target.payTypeDv = view;
        view = finder.findRequiredView(source, R.id.point_dv, "field 'pointDv'");
        target.pointDv = view;
        // pointExTv and pointLl both forward to onClick, which only learns which one was tapped
        // from the view it is passed.
        view = finder.findRequiredView(source, R.id.point_ex_tv, "field 'pointExTv' and method 'onClick'");
        target.pointExTv = (TextView) finder.castView(view, R.id.point_ex_tv, "field 'pointExTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.point_ll, "field 'pointLl' and method 'onClick'");
        target.pointLl = (LinearLayout) finder.castView(view, R.id.point_ll, "field 'pointLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // printCb gets no listener of its own; of the print views, only printLl forwards taps.
        view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
        target.printCb = (ImageView) finder.castView(view, R.id.print_cb, "field 'printCb'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = (LinearLayout) finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view = finder.findRequiredView(source, R.id.real_take_cursor, "field 'realTakeCursor'");
        target.realTakeCursor = (ImageView) finder.castView(view, R.id.real_take_cursor, "field 'realTakeCursor'");
        // realTakeLl takes clicks, while the realTake text, symbol and cursor views bound around
        // it get no listeners.
        view = finder.findRequiredView(source, R.id.real_take_ll, "field 'realTakeLl' and method 'onClick'");
        target.realTakeLl = (LinearLayout) finder.castView(view, R.id.real_take_ll, "field 'realTakeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.real_take_str_tv, "field 'realTakeStrTv'");
        target.realTakeStrTv = (TextView) finder.castView(view, R.id.real_take_str_tv, "field 'realTakeStrTv'");
        view = finder.findRequiredView(source, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
        target.realTakeSymbolTv = (TextView) finder.castView(view, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
        view = finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
        target.realTakeTv = (TextView) finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = (TextView) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // reverseTv is bound for reading and updating only; it gets no listener.
        view = finder.findRequiredView(source, R.id.reverse_tv, "field 'reverseTv'");
        target.reverseTv = (TextView) finder.castView(view, R.id.reverse_tv, "field 'reverseTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.second_pay_cursor, "field 'secondPayCursor'");
        target.secondPayCursor = (ImageView) finder.castView(view, R.id.second_pay_cursor, "field 'secondPayCursor'");
        // secondPayLl is the last of the 18 click sources. Like amountLl and realTakeLl, it is a
        // LinearLayout whose taps go to onClick.
        view = finder.findRequiredView(source, R.id.second_pay_ll, "field 'secondPayLl' and method 'onClick'");
        target.secondPayLl = (LinearLayout) finder.castView(view, R.id.second_pay_ll, "field 'secondPayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'");
        target.secondPaySymbolTv = (TextView) finder.castView(view, R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'");
        view = finder.findRequiredView(source, R.id.second_pay_tv, "field 'secondPayTv'");
        target.secondPayTv = (TextView) finder.castView(view, R.id.second_pay_tv, "field 'secondPayTv'");
        view = finder.findRequiredView(source, R.id.second_str_tv, "field 'secondStrTv'");
        target.secondStrTv = (TextView) finder.castView(view, R.id.second_str_tv, "field 'secondStrTv'");
        // titleTv's field type is AutofitTextView, so castView fails at bind if title_tv in the
        // layout is a plain TextView.
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    }

    /**
     * Sets each of the 56 fields bound above back to null, so the activity holds no view
     * references after unbind. Only the fields are cleared; the click listeners set in bind stay
     * on the views.
     */
    @Override
    public void unbind(T target) {
        // Any field added to bind needs a matching null here, or the activity keeps that view
        // after unbind.
        target.amountCursor = null;
        target.amountLl = null;
        target.amountSymbolTv = null;
        target.amountTv = null;
        target.cancelIb = null;
        target.changeDv = null;
        target.changeLl = null;
        target.changeSymbolTv = null;
        target.changeTv = null;
        target.checkIv = null;
        target.combinePayLl = null;
        target.couponBtn = null;
        target.couponDiscountBtnLl = null;
        target.couponDiscountLl = null;
        target.couponEmptyLl = null;
        target.couponLl = null;
        target.couponTv = null;
        target.deliveryTypeTv = null;
        target.discountCursor = null;
        target.discountDv = null;
        target.discountLl = null;
        target.discountSwitchBtn = null;
        target.discountSwitchEmptyLl = null;
        target.discountTv = null;
        target.exMoneyCursor = null;
        target.exMoneySymbolTv = null;
        target.exMoneyTv = null;
        target.exPointTv = null;
        target.guiderTv = null;
        target.keyboardFl = null;
        target.leftIv = null;
        target.numberTv = null;
        target.originalAmountTv = null;
        target.outerCustomerTv = null;
        target.payMethodRv = null;
        target.payTypeDv = null;
        target.pointDv = null;
        target.pointExTv = null;
        target.pointLl = null;
        target.printCb = null;
        target.printLl = null;
        target.printTv = null;
        target.realTakeCursor = null;
        target.realTakeLl = null;
        target.realTakeStrTv = null;
        target.realTakeSymbolTv = null;
        target.realTakeTv = null;
        target.remarkTv = null;
        target.reverseTv = null;
        target.rightIv = null;
        target.secondPayCursor = null;
        target.secondPayLl = null;
        target.secondPaySymbolTv = null;
        target.secondPayTv = null;
        target.secondStrTv = null;
        target.titleTv = null;
    }
}
