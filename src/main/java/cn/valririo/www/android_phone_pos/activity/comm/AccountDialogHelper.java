package cn.valririo.www.android_phone_pos.activity.comm;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Tells that the network is not reachable; OK reports onConfirm, back reports onDismiss.
 */
public class AccountDialogHelper extends ConfirmDialog2 {

    public static AccountDialogHelper newInstance() {
        AccountDialogHelper dialog = new AccountDialogHelper();
        dialog.message = text(R.string.net_error_warning);
        dialog.oneButton = true;
        return dialog;
    }

    public static AccountDialogHelper getInstance() { return newInstance(); }
    public static AccountDialogHelper create() { return newInstance(); }
}
