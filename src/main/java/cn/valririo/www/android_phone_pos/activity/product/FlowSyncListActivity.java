/*
 * Lists every stored sync record in a ListView through an inner adapter and opens a record's
 * detail screen when it is tapped. onCreate loads the records through loadSyncs and switches to
 * the empty panel when there are none; returning with request code 106 reloads and checks again.
 * Each row is drawn in two stages: bindData fills name, date, product totals and the base icon
 * only when the row's record changes, and getView then applies the sent status on every call.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkSync;

import java.util.List;

public class FlowSyncListActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;

    private SyncListAdapter syncAdapter;
    /**
     * Replaced by each loadSyncs call; the adapter and the click listener read whichever list is
     * current.
     */
    private List<SdkSync> syncList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_sync);

        ButterKnife.bind(this);
        initViews();
        loadSyncs();


        // Made visible before the empty check below, which hides it again when there are no
        // records.
        orderLs.setVisibility(View.VISIBLE);
        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // position indexes syncList directly because the adapter presents the records in
                // the same order.
                SdkSync sdkSync = syncList.get(position);
                ActivityNavigator.startSyncDetail(FlowSyncListActivity.this, sdkSync);
            }
        });

        if (syncList.size() < 1) {
            nullLl.setVisibility(View.VISIBLE);
            orderLs.setVisibility(View.GONE);
        }
    }

    private void loadSyncs() {
        // A null selection and null arguments query all rows; a fresh adapter is set each time so
        // the list view shows the new records.
        syncList = SyncDao.getInstance().query(null, null);
        syncAdapter = new SyncListAdapter();
        orderLs.setAdapter(syncAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 106 triggers a reload; both visibilities are set here because the list
        // may have gone from empty to filled or back.
        if (requestCode == 106) {
            loadSyncs();
            nullLl.setVisibility(syncList.size() < 1 ? View.VISIBLE : View.GONE);
            orderLs.setVisibility(syncList.size() < 1 ? View.GONE : View.VISIBLE);
        }
    }


    class SyncListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return syncList.size();
        }

        @Override
        public Object getItem(int position) {
            return syncList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids do not stay attached to a record across
            // reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its holder in its tag; a freshly inflated view has none, so a
            // holder is built for it.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync, null);
            }

            SyncItemHolder holder = (SyncItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new SyncItemHolder(convertView);
            }

            SdkSync sdkSync = syncList.get(position);

            // Rebinding happens only for a new holder or a different record, which skips the
            // database count query when the same row is redrawn; the tag is stored only after
            // binding.
            if (holder.sdkSync == null || !holder.sdkSync.equals(sdkSync)) {
                holder.bindData(sdkSync);
                convertView.setTag(holder);
            }

            // Status text and the gray icon apply only to sent records (hasSent 1). Confirmed 1
            // shows the ok text in gray and confirmed 2 the refused text in red. Any other value
            // leaves the layout's default text.
            if (sdkSync.getHasSent() == 1) {
                if (sdkSync.getConfirmed() == 1) {

                    holder.stateTv.setText(getResources().getString(R.string.product_flow_state_ok));
                    holder.stateTv.setTextColor(Color.parseColor("#999999"));
                } else if (sdkSync.getConfirmed() == 2) {
                    holder.stateTv.setText(getResources().getString(R.string.product_flow_state_refuce));
                    holder.stateTv.setTextColor(Color.parseColor("#ff5556"));
                }

                if (sdkSync.getSyncTypeNumber() == 12) {
                    holder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_gray_icon));
                } else {
                    holder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_gray_icon));
                }
            }

            return convertView;
        }

        class SyncItemHolder {
            TextView nameTv;
            TextView dataTv;
            TextView stateTv;
            ImageView stateIv;
            SdkSync sdkSync;
            CharSequence defaultStateText;
            ColorStateList defaultStateColors;

            SyncItemHolder(View v) {
                nameTv = (TextView) v.findViewById(R.id.name_tv);
                dataTv = (TextView) v.findViewById(R.id.data_tv);
                stateTv = (TextView) v.findViewById(R.id.state_tv);
                stateIv = (ImageView) v.findViewById(R.id.state_iv);
                // Captured once from the inflated layout so bindData can undo the status text and
                // color that getView applied for an earlier sent record.
                defaultStateText = stateTv.getText();
                defaultStateColors = stateTv.getTextColors();
            }

            void bindData(SdkSync sdkSync) {
                stateTv.setText(defaultStateText);
                stateTv.setTextColor(defaultStateColors);
                // Which company is shown depends on the type: the sender for type 12 and the
                // recipient otherwise.
                String fromCompanyName = sdkSync.getFromSdkUser().getCompany();
                String toCompanyName = sdkSync.getToSdkUser().getCompany();

                String datetime = sdkSync.getDatetime();

                AppLogger.log("datetime..." + datetime);
                AppLogger.log("datetime..11111." + DateUtils.formatDateTime(datetime));
                // Counts the product rows tied to this sync uid and sums their updateStock values;
                // for example, rows with stock 3 and 5 give 共2款 8件 after the formatted date.
                List<SdkProductCK> sdkProductCKs = ProductCkDao.getInstance().query("syncUid=?", new String[]{"" + sdkSync.getUid()});
                int productCount = 0;
                for (SdkProductCK sdkProductCK : sdkProductCKs) {
                    productCount += sdkProductCK.getUpdateStock().intValue();
                }

                String numStr = "共" + sdkProductCKs.size() + "款 " + productCount + "件";

                dataTv.setText(DateUtils.formatDateTime(datetime) + " " + numStr);


                // Sets the colored icon; for sent records getView replaces it with the gray icon
                // for the same direction.
                if (sdkSync.getSyncTypeNumber() == 12) {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_icon));
                    nameTv.setText(UiHelper.getString(R.string.flow_from) + " " + fromCompanyName);
                } else {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_icon));
                    nameTv.setText(UiHelper.getString(R.string.flow_send_to) + " " + toCompanyName);
                }

                // Kept so getView can tell whether a recycled holder already shows this record.
                this.sdkSync = sdkSync;

            }

        }
    }
}
