/*
 * Lets the user pick a customer category from a list and returns it to the caller. On start,
 * initData either reuses a category array cached in a static field for up to five minutes or posts
 * a tagged request. The response arrives in onHttpRespond, which rebuilds the cache with a leading
 * "none" entry and fills the list. Tapping a row returns that entry as the "category" extra with
 * RESULT_OK, and the close button returns RESULT_CANCELED. The adapter and its row holders read
 * the same static array, so they may only run once it is filled.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomerCategory;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class CustomerCategoryActivity extends BaseActivity2 {
    /**
     * Shared by every instance, so opening the screen again within the expiry time reuses the list
     * without a request; the response handler puts the "none" entry at index 0.
     */
    private static SdkCustomerCategory[] categories;
    private static long lastLoadTime;
    /**
     * 300000 ms is five minutes; initData compares the age of lastLoadTime against it.
     */
    private static int cacheExpireMs = 300000;

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);

        afterBindViews();

        titleTv.setText(R.string.category);
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                for (SdkCustomerCategory category : categories) {
                    String name = category.getName();
                    boolean isContains = name.contains(keyword);
                }
            }
        });

        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into categories because the adapter lists the
                // array in order, so row 0 picks the "none" entry with id 0.
                SdkCustomerCategory category = categories[position];

                Intent i = new Intent();
                i.putExtra("category", category);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean initData() {
        // A null array, as on first open, always loads. For example, if the list was loaded at
        // time t, reopening at t+200000 shows the cache, while at t+300001 the difference exceeds
        // 300000 and a fresh request is sent.
        if (categories == null || System.currentTimeMillis() - lastLoadTime > cacheExpireMs) {
            loadCategories();
        } else {
            showCategories();
        }

        return super.initData();
    }

    private void loadCategories() {
        String url = ApiConfig.buildUrl("auth/customercategories/get/");
        HashMap params = new HashMap<>(ApiConfig.commonParams);
        // The fixed suffix on this screen's tag lets onHttpRespond recognise its own request
        // through requestTags and tell which call the response answers.
        String tag = this.tag + "getCustomerCategories";
        ApiRequest request = new ApiRequest(url, params, SdkCustomerCategory[].class, tag);
        // The request runs asynchronously; its result comes back to onHttpRespond, which also
        // hides the loading dialog shown below.
        PosApplication.getRequestQueue().add(request);

        addRequestTag(tag);
        showLoadingDialog(R.string.get_customer_category);
    }

    private void showCategories() {
        // The search bar and its divider appear only when there are more than ten entries,
        // counting the "none" entry. For example, 10 loaded categories give 11 entries and show
        // the bar, while 9 give 10 and hide it.
        if (categories.length > 10) {
            searchLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            searchLl.setVisibility(View.GONE);
            dv.setVisibility(View.GONE);
        }

        itemLs.setAdapter(new CategoryAdapter());
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Responses with a tag this screen did not register are ignored, so results meant for
        // other screens never close this screen's dialog.
        if (requestTags.contains(tag)) {
            hideLoadingDialog();
            if (respondData.isSuccess()) {
                if (tag.contains("getCustomerCategories")) {
                    SdkCustomerCategory[] result = (SdkCustomerCategory[]) respondData.getResult();
                    // One extra slot holds the "none" entry; for example, 4 results give an array
                    // of 5, with the server entries at indexes 1 to 4.
                    categories = new SdkCustomerCategory[result.length + 1];

                    // First entry stands for "no category"
                    SdkCustomerCategory defaultCategory = new SdkCustomerCategory(0L);
                    defaultCategory.setName(UiHelper.getString(R.string.null_str));
                    defaultCategory.setDiscount(NumberUtils.DEFAULT_DISCOUNT);
                    categories[0] = defaultCategory;

                    for (int i = 0; i < result.length; i++) {
                        categories[i + 1] = result[i];
                    }
                    // The load time is recorded only on success, so a failed request leaves the
                    // cache age unchanged.
                    lastLoadTime = System.currentTimeMillis();

                    showCategories();
                }

            } else {
                // Without a network error, the server's own error message is shown. With a network
                // error, an account dialog opens, and cancelling it, getting a result from it or
                // dismissing it all lead to onLoadError.
                if (respondData.getVolleyError() == null) {
                    showToast(respondData.getAllErrorMessage());
                    onLoadError();
                } else {
                    // The dialog is shown only while the activity is active; otherwise this
                    // failure ends here with no further action.
                    if (isActive) {
                        AccountDialogHelper accountDialog = AccountDialogHelper.newInstance();
                        accountDialog.setCallback(new DialogCallbacks.DialogCallback() {
                            public void onCancel() {
                                onLoadError();
                            }

                            public void onResult(Intent data) {
                                onLoadError();
                            }

                            public void onDismiss() {
                                onLoadError();
                            }
                        });

                        accountDialog.show(this);
                    }
                }
            }
        }
    }

    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;


        CategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Object getItem(int position) {
            return categories[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.adapter_single_arrow, parent, false);
            }

            // A recycled row already carries its holder in its tag, while a fresh row gets a new
            // holder that binds its child views.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A new holder starts at -1, so it is always filled the first time; a holder already
            // showing this position is left as it is.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            convertView.setTag(holder);

            return convertView;
        }


        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.select_arrow)
            ImageView selectArrow;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            /**
             * -1 means the holder has not yet been filled for any row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                SdkCustomerCategory category = categories[position];

                nameTv.setText(category.getName());

                this.position = position;
            }
        }
    }
}
