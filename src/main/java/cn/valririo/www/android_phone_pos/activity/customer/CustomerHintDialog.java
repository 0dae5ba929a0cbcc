/*
 * Shows a small hint dialog with a title, a message and close, cancel and OK buttons, each of
 * which reports to the dialogCallback inherited from DialogCallbacks and then dismisses the
 * dialog. Callers build it through newInstance or newHintInstance, which put the title and message
 * into the fragment arguments for onCreateDialog to read back. setCreditMode has to be called
 * before the dialog is created, because onCreateDialog reads the flag once to label the cancel
 * button. onResume fixes the window width every time the dialog resumes.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;

public class CustomerHintDialog extends DialogCallbacks {
    /**
     * Read only in onCreateDialog. When true, the cancel button shows the credit payment label but
     * still calls onCancel.
     */
    private boolean creditMode = false;

    public void setCreditMode(boolean creditMode) {
        this.creditMode = creditMode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Title and message travel in the arguments bundle, which Android restores with the fragment,
     * instead of in fields that would be lost on re-creation.
     */
    public static CustomerHintDialog newInstance(String title, String msg) {
        CustomerHintDialog dialog = new CustomerHintDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        dialog.setArguments(args);
        return dialog;
    }

    public static CustomerHintDialog newHintInstance(String msg) {
        // The title comes from the application instance, so no Activity context is needed to build
        // the dialog.
        return newInstance(PosApplication.getInstance().getString(R.string.hint), msg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Assumes the dialog was built by newInstance. With the bare constructor getArguments
        // returns null and this line throws.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customerBalanceRecharge = inflater.inflate(R.layout.dialog_customer_recharge, null, false);
        TextView titleTv = (TextView) customerBalanceRecharge.findViewById(R.id.title_tv);
        ImageButton closeIb = (ImageButton) customerBalanceRecharge.findViewById(R.id.close_ib);
        TextView msgTv = (TextView) customerBalanceRecharge.findViewById(R.id.msg_tv);
        Button cancelBtn = (Button) customerBalanceRecharge.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) customerBalanceRecharge.findViewById(R.id.ok_btn);
        View lineView = customerBalanceRecharge.findViewById(R.id.line_view);

        // In wholesale mode the cancel button and its divider are removed, so only close and OK
        // remain.
        if (RamStatic.isWholesaleIndustry()) {
            cancelBtn.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // A null or empty title, like the message below, leaves the layout's default text in
        // place.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler reports to the callback before dismissing. dialogCallback is used
                // without a null check, so the caller must set it before the user can click.
                dialogCallback.onClose();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallback.onCancel();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK carries no payload, so the confirm argument is always null.
                dialogCallback.onConfirm(null);
                dismiss();
            }
        });

        if (creditMode) {
            cancelBtn.setText(R.string.pay_type_credit);
        } else {
            cancelBtn.setText(R.string.cancel);
        }

        dialog.setContentView(customerBalanceRecharge);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from the dialog_width_mini dimension and height wraps the content.
        getDialog().getWindow().setLayout(UiHelper.getDimen(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
