/*
 * Gives fragments the shared plumbing of the app's screens. Each fragment registers on the event
 * bus in onCreate and unregisters in onDestroy, so its @Subscribe methods receive events only
 * between those two calls. Lifecycle callbacks keep isActive, isForeground and isShowing current.
 * A list of request tags records which replies the fragment accepts. The toast and loading-dialog
 * helpers do nothing while the fragment has no activity.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.otto.BusProvider;

/**
 * Base of the app's fragments: bus registration, request tags, toasts and a loading dialog.
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    protected String tag = getClass().getSimpleName() + "-";

    protected final List<String> requestTags = new ArrayList<>();
    /**
     * Same list object as requestTags, so a tag added under either name shows in both.
     */
    protected final List<String> responseTags = requestTags;

    protected boolean isActive;
    protected boolean isForeground;
    protected boolean isShowing;
    protected boolean textChangeBlocked;

    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        isForeground = true;
        // Visible on resume only if the user-visible hint is set, as it is on fragments held by a
        // pager.
        isShowing = getUserVisibleHint();
    }

    @Override
    public void onPause() {
        isActive = false;
        isForeground = false;
        isShowing = false;
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // True only when the fragment is both visible to the user and resumed; a hint that arrives
        // before onResume leaves it false until onResume sets it.
        isShowing = isVisibleToUser && isResumed();
    }

    @Override
    public void onDestroy() {
        hideLoading();
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Empty hook; afterViewsBound and initRootView only forward to it.
     */
    protected void initViews() { }
    protected void afterViewsBound() { initViews(); }
    protected void initRootView() { initViews(); }

    public void addRequestTag(String requestTag) {
        // Adding a tag twice leaves a single copy.
        if (!requestTags.contains(requestTag)) {
            requestTags.add(requestTag);
        }
    }
    public void requestTag(String requestTag) { addRequestTag(requestTag); }
    public void addResponseTag(String requestTag) { addRequestTag(requestTag); }

    public void showToast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String msg) { showToast(msg); }

    public void showLoading(String msg) {
        Activity activity = getActivity();
        // Skipped with no activity or with a finishing one, so no dialog is built on a dead
        // window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            // Not cancelable: the back key cannot close it, only hideLoading().
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        // A second call while showing only updates the message.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    public void showLoading(int resId) { showLoading(getString(resId)); }
    public void showLoading() { showLoading(""); }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    public void dismissLoading() { hideLoading(); }
}
