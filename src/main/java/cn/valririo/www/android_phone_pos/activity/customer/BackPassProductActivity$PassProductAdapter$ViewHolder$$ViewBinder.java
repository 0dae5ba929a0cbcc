/*
 * Fills the six view fields of a PassProductAdapter row holder from a row layout, for the
 * ButterKnife.bind(this, view) call in the holder's constructor. Every lookup is required, so a
 * row layout missing any of these ids fails at binding with the quoted field name. unbind sets
 * every one of those fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class BackPassProductActivity$PassProductAdapter$ViewHolder$$ViewBinder<T extends BackPassProductActivity.PassProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
		target.stateIv = finder.castView(view, R.id.state_iv, "field 'stateIv'");
		view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
		target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
		// The ntf_msg_tv view lands in the infoTv field, so searching the layout for an info id
		// will not find it.
		view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
		target.infoTv = finder.castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
		view = finder.findRequiredView(source, R.id.exp_date_tv, "field 'expDateTv'");
		target.expDateTv = finder.castView(view, R.id.exp_date_tv, "field 'expDateTv'");
		view = finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
		target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
		view = finder.findRequiredView(source, R.id.remain_time_tv, "field 'remainTimeTv'");
		target.remainTimeTv = finder.castView(view, R.id.remain_time_tv, "field 'remainTimeTv'");
	}

	@Override public void unbind(T target) {
		target.stateIv = null;
		target.nameTv = null;
		target.infoTv = null;
		target.expDateTv = null;
		target.originalPriceTv = null;
		target.remainTimeTv = null;
	}
}
