package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

/**
 * Finds members by card number or phone; the tapped member becomes the sale's member
 * (RamStatic.loginData.state.loginMember) and the screen returns RESULT_OK.
 */
public class CustomerSearchActivity extends BaseActivity {

    private final List<SdkCustomer> customers = new ArrayList<>();
    private ArrayAdapter<String> customerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        LinearLayout rootLl = new LinearLayout(this);
        rootLl.setOrientation(LinearLayout.VERTICAL);
        final EditText keywordEt = new EditText(this);
        keywordEt.setSingleLine(true);
        keywordEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(keywordEt.getText().toString().trim());
                return true;
            }
        });
        rootLl.addView(keywordEt);
        ListView customerLs = new ListView(this);
        customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        customerLs.setAdapter(customerAdapter);
        customerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RamStatic.loginData.state.loginMember = customers.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        rootLl.addView(customerLs);
        setContentView(rootLl);
    }

    private void search(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        showLoading();
        WebOrderHelper.queryCustomerByNumber(keyword, 1, new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                hideLoading();
                SdkCustomerSearch result = (SdkCustomerSearch) respond.getResult();
                customers.clear();
                customerAdapter.clear();
                if (result != null && result.getSdkCustomers() != null) {
                    for (SdkCustomer customer : result.getSdkCustomers()) {
                        customers.add(customer);
                        customerAdapter.add(customer.getName() + "  " + customer.getNumber() + "  " + customer.getTel());
                    }
                }
                if (customers.isEmpty()) {
                    if (respond.isSuccess()) {
                        showToast(R.string.search_no_customers);
                    } else {
                        showToast(respond.getAllErrorMessage());
                    }
                }
            }

            @Override
            public void error(ApiRespondData respond) {
                hideLoading();
                showToast(respond.getAllErrorMessage());
            }
        });
    }
}
