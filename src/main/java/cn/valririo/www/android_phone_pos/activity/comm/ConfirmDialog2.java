/*
 * Dialog text and button settings sit in protected fields that the factories, setters and
 * subclasses fill before the dialog is shown; onCreateDialog reads them to build an AlertDialog.
 * The many factory and setter aliases all end in newInstance(String, String) or the text and
 * oneButton fields. Button clicks and back are passed to the callback inherited from
 * DialogCallbacks.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.app.PosApplication;

/**
 * A message with a cancel (left) and a confirm (right) button. Confirm reports onConfirm, cancel
 * reports onCancel, and closing with back reports onDismiss.
 */
public class ConfirmDialog2 extends DialogCallbacks {

    /**
     * A null title shows no title; null button texts fall back to the system OK and Cancel.
     */
    protected String title;
    protected String message;
    protected String cancelText;
    protected String confirmText;
    protected boolean oneButton;

    public static ConfirmDialog2 newInstance(String title, String message) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.title = title;
        dialog.message = message;
        return dialog;
    }

    public static ConfirmDialog2 newInstance(String message) {
        return newInstance(null, message);
    }

    public static ConfirmDialog2 newInstance(int messageRes) {
        return newInstance(text(messageRes));
    }

    public static ConfirmDialog2 newInstance(int titleRes, int messageRes) {
        return newInstance(text(titleRes), text(messageRes));
    }

    public static ConfirmDialog2 newInstanceByRes(int titleRes, int messageRes) { return newInstance(titleRes, messageRes); }
    public static ConfirmDialog2 newInstanceWithTitle(int titleRes, int messageRes) { return newInstance(titleRes, messageRes); }
    public static ConfirmDialog2 newInstanceWithResId(int messageRes) { return newInstance(messageRes); }
    public static ConfirmDialog2 create(String message) { return newInstance(message); }

    /**
     * Goes through the application instance, since the static factories have no attached fragment
     * to ask.
     */
    protected static String text(int resId) {
        return PosApplication.getInstance().getString(resId);
    }

    public void setCancelText(String text) { cancelText = text; }
    public void setLeftText(String text) { setCancelText(text); }
    public void setNegativeText(String text) { setCancelText(text); }
    public void setConfirmText(String text) { confirmText = text; }
    public void setRightText(String text) { setConfirmText(text); }
    public void setPositiveText(String text) { setConfirmText(text); }

    /** A single button with this text, reporting onConfirm. */
    public void setMiddleText(String text) {
        // cancelText is left as is, so a later setOneButton(false) brings the cancel button back
        // with its old text.
        confirmText = text;
        oneButton = true;
    }

    public void setOneButton(boolean oneButton) { this.oneButton = oneButton; }
    public void setHideCancel(boolean hideCancel) { setOneButton(hideCancel); }
    /**
     * With false, back no longer closes the dialog, so onDismiss is not reported.
     */
    public void setBackCancelable(boolean cancelable) { setCancelable(cancelable); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Confirm passes null to onConfirm.
        builder.setPositiveButton(confirmText != null ? confirmText : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Without a callback the buttons only close the dialog.
                if (callback != null) {
                    callback.onConfirm(null);
                }
            }
        });
        if (!oneButton) {
            builder.setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Buttons dismiss rather than cancel, so this runs only when the dialog is cancelled, for
        // instance with back; super runs first to keep the fragment's own cancel handling.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
