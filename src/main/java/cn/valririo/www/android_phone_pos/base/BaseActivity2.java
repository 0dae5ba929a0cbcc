package cn.valririo.www.android_phone_pos.base;

import android.view.KeyEvent;

import java.util.List;

/**
 * Base of the popup-style screens: the screen base plus the back and Enter hooks of a popup.
 */
public class BaseActivity2 extends BaseActivity {

    protected final List<String> respondTags = requestTags;
    protected final List<String> responseTags = requestTags;

    protected boolean isShowing;

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onPause() {
        isShowing = false;
        super.onPause();
    }

    protected void setupAfterContentView() { initViews(); }
    protected void afterBindViews() { initViews(); }

    /** True keeps the screen open on back. */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /** False keeps the screen open on back. */
    protected boolean checkExitAllowed() {
        return true;
    }

    @Override
    protected boolean canGoBack() {
        return super.canGoBack() && !shouldInterceptBack() && checkExitAllowed();
    }

    /** Enter on a hardware keyboard; true when handled. */
    protected boolean onEnterPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && onEnterPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Loading the popup's data failed: it closes. */
    protected void onLoadError() {
        hideLoading();
        finish();
    }

    // Self-service mode set-up on resume.
    protected void refreshData() { syncManagerComm(); }
    protected void prepareSerialMode() { syncManagerComm(); }
    protected void setupOnResume() { syncManagerComm(); }
}
