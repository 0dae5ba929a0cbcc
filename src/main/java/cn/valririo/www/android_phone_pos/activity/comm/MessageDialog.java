package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * A message with a negative and a positive button.
 */
public class MessageDialog extends ConfirmDialog2 {

    public static MessageDialog create(int messageRes) {
        MessageDialog dialog = new MessageDialog();
        dialog.message = text(messageRes);
        return dialog;
    }
}
