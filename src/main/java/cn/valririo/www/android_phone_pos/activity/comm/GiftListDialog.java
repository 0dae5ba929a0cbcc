/*
 * Shows a list of the gifts from a charge rule, which are passed through the fragment arguments,
 * in a dialog placed at the top centre of the screen. The adapter builds each row's text from the
 * gift type. Type 0 is an amount and type 2 is points. Type 1 is a shopping card rule looked up by
 * uid, with an optional usage cycle line. Type 3 is a coupon looked up by uid, with its name. The
 * confirm button dismisses the dialog and calls the callback that DialogCallbacks provides,
 * passing null.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.io.Serializable;
import java.util.List;

/**
 * 礼品列表显示弹窗
 */

public class GiftListDialog extends DialogCallbacks {

    /**
     * Filled from the arguments in onCreateDialog and read directly by the adapter.
     */
    private List<SyncChargeRuleGiftItem> gifts;
    private GiftAdapter adapter;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static GiftListDialog newInstance(List<SyncChargeRuleGiftItem> gifts) {
        GiftListDialog dialog = new GiftListDialog();
        Bundle bundle = new Bundle();
        // The cast needs the list to be Serializable at runtime, such as an ArrayList, or it
        // throws ClassCastException.
        bundle.putSerializable("giftitem", (Serializable) gifts);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The attributes are read and written back unchanged. Only the gravity changes the
        // placement.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_gift_list, null, false);

        final Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        final ListView lv= (ListView)view.findViewById(R.id.gift_lv);

        // Read before the adapter is attached, so getCount sees the list.
        gifts = (List<SyncChargeRuleGiftItem>) getArguments().getSerializable("giftitem");
        //初始化礼品列表
        adapter=new GiftAdapter();
        lv.setAdapter(adapter);


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null result means the caller should just continue the checkout.
                if (callback !=null){
                    //通知继续结账
                    callback.onResult(null);
                }
            }
        });

        dialog.setContentView(view);
        // The back key also closes the dialog, but only the confirm path calls onResult here.
        dialog.setCancelable(true);//允许返回键关闭
        return dialog;
    }


    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when the list has no view to recycle.
                convertView = View.inflate(parent.getContext(), R.layout.adapter_gift_item, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A view inflated just now has no tag yet, so it gets a new holder.
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A view is rebound only when it shows a different position from last time. The tag is
            // stored after binding.
            if (holder.position != position) {
                holder.bindView(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ViewHolder {
            TextView giftTv;
            TextView dateTv;
            /**
             * Starting at -1 ensures a new holder always binds on first use.
             */
            int position = -1;

            ViewHolder(View view) {
                giftTv = (TextView) view.findViewById(R.id.gift_tv);
                dateTv = (TextView) view.findViewById(R.id.date_tv);

            }

            void bindView(int position) {
                AppLogger.log("bindView position = " + position);

                // An unknown gift type leaves the text empty.
                String gift = "";

                // Hidden by default. Only a type 1 gift whose rule is found can make the date line
                // visible.
                dateTv.setVisibility(View.GONE);
                switch (gifts.get(position).getGiftType()) {
                    case 0:
                        gift = UiHelper.getString(R.string.customer_gift_remain) + "(" + AppConstants.currencySymbol + gifts.get(position).getGiftAmount() + ")";
                        break;
                    case 1:
                        List<SyncShoppingCardRule> sync = ShoppingCardRuleDao.getInstance().query("uid=?", new String[]{gifts.get(position).getGiftShoppingCardRuleUid() + ""});
                        // If the shopping card rule is not found, the gift text stays empty and
                        // dateTv stays hidden.
                        if (sync.size() > 0) {
                            gift = sync.get(0).getName() + "(" + AppConstants.currencySymbol + gifts.get(position).getGiftAmount() + ")";
                            String time = "";
                            dateTv.setVisibility(View.VISIBLE);
                            // Reward types 1, 2 and 3 choose the day, week or month word. Any
                            // other type hides the date line, though its text is still set with an
                            // empty word.
                            switch (gifts.get(position).getRewardType()) {
                                case 1:
                                    time = UiHelper.getString(R.string.customer_gift_day);
                                    break;
                                case 2:
                                    time = UiHelper.getString(R.string.customer_gift_week);
                                    break;
                                case 3:
                                    time = UiHelper.getString(R.string.customer_gift_month);
                                    break;
                                default:
                                    dateTv.setVisibility(View.GONE);
                                    break;
                            }
                            // The date line reads as follows: the use text, the reward times and
                            // the period word, then the back text, the reward cycle and the period
                            // word again. For example, a reward type of 2 with 3 times and a cycle
                            // of 1 repeats the week word after both 3 and 1.
                            String date = UiHelper.getString(R.string.customer_gift_use) + gifts.get(position).getRewardTimes() + time +
                                    UiHelper.getString(R.string.customer_gift_back_recle) + gifts.get(position).getRewardCycle() + time;
                            dateTv.setText(date);
                        }
                        break;
                    case 2:
                        gift = gifts.get(position).getGiftPoint() + UiHelper.getString(R.string.customer_gift_point);
                        break;
                    case 3:
                        List<SdkPromotionCoupon> sdkPromotionCoupons = PromotionCouponDao.getInstance().query("uid=?", new String[]{"" + gifts.get(position).getGiftCouponUid()});
                        // A coupon that cannot be found leaves the text empty.
                        if (sdkPromotionCoupons != null && sdkPromotionCoupons.size() > 0) {
                            gift = UiHelper.getString(R.string.customer_gift_coupons) + "[" + sdkPromotionCoupons.get(0).getName() + "]";
                        }
                        break;
                }

                giftTv.setText(gift);

                // Recorded so a later getView at the same position skips rebinding.
                this.position = position;
            }
        }
    }

}
