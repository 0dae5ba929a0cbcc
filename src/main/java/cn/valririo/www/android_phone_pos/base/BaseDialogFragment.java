package cn.valririo.www.android_phone_pos.base;

/**
 * The dialog base under its other name.
 */
public class BaseDialogFragment extends DialogCallbacks {

    public interface DialogCallback extends DialogCallbacks.DialogCallback {
    }
}
