/*
 * Searches members by a keyword typed into a single-line field and lists each hit as name, number
 * and phone. Tapping a hit opens its detail, which also happens at once when the search finds
 * exactly one. The screen finishes with RESULT_OK when the detail returns RESULT_OK under request
 * 28, or when the add screen (request 29) returns and the sale's member object has changed.
 * customers and customerAdapter hold the same hits in the same order, so a list position indexes
 * both.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

/**
 * Finds members by card number, name or phone (pos/v1/customer/queryCustomerPage) and opens the
 * tapped one's detail (the only hit's at once), where it is chosen for the sale
 * (RamStatic.loginData.state.loginMember); then returns RESULT_OK. Also leads to CustomerAddActivity.
 */
public class CustomerSearchActivity extends BaseActivity {

    private final List<SdkCustomer> customers = new ArrayList<>();
    private ArrayAdapter<String> customerAdapter;
    /**
     * The sale's member at the moment the add screen was opened, compared by reference on return
     * to tell whether a new member was set.
     */
    private SdkCustomer memberBefore;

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
                // A soft-keyboard search comes with no event, while a hardware Enter sends a down
                // and an up; only the down searches, so each press runs one search.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(keywordEt.getText().toString().trim());
                }
                // Always consumed, so the key's default handling doesn't also run.
                return true;
            }
        });
        rootLl.addView(keywordEt);
        Button addBtn = new Button(this);
        addBtn.setText(R.string.customer_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken just before launching, so a change made by the add screen shows up in
                // onActivityResult.
                memberBefore = RamStatic.loginData.state.loginMember;
                startActivityForResult(new Intent(CustomerSearchActivity.this, CustomerAddActivity.class), 29);
            }
        });
        rootLl.addView(addBtn);
        ListView customerLs = new ListView(this);
        customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        customerLs.setAdapter(customerAdapter);
        customerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(customers.get(position));
            }
        });
        rootLl.addView(customerLs);
        setContentView(rootLl);
    }

    /** The member's detail: its choose button selects it for the sale (RESULT_OK), at once when it is the only hit. */
    private void openDetail(SdkCustomer customer) {
        Intent intent = new Intent();
        intent.putExtra("sdkCustomer", customer);
        // The hit count, which is 1 both for the automatic open and for a tap on a lone row.
        intent.putExtra("searchSize", customers.size());
        ActivityNavigator.startCustomerDetail(this, intent);
    }

    /** A member chosen in its detail, or one just added (CustomerAddActivity makes it the sale's member). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps the search open, e.g. the detail closed without a choice, or the
        // add screen left with the member unchanged.
        if ((requestCode == 28 && resultCode == RESULT_OK)
                || (requestCode == 29 && RamStatic.loginData.state.loginMember != memberBefore)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void search(String keyword) {
        // A blank keyword (after trim) sends nothing and keeps the current list.
        if (keyword.isEmpty()) {
            return;
        }
        // Paired with the hideLoading that opens both the success and the error handler.
        showLoading();
        WebOrderHelper.queryCustomerByNumber(keyword, 1, new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                hideLoading();
                SdkCustomerSearch result = (SdkCustomerSearch) respond.getResult();
                // Both lists are emptied together and refilled in the same order, so a reply
                // without members also clears the previous hits.
                customers.clear();
                customerAdapter.clear();
                if (result != null && result.getSdkCustomers() != null) {
                    for (SdkCustomer customer : result.getSdkCustomers()) {
                        customers.add(customer);
                        // The row text joins the three fields with two spaces, e.g. "A  1001
                        // 123".
                        customerAdapter.add(customer.getName() + "  " + customer.getNumber() + "  " + customer.getTel());
                    }
                }
                // Exactly one hit opens its detail straight away, and the row stays listed for
                // when the user comes back.
                if (customers.size() == 1) {
                    openDetail(customers.get(0));
                }
                if (customers.isEmpty()) {
                    // No hits in a successful reply means nothing matched; a reply marked
                    // unsuccessful shows its error text instead.
                    if (respond.isSuccess()) {
                        showToast(R.string.search_no_customers);
                    } else {
                        showToast(respond.getAllErrorMessage());
                    }
                }
            }

            @Override
            public void error(ApiRespondData respond) {
                // A failed request leaves the previous list as it was.
                hideLoading();
                showToast(respond.getAllErrorMessage());
            }
        });
    }
}
