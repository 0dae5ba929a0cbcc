/*
 * Shows a name field and an OK button. add() posts the trimmed name and parentUid to the cloud.
 * onHttpResponse, an event-bus subscriber, finishes with RESULT_OK on success, or shows the error
 * and stays open. A request tag built from the activity's tag ties the response to this screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCategory;

/**
 * Adds a category under "parentUid" (0: top level) on the shop's cloud
 * (ActivityNavigator.openAddCategory, request 118): RESULT_OK once the cloud has it. The till's
 * category table follows by the cloud's sync message (type 20, RefreshEvent 10).
 */
public class CategoryAddActivity extends BaseActivity {

    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        nameEt = new EditText(this);
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(nameEt);
        root.addView(okBtn);
        setContentView(root);
    }

    private void add() {
        String name = nameEt.getText().toString().trim();
        // A blank or whitespace-only name sends nothing, and the screen gives no feedback.
        if (name.isEmpty()) {
            return;
        }
        // Works on a copy, so the name and parent keys never land in the shared
        // ApiConfig.baseParams map.
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("name", name);
        // Defaults to 0, the top level, when the caller passed no parentUid.
        params.put("parentUid", getIntent().getLongExtra("parentUid", 0));
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/category/addCategory");
        // Must carry the same tag as the ApiRequest and as the check in onHttpResponse, or the
        // response is dropped.
        waitForResponse(tag + "addCategory");
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, SdkCategory.class, tag + "addCategory"));
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        // The bus is shared, so responses to other requests are ignored here.
        if (!(tag + "addCategory").equals(data.getTag())) {
            return;
        }
        if (data.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the screen stays open, and the cashier can press OK again to resend.
            showToast(data.getAllErrorMessage());
        }
    }
}
