/*
 * Shows a dialog asking for a stock-taking project name and reports the confirmed name or a
 * cancellation through the inherited callback. The static factories store a project type and a
 * preset name in the argument bundle, and onCreateDialog reads them back to choose the hint and
 * the prefilled text. When no name is preset, the text is built from a format string and the
 * logged-in cashier's name. The OK button and the keyboard's search or unspecified action share
 * one validation path. The cancel button, the close button and a cancel such as the back key each
 * report onDialogCancelled.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;

import com.andreabaccega.widget.FormEditText;

import me.grantland.widget.AutofitTextView;

public class CheckProjectDialog extends DialogCallbacks {

    private AutofitTextView projectTypeTv;
    private FormEditText nameEt;
    private Button okBtn;
    private Button cancelBtn;
    private ImageButton closeIb;

    /**
     * Type 0 with an empty name, so the field gets the default project name built from the
     * cashier's name.
     */
    public static CheckProjectDialog newDefaultInstance() {
        return newInstanceWithType(0);
    }

    /**
     * Passes an empty name so onCreateDialog falls through to the default name for the given type.
     */
    public static CheckProjectDialog newInstanceWithType(int type) {
        return newInstance(type, "");
    }

    /**
     * The keys "projectType" and "projectName" must match the ones read in onCreateDialog; type 1
     * marks a category-check subproject.
     */
    public static CheckProjectDialog newInstance(int type, String name) {
        Bundle args = new Bundle();
        args.putInt("projectType", type);
        args.putString("projectName", name);
        CheckProjectDialog fragment = new CheckProjectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for cancels such as the back key; the buttons call dismiss(), which does not route
        // through onCancel, so they report the cancellation themselves.
        callback.onDialogCancelled();

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog from the superclass is only a shell; the inflated view becomes its content at
        // the end of this method.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_stock_taking_project, null, false);
        projectTypeTv = (AutofitTextView) view.findViewById(R.id.project_type_tv);
        nameEt = (FormEditText) view.findViewById(R.id.name_tv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        closeIb = (ImageButton) view.findViewById(R.id.close_ib);

        // Without arguments the field falls back to the default project name, the same as type 0.
        if (getArguments() != null) {
            int projectType = getArguments().getInt("projectType", 0);
            // 1为分类盘点子项目
            if (projectType == 1) {
                projectTypeTv.setText(R.string.input_ctg_check_subproject_name_hint);
            }

            // A non-empty preset name takes priority over both type defaults; moving the cursor to
            // the end lets the user append to it.
            String inPebindName = getArguments().getString("projectName", "");
            if (StringUtils.isNotEmpty(inPebindName)) {
                nameEt.setText(inPebindName);
                nameEt.setSelection(nameEt.length());
            } else if (projectType == 1) {
                // The subproject format string takes the logged-in cashier's name as its argument,
                // so a cashier must be logged in before this dialog is built.
                nameEt.setText(getString(R.string.default_subproject_name, RamStatic.cashierData.getLoginCashier().getName()));
            } else {
                nameEt.setText(getString(R.string.default_project_name, RamStatic.cashierData.getLoginCashier().getName()));
            }
        } else {
            nameEt.setText(getString(R.string.default_project_name, RamStatic.cashierData.getLoginCashier().getName()));
        }
        nameEt.setSelected(true);
        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLogger.debug("actionId = " + actionId);
                // Acts on the key-down event or a soft keyboard action (null event) with a search or
                // unspecified action; returning false leaves the event to default handling.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                        case EditorInfo.IME_ACTION_UNSPECIFIED:
                            // Reuses the OK button's handler so keyboard submission gets the same
                            // validation and result delivery.
                            okBtn.performClick();
                            break;
                    }
                }
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a name that passes the field's validators closes the dialog and is
                // delivered; otherwise the dialog stays open. dismiss() runs first so the keyboard
                // is hidden before the caller acts on the result.
                if (nameEt.testValidity()) {
                    dismiss();
                    Intent intent = new Intent();
                    // The caller reads the entered name from the extra "name".
                    intent.putExtra("name", nameEt.getText().toString());
                    callback.onDialogResult(intent);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel, so the cancellation is reported here once.
                dismiss();
                callback.onDialogCancelled();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onDialogCancelled();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized here because it exists once the dialog is shown; the width comes
        // from a fixed dimension and the height wraps the content.
        getDialog().getWindow().setLayout(UiHelper.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.showSoftInput(nameEt);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the dialog and its field are torn down.
        ViewUtils.hideSoftInput(nameEt);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
