/*
 * Lists stock-taking categories with their checked and total counts, and opens either a
 * sub-category list or the product check screen for the tapped category. The "from" intent extra,
 * stored as fromType, chooses the title, the counter computeCheckedCounts uses, and the category
 * list that both the adapter and the click handler read. onLoadData starts loadInBackground, which
 * shows a loading dialog, computes counts off the UI thread and then sets a fresh
 * CheckCategoryAdapter on the UI thread. Results from opened screens reload the counts or close
 * this one. Refresh events from the bus show a one-time warning that closes the screen with result
 * 1.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CheckHistoryCounter;
import cn.valririo.www.database.StockTakingAdjustStore;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CheckCtgActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;
    private CheckCategoryAdapter categoryAdapter;
    /**
     * Rebuilt in full by each computeCheckedCounts, keyed by top category uid and handed to the
     * adapter.
     */
    private HashMap<Long, Integer> checkedCounts;
    /**
     * The last tapped category's children with the category itself prepended; onActivityResult for
     * request 104 indexes into it.
     */
    private List<SdkCategoryOption> childCategories;
    /**
     * Set when a screen returns OK for request 98, so leaving this screen reports RESULT_OK.
     */
    private boolean dataChanged;
    /**
     * Read from the "from" extra, and 0 when the extra is absent.
     */
    private int fromType;
    /**
     * Guards showUpdateWarning so the warning dialog appears at most once per activity instance.
     */
    private boolean updateShown;
    /**
     * Set when a refresh event arrives while the activity is not in the foreground; onResume shows
     * the warning then.
     */
    private boolean pendingUpdate;

    public CheckCtgActivity() {
        dataChanged = false;
        fromType = 0;
        updateShown = false;
        pendingUpdate = false;
    }

    /**
     * For each top category, the count is the category's own count plus, for each child from
     * RamStatic.loginData, the child's count and the result of passing each of that child's
     * product uids to the same count method. fromType 1–3 read CheckHistoryCounter, 0 and 4 read
     * ProductCheckDao for the current plan and participant with a last argument of 2, 5 reads
     * StockTakingAdjustStore, and any other value stores null. Example: a category counting 4 with
     * one child counting 1 and its products adding 2 stores 7.
     */
    private void computeCheckedCounts() {
        checkedCounts = new HashMap<>(StockTakingSession.topCategoryOptions.size());
        for (SdkCategoryOption categoryOption : StockTakingSession.topCategoryOptions) {
            long categoryUid = categoryOption.getSdkCategory().getUid();
            Integer checkedCount = null;
            List<SdkCategoryOption> selectedCtg = RamStatic.loginData.getChildCategories(categoryUid, false);
            if (fromType == 1 || fromType == 2 || fromType == 3) {
                checkedCount = CheckHistoryCounter.getInstance().countByCategory(categoryUid);
                if (ListUtils.isNotEmpty(selectedCtg)) {
                    for (SdkCategoryOption option : selectedCtg) {
                        checkedCount += CheckHistoryCounter.getInstance().countByCategory(option.getCategoryUid());
                        List<Long> products = ProductDao.getInstance().queryUidsByCategory(option.getSdkCategory().getUid());
                        if (ListUtils.isNotEmpty(products)) {
                            for (Long productUid : products) {
                                checkedCount += CheckHistoryCounter.getInstance().countByCategory(productUid);
                            }
                        }
                    }
                }
            } else if (fromType == 0 || fromType == 4) {
                // Scoped to StockTakingSession's current plan and participant, so both must be set
                // before loading.
                checkedCount = ProductCheckDao.getInstance().countChecked(categoryUid,
                        StockTakingSession
                                .currentPlan.getUid(),
                        StockTakingSession.currentParticipant.getUid(), 2);

                if (ListUtils.isNotEmpty(selectedCtg)) {
                    for (SdkCategoryOption option : selectedCtg) {
                        checkedCount += ProductCheckDao.getInstance().countChecked(option.getCategoryUid(),
                                StockTakingSession.currentPlan
                                        .getUid
                                                (),
                                StockTakingSession.currentParticipant.getUid(), 2);
                        List<Long> products = ProductDao.getInstance().queryUidsByCategory(option.getSdkCategory().getUid());
                        if (ListUtils.isNotEmpty(products)) {
                            for (Long productUid : products) {
                                checkedCount += ProductCheckDao.getInstance().countChecked(productUid,
                                        StockTakingSession
                                                .currentPlan
                                                .getUid(), StockTakingSession.currentParticipant
                                                .getUid(), 2);
                            }
                        }
                    }
                }
            } else if (fromType == 5) {
                checkedCount = StockTakingAdjustStore.getInstance().countByCategory(categoryUid);
                if (ListUtils.isNotEmpty(selectedCtg)) {
                    for (SdkCategoryOption option : selectedCtg) {
                        checkedCount += StockTakingAdjustStore.getInstance().countByCategory(option.getCategoryUid());
                        List<Long> products = ProductDao.getInstance().queryUidsByCategory(option.getSdkCategory().getUid());
                        if (ListUtils.isNotEmpty(products)) {
                            for (Long productUid : products) {
                                checkedCount += StockTakingAdjustStore.getInstance().countByCategory(productUid);
                            }
                        }
                    }
                }
            }
            checkedCounts.put(categoryUid, checkedCount);
        }
    }

    /**
     * The dialog is posted to the UI thread while counts are computed on the worker thread;
     * populateList then hides the dialog and sets the adapter, also on the UI thread. Each call
     * starts a new thread.
     */
    private void loadInBackground() {
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        CheckCtgActivity.this.showLoadingDialog(R.string.data_progressing);
                    }
                });
                computeCheckedCounts();
                populateList();
            }
        }).start();
    }

    /**
     * Used both for a direct tap on a category without children and for the position chosen on the
     * sub-category screen.
     */
    private void startCheck(SdkCategoryOption categoryOption) {
        ActivityNavigator.openProductCheck(this, fromType, categoryOption,
                StockTakingSession.currentPlan);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRestarting is inherited; when it is set, all setup is skipped, including view binding.
        if (isRestarting) {
            return;
        }
        this.setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        this.initActivity();
        this.fromType = this.getIntent().getIntExtra("from", 0);
        // fromType 0 and 4 show the choose-category title, 1–3 a history title with the
        // participant's name, and 5 a fixed title; any other value keeps the layout's title.
        if (this.fromType != 0 && this.fromType != 4) {
            if (this.fromType != 1 && this.fromType != 2 && this.fromType != 3) {
                if (this.fromType == 5) {
                    this.titleTv.setText("补盘校正");
                }
            } else {
                // The title changes only when a cashier with this uid exists; a missing extra
                // looks up uid 0.
                long participantUid = this.getIntent().getLongExtra("participantUid", 0L);
                ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{participantUid + ""});
                if (ListUtils.isNotEmpty(cashiers)) {
                    titleTv.setText(this.getString(R.string.title_check_history, cashiers.get(0).getName()));
                }
            }
        } else {
            titleTv.setText(R.string.choose_check_category);
        }
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCategoryOption categoryOption;
                // For plan type 1 the first row ignores taps.
                if (StockTakingSession.currentPlan.getPlanType() == 1 && position == 0) {
                    return;
                }
                // Types 0, 1 and 5 index topCategoryOptions and the rest index
                // selectedCategoryOptions, matching the lists populateList gives the adapter for
                // types 0 to 5, so each position maps to the row shown.
                if ((CheckCtgActivity.this.fromType == 0 || CheckCtgActivity.this.fromType == 1 ||
                        CheckCtgActivity.this.fromType == 5)) {
                    categoryOption = StockTakingSession.topCategoryOptions.get(position);
                } else {
                    categoryOption = StockTakingSession.selectedCategoryOptions.get(position);
                }
                long categoryUid = categoryOption.getSdkCategory().getUid();
                childCategories = RamStatic.loginData.getChildCategories(categoryUid, false);
                if (ListUtils.isNotEmpty(childCategories)) {
                    // Prepending the parent lets the sub-category screen offer the category itself
                    // at position 0. The returned defaultPosition indexes this same list, so it
                    // must not change between opening that screen and handling its result.
                    childCategories.add(0, categoryOption);
                    ActivityNavigator.openSubCategories(CheckCtgActivity.this, childCategories, fromType);
                } else {
                    startCheck(categoryOption);
                }
            }
        });
    }

    @Override
    protected boolean onLoadData() {
        loadInBackground();
        return super.onLoadData();
    }

    /**
     * Always posts to the UI thread, whichever thread calls it. It replaces the adapter rather
     * than notifying the old one, and both branches pass includeChildren as true.
     */
    public void populateList() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                CheckCtgActivity.this.hideLoadingDialog();
                if (CheckCtgActivity.this.fromType == 2 || CheckCtgActivity.this.fromType == 3 || CheckCtgActivity.this
                        .fromType == 4) {
                    CheckCtgActivity.this.categoryAdapter = new CheckCategoryAdapter(CheckCtgActivity.this,
                            StockTakingSession.selectedCategoryOptions, checkedCounts, true);
                } else {
                    CheckCtgActivity.this.categoryAdapter = new CheckCategoryAdapter(CheckCtgActivity.this,
                            StockTakingSession.topCategoryOptions, checkedCounts,
                            true);
                }

                CheckCtgActivity.this.lv.setAdapter(categoryAdapter);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 104 with OK, the defaultPosition extra (0 when absent) picks the category in
        // childCategories to check. On 98, OK marks the data changed and reloads the counts, while
        // result 1 clears any pending warning and passes result 1 up.
        if (requestCode == 104) {
            if (resultCode == -1) {
                int position = data.getIntExtra("defaultPosition", 0);
                this.startCheck(this.childCategories.get(position));
            }

        } else if (requestCode == 98) {
            if (resultCode == -1) {
                this.dataChanged = true;
                this.loadInBackground();
            } else if (resultCode == 1) {
                // Cleared so that onResume does not show the warning on a screen that is already
                // closing.
                this.pendingUpdate = false;
                this.setResult(1);
                this.finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED.
        if (dataChanged) {
            setResult(-1);
        } else {
            setResult(0);
        }
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key; it is consumed and ends the activity with the same result
        // rule as the title back button.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (dataChanged) {
                setResult(-1);
            } else {
                setResult(0);
            }
            this.finish();
            return true;
        }
    }

    protected void onResume() {
        super.onResume();
        // Cleared before showing so that a later resume does not try again.
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            this.showUpdateWarning();
        }
    }

    private void showUpdateWarning() {
        // Any call after the first is ignored, even once the first dialog has been dismissed.
        if (this.updateShown) {
            return;
        }
        this.updateShown = true;
        this.runOnUiThread(new Runnable() {
            public void run() {
                ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.check_update_warning);
                dialog.setOneButton(true);
                // Confirm, cancel and dismiss all end the activity with result 1, so the warning
                // can only close this screen.
                dialog.setDialogCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onCancel() {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }

                    @Override
                    public void onConfirm(Intent data) {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }

                    @Override
                    public void onDismiss() {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }
                });
                dialog.show(CheckCtgActivity.this);
            }
        });
    }

    /**
     * Only event types 10, 11, 16 and 17 trigger the warning; it waits for onResume when the
     * activity is not in the foreground.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        AppLogger.log("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }
        if (type == 10 || type == 11 || type == 16 || type == 17) {
            AppLogger.log("onRefreshEvent currentFragment = " + currentFragment);
            // isForeground and currentFragment are inherited from BaseActivity.
            if (isForeground) {
                showUpdateWarning();
            } else {
                pendingUpdate = true;
            }
        }
    }
}
