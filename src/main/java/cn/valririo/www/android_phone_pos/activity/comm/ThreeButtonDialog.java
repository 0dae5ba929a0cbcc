/*
 * Extends the base confirm dialog with a neutral button labelled closeText that calls the base
 * callback's onClose. It sends a cancel, such as the back key, to a separate BackListener instead.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message with three buttons: cancel (onCancel), close (onClose) and confirm (onConfirm). Back
 * reports to the back listener.
 */
public class ThreeButtonDialog extends ConfirmDialog2 {

    public interface BackListener {
        void onBack();
    }

    private String closeText;
    private BackListener backListener;

    public static ThreeButtonDialog newInstance(int messageRes) {
        ThreeButtonDialog dialog = new ThreeButtonDialog();
        dialog.message = text(messageRes);
        return dialog;
    }

    /**
     * Read in onCreateDialog, so set it before showing.
     */
    public void setCloseText(String text) {
        closeText = text;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the base class building an AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, closeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // With no callback set, the close button only dismisses.
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        return dialog;
    }

    /**
     * Skips the base onCancel, so a cancel reaches only backListener, and nothing when none is
     * set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (backListener != null) {
            backListener.onBack();
        }
    }
}
