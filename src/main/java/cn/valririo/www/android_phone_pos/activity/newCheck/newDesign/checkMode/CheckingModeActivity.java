/*
 * Runs a stock-taking session screen. It first builds the plan's category scope from the current
 * plan, its type and intent extras, then shows a two-page pager: either a hardware-scanner page
 * plus a category page, or a category page plus a camera page. Scanned barcodes arrive as Otto
 * input events, are searched within that scope, and a single match is handed to a
 * StockTakingCommit controller, which also runs commits and calls back into the summary refresh.
 * State is shared through StockTakingSession (current plan and participant) and RamStatic (login
 * data, driver, category map); runningMode is 3 while the screen lives and 1 after destroy.
 * Exiting the plan and finishing a commit both delete this participant's stored records before
 * closing.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingCommit;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckBaseActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.view.CheckPagerAdapter;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.scanner.HardwareScanner;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Relies on base-class members checkType, scanInputEnabled, isActive, isScanning, scanReceiver,
 * productCheckDao and tag; tag prefixes every bus tag used here so responses and loading events
 * are matched to this screen.
 */
public class CheckingModeActivity extends CheckBaseActivity implements View.OnClickListener {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.commit_tv)
    TextView commitTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.summary_tv)
    TextView summaryTv;
    @Bind(R.id.svp)
    ScrollControlViewPager svp;


    @Bind(R.id.light_iv)
    ImageView lightIv;

    /**
     * Error code from the last failed exit-plan response; read only when the loading event for
     * that exit reports status 2, and null until a failure arrives.
     */
    private Integer errorCode;


    /**
     * Top-level scope keys of the plan, passed to CtgCheckFragment and combined with categoryUids
     * to form the barcode search scope; for plan type 1 it is the single entry -999.
     */
    private List<Long> entityKeys;
    /**
     * Child category uids of every key in entityKeys, collected one level deep by
     * loadCategoryUids; empty for plan type 1.
     */
    private List<Long> categoryUids;
    /**
     * Pager pages in display order; onCreate always puts exactly two fragments here.
     */
    public List<Fragment> fragments;

    /**
     * All three fragments are created in onCreate, but only two go into the pager; the page index
     * of the one left out is -1.
     */
    private ScannerCheckFragment scannerFragment;
    private CtgCheckFragment ctgFragment;
    private CameraCheckFragment manualFragment;

    private PopupWindow menuPopup;
    /**
     * Decides both the pager layout and which menu mode is refused with a toast.
     */
    private boolean hasHardwareScanner;

    // Page indexes in the pager; -1 marks a page that is not shown
    private int scannerPage = 0;
    private int manualPage = 1;
    private int ctgPage = 2;
    private int defaultPage = 0;
    private LoadingDialog loadingDialog;
    /**
     * Set to true whenever a barcode matches one or more products in scope.
     */
    private boolean scanHandled;

    /**
     * Created in onCreate after the pager; its two overrides send the activity back to
     * onProductAdded after stored records change.
     */
    private StockTakingCommit checkController;

    ProductDao productDao = ProductDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports killedBySystem, setup stops before the layout is set, so
        // views, scope lists and the controller all stay null.
        if (killedBySystem) {
            return;
        }

        setContentView(R.layout.activity_check_ing);
        ButterKnife.bind(this);
        initTitleBar();

        // The "from" extra defaults to 0; value 1 only changes the title text below, and the value
        // is also handed to the controller.
        checkType = getIntent().getIntExtra("from", 0);

        scanInputEnabled = true;


        // Collect the category scope of the current plan, depending on its type
        if (StockTakingSession.currentPlan.getPlanType() == 1) {
            entityKeys = new ArrayList<>();
            categoryUids = new ArrayList<>();

            // Plan type 1 uses the single key -999 with no child categories; onInputEvent later
            // recognises exactly this one-entry list.
            entityKeys.add(Long.valueOf(-999));
        } else if (StockTakingSession.currentPlan.getPlanType() == 3) {
            entityKeys = new ArrayList<>();
            categoryUids = new ArrayList<>();

            // Plan type 3: each scope of the current plan adds its key and that key's children.
            // Example: scope keys 10 and 20, with 10 holding children 11 and 12, give entityKeys
            // [10, 20] and categoryUids [11, 12].
            int count = StockTakingSession.currentPlan.getScopes().size();

            for (int j = 0; j < count; j++) {
                SyncStockTakingPlanScope planScope = StockTakingSession.currentPlan.getScopes().get(j);
                long uid = planScope.getEntityKey();
                entityKeys.add(uid);
                categoryUids.addAll(loadCategoryUids(uid));
            }
        } else if (StockTakingSession.currentPlan.getPlanType() == 4) {
            // Plan type 4 reads the plan from the intent's "plan" extra rather than the session
            // plan; that extra must be present when the current plan has type 4.
            SyncStockTakingPlan plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");

            // A passed plan of type 2 gathers the scopes of its child plans, skipping children of
            // type 4, and then expands each scope key exactly as for type 3.
            if (plan.getPlanType() == 2) {
                List<SyncStockTakingPlanScope> scopes = new ArrayList<>();
                for (SyncStockTakingPlan subPlan : plan.getChildrenPlans()) {
                    if (subPlan.getPlanType() != 4) {
                        scopes.addAll(subPlan.getScopes());
                    }
                }

                entityKeys = new ArrayList<>();
                categoryUids = new ArrayList<>();

                int count = scopes.size();
                for (int j = 0; j < count; j++) {
                    SyncStockTakingPlanScope planScope = scopes.get(j);
                    long uid = planScope.getEntityKey();
                    entityKeys.add(uid);
                    categoryUids.addAll(loadCategoryUids(uid));
                }
            } else {
                // Any other passed plan takes its scope from the categories chosen in
                // StockTakingSession.selectedCategoryOptions, expanded the same way.
                entityKeys = new ArrayList<>();
                categoryUids = new ArrayList<>();
                int count = StockTakingSession.selectedCategoryOptions.size();
                for (int i = 0; i < count; i++) {
                    long uid = StockTakingSession.selectedCategoryOptions.get(i).getCategoryUid();
                    entityKeys.add(uid);
                    categoryUids.addAll(loadCategoryUids(uid));
                }
            }
        }

        // Every product search below passes this runningMode value; onDestroy sets it back to 1.
        RamStatic.loginData.runningMode = 3;

        if (checkType == 1) {
            titleTv.setText("补盘校正");
        } else {
            titleTv.setText(getString(R.string.checking, ""));
        }

        commitTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // True only when a hardware driver is set and is not a HardwareScanner instance.
        hasHardwareScanner = RamStatic.hardwareDriver != null && !(RamStatic.hardwareDriver instanceof HardwareScanner);


        fragments = new ArrayList<>(2);
        scannerFragment = ScannerCheckFragment.newInstance();
        ctgFragment = CtgCheckFragment.newInstance(entityKeys);
        manualFragment = CameraCheckFragment.newInstance();

        // With the flag, pages are scanner 0 and category 1; without it, category 0 and camera 1.
        // The absent page gets -1, which never equals getCurrentItem, so every page comparison in
        // this class skips it.
        if (hasHardwareScanner) {
            fragments.add(scannerFragment);
            fragments.add(ctgFragment);

            scannerPage = 0;
            manualPage = -1;
            ctgPage = 1;
        } else {
            fragments.add(ctgFragment);
            fragments.add(manualFragment);

            ctgPage = 0;
            manualPage = 1;
            scannerPage = -1;
        }

        svp.setAdapter(new CheckPagerAdapter(getFragmentManager(), fragments));
        svp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the camera page shows the torch icon, and only on a device with a flash,
                // and it gives the title bar the scan background; any other page restores the
                // primary colour and hides the torch.
                if (position == manualPage) {
                    if (ViewUtils.hasFlashLight()) {
                        lightIv.setVisibility(View.VISIBLE);
                    } else {
                        lightIv.setVisibility(View.INVISIBLE);
                    }
                    titleBar.setBackgroundColor(UiHelper.getColor(R.color.check_scan_bg));
                } else {
                    titleBar.setBackgroundColor(UiHelper.getColor(deadline.statebutton.R.color.colorPrimary));
                    lightIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both callbacks end in onProductAdded(null, false), so the summary and the visible page
        // are redrawn whenever the controller changes stored records.
        checkController = new StockTakingCommit(this, checkType) {
            @Override
            public void refreshCheckList() {
                onProductAdded(null, false);
            }

            @Override
            public void onExistsDeleted() {
                reloadCheckData();
            }
        };

        lightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch toggles only while the camera page is shown; with no camera page
                // manualPage is -1 and the click does nothing.
                if (svp.getCurrentItem() == manualPage) {
                    manualFragment.toggleTorch();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs even when onCreate returned early, so runningMode and the static stock cache are
        // reset in every case before base teardown.
        RamStatic.loginData.runningMode = 1;
        PopProductHasChecked.stockCache.clear();
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Opens the checked-items screen instead of closing this one; the back key does the same.
        ActivityNavigator.toCheckedItems(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:
                // Commit goes through the controller's own authorisation check before anything is
                // sent.
                checkController.checkAuthAndCommit();
                break;
            case R.id.right_iv:
                showCheckMenu();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never finishes this activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.toCheckedItems(this);
            return true;
        }

        // When AppSettings.company equals the fixed value checked here, key code 0 is a
        // hold-to-scan trigger: the first press starts tracking so holding it reaches
        // onKeyLongPress, and repeats are swallowed.
        if ("senRaise".equals(AppSettings.company) && keyCode == 0) {
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the trigger key stops the hardware scan begun in onKeyLongPress.
        if ("senRaise".equals(AppSettings.company) && keyCode == 0) {
            stopHardwareScan();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if ("senRaise".equals(AppSettings.company) && keyCode == 0) {
            // A scan starts only while the screen is active, a driver exists and no scan is
            // running; isScanning prevents a second start during the same hold.
            if (isActive && RamStatic.hardwareDriver != null && !isScanning) {
                RamStatic.hardwareDriver.startScan(scanReceiver);
                isScanning = true;
            }
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 193:
                // Request 193: RESULT_OK closes the screen; result 1 asks whether to clear this
                // participant's stored records, and cancelling keeps both the records and the
                // screen.
                if (resultCode == RESULT_OK) {
                    finish();
                } else if (resultCode == 1) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.check_exit_clear_hint);
                    dialog.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {
                            // Deletes only rows for the current plan and participant; both uids
                            // are turned into strings for the selection arguments.
                            ProductCheckDao.getInstance().delete("planUid=? AND participantUid=?", new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""});
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show(this);
                }
                return;


            case 102:
            case 103:
                // Requests 102 and 103 store the returned product as a check record for the
                // current plan and participant; an OK result must carry a "product" extra. The
                // summary is redrawn by onResume, which runs after this.
                if (resultCode == RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    SdkProductCK productCK = product.productConvert2Ck(StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
                    productCheckDao.saveCheckedProduct(productCK);
                }
                return;

            case 195:
                if (resultCode == RESULT_OK) {
                    // Request 195: the "checked" extra, defaulting to true, sets printing; plan
                    // type 4 goes straight to confirmCommit, every other type to startCommit.
                    boolean checked = data.getBooleanExtra("checked", true);
                    checkController.setNeedPrint(checked);
                    if (StockTakingSession.currentPlan.getPlanType() == 4) {
                        checkController.confirmCommit();
                    } else {
                        checkController.startCommit();
                    }
                }

                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the summary and visible page each time the screen returns, which also covers
        // records saved in onActivityResult.
        onProductAdded(null, false);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Every response reaches the controller first; only the exit-plan response for this
        // screen's tag becomes a LoadingEvent, with status 1 and a fixed message on success or
        // status 2 with the server's messages on failure, posted under the same tag.
        checkController.onHttpRespond(apiRespondData);

        if (apiRespondData.getTag().equals(tag + "PARTICIPANT_EXIT_PLAN")) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(apiRespondData.getTag());
            if (apiRespondData.isSuccess()) {
                loadingEvent.setMsg("退出本次盘点成功");
                loadingEvent.setStatus(1);
            } else {
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());

                // Kept for onLoadingEvent, which decides on status 2 from this code; a success
                // does not reset it.
                errorCode = apiRespondData.getErrorCode();
            }

            BusProvider.getInstance().post(loadingEvent);
        }

    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Two tags are handled: for the commit tag, callback code 1 deletes this participant's
        // records, returns RESULT_OK and closes; the exit tag follows below.
        int callbackCode = loadingEvent.getCallBackCode();
        String tag = this.tag + "commitStockTakingData";
        if (loadingEvent.getTag().equals(tag)) {

            if (callbackCode == 1) {
                productCheckDao.delete("planUid=? AND participantUid=?", new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""});
                setResult(RESULT_OK);
                finish();
            }
        }


        String tag2 = this.tag + "PARTICIPANT_EXIT_PLAN";
        if (loadingEvent.getTag().equals(tag2)) {
            // Callback 1 completes the exit; callback 2 completes it only for error code 6012,
            // otherwise the screen stays open.
            if (callbackCode == 1) {
                finishPlanExit();
            }

            if (callbackCode == 2) {
                // 6012: the exit is treated as done on the server side as well
                if (errorCode != null && errorCode == 6012) {
                    finishPlanExit();
                }
            }
        }
    }

    /**
     * Deletes this participant's local records for the plan, moves to the after-exit screen and
     * closes with result 1, which a caller can tell apart from the RESULT_OK set after a commit.
     */
    private void finishPlanExit() {
        productCheckDao.delete("planUid=? AND participantUid=?", new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""});
        ActivityNavigator.afterPlanExit(this);
        setResult(1);
        finish();
    }

    /** After the stored records were deleted: the summary and the visible page are shown again. */
    private void reloadCheckData() {
        onProductAdded(null, false);
    }

    @Override
    protected void onProductAdded(Product product, boolean needScrollToTop) {
        // Counts come from stored records with the fixed arguments -999 and 2, not from the passed
        // product, and every caller here passes null. The first two counts fill the summary's two
        // placeholders, e.g. {5, 12} shows 5 and 12.
        int[] result = ProductCheckDao.getInstance().countCheckSummary(-999, StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid(), 2);

        summaryTv.setText(Html.fromHtml(getString(R.string.check_summary_bottom, result[0], result[1])));

        // Only the visible page is refreshed; the other pages refresh when selected through their
        // own fragments.
        if (svp.getCurrentItem() == scannerPage) {
            scannerFragment.refreshAdapter();
        } else if (svp.getCurrentItem() == manualPage) {
            manualFragment.refreshCheckedList();
        } else if (svp.getCurrentItem() == ctgPage) {
            ctgFragment.refreshAdapters();
        }
    }


    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Handles type 0 events only while active; the search runs on the posting thread and the
        // cursor is handled on the UI thread.
        if (event.getType() == 0 && isActive) {
            final String barcode = event.getData();

            if (StringUtils.isNotEmpty(barcode)) {
                // Scope is the top-level keys followed by their children, e.g. [10, 20, 11, 12]
                // for the type 3 example in onCreate.
                final List<Long> scopeIds = new ArrayList<>();
                scopeIds.addAll(entityKeys);
                scopeIds.addAll(categoryUids);

                final Cursor matchCursor = productDao.searchInCategories(barcode, 1, RamStatic.loginData.runningMode, scopeIds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (matchCursor == null) {
                            return;
                        }

                        final int count = matchCursor.getCount();
                        // No match in scope: an error tone plays, then each follow-up search that
                        // finds the barcode shows its own toast and stops; only when none does is
                        // the add-product choice below reached.
                        if (count == 0) {
                            ViewUtils.playErrorTone();
                            Cursor cursorOthers = productDao.searchInCategories(barcode, 1, RamStatic.loginData.runningMode, scopeIds);
                            if (cursorOthers != null) {
                                if (cursorOthers.getCount() > 0) {
                                    showToast(R.string.case_product_can_not_check);
                                    cursorOthers.close();
                                    matchCursor.close();
                                    return;
                                }

                                cursorOthers.close();

                                // Plans not covering the whole store: check whether the product sits in another category
                                if (entityKeys.size() != 1 || entityKeys.get(0) != -999) {
                                    Cursor cursorOthers2 = productDao.searchInCategory(barcode, 1, -999, RamStatic.loginData.runningMode);
                                    if (cursorOthers2 != null) {
                                        if (cursorOthers2.getCount() > 0) {
                                            showToast(R.string.product_under_other_category);
                                            cursorOthers2.close();
                                            matchCursor.close();
                                            return;
                                        }

                                        cursorOthers2.close();
                                    }
                                }
                            }

                            // With sales return enabled, a dialog offers skip or add product;
                            // otherwise a toast is shown and handling ends.
                            if (AppSettings.enableSalesReturn) {
                                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(R.string.barcode_product_not_found);
                                confirmDialog.setCancelText(getString(R.string.skip));
                                confirmDialog.setConfirmText(getString(R.string.menu_product_add));
                                confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                                    @Override
                                    public void onConfirm(Intent intent) {
                                        // A cashier holding the product-update right adds at once;
                                        // others must first pass AuthDialog for that right, and
                                        // both routes hand the same barcode to openAddProduct.
                                        if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                                            openAddProduct(barcode);
                                        } else {
                                            AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
                                            authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                                                @Override
                                                public void onAuthorized(SdkCashier cashier) {
                                                    openAddProduct(barcode);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                            authDialog.show(CheckingModeActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                });

                                confirmDialog.show(CheckingModeActivity.this);
                            } else {
                                showToast(R.string.store_has_no_add_product_auth);
                                matchCursor.close();
                                return;
                            }
                        } else if (count == 1) {
                            // Exactly one match: the first row becomes a Product and its SDK
                            // product is added to the check through the controller.
                            scanHandled = true;

                            matchCursor.moveToFirst();
                            Product product = productDao.cursorToProduct(matchCursor);
                            checkController.addProductToCheck(product.getSdkProduct(), false);
                        } else {
                            // Several matches open the product picker with the barcode and search
                            // type 1 so the user chooses one.
                            scanHandled = true;

                            Intent intent = new Intent(CheckingModeActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            ActivityNavigator.toProductSelect(CheckingModeActivity.this, intent);
                        }


                        // Reached after the dialog path and both match paths; each early return
                        // above closes its own cursors.
                        matchCursor.close();
                    }
                });
            }
        }
    }


    /**
     * A new popup is built on every call, so no state carries over between openings.
     */
    private void showCheckMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_check_menu, (ViewGroup) getWindow().getDecorView(), false);

        TextView scannerModeTv = (TextView) view.findViewById(R.id.scanner_mode_tv);
        view.findViewById(R.id.scanner_mode_dv);
        TextView cameraModeTv = (TextView) view.findViewById(R.id.camera_mode_tv);

        TextView ctgModeTv = (TextView) view.findViewById(R.id.ctg_menu_mode_tv);

        TextView autoAddTv = (TextView) view.findViewById(R.id.auto_add_tv);
        TextView manualInputTv = (TextView) view.findViewById(R.id.manual_input_tv);

        TextView searchTv = (TextView) view.findViewById(R.id.search_tv);
        TextView exitTv = (TextView) view.findViewById(R.id.exit_tv);

        // The mode the device cannot use is greyed out but stays clickable; its click shows a
        // toast and returns before the dismiss at the end, so the menu stays open.
        if (hasHardwareScanner) {
            cameraModeTv.setTextColor(UiHelper.getColor(R.color.hang_disable));
        } else {
            scannerModeTv.setTextColor(UiHelper.getColor(R.color.hang_disable));
        }

        View.OnClickListener menuOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page;
                switch (v.getId()) {
                    case R.id.scanner_mode_tv:
                        if (!hasHardwareScanner) {
                            showToastText("该设备没有扫描头");
                            return;
                        }

                        // The title bar and torch are set here as well as in onPageSelected,
                        // because selecting the page already shown raises no page-change callback.
                        if (svp.getCurrentItem() != scannerPage) {
                            svp.setCurrentItem(scannerPage, true);
                        }

                        titleBar.setBackgroundColor(UiHelper.getColor(deadline.statebutton.R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);
                        break;

                    case R.id.camera_mode_tv:
                        if (hasHardwareScanner) {
                            showToastText("摄像头和扫描头会冲突，请使用扫描头盘点");
                            return;
                        }

                        if (ViewUtils.hasFlashLight()) {
                            lightIv.setVisibility(View.VISIBLE);
                        } else {
                            lightIv.setVisibility(View.INVISIBLE);
                        }

                        titleBar.setBackgroundColor(UiHelper.getColor(R.color.check_scan_bg));

                        svp.setCurrentItem(manualPage, true);

                        break;

                    case R.id.ctg_menu_mode_tv:
                        if (svp.getCurrentItem() != ctgPage) {
                            svp.setCurrentItem(ctgPage, true);
                        }

                        titleBar.setBackgroundColor(UiHelper.getColor(deadline.statebutton.R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);

                        break;

                    case R.id.auto_add_tv:
                        // The check mode is both stored through TokenStore and set in AppSettings,
                        // so the running session sees the new value at once.
                        TokenStore.saveCheckMode(1);
                        AppSettings.checkMode = 1;
                        break;

                    case R.id.manual_input_tv:
                        TokenStore.saveCheckMode(0);
                        AppSettings.checkMode = 0;
                        break;

                    case R.id.search_tv:
                        // Maps the visible page to the search screen's page argument: scanner 1,
                        // camera 2, category or anything else 0.
                        if (svp.getCurrentItem() == scannerPage) {
                            page = 1;
                        } else if (svp.getCurrentItem() == manualPage) {
                            page = 2;
                        } else if (svp.getCurrentItem() == ctgPage) {
                            page = 0;
                        } else {
                            page = 0;
                        }

                        ActivityNavigator.toCheckSearch(CheckingModeActivity.this, page);
                        break;

                    case R.id.exit_tv:
                        confirmExitPlan();
                        break;

                    default:
                }
                menuPopup.dismiss();
            }
        };

        scannerModeTv.setOnClickListener(menuOnClickListener);
        cameraModeTv.setOnClickListener(menuOnClickListener);
        ctgModeTv.setOnClickListener(menuOnClickListener);
        autoAddTv.setOnClickListener(menuOnClickListener);
        manualInputTv.setOnClickListener(menuOnClickListener);
        searchTv.setOnClickListener(menuOnClickListener);
        exitTv.setOnClickListener(menuOnClickListener);

        // Exactly one check-mode item is activated; any checkMode other than 1 marks the
        // manual-input item.
        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);

        if (AppSettings.checkMode == 1) {
            autoAddTv.setActivated(true);
        } else {
            manualInputTv.setActivated(true);
        }

        scannerModeTv.setActivated(false);
        cameraModeTv.setActivated(false);
        ctgModeTv.setActivated(false);

        // The activated mode item follows the visible page, not the device flag.
        if (svp.getCurrentItem() == scannerPage) {
            scannerModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == manualPage) {
            cameraModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == ctgPage) {
            ctgModeTv.setActivated(true);
        }


        menuPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable together with outside-touch and focus lets a tap outside or the
        // back key close the popup.
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Popup elevation is available only from API 21.
            menuPopup.setElevation(10);
        }

        menuPopup.showAsDropDown(rightIv, -10, -25);
        // The window is dimmed to 0.7 while the menu shows; the dismiss listener below restores
        // full opacity.
        setBackgroundAlpha(0.7f);


        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
    }

    private void confirmExitPlan() {
        // The cashier who created a type-1 plan is refused at once; everyone else must confirm
        // twice before anything is sent.
        if (StockTakingSession.currentPlan.getPlanType() == 1
                && StockTakingSession.currentPlan.getCreateCashierUid().longValue() == RamStatic.getLoginCashierUid()) {
            showToastText("全店盘点创建者无法退出盘点");
            return;
        }

        ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithMessage("确认退出盘点吗？");
        confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onConfirm(Intent intent) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithMessage("请再次确认退出盘点");
                confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onConfirm(Intent intent) {
                        // This dialog uses the same tag as the LoadingEvent posted in
                        // onHttpRespond, and the request is sent with the bare tag, whose response
                        // that handler checks.
                        loadingDialog = LoadingDialog.newInstance(tag + "PARTICIPANT_EXIT_PLAN", "退出盘点中");
                        loadingDialog.show(CheckingModeActivity.this);

                        PlanSyncSender.participantExitPlan(tag, StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });

                confirmDialog.show(CheckingModeActivity.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });



        confirmDialog.show(this);
    }

    private List<Long> loadCategoryUids(long parentUid) {
        // Collects the uids of the options stored under parentUid in
        // RamStatic.categoryOptionsByUid, one level deep; an empty map gives an empty list, and
        // the result is always a new list. Example: if 10 maps to options 11 and 12, the result is
        // [11, 12].
        List<Long> result = new ArrayList<>();

        if (!RamStatic.categoryOptionsByUid.isEmpty()) {
            List<SdkCategoryOption> options = RamStatic.categoryOptionsByUid.get(parentUid);

            if (ListUtils.isNotEmpty(options)) {
                for (SdkCategoryOption sub : options) {
                    result.add(sub.getCategoryUid());
                }
            }
        }

        return result;
    }
}
