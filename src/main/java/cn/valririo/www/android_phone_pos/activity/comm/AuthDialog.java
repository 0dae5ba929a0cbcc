/*
 * Asks a cashier for a job number and password, checks them against the enabled cashiers in the
 * local database, and then checks the permission given by the authUid that newInstance stores in
 * the arguments. When both checks pass, the OK path dismisses the dialog and hands the cashier to
 * callback.onSuccess. The cancel button, the close icon and a dialog cancel all end in
 * callback.onCancel. Every one of these paths calls the callback without a null check, so
 * setCallback must run before the dialog is shown. setDiscountLimit must also run first when the
 * lowest-discount permission is checked.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 收银员登录认证弹窗
 */
public class AuthDialog extends DialogCallbacks {
    /**
     * Bound in onCreateDialog. The soft keyboard is shown on and hidden from jobNumberEt in
     * onResume and dismiss.
     */
    private EditText jobNumberEt;
    private EditText passwordTv;
    private Button okBtn;
    private Button cancelBtn;
    private ImageButton closeIb;

    /**
     * Called directly by onCancel and by the button listeners, so it must be non-null before the
     * user can act.
     */
    private AuthCallback callback;
    /**
     * Read only by the lowest-discount branch of checkAuth, and only when the cashier has a lowest
     * discount set.
     */
    private BigDecimal discountLimit;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as setCallback.
     */
    public void setAuthCallback(AuthCallback callback) {
        setCallback(callback);
    }

    public void setDiscountLimit(BigDecimal discountLimit) {
        this.discountLimit = discountLimit;
    }

    /**
     * Same as setDiscountLimit.
     */
    public void setDiscount(BigDecimal discountLimit) {
        setDiscountLimit(discountLimit);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog itself is cancelled. The cancel and close buttons call dismiss
        // instead, so they notify the callback themselves.
        callback.onCancel();
        super.onCancel(dialog);
    }

    public static AuthDialog newInstance(long authUid) {
        AuthDialog dialog = new AuthDialog();
        Bundle bundle = new Bundle();
        // Keeping authUid in the arguments lets onCreateDialog read it again when the fragment is
        // recreated.
        bundle.putLong("authUid", authUid);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // Final so the OK listener can capture it.
        final long authUid = args.getLong("authUid");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_auth, null, false);

