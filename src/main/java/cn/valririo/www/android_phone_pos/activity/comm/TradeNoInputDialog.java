/*
 * Collects a trade number in two steps: a non-cancelable input dialog, then, on OK with text, a
 * second warning dialog whose OK hands the trimmed input to callback.onConfirm in an Intent. Empty
 * input, or cancel in either step, ends in callback.onCancel. callback comes from the base class
 * and must be set before the dialog is used.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.DialogCallbacks;

/**
 * Asks for a trade number. After a second confirmation it reports onConfirm with "input_result";
 * cancel reports onCancel.
 */
public class TradeNoInputDialog extends DialogCallbacks {

    private String title;
    private String hint;
    private String confirmWarning;

    /**
     * Title, hint and warning are read when the dialogs are built, so set them before showing.
     */
    public void setTitle(String title) { this.title = title; }
    public void setHint(String hint) { this.hint = hint; }
    public void setConfirmWarning(String confirmWarning) { this.confirmWarning = confirmWarning; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText inputEt = new EditText(getActivity());
        inputEt.setHint(hint);
        // Back can't dismiss it, so every exit passes through a button and reaches the callback.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(inputEt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Trimmed first, so "  123 " gives "123" and input of only spaces counts
                        // as empty.
                        String input = inputEt.getText().toString().trim();
                        if (input.isEmpty()) {
                            // The hint text is shown again as the toast.
                            showToast(hint);
                            callback.onCancel();
                            return;
                        }
                        confirm(input);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    private void confirm(final String input) {
        // Built and shown directly instead of as a fragment, and not cancelable, so it ends only
        // through its two buttons.
        new AlertDialog.Builder(getActivity())
                .setMessage(confirmWarning)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent data = new Intent();
                        data.putExtra("input_result", input);
                        callback.onConfirm(data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
