/*
 * Wires the number keyboard fragment's layout to its fields. bind looks up each required view in
 * the inflated source by resource id and casts it into the matching field of the target fragment.
 * Every key also gets a debouncing click listener that forwards to the fragment's single onClick
 * handler; the two layout containers and the add-key divider are the only views left without one.
 * unbind clears the same nineteen fields. bind must run after the layout is inflated and before
 * any key is handled, because findRequiredView fails when an id is missing from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class NumberKeyboardFragment$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One reused local holds each looked-up view, so the same reference can be cast into its field
    // and then given a listener.
    View view;
    // The description string is used only to build the error message when the id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so one tap reaches onClick
    // once even if the user double taps a key.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          // Every key funnels into the same onClick, which tells the keys apart by the clicked
          // view's id.
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_00, "field 'num00' and method 'onClick'");
    target.num00 = finder.castView(view, R.id.num_00, "field 'num00'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
    target.numDot = finder.castView(view, R.id.num_dot, "field 'numDot'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    // keyboardBg and numPadLl get no click listener; they are bound only so that disableKeyboard
    // can switch them off.
    view = finder.findRequiredView(source, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    target.keyboardBg = finder.castView(view, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    view = finder.findRequiredView(source, R.id.num_pad_ll, "field 'numPadLl'");
    target.numPadLl = finder.castView(view, R.id.num_pad_ll, "field 'numPadLl'");
    view = finder.findRequiredView(source, R.id.num_add, "field 'numAdd' and method 'onClick'");
    target.numAdd = finder.castView(view, R.id.num_add, "field 'numAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    // dvAdd is kept as a plain View, so no cast is needed; applyMode shows or hides it together
    // with numAdd.
    target.dvAdd = finder.findRequiredView(source, R.id.dv_add, "field 'dvAdd'");
    // numClose is an image rather than a button, but it still goes through onClick, which reports
    // the "CLOSE" action.
    view = finder.findRequiredView(source, R.id.num_close, "field 'numClose' and method 'onClick'");
    target.numClose = finder.castView(view, R.id.num_close, "field 'numClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
  }

  /**
   * Called through ButterKnife.unbind in the fragment's onDestroyView. After this, methods that
   * touch views, such as clickOk, disableKeyboard or setOkButtonText, would find null fields until
   * the next bind.
   */
  @Override
  public void unbind(T target) {
    target.num1 = null;
    target.num4 = null;
    target.num7 = null;
    target.num00 = null;
    target.num2 = null;
    target.num5 = null;
    target.num8 = null;
    target.num0 = null;
    target.num3 = null;
    target.num6 = null;
    target.num9 = null;
    target.numDot = null;
    target.numDel = null;
    target.okBtn = null;
    target.keyboardBg = null;
    target.numPadLl = null;
    target.numAdd = null;
    target.dvAdd = null;
    target.numClose = null;
  }
}
