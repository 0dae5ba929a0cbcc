/*
 * Shows a popup list of customer payment methods for an amount and returns the one tapped.
 * onCreate reads the current choice, the amount and a type flag from the intent. It then fills
 * payMethods through RamStatic.collectPayMethods, and the adapter renders that list, marking the
 * entry equal to the current choice. A tap returns the chosen method under "payType" with
 * RESULT_OK; the close button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BasePopupActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayTypeChooseActivity extends BasePopupActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.pay_type_ls)
    ListView payTypeLs;

    /**
     * The method passed in as the current choice; it may be null, in which case no row is checked.
     */
    private SdkCustomerPayMethod selectedPayType;
    private BigDecimal amount;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_confirm_pay_type);
        ButterKnife.bind(this);

        selectedPayType = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payType");
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        type = getIntent().getIntExtra("type", 0);

        AppLogger.debug("payType = " + selectedPayType);

        // The list is cleared before it is filled, so collectPayMethods appends into an empty
        // list. The third argument is false only when type is 1, and a missing type extra defaults
        // to 0, which gives true.
        payMethods.clear();
        RamStatic.collectPayMethods(amount, payMethods, type != 1);

        payTypeLs.setAdapter(new PayTypeAdapter());
        payTypeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("payType", (Serializable) payMethods.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Renders payMethods in order, with positions as item ids, and reads the activity's
     * selectedPayType to choose which row is checked.
     */
    class PayTypeAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return payMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return payMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_single_radio, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            // The holder remembers which position's name it shows, so the name is reset only when
            // a recycled row now shows a different position. The initial -1 forces a bind for
            // every new holder.
            if (holder.position != position) {
                holder.bindNameAt(position);
            }

            // The check state is recomputed on every call, because a recycled row may have been
            // checked for another position.
            if (selectedPayType != null && selectedPayType.equals(payMethods.get(position))) {
                holder.checkIv.setActivated(true);
            } else {
                holder.checkIv.setActivated(false);
            }

            convertView.setTag(holder);

            return convertView;
        }


        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Uses the method's display-name resource when its id is non-zero, otherwise its API
             * name, and records the position that the name belongs to.
             */
            void bindNameAt(int position) {
                if (payMethods.get(position).getDisplayNameId() != 0) {
                    nameTv.setText(payMethods.get(position).getDisplayNameId());
                } else {
                    nameTv.setText(payMethods.get(position).getApiName());
                }

                this.position = position;
            }
        }

    }
}
