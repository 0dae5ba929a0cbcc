/*
 * Looks up each form widget of CustomerAddActivity by id, casts it to the type of the matching
 * field and stores it on the target. Seven of these views also get a click listener that forwards
 * to the activity's single onClick method, which tells them apart by view id. unbind clears the
 * same fields again, so the fields hold views only between a bind call and the next unbind call.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import com.andreabaccega.widget.FormEditText;

import me.grantland.widget.AutofitTextView;

/**
 * Generic over T so the same binding code serves CustomerAddActivity and any subclass; it writes
 * the target's fields directly, so those fields must not be private.
 */
public class CustomerAddActivity$$ViewBinder<T extends CustomerAddActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    @SuppressWarnings("unchecked")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One local is reused for every lookup, so each listener below is attached to the view
        // found just before it.
        View view;
        view = (View) finder.findRequiredView(source, R.id.card_num_et, "field 'cardNumEt'");
        target.cardNumEt = (FormEditText) finder.castView(view, R.id.card_num_et, "field 'cardNumEt'");
        // The description names both a field and a method because this view is stored and also
        // given a click listener.
        view = (View) finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
        target.ctgTv = (TextView) finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
        // The debouncing listener drops clicks that come in quick succession. doClick passes the
        // clicked view on, so onClick can choose its branch by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = (FormEditText) finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = (View) finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
        target.telEt = (FormEditText) finder.castView(view, R.id.tel_et, "field 'telEt'");
        view = (View) finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'");
        target.pswEt = (FormEditText) finder.castView(view, R.id.psw_et, "field 'pswEt'");
        // Tapping the birthday text opens a date picker in onClick, so this view needs both the
        // field and the listener.
        view = (View) finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
        target.birthdayTv = (TextView) finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        // The expiry date text opens its own date picker through the same onClick handler.
        view = (View) finder.findRequiredView(source, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
        target.expiryDateTv = (TextView) finder.castView(view, R.id.expiryDate_tv, "field 'expiryDateTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'");
        target.addrEt = (FormEditText) finder.castView(view, R.id.addr_et, "field 'addrEt'");
        view = (View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = (FormEditText) finder.castView(view, R.id.remark_et, "field 'remarkEt'");
        // action_tv is the confirm control, and its click leads to submitCustomer. The debounce
        // filters back-to-back taps before they reach it.
        view = (View) finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
        target.actionTv = (TextView) finder.castView(view, R.id.action_tv, "field 'actionTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        // The two clear icons below empty their date fields through onClick, and each icon hides
        // itself when clicked.
        view = (View) finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
        target.expClearIv = (ImageView) finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
        target.birthdayClearIv = (ImageView) finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.discount_et, "field 'discountEt'");
        target.discountEt = (FormEditText) finder.castView(view, R.id.discount_et, "field 'discountEt'");
        view = (View) finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
        target.qqEt = (FormEditText) finder.castView(view, R.id.qq_et, "field 'qqEt'");
        view = (View) finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
        target.emailEt = (FormEditText) finder.castView(view, R.id.email_et, "field 'emailEt'");
        // The spinner gets no click listener here; the activity sets its item-selected listener
        // itself in onCreate.
        view = (View) finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'");
        target.creditSp = (Spinner) finder.castView(view, R.id.credit_sp, "field 'creditSp'");
        view = (View) finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv'");
        target.creditDownIv = (ImageView) finder.castView(view, R.id.credit_down_iv, "field 'creditDownIv'");
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        // The title is cast to AutofitTextView, so the layout must declare that widget class for
        // castView to pass.
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = (View) finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'");
        target.creditLl = (LinearLayout) finder.castView(view, R.id.credit_ll, "field 'creditLl'");
        view = (View) finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
        target.ctgLl = (LinearLayout) finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
        // ctgView, creditView and guiderView are plain View fields, so they are assigned with no
        // cast; the activity only toggles their visibility.
        view = (View) finder.findRequiredView(source, R.id.ctg_view, "field 'ctgView'");
        target.ctgView = view;
        view = (View) finder.findRequiredView(source, R.id.credit_view, "field 'creditView'");
        target.creditView = view;
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view = (View) finder.findRequiredView(source, R.id.guider_view, "field 'guiderView'");
        target.guiderView = view;
        // guider_tv opens the guider chooser in onClick, so it is the last view here that gets a
        // listener.
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = (TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        // The credit limit row and field are only bound here; the spinner listener in the activity
        // decides whether they are visible.
        view = (View) finder.findRequiredView(source, R.id.creditlimit_et, "field 'creditlimitEt'");
        target.creditlimitEt = (FormEditText) finder.castView(view, R.id.creditlimit_et, "field 'creditlimitEt'");
        view = (View) finder.findRequiredView(source, R.id.creditlimit_ll, "field 'creditlimitLl'");
        target.creditlimitLl = (LinearLayout) finder.castView(view, R.id.creditlimit_ll, "field 'creditlimitLl'");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void unbind(T target){

        target.cardNumEt = null;
        target.ctgTv = null;
        target.nameEt = null;
        target.telEt = null;
        target.pswEt = null;
        target.birthdayTv = null;
        target.expiryDateTv = null;
        target.addrEt = null;
        target.remarkEt = null;
        target.actionTv = null;
        target.expClearIv = null;
        target.birthdayClearIv = null;
        target.discountEt = null;
        target.qqEt = null;
        target.emailEt = null;
        target.creditSp = null;
        target.creditDownIv = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.creditLl = null;
        target.ctgLl = null;
        target.ctgView = null;
        target.creditView = null;
        target.guiderLl = null;
        target.guiderView = null;
        target.guiderTv = null;
        target.creditlimitEt = null;
        target.creditlimitLl = null;
    }
}
