/*
 * Wires a PlanOverviewFragment to its inflated layout: bind looks up each view by resource id,
 * stores it in the fragment's matching field, and attaches click handling, while unbind clears
 * those fields again. ButterKnife.bind must run before the fragment touches any of these fields,
 * and unbind is what ButterKnife.unbind in onDestroyView reaches. Three views (continue_check_btn,
 * check_next_btn and mine_ll) share one click path into the fragment's onViewClicked, which tells
 * them apart by view id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.view.StaticListView;

public class PlanOverviewFragment$$ViewBinder<T extends PlanOverviewFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup uses findRequiredView, so a layout lacking one of these ids fails here rather
     * than leaving a null field; the quoted text names the field, and the method where there is
     * one, so that failure says which binding broke.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'");
        target.infoTv = (TextView) finder.castView(view, R.id.info_tv, "field 'infoTv'");
        view = (View) finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'");
        target.statusTv = (TextView) finder.castView(view, R.id.status_tv, "field 'statusTv'");
        // continue_check_btn, check_next_btn and mine_ll each get a DebouncingOnClickListener that
        // hands the clicked view to onViewClicked, so a rapid second tap is dropped instead of
        // starting the action twice.
        view = (View) finder.findRequiredView(source, R.id.continue_check_btn, "field 'continueCheckBtn' and method 'onViewClicked'");
        target.continueCheckBtn = (Button) finder.castView(view, R.id.continue_check_btn, "field 'continueCheckBtn'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'");
        target.hintTv = (TextView) finder.castView(view, R.id.hint_tv, "field 'hintTv'");
        view = (View) finder.findRequiredView(source, R.id.others_check_tv, "field 'othersCheckTv'");
        target.othersCheckTv = (TextView) finder.castView(view, R.id.others_check_tv, "field 'othersCheckTv'");
        // othersCheckDv and checkBottomDv are declared as plain View fields, so the found view is
        // stored directly with no castView step.
        view = (View) finder.findRequiredView(source, R.id.others_check_dv, "field 'othersCheckDv'");
        target.othersCheckDv = view;
        view = (View) finder.findRequiredView(source, R.id.progress_slv, "field 'progressSlv'");
        target.progressSlv = (StaticListView) finder.castView(view, R.id.progress_slv, "field 'progressSlv'");
        view = (View) finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
        target.checkBottomDv = view;
        view = (View) finder.findRequiredView(source, R.id.next_hint_tv, "field 'nextHintTv'");
        target.nextHintTv = (TextView) finder.castView(view, R.id.next_hint_tv, "field 'nextHintTv'");
        view = (View) finder.findRequiredView(source, R.id.check_next_btn, "field 'checkNextBtn' and method 'onViewClicked'");
        target.checkNextBtn = (Button) finder.castView(view, R.id.check_next_btn, "field 'checkNextBtn'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
        target.checkTextBottomLl = (LinearLayout) finder.castView(view, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
        view = (View) finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'");
        target.checkLl = (RelativeLayout) finder.castView(view, R.id.check_ll, "field 'checkLl'");
        view = (View) finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'");
        target.detailTv = (TextView) finder.castView(view, R.id.detail_tv, "field 'detailTv'");
        view = (View) finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
        target.arrowIv = (ImageView) finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
        view = (View) finder.findRequiredView(source, R.id.mine_ll, "field 'mineLl' and method 'onViewClicked'");
        target.mineLl = (LinearLayout) finder.castView(view, R.id.mine_ll, "field 'mineLl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.mine_ctrl_ll, "field 'mineCtrlLl'");
        target.mineCtrlLl = (LinearLayout) finder.castView(view, R.id.mine_ctrl_ll, "field 'mineCtrlLl'");
    }

    /**
     * Nulls all 16 fields that bind set, in the same set, so the fragment keeps no reference to
     * views of a destroyed view hierarchy; any field added to bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.infoTv = null;
        target.statusTv = null;
        target.continueCheckBtn = null;
        target.hintTv = null;
        target.othersCheckTv = null;
        target.othersCheckDv = null;
        target.progressSlv = null;
        target.checkBottomDv = null;
        target.nextHintTv = null;
        target.checkNextBtn = null;
        target.checkTextBottomLl = null;
        target.checkLl = null;
        target.detailTv = null;
        target.arrowIv = null;
        target.mineLl = null;
        target.mineCtrlLl = null;
    }
}
