/*
 * Lists a stock transfer's product lines and, for an unanswered incoming transfer, offers accept
 * and refuse buttons. answer() sets confirmed on the sdkSync field and posts it. The tagged
 * response then marks that same object sent, saves it through SyncDao and closes. That one field
 * is the record all three steps share.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkSync;

/**
 * One stock transfer of FlowSyncListActivity ("sdkSync", ActivityNavigator.startSyncDetail,
 * request 106): its lines (ProductCkDao by syncUid). An incoming transfer (sync type 12) not yet
 * answered is accepted (confirmed 1) or refused (2) on the cloud (pos/v1/sync/confirmStockFlow,
 * the stand-in's name: no first-commit line names it); the record is then marked sent (hasSent 1)
 * in SyncDao and RESULT_OK goes back.
 */
public class FlowSyncDetailActivity extends BaseActivity {

    private SdkSync sdkSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        sdkSync = (SdkSync) getIntent().getSerializableExtra("sdkSync");
        List<String> rows = new ArrayList<>();
        // Lines are matched by the transfer's uid. Each row reads as product name, " x", then the
        // formatted quantity.
        for (SdkProductCK line : ProductCkDao.getInstance().query("syncUid=?", new String[]{"" + sdkSync.getUid()})) {
            rows.add(line.getSdkProduct().getName() + " x" + NumberUtils.format(line.getUpdateStock()));
        }
        ListView lineLs = new ListView(this);
        lineLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the list take all the space above the answer buttons.
        root.addView(lineLs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Buttons appear only for type 12 with hasSent other than 1. Once an answer is saved with
        // hasSent 1, reopening the transfer shows the lines alone.
        if (sdkSync.getSyncTypeNumber() == 12 && sdkSync.getHasSent() != 1) {
            root.addView(answerButton(R.string.flow_accept, 1));
            root.addView(answerButton(R.string.flow_refuse, 2));
        }
        setContentView(root);
    }

    /**
     * confirmed is final so the click listener can capture it: 1 for accept, 2 for refuse.
     */
    private Button answerButton(int text, final int confirmed) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(confirmed);
            }
        });
        return button;
    }

    private void answer(int confirmed) {
        // The in-memory record takes the answer before the request goes out. The database sees it
        // only on success, when onHttpResponse saves the record.
        sdkSync.setConfirmed(confirmed);
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("syncUid", sdkSync.getUid());
        params.put("confirmed", confirmed);
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/sync/confirmStockFlow");
        waitForResponse(tag + "confirmStockFlow");
        // Passes null as the response type; only success and the error messages are read back.
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, null, tag + "confirmStockFlow"));
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        if (!(tag + "confirmStockFlow").equals(data.getTag())) {
            return;
        }
        if (data.isSuccess()) {
            // Setting hasSent to 1 is what hides the buttons the next time this transfer opens.
            sdkSync.setHasSent(1);
            SyncDao.getInstance().save(sdkSync);
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(data.getAllErrorMessage());
        }
    }
}
