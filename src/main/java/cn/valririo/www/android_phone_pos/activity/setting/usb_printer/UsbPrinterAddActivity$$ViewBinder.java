/*
 * Connects UsbPrinterAddActivity's annotated view fields to the views found by id in source.
 * Clicks on the last_step and next_step buttons are routed through debouncing listeners to the
 * activity's onClick. findRequiredView fails if a view id is missing, and unbind clears the same
 * five fields so the views are no longer referenced.
 */
package cn.valririo.www.android_phone_pos.activity.setting.usb_printer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.titlebar.BGATitlebar;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class UsbPrinterAddActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.usb_printer.UsbPrinterAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleBar = (BGATitlebar) finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
    target.msgTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'"), R.id.msg_tv, "field 'msgTv'");
    target.devider2a = (View) finder.findRequiredView(source, R.id.devider2a, "field 'devider2a'");
    View view;
    // The same view is both stored as a field and given a listener; the activity later calls
    // setOnClickListener on these buttons again, which replaces the listeners set here.
    view = (View) finder.findRequiredView(source, R.id.last_step, "field 'lastStep' and method 'onClick'");
    target.lastStep = (Button) finder.castView(view, R.id.last_step, "field 'lastStep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.next_step, "field 'nextStep' and method 'onClick'");
    target.nextStep = (Button) finder.castView(view, R.id.next_step, "field 'nextStep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleBar = null;
    target.msgTv = null;
    target.devider2a = null;
    target.lastStep = null;
    target.nextStep = null;
  }
}
