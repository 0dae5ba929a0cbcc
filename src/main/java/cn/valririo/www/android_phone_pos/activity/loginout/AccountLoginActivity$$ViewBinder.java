/*
 * Binds the login screen's widgets to the fields of an AccountLoginActivity and routes their
 * clicks. bind looks up each required view in the given source by resource id, casts it to the
 * field's declared type and stores it on the target. Six of the views also get a click listener
 * that forwards to the target's single onClick, which tells them apart by view id. unbind clears
 * the same ten fields, so it belongs after bind, once the views are no longer used.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import com.andreabaccega.widget.FormEditText;

public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error that quotes the given description if the layout
        // lacks the id, so every binding here is mandatory; castView then fails the same way if
        // the view is not of the field's type.
        target.accountNameEt = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.account_name_et, "field 'accountNameEt'"), R.id.account_name_et, "field 'accountNameEt'");
        // For clickable views the found view is kept in a local so the same instance gets both the
        // field and the listener; the local is reused for each later clickable view.
        View view = (View) finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
        target.accountClearIv = (ImageView) finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
        // The debouncing listener drops a click that follows too closely on an earlier one, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.accountPswEt = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.account_psw_et, "field 'accountPswEt'"), R.id.account_psw_et, "field 'accountPswEt'");
        view = (View) finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
        target.passwordClearIv = (ImageView) finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.loginMainPb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'"), R.id.login_main_pb, "field 'loginMainPb'");
        target.loginSubPb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'"), R.id.login_sub_pb, "field 'loginSubPb'");
        view = (View) finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = (RelativeLayout) finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        // Debouncing here is one of two guards against a double login submit; the other is the
        // activity's check of the small progress bar.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.regist_btn, "field 'registBtn' and method 'onClick'");
        target.registBtn = (TextView) finder.castView(view, R.id.regist_btn, "field 'registBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.try_btn, "field 'tryBtn' and method 'onClick'");
        target.tryBtn = (TextView) finder.castView(view, R.id.try_btn, "field 'tryBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.quick_login_tv, "field 'quickLoginTv' and method 'onClick'");
        target.quickLoginTv = (TextView) finder.castView(view, R.id.quick_login_tv, "field 'quickLoginTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.accountNameEt = null;
        target.accountClearIv = null;
        target.accountPswEt = null;
        target.passwordClearIv = null;
        target.loginMainPb = null;
        target.loginSubPb = null;
        target.loginBtn = null;
        target.registBtn = null;
        target.tryBtn = null;
        target.quickLoginTv = null;
    }
}
