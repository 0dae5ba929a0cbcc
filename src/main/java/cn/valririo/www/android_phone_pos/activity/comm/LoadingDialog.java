/*
 * Shows a progress dialog that waits on the bus for a LoadingEvent carrying its own tag and a
 * nonzero status, then swaps the spinner for the message and answer buttons. It registers on the
 * bus in show() or onCreate(), whichever runs first, and unregisters in onDestroy. A result that
 * arrives before onCreateDialog has built the views is parked in pendingStatus and pendingMsg,
 * then applied once the views exist. Each answer goes back as a new LoadingEvent under the same
 * tag with a nonzero callBackCode or actionCode, which the dialog's own listener then ignores.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * Progress dialog driven by LoadingEvents of its tag. A status event (1 success, 2 failure,
 * 3 done offline) stops the progress and shows the message with an OK button; OK posts the
 * answer back under the same tag as callBackCode 1, 2 or 4 and closes. Type 1 and 3 dialogs also
 * have a cancel button while loading, which posts actionCode 1. Type 4 (TYPE_EX_FUN) shows the
 * given buttons when done; button i posts actionCode i + 6 ("NONE" hides a button). With a
 * timeout (seconds) the caller is asked with actionCode 1 once it has passed.
 */
public class LoadingDialog extends DialogCallbacks {

    public static final int TYPE_EX_FUN = 4;

    private String loadingTag;
    private String msg;
    private int type;
    private int timeout;
    /**
     * Read only when type is TYPE_EX_FUN and the result status is 1; each entry is matched to its
     * index.
     */
    private String[] buttons;

    private ProgressBar progressBar;
    private TextView msgTv;
    private LinearLayout buttonLl;
    /**
     * Makes show() and onCreate() together register only once, and lets onDestroy unregister only
     * what was registered.
     */
    private boolean registered;
    /** A result that came before the dialog's views were made (status 0: none). */
    private int pendingStatus;
    /**
     * Message that goes with pendingStatus.
     */
    private String pendingMsg;

    /**
     * timeout is in seconds, and 0 or less sets no timer. Only result events with this same tag
     * are seen, and a null tag makes the dialog ignore every event.
     */
    public static LoadingDialog newInstance(String tag, String msg, int type, int timeout) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.loadingTag = tag;
        dialog.msg = msg;
        dialog.type = type;
        dialog.timeout = timeout;
        return dialog;
    }

    public static LoadingDialog newInstance(String tag, String msg, int type) { return newInstance(tag, msg, type, 0); }
    public static LoadingDialog newInstance(String tag, String msg) { return newInstance(tag, msg, 0, 0); }
    public static LoadingDialog create(String tag, String msg) { return newInstance(tag, msg); }
    public static LoadingDialog createLoading(String tag, String msg, int type) { return newInstance(tag, msg, type); }
    public static LoadingDialog newCancelInstance(String tag, String msg) { return newInstance(tag, msg, 1); }
    public static LoadingDialog createCancelLoading(String tag, String msg) { return newCancelInstance(tag, msg); }

    /**
     * buttons take effect only with type TYPE_EX_FUN (4); any other type ignores them.
     */
    public static LoadingDialog getInstance(String tag, String msg, int type, String[] buttons) {
        LoadingDialog dialog = newInstance(tag, msg, type);
        dialog.buttons = buttons;
        return dialog;
    }

    /** Listens from the moment it is shown: the answer may come before the dialog is made. */
    @Override
    public void show(android.app.FragmentManager manager, String tag) {
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps can't close it, so it leaves through its own buttons or through a
        // dismiss made from elsewhere.
        setCancelable(false);
        // Covers a dialog that reaches onCreate without passing through this show().
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    public void onDestroy() {
        // Once this runs, no further events reach this instance.
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, e.g. 32 px at density 2.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity);
        root.addView(progressBar);
        msgTv = new TextView(activity);
        msgTv.setText(msg);
        root.addView(msgTv);
        buttonLl = new LinearLayout(activity);
        root.addView(buttonLl);
        // The cancel button only posts actionCode 1 and leaves the dialog open, so the listener of
        // that event decides what happens next.
        if (type == 1 || type == 3) {
            addButton(getString(android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(0, 1);
                }
            });
        }
        if (timeout > 0) {
            // After the timeout the caller is asked (actionCode 1) whether to keep waiting.
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fires only if no result has been shown yet, because showResult hides the
                    // progress bar. The delay is multiplied as a long, e.g. timeout 30 gives 30000
                    // ms, and it fires at most once.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        post(0, 1);
                    }
                }
            }, timeout * 1000L);
        }
        // Must come after the cancel button is added, because showResult clears buttonLl and puts
        // OK or the custom buttons in its place.
        if (pendingStatus != 0) {
            showResult(pendingStatus, pendingMsg);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        buttonLl.addView(button);
    }

    /**
     * Status is left unset. Every call here has one code nonzero (showResult only ever gets a
     * nonzero status), so onLoadingEvent drops these events when they come back.
     */
    private void post(int callBackCode, int actionCode) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(loadingTag);
        event.setCallBackCode(callBackCode);
        event.setActionCode(actionCode);
        BusProvider.getInstance().post(event);
    }

    @Subscribe
    public void onLoadingEvent(final LoadingEvent event) {
        // Only results pass: a matching tag, both codes zero and a nonzero status; answers,
        // including this dialog's own posts, fall through.
        if (loadingTag == null || !loadingTag.equals(event.getTag())
                || event.getCallBackCode() != 0 || event.getActionCode() != 0 || event.getStatus() == 0) {
            return;
        }
        // Otto calls handlers on the thread that posted, so view changes are handed to the UI
        // thread through runOnUiThread.
        Activity activity = getActivity();
        if (activity == null) {
            showResult(event.getStatus(), event.getMsg()); // kept until the views are made
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(event.getStatus(), event.getMsg());
            }
        });
    }

    /**
     * Status 1 with TYPE_EX_FUN and a buttons array shows the custom buttons; any other status or
     * type gets a single OK button.
     */
    private void showResult(final int status, String resultMsg) {
        if (msgTv == null) {
            pendingStatus = status;
            pendingMsg = resultMsg;
            return;
        }
        // Hiding the progress bar also stops the timeout check from posting later.
        progressBar.setVisibility(View.GONE);
        msgTv.setText(resultMsg);
        // Removes the cancel button or an earlier result's buttons, so a second result replaces
        // them instead of adding to them.
        buttonLl.removeAllViews();
        if (type == TYPE_EX_FUN && buttons != null && status == 1) {
            // The index sets the code even past skipped entries: for {"A", "NONE", "C"}, A posts 6
            // and C posts 8.
            for (int i = 0; i < buttons.length; i++) {
                if ("NONE".equals(buttons[i])) {
                    continue;
                }
                final int code = i + 6; // the product screens' actions 6, 7, 8
                addButton(buttons[i], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post(0, code);
                        dismissAllowingStateLoss();
                    }
                });
            }
            return;
        }
        // OK answers with the status as callBackCode, except that 3 becomes 4: status 2 posts 2,
        // status 3 posts 4.
        addButton(getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(status == 3 ? 4 : status, 0);
                dismissAllowingStateLoss();
            }
        });
    }
}
