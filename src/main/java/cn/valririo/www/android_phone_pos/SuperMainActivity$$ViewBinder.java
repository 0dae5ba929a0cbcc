/*
 * Connects six views of the inflated layout to the matching fields of a SuperMainActivity, and
 * later clears those fields again. bind looks each id up in source through the ButterKnife finder,
 * treating each view as required, and casts it to the type of its field. unbind sets the same six
 * fields back to null, so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class SuperMainActivity$$ViewBinder<T extends SuperMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each description string names the field in the message the finder reports when the view
        // is absent or has the wrong type.
        view = finder.findRequiredView(source, R.id.vb_content, "field 'vbContent'");
        target.vbContent = finder.castView(view, R.id.vb_content, "field 'vbContent'");
        view = finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'");
        target.pbMain = finder.castView(view, R.id.pb_main, "field 'pbMain'");
        view = finder.findRequiredView(source, R.id.rl_loading, "field 'rlLoading'");
        target.rlLoading = finder.castView(view, R.id.rl_loading, "field 'rlLoading'");
        view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
        target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
        view = finder.findRequiredView(source, R.id.net_state_iv, "field 'netStateIv'");
        target.netStateIv = finder.castView(view, R.id.net_state_iv, "field 'netStateIv'");
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    }

    /**
     * Clears exactly the fields that bind assigned, so any field added to bind needs a matching
     * null assignment here.
     */
    @Override
    public void unbind(T target) {
        target.vbContent = null;
        target.pbMain = null;
        target.rlLoading = null;
        target.rlMain = null;
        target.netStateIv = null;
        target.keywordEt = null;
    }
}
