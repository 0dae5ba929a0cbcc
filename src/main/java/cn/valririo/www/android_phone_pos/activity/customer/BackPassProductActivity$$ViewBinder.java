/*
 * Connects BackPassProductActivity to its layout for ButterKnife. bind finds each required view by
 * resource id, casts it into the matching activity field and sends the confirm button's clicks to
 * onClick. unbind clears those same five fields, so the activity keeps no views after teardown.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class BackPassProductActivity$$ViewBinder<T extends BackPassProductActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
		target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
		view = finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'");
		target.cardLs = finder.castView(view, R.id.card_ls, "field 'cardLs'");
		// The confirm view is looked up once and serves as both the okBtn field and the click
		// source. The debouncing listener drops rapid repeat taps before they reach onClick.
		view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
		target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clickedView) {
				target.onClick();
			}
		});
	}

	@Override public void unbind(T target) {
		target.leftIv = null;
		target.titleTv = null;
		target.rightTv = null;
		target.cardLs = null;
		target.okBtn = null;
	}
}
