/*
 * Binds the eight views of one child row in the handover list to a ChildViewHolder: a circular
 * progress bar, name and amount texts, and a container with four text slots for per-method
 * breakdown lines. The holder's constructor calls this through ButterKnife.bind before it gathers
 * the four slot texts into its list, so the slots must already be assigned by then. Every lookup
 * is required, so a row layout missing any id fails as soon as a holder is created. unbind nulls
 * all eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HandoverActivity$HandoverAdapter$ChildViewHolder$$ViewBinder<T extends HandoverActivity.HandoverAdapter.ChildViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.progress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progress'"), R.id.progress, "field 'progress'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.dataTv = finder.castView(finder.findRequiredView(source, R.id.data_tv, "field 'dataTv'"), R.id.data_tv, "field 'dataTv'");
        target.thirdPayScanLayout = finder.castView(finder.findRequiredView(source, R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'"), R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'");
        target.thirdPayTv1 = finder.castView(finder.findRequiredView(source, R.id.third_pay_tv1, "field 'thirdPayTv1'"), R.id.third_pay_tv1, "field 'thirdPayTv1'");
        target.thirdPayTv2 = finder.castView(finder.findRequiredView(source, R.id.third_pay_tv2, "field 'thirdPayTv2'"), R.id.third_pay_tv2, "field 'thirdPayTv2'");
        target.thirdPayTv3 = finder.castView(finder.findRequiredView(source, R.id.third_pay_tv3, "field 'thirdPayTv3'"), R.id.third_pay_tv3, "field 'thirdPayTv3'");
        target.thirdPayTv4 = finder.castView(finder.findRequiredView(source, R.id.third_pay_tv4, "field 'thirdPayTv4'"), R.id.third_pay_tv4, "field 'thirdPayTv4'");
    }

    @Override
    public void unbind(T target) {
        target.progress = null;
        target.nameTv = null;
        target.dataTv = null;
        target.thirdPayScanLayout = null;
        target.thirdPayTv1 = null;
        target.thirdPayTv2 = null;
        target.thirdPayTv3 = null;
        target.thirdPayTv4 = null;
    }
}
