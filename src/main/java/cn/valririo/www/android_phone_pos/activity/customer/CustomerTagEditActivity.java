/*
 * Lets the user choose tags for one customer and saves the choice on the server. onCreate reads
 * the customer and its current tag mappings from the intent and loads tags from
 * CustomerTagManager. Grid taps toggle entries in the shared customerTagMappings list, and the
 * adapter reads that list to mark each tag cell active. Tapping the action view posts the selected
 * tag uids to the pasteTags endpoint. onHttpResponse returns the edited mappings as the activity
 * result only after the server reports success.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.CustomerTagManager;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.vo.SdkCustomer;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerTagEditActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.tag_gv)
    GridView tagGv;
    @Bind(R.id.action_tv)
    TextView actionTv;

    private CustomerTagAdapter tagAdapter;
    private SdkCustomer sdkCustomer;
    private List<SyncCustomerTag> tags;
    /**
     * Current selection in tap order, oldest first. A tap that adds a tag drops the oldest entry
     * first when exactly five are held. The grid listener, the adapter and pasteTags all read this
     * same list.
     */
    private List<CustomerTagMapping> customerTagMappings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tag_edit);
        ButterKnife.bind(this);
        initView();

        titleTv.setText(R.string.edit_tag);

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // The extra is cast to a raw List. When it is absent or empty, it is replaced by a new
        // ArrayList so later taps can add to it.
        customerTagMappings = (List) getIntent().getSerializableExtra("customerTags");
        if (!ListUtils.isNotEmpty(customerTagMappings)) {
            customerTagMappings = new ArrayList<>();
        }
        AppLogger.debug("customerTagMappings = " + customerTagMappings);
        tags = CustomerTagManager.getInstance().query(null, null);

        tagGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SyncCustomerTag tag = tags.get(position);

                // Linear search for a mapping whose tag uid matches the tapped tag; index stays -1
                // when the tag is not yet selected.
                int index = -1;
                for (int i = 0; i < customerTagMappings.size(); i++) {
                    if (customerTagMappings.get(i).getCustomerTagUid() == tag.getUid()) {
                        index = i;
                        break;
                    }
                }
                AppLogger.debug("tagGv position = " + position + ", index = " + index);

                // A selected tag is toggled off by removal; otherwise a new mapping is appended.
                // Example: with [a,b,c,d,e] selected, tapping f removes a and yields [b,c,d,e,f],
                // while tapping c yields [a,b,d,e].
                if (index > -1) {
                    customerTagMappings.remove(index);
                } else {
                    // At most 5 tags; the oldest one is dropped
                    if (customerTagMappings.size() == 5) {
                        customerTagMappings.remove(0);
                    }

                    // The new mapping is filled from the tapped tag alone, with its user id and
                    // uid.
                    CustomerTagMapping tagMapping = new CustomerTagMapping();
                    tagMapping.setUserId(tag.getUserId());
                    tagMapping.setCustomerTagUid(tag.getUid());
                    customerTagMappings.add(tagMapping);
                }

                // Redraws the grid so getView recomputes every cell's activated state from the
                // updated list.
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected boolean onReady() {
        // The grid shows no items until this adapter is set, so grid taps, which call tagAdapter,
        // can only happen after this point.
        tagAdapter = new CustomerTagAdapter();
        tagGv.setAdapter(tagAdapter);
        return super.onReady();
    }

    @OnClick(R.id.action_tv)
    public void onClick() {
        pasteTags();
    }

    private void pasteTags() {

        // The request body is a copy of ApiConfig.commonParams plus customerUid and the selected
        // tag uids; copying leaves the shared map unchanged.
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/customer/pasteTags");
        Map<String, Object> d = new HashMap<>(ApiConfig.commonParams);
        d.put("customerUid", sdkCustomer.getUid());

        // Only tag uids are sent, in selection order. When every tag was deselected, an empty list
        // is sent.
        List<Long> tagUids = new ArrayList<>(customerTagMappings.size());
        for (CustomerTagMapping mapping : customerTagMappings) {
            tagUids.add(mapping.getCustomerTagUid());
        }
        d.put("tagUids", tagUids);

        // Registering the request tag lets onHttpResponse recognise this reply among other
        // responses.
        String requestTag = tag + "pasteTag";
        ApiRequest request = new ApiRequest<>(url, d, null, requestTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(requestTag);

        showLoading();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {

        // Responses whose tag was not registered through addRequestTag are ignored.
        if (!requestTags.contains(apiRespondData.getTag())) {
            return;
        }

        AppLogger.debug("data.tag = " + apiRespondData.getTag() + ", isSuccess = " + apiRespondData.isSuccess());

        // On success the edited list goes back to the caller under the same customerTags key it
        // was read from, and the screen closes.
        if (apiRespondData.isSuccess()) {

            Intent intent = new Intent();
            intent.putExtra("customerTags", (Serializable) customerTagMappings);
            setResult(RESULT_OK, intent);

            finish();

        } else {
            // When there is a Volley error, it is shown via the account dialog if isActive holds,
            // else as a network-error toast. Any other failure shows the server's combined error
            // message.
            if (apiRespondData.getVolleyError() != null) {
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this);
                } else {
                    showToastResourceDefault(R.string.net_error_warning);
                }
            } else {
                showToastDefault(apiRespondData.getAllErrorMessage());
            }
        }
    }

    class CustomerTagAdapter extends BaseAdapter {

        /**
         * Count, items and ids come straight from the tags list loaded in onCreate; item ids are
         * simply positions.
         */
        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int i) {
            return tags.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_customer_tag, null);
            }

            TagViewHolder viewHolder = (TagViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new TagViewHolder(convertView);
            }

            // position starts at -1 in a new holder, so text is bound on first use and rebound
            // only for a different position.
            if (viewHolder.position != position) {
                viewHolder.bindData(position);
            }

            // The activated state is recomputed on every call and set on nameTv whether or not the
            // text was rebound, because the selection changes between redraws.
            boolean hasContains = false;
            for (CustomerTagMapping tagMapping : customerTagMappings) {
                if (tagMapping.getCustomerTagUid() == tags.get(position).getUid()) {
                    hasContains = true;
                    break;
                }
            }

            AppLogger.debug("TagAdapter position = " + position + ", hasContains = " + hasContains);

            if (hasContains) {
                viewHolder.nameTv.setActivated(true);
            } else {
                viewHolder.nameTv.setActivated(false);
            }

            return convertView;
        }

        class TagViewHolder {
            TextView nameTv;
            int position = -1;

            TagViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            }

            void bindData(int position) {
                SyncCustomerTag tag = tags.get(position);
                nameTv.setText(tag.getName());

                this.position = position;
            }
        }
    }
}
