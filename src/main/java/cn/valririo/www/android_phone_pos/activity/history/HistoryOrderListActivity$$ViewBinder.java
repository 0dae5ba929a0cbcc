/*
 * Attaches the eight view fields of HistoryOrderListActivity to their layout views and detaches
 * them again. bind looks up each view by id inside source and casts it to the field's declared
 * type, and unbind clears the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import me.grantland.widget.AutofitTextView;

public class HistoryOrderListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup. Each findRequiredView call fails with
        // an error naming the field in its description string if the id is not in source, so the
        // layout must contain all eight ids.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = (TextView) finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'");
        // orderLs must be bound before the activity's addFooter and search code run, since both
        // call methods on it straight away.
        target.orderLs = (ListView) finder.castView(view, R.id.order_ls, "field 'orderLs'");
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = (LinearLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv'");
        target.clearIv = (ImageView) finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = (EditText) finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.title_search_ll, "field 'titleSearchLl'");
        target.titleSearchLl = (LinearLayout) finder.castView(view, R.id.title_search_ll, "field 'titleSearchLl'");
    }

    /**
     * Clears the same fields that bind set, so the activity holds no references to the views
     * afterwards. Any use of these fields after unbind will meet null.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.orderLs = null;
        target.titleBar = null;
        target.clearIv = null;
        target.keywordEt = null;
        target.titleSearchLl = null;
    }
}
