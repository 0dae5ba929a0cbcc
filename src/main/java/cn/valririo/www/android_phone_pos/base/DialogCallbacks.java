/*
 * Holds the caller's callback for a dialog and shows the dialog through an activity's fragment
 * manager. The callback's default methods chain the names the screens use into three events, so a
 * screen overrides any one name and still receives the event. setCallback stores it in both
 * fields, which subclasses read.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.widget.Toast;

/**
 * Base of the app's dialogs: keeps the caller's callback and shows the dialog on an activity.
 */
public class DialogCallbacks extends DialogFragment {

    /**
     * What a dialog reports. Dialogs call onConfirm(Intent), onCancel() and onDismiss(); the other
     * names are the same three events under the names the screens use, one chain per event.
     */
    public interface DialogCallback {
        /**
         * Overriding a link replaces the rest of its chain: a callback overriding onResult is
         * reached through onConfirm(data) and onPositive, but onSuccess and onDialogResult then
         * run only if it calls them.
         */
        default void onConfirm(Intent data) { onPositive(data); }
        default void onPositive(Intent data) { onResult(data); }
        default void onResult(Intent data) { onSuccess(data); }
        default void onSuccess(Intent data) { onDialogResult(data); }
        default void onDialogResult(Intent data) { }

        default void onCancel() { onNegative(); }
        default void onNegative() { onLeft(); }
        default void onLeft() { onCanceled(); }
        default void onCanceled() { onDialogCancelled(); }
        default void onDialogCancelled() { }

        default void onDismiss() { onClose(); }
        default void onClose() { onDismissed(); }
        default void onDismissed() { onRight(); }
        default void onRight() { onSkip(); }
        default void onSkip() { }

        /**
         * The no-argument onConfirm and onError belong to no chain, and by default they do
         * nothing.
         */
        default void onConfirm() { }
        default void onError() { }
    }

    public interface SimpleDialogCallback extends DialogCallback {
    }

    protected DialogCallback callback;
    protected DialogCallback dialogCallback;

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
        // Both fields always hold the same callback, and null is stored as given.
        this.dialogCallback = callback;
    }

    public void setDialogCallback(DialogCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity) {
        // The dialog is added under its class name as the fragment tag.
        show(activity.getFragmentManager(), getClass().getName());
    }

    public void show(Fragment fragment) {
        // The fragment must be attached, since its activity supplies the fragment manager.
        show(fragment.getActivity());
    }

    public void showDialog(Fragment fragment) { show(fragment); }
    public void display(Activity activity) { show(activity); }
    public void showDialog(Activity activity) { show(activity); }
    public void showIn(Activity activity) { show(activity); }
    public void attach(Activity activity) { show(activity); }
    public void showInFragment(Activity activity) { show(activity); }

    public void showToast(int resId) {
        // Meant for use while the dialog is attached, when getActivity() gives the context for the
        // toast.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