        // init
        jobNumberEt = (EditText) view.findViewById(R.id.job_number_tv);
        passwordTv = (EditText) view.findViewById(R.id.password_tv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        closeIb = (ImageButton) view.findViewById(R.id.close_ib);

        // 密码输入框，监听回车键
        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLogger.log("actionId = " + actionId);
                // A key-down event or a soft keyboard action with a null event submits, so the
                // matching key-up does not trigger a second check.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // IME_NULL is the action id reported for a hardware Enter key, so Enter, Done
                    // and Search all submit.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                        // Goes through the OK listener, so Enter and the button share one
                        // validation path.
                        okBtn.performClick();
                    }
                }
                // Returning false leaves the editor free to apply its default handling as well.
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure checkAuth has already shown a toast, and the dialog stays open so the
                // user can try again.
                SdkCashier cashier = checkAuth(authUid);
                if (cashier != null) {
                    // The dialog is dismissed first, which also hides the keyboard, before the
                    // caller gets the cashier.
                    dismiss();
                    callback.onSuccess(cashier);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button and the close icon behave identically.
                dismiss();
                callback.onCancel();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 检查收银员账号密码是否正确
     *
     * @return 正确，返回收银员对象，否则返回null
     */
    private SdkCashier checkCashierLogin() {
        String jobNumber = null;
        // Fields that are null or empty both count as not entered.
        if (jobNumberEt.getText() != null) {
            jobNumber = jobNumberEt.getText().toString();
        }
        String password = null;
        if (passwordTv.getText() != null) {
            password = passwordTv.getText().toString();
        }
        // The job number is checked before the password, so at most one toast is shown.
        if (jobNumber == null || jobNumber.equals("")) {
            showToast(R.string.not_input_cashier);
            return null;
        }
        if (password == null || password.equals("")) {
            showToast(R.string.not_input_password);
            return null;
        }
        // Only cashiers with enable=1 can log in. The scan returns the first one whose job number
        // and password both match exactly, case-sensitively.
        ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().query("enable=?", new String[]{"1"});
        if (sdkCashiers.size() > 0) {
            for (SdkCashier sdkCashier : sdkCashiers) {
                AppLogger.log("sdkCashier = " + sdkCashier.getName() + ", jobNumber = " + sdkCashier.getJobNumber());
                if (sdkCashier.getJobNumber().equals(jobNumber) && sdkCashier.getPassword().equals(password)) {
                    return sdkCashier;
                }
            }
        }
        // Reached when no cashier is enabled or none matches, so both cases show the same error.
        showToast(R.string.cashier_password_error);
        return null;
    }

    /**
     * 检查是否有指定权限
     */
    private SdkCashier checkAuth(long authUid) {
        // Login comes first. Each known authUid then has its own rule, and any other uid falls
        // through to hasAuth. For example, with a lowest discount of 80, a discountLimit of 85
        // passes because 80 <= 85, while a limit of 70 shows the no-permission toast.
        SdkCashier cashier = checkCashierLogin();
        if (cashier == null) {
            return null;
        }
        if (authUid == SdkCashierAuth.AUTHID_SYSTEM_SETTING) {
            // System settings depend only on the backend flag being 1, not on hasAuth.
            if (cashier.getAuthBackend() == 1) {
                return cashier;
            } else {
                showToast(R.string.cashier_has_no_auth);
                return null;
            }
        }

        if (authUid == SdkCashierAuth.AUTHID_CHECKOUT) {
            // Checkout depends only on the frontend flag being 1.
            if (cashier.getAuthFrontend() == 1) {
                return cashier;
            } else {
                showToast(R.string.cashier_has_no_auth);
                return null;
            }
        }

        if (authUid == SdkCashierAuth.AUTHID_NONE) {// 不需要判断权限，检查登录是否成功即可
            return cashier;
        }
        if (authUid == SdkCashierAuth.AUTHID_FORBID_NO_CODE || authUid == SdkCashierAuth.AUTHID_FORBID_DAILY_STATEMENT || authUid == SdkCashierAuth.AUTHID_FORBID_DISCARD || authUid == SdkCashierAuth.AUTHID_FORBID_PRODUCT_GIFT || authUid == SdkCashierAuth.AUTHID_FORBID_CUSTOMER_ADD || authUid == SdkCashierAuth.AUTHID_CHECK_NOT_COMMIT) {
            // These uids are inverted: a cashier who holds the permission is refused, and one who
            // lacks it passes.
            if (cashier.hasAuth(authUid)) { //拥有该权限时不允许通过
                showToast(R.string.cashier_has_no_auth);
                return null;
            } else {
                return cashier;
            }
        }
        if (authUid == SdkCashierAuth.AUTHID_LOWEST_DISCOUNT) {      //检查折扣权限
            Integer lowestDiscount = cashier.getLowestDiscount();
            // A cashier with no lowest discount may approve any discount.
            if (lowestDiscount == null) {
                return cashier;
            } else {
                // The integer limit is widened to BigDecimal so it can be compared with
                // discountLimit.
                BigDecimal cashierDiscount = new BigDecimal(lowestDiscount.intValue());
                if (cashierDiscount.compareTo(discountLimit) <= 0) {
                    return cashier;
                } else {
                    showToast(R.string.cashier_has_no_auth);
                    return null;
                }
            }
        } else if (cashier.hasAuth(authUid)) {
            return cashier;
        } else {
            showToast(R.string.cashier_has_no_auth);
        }
        // Reached only after hasAuth returned false.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the width from dialog_width_mini and wraps the height every time the dialog
        // resumes.
        getDialog().getWindow().setLayout(UiHelper.getDimen(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);
        ViewUtils.showKeyboard(jobNumberEt);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before super.dismiss, while the input view is still attached.
        ViewUtils.hideKeyboard(jobNumberEt);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Only onCancel is abstract. onSuccess forwards to onAuthSuccess, which forwards to
     * onAuthorized, so an implementer may override any one of the three names.
     */
    public interface AuthCallback {
        /**
         * 权限校验通过 (also named onAuthSuccess / onAuthorized by the screens)
         */
        default void onSuccess(SdkCashier cashier) { onAuthSuccess(cashier); }

        default void onAuthSuccess(SdkCashier cashier) { onAuthorized(cashier); }

        default void onAuthorized(SdkCashier cashier) { }

        /**
         * 权限校验取消
         */
        void onCancel();
    }
}
