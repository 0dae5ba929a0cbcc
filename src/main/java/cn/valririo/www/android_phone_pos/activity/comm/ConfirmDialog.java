/*
 * Its factories set only the message, so it shows no title and both buttons with default texts.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * The confirm dialog under the name the stock-taking screens use.
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public static ConfirmDialog newInstance(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = message;
        return dialog;
    }

    /**
     * The string is looked up through the application when called.
     */
    public static ConfirmDialog newInstance(int messageRes) {
        return newInstance(text(messageRes));
    }

    public static ConfirmDialog newInstanceWithMessage(String message) {
        return newInstance(message);
    }
}
