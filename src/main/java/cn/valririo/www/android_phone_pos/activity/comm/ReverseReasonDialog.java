/*
 * Shows a text field for the reversal remark with buttons to reverse directly or cancel, plus a
 * reuse button when setReuseAllowed(true) was called. Each button passes the typed remark, or
 * nothing for cancel, to the matching ReverseListener method, and a cancel such as the back key
 * also ends in onCancel.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.DialogCallbacks;

/**
 * Asks for the reason of a reversal and how to reverse: directly, or (when allowed) with the
 * ticket's items put back into the cart.
 */
public class ReverseReasonDialog extends DialogCallbacks {

    /**
     * Callbacks for the three outcomes; the remark is the field's text as typed and may be empty.
     */
    public interface ReverseListener {
        void onReuse(String remark);

        void onDirect(String remark);

        void onCancel();
    }

    private ReverseListener listener;
    private boolean reuseAllowed;

    /**
     * A listener is required, since each button and onCancel call it with no null check.
     */
    public static ReverseReasonDialog create(ReverseListener listener) {
        ReverseReasonDialog dialog = new ReverseReasonDialog();
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Read in onCreateDialog, so set it before the dialog is shown.
     */
    public void setReuseAllowed(boolean reuseAllowed) {
        this.reuseAllowed = reuseAllowed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText remarkEt = new EditText(getActivity());
        remarkEt.setHint("撤销原因");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(remarkEt)
                .setPositiveButton("直接撤销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDirect(remarkEt.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                });
        if (reuseAllowed) {
            builder.setNeutralButton("撤销并恢复商品", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onReuse(remarkEt.getText().toString());
                }
            });
        }
        return builder.create();
    }

    /**
     * A cancel such as the back key reaches here instead of going through a button, and reports
     * the same onCancel as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancel();
    }
}
