/*
 * Fragment listing the current plan and participant's check records from StockTakingSession
 * through a cursor-backed adapter. refreshAdapter builds a fresh cursor and adapter each time,
 * choosing lack records or checked records from the host CheckingModeActivity's checkType. It runs
 * when the view is created and each time the fragment becomes visible. Tapping a row loads that
 * record and passes its product to the activity's checkProduct.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckSimpleProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.mo.SdkProductCK;

import java.util.List;

public class ScannerCheckFragment extends BaseFragment {

    @Bind(R.id.checked_ls)
    ListView checkedLs;

    private ProductCheckDao checkRecordDao = ProductCheckDao.getInstance();
    private CheckSimpleProductCursorAdapter checkSummaryAdapter;
    /**
     * Cursor currently shown; it is replaced on each refresh and closed when the view is
     * destroyed.
     */
    private Cursor mCursor;

    public ScannerCheckFragment() {

    }

    public static ScannerCheckFragment newInstance() {
        return new ScannerCheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_summary, container, false);
        ButterKnife.bind(this, rootView);

        checkedLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's row id is used as the check record id; when no record matches, the
                // tap is ignored.
                List<SdkProductCK> sdkProductCKs = checkRecordDao.queryProductChecks("id=?", new String[]{id + ""});
                if (ListUtils.isNotEmpty(sdkProductCKs)) {
                    SdkProductCK sdkProductCK = sdkProductCKs.get(0);
                    ((CheckingModeActivity) getActivity()).checkProduct(sdkProductCK.getSdkProduct(), true);
                }
            }
        });

        refreshAdapter();
        return rootView;
    }

    public void refreshAdapter() {
        // checkedLs is null before onCreateView binds the views and after onDestroyView unbinds
        // them, so no refresh happens then.
        if (checkedLs != null) {
            // The old cursor is kept until the new adapter is attached and then closed, so the
            // list never reads a closed cursor.
            Cursor oldCursor = mCursor;
            // checkType 1 queries lack records and any other value queries checked records; both
            // are limited to the session's plan and participant uids.
            if (((CheckingModeActivity) getActivity()).checkType == 1) {
                mCursor = checkRecordDao.queryLackProductCursor("planUid=? AND participantUid=?", new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""});
            } else {
                mCursor = checkRecordDao.queryCheckedProductCursor("planUid=? AND participantUid=?", new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""});
            }
            checkSummaryAdapter = new CheckSimpleProductCursorAdapter(getActivity(), mCursor, false);
            // The adapter gets its mode and row layout before it is attached to the list.
            checkSummaryAdapter.setMode(((CheckingModeActivity) getActivity()).checkType);
            checkSummaryAdapter.setLayoutId(R.layout.adapter_check_simple_product);
            checkedLs.setAdapter(checkSummaryAdapter);
            if (oldCursor != null && oldCursor != mCursor) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
        // The cursor is closed and cleared so that a later refreshAdapter does not close it a
        // second time.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible triggers a reload, but only while the view is bound.
        if (checkedLs != null && isVisibleToUser) {
            refreshAdapter();
        }
    }
}
