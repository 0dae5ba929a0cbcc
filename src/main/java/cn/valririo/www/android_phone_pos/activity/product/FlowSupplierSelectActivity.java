/*
 * Shows the enabled suppliers from the local database as a single-choice list and, once one is
 * picked, either starts the flow with it or hands it back to the caller. onCreate reads the
 * fromMain extra, loads the list, and then builds the adapter around that same list object. The
 * click listener, the adapter and the bus handler therefore share one list. The next button acts
 * on the remembered selectedSupplier, and each load toggles between the list panel and the empty
 * view.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.database.SupplierDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FlowSupplierSelectActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.supplier_recycler_view)
    RecyclerView supplierRecyclerView;
    @Bind(R.id.next_btn)
    StateButton nextBtn;
    @Bind(R.id.supplier_content_ll)
    LinearLayout supplierContentLl;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    private FlowSuppliersAdapter supplierAdapter;
    /**
     * Replaced as a whole by loadSuppliers; after that it is indexed by click position and
     * refilled in place by onHttpResponse.
     */
    private List<SdkSupplier> suppliers = new ArrayList<>();

    private SdkSupplier selectedSupplier;
    /**
     * 1, which is also the default when the extra is absent, makes next start the flow itself; any
     * other value returns the supplier as an activity result instead.
     */
    private int fromMain = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_suppliers_select);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            fromMain = getIntent().getIntExtra("fromMain", 1);
        }

        titleTv.setText(R.string.select_supplier);
        // Must run before initRecyclerView: loadSuppliers swaps in the queried list and the
        // adapter is built from it, so the reverse order would give the adapter the initial empty
        // list.
        loadSuppliers();
        initRecyclerView();
        emptyView.setEmptyText(getString(R.string.add_supplier_first));
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        supplierRecyclerView.setLayoutManager(layoutManager);
        supplierRecyclerView.addItemDecoration(new SpaceItemDecoration(2, UiHelper.getDimen(R.dimen.main_product_padding)));

        supplierAdapter = new FlowSuppliersAdapter(suppliers, supplierRecyclerView);
        supplierRecyclerView.setAdapter(supplierAdapter);
        supplierAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the same list the adapter was given; the full refresh redraws every
                // row's check mark, which clears the previous one.
                selectedSupplier = suppliers.get(pos);
                supplierAdapter.setSelectedSupplier(selectedSupplier);
                supplierAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadSuppliers() {
        // Only rows whose enable column equals 1 are shown; an empty result swaps the list panel
        // for the empty view.
        suppliers = SupplierDao.getInstance().query("enable=?", new String[]{"1"});
        if (ListUtils.isNotEmpty(suppliers)) {
            supplierContentLl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            supplierContentLl.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.next_btn)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Example: with fromMain 1 and a supplier chosen, the flow starts with 1 and the
                // supplier, and this screen closes; with fromMain 0 the supplier goes back under
                // the supplier extra with RESULT_OK.
                if (selectedSupplier != null) {
                    if (fromMain == 1) {
                        ActivityNavigator.startFlowWithSupplier(this, 1, selectedSupplier);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("supplier", selectedSupplier);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    showToast(R.string.select_supplier_first);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 164 with RESULT_OK is acted on: OK is passed up to this screen's
        // caller without data, and the screen closes.
        if (requestCode == 164 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // 判断是不是该Activity发出的请求
        String tag = apiRespondData.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        // On success the array replaces the list contents in place, so the adapter's reference
        // stays valid; a null or empty array instead shows a toast and the empty view.
        if (apiRespondData.isSuccess()) {
            SdkSupplier[] supplierArr = (SdkSupplier[]) apiRespondData.getResult();

            if ((supplierArr == null) || (supplierArr.length == 0)) {
                showToast(R.string.add_supplier_first);
                supplierContentLl.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                suppliers.clear();
                suppliers.addAll(Arrays.asList(supplierArr));
                supplierAdapter.notifyDataSetChanged();
                supplierContentLl.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            dismissLoading();
        } else {
            supplierContentLl.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            dismissLoading();
            // Without a Volley error, the response's own error messages are shown; with one, the
            // account dialog opens only while isActive is set, and otherwise a network toast
            // appears.
            if (apiRespondData.getVolleyError() == null) {
                showMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
            }
        }
    }
}
