/*
 * Uploads the stock-taking counts that the current participant saved locally for the current plan,
 * then runs the server calls that close the commit. startCommit resets the paging state and calls
 * uploadCheckedItems, which sends one page of at most 500 rows. Each success reply comes back
 * through onHttpRespond, which prints the page when needPrint is set and then either loads the
 * next page or moves through handleCommitSuccess to the participant-status and plan-completion
 * calls. When the first page is full outside plan type 1 with checkMode 1, the existing server
 * data is deleted first, and existsDeleted records that. The class also loads or adds products in
 * the local check table and leaves refreshCheckList and onExistsDeleted to subclasses.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.hardware.print.receipt.StockTakingReceipt;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.order.PlanSyncSender;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * onHttpRespond is an Otto subscriber, so an instance only gets replies while it is registered on
 * the bus; the plan and participant for every query and request come from StockTakingSession.
 */
public abstract class StockTakingCommit {
    /**
     * Set just before the product check screen is started, together with fromList.
     */
    public Product currentProduct;
    /**
     * Copy of the fromList argument from the last loadProductForCheck call that opened the check
     * screen.
     */
    public boolean fromList;
    private BaseActivity baseView;
    private ProductCheckDao checkDao = ProductCheckDao.getInstance();
    private StockTakingSummaryStore stockItemDao = StockTakingSummaryStore.getInstance();
    /**
     * Row offset of the page being uploaded; it grows by 500 after each full page and startCommit
     * resets it to 0.
     */
    private int offset = 0;
    /**
     * Page loaded by the latest uploadCheckedItems call; onHttpRespond reads it again to build the
     * print list and to decide whether another page follows.
     */
    private List<SdkProductCK> checkedItems;
    /**
     * When true, every successfully committed page is queued as a receipt print job.
     */
    private boolean needPrint;
    /**
     * Value 1 selects the lack flow (delta uploads and showLackCommitHint), and other values take
     * the showCheckCommitHint path; it is only set in the constructor.
     */
    private int checkMode = 0;
    /**
     * Set once the server-side delete succeeds during a commit; after that, handleCommitSuccess
     * updates the participant status instead of finishing directly.
     */
    private boolean existsDeleted = false;
    /**
     * Remembers which caller asked for the delete, so its reply either ends in onExistsDeleted or
     * resumes the upload.
     */
    private boolean showExitDialog;
    /**
     * Dialog shown by startCommit or by an exit delete; in this class it is dismissed only on a
     * Volley network failure.
     */
    private LoadingDialog loadingDialog;

    public StockTakingCommit(BaseActivity baseView, int checkMode) {
        this.baseView = baseView;
        this.checkMode = checkMode;
    }

    public void setNeedPrint(boolean needPrint) {
        this.needPrint = needPrint;
    }

    /**
     * Loads one page of local check rows, decides the hasMore flag, converts the rows and sends
     * them with that flag. Example outside lack mode with 1,200 rows: page 0 holds 500 rows, so
     * the existing data is deleted first and the page goes out with flag 1; the pages at offset
     * 500 and 1,000 also go with flag 1 because offset is not 0, and the reply to the 200-row page
     * ends the loop in handleCommitSuccess.
     */
    private void uploadCheckedItems() {
        boolean hasMore;
        // The page size of 500 must match the size<500 test and the offset step in onHttpRespond,
        // which together decide when paging stops.
        checkedItems = checkDao.query(
                "planUid=? AND participantUid=?",
                new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + ""},
                500L, offset
        );

        int planType = StockTakingSession.currentPlan.getPlanType();
        // Lack upload: every page after the first, and a full first page, are flagged as having
        // more, and an empty page is still sent.
        if (planType == 1 && checkMode == 1) {
            hasMore = offset != 0 || checkedItems.size() >= 500;
        } else {
            // Nothing is saved locally, so the upload is skipped and the finishing calls run at
            // once with the commit tag, as if a reply had arrived.
            if (checkedItems.size() == 0) {
                handleCommitSuccess(baseView.getTag() + "commitStockTakingData");
                return;
            }
            hasMore = offset != 0;
            // A full first page means more pages follow. The existing server data must be deleted
            // before it is sent, and the delete reply calls this method again with existsDeleted
            // set, so the same page at offset 0 is loaded again.
            if (!hasMore && checkedItems.size() >= 500) {
                hasMore = true;
                if (!existsDeleted) {
                    deleteExistingData(false);
                    return;
                }
            }
        }

        // 上传盘点数据
        List<SyncStockTakingPlanStockItem> items = new ArrayList<>(checkedItems.size());
        // Each row maps to one sync item keyed by product uid; the quantity is the counted stock,
        // except in checkMode 1 outside plan type 1, where it is the difference from the summary
        // record.
        for (SdkProductCK checkItem : checkedItems) {
            SyncStockTakingPlanStockItem item = new SyncStockTakingPlanStockItem();
            item.setProductUid(checkItem.getSdkProduct().getUid());
            if (checkMode == 1 && planType != 1) {
                BigDecimal newStock = checkItem.getUpdateStock();/*盘点库存，可能与原有库存单位不同*/
                long productUid = checkItem.getSdkProduct().getUid();
                List<SyncStockTakingItem> items2 = stockItemDao.queryItems("productUid=?", new String[]{productUid + ""});
                SdkProduct sdkProduct;
                if (ListUtils.isNotEmpty(items2)) {
                    // 盘点前总库存存在：盘点量=现盘点量-盘点前总库存
                    SyncStockTakingItem takingItem = items2.get(0);
                    // The old quantity and its unit both come from the summary record.
                    BigDecimal oldStock = takingItem.getNewStock();
                    Long oldUnitUid = takingItem.getTakingStockUnitUid();
                    Long newUnitUid = checkItem.getProductUnitUid();
                    // When the units differ or either is missing, both quantities go through
                    // getBaseUnitQty before subtracting, and the item is sent in the base unit, or
                    // with unit uid 0 when the product has no base unit; e.g. converted values 36
                    // and 30 give a taking stock of 6.
                    if (oldUnitUid == null || newUnitUid == null || !oldUnitUid.equals(newUnitUid)) {
                        // 单位不同时转化为基本单位后上传
                        sdkProduct = checkItem.getSdkProduct();
                        BigDecimal baseNewStock = sdkProduct.getBaseUnitQty(newStock, newUnitUid);
                        BigDecimal baseOldStock = sdkProduct.getBaseUnitQty(oldStock, oldUnitUid);
                        BigDecimal takingStock = baseNewStock.subtract(baseOldStock);
                        item.setTakingStock(takingStock);
                        SdkProductUnit productUnit = sdkProduct.getBaseUnit();
                        if (productUnit == null) {
                            item.setTakingStockUnitUid(0L);
                        } else {
                            item.setTakingStockUnitUid(productUnit.getSyncProductUnit().getUid());
                        }
                    } else {
                        // Same unit on both sides: the plain difference in that unit, e.g. 8
                        // counted against 5 before sends 3.
                        BigDecimal stockTaking = newStock.subtract(oldStock);
                        item.setTakingStock(stockTaking);
                        item.setTakingStockUnitUid(checkItem.getProductUnitUid());
                    }
                } else {
                    // 盘点前总库存不存在：盘点量=现盘点量
                    item.setTakingStock(checkItem.getUpdateStock());
                    item.setTakingStockUnitUid(checkItem.getProductUnitUid());
                }
            } else {
                // Other modes send the counted stock and its unit unchanged.
                item.setTakingStock(checkItem.getUpdateStock());
                item.setTakingStockUnitUid(checkItem.getProductUnitUid());
            }
            items.add(item);
        }

        // hasMore is sent as 1 or 0, and the lack flow uses its own endpoint.
        if (planType == 1 && checkMode == 1) {
            PlanSyncSender.commitLackStockTakingData(baseView.getTag(), StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid(), items, hasMore ? 1 : 0);
        } else {
            PlanSyncSender.commitStockTakingData(baseView.getTag(), StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid(), items, hasMore ? 1 : 0);
        }
    }

    /**
     * 清空已有记录
     */
    public void deleteExistingData(boolean showExitDialog) {
        // Registers the reply tag after sending; without it onHttpRespond would drop the reply.
        // showExitDialog decides what that reply does: false (the call from uploadCheckedItems)
        // resumes the upload, and true hands over to onExistsDeleted.
        PlanSyncSender.delExistsStockTakingData(baseView.getTag(), StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
        String tag = baseView.getTag() + "delExistsStockTakingData";
        baseView.addRequestTag(tag);
        this.showExitDialog = showExitDialog;
        if (showExitDialog) {
            // 申请退出
            loadingDialog = LoadingDialog.newInstance(tag, UiHelper.getString(R.string.exit_current_check_ing));
            loadingDialog.show(baseView);
        }
    }

    public void checkAuthAndCommit() {
        // When RamStatic.needAuth requires the commit permission, a warning dialog leads to an
        // authorization dialog, and only a successful authorization reaches commitOrWarn;
        // cancelling either dialog ends without committing.
        if (RamStatic.needAuth(SdkCashierAuth.AUTHID_CHECK_NOT_COMMIT)) {
            // 提交盘点需要密码权限 [提交盘点]
            ConfirmDialog2 confirmDialog2 =
                    ConfirmDialog2.newInstance(R.string.check_commit_auth_warning);
            confirmDialog2.setPositiveText(UiHelper.getString(R.string.cashier_auth_title));
            confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onConfirm(Intent data) {
                    AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CHECK_NOT_COMMIT);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthSuccess(SdkCashier cashier) {
                            commitOrWarn();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.show(baseView);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }
            });
            confirmDialog2.show(baseView);
        } else {
            commitOrWarn();
        }
    }

    private void commitOrWarn() {
        // Picks the confirmation text by checkMode; both hints stop with a toast when nothing is
        // selected.
        if (checkMode == 1) {
            showLackCommitHint();
        } else {
            showCheckCommitHint();
        }
    }

    /**
     * Asks for a final confirmation and calls startCommit on confirm; the selected count is
     * checked again, so an empty selection stops here with a toast.
     */
    public void confirmCommit() {
        // -999L is the same uid that StockTakingSession.loadCategories gives its all-categories
        // entry.
        int selectedQty = checkDao.countProducts(
                -999L,
                StockTakingSession.currentPlan.getUid(),
                StockTakingSession.currentParticipant.getUid(),
                2
        );

        if (selectedQty == 0) {
            // 没有商品需要上传
            baseView.showToast(R.string.select_product_first);
            return;
        }

        String confirmMsg = UiHelper.getString(R.string.lack_check_commit_hint_2);
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(confirmMsg);
        confirmDialog.setPositiveText(UiHelper.getString(R.string.confirm_commit));
        confirmDialog.setNegativeText(UiHelper.getString(R.string.check_again));
        confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                startCommit();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
        confirmDialog.show(baseView);
    }

    protected void showLackCommitHint() {
        int selectedQty = checkDao.countProducts(
                -999L,
                StockTakingSession.currentPlan.getUid(),
                StockTakingSession.currentParticipant.getUid(),
                2
        );

        if (selectedQty == 0) {
            // 没有商品需要上传
            baseView.showToast(R.string.select_product_first);
            return;
        }
        int checkedQty = checkDao.countChecked(StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
        // The message gets the selected, checked and unchecked counts, e.g. 10 selected with 7
        // checked gives 10, 7 and 3.
        String confirmMsg1 = UiHelper.getString(R.string.lack_check_commit_hint_1, selectedQty, checkedQty, selectedQty - checkedQty);
        ActivityNavigator.startCommitConfirm(baseView, confirmMsg1);
    }

    protected void showCheckCommitHint() {
        int selectedQty = checkDao.countProducts(
                -999L,
                StockTakingSession.currentPlan.getUid(),
                StockTakingSession.currentParticipant.getUid(),
                2
        );
        if (selectedQty == 0) {
            // 没有商品需要上传
            baseView.showToast(R.string.select_product_first);
            return;
        }
        // Shows only the selected count before opening the same confirm screen as the lack hint.
        String confirmMsg1 = UiHelper.getString(R.string.check_commit_hint, selectedQty);
        ActivityNavigator.startCommitConfirm(baseView, confirmMsg1);
    }

    public void startCommit() {
        // Resetting offset and existsDeleted makes a repeated commit start again from the first page.
        offset = 0;
        existsDeleted = false;
        // The loading dialog is keyed to the commit tag, and the LoadingEvents posted at the end
        // of the commit use this same tag.
        String tag = baseView.getTag() + "commitStockTakingData";
        baseView.addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, UiHelper.getString(R.string.check_ing));
        loadingDialog.show(baseView);
        uploadCheckedItems();
    }

    /**
     * Opens the check screen with the best known quantity: first a row saved locally for this plan
     * and participant, then the summary record's stock with its unit. Products with a cached stock
     * in PopProductHasChecked.stockCache, or with neither record, go to addProductToCheck instead.
     */
    public void loadProductForCheck(SdkProduct sdkProduct, boolean fromList) {
        if (PopProductHasChecked.stockCache.get(sdkProduct.getUid()) == null) {
            List<SdkProductCK> checks = checkDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""}
            );
            if (ListUtils.isNotEmpty(checks)) {
                // 该商品在本地盘点过
                SdkProductCK check = checks.get(0);
                currentProduct = check.converToProduct();
                this.fromList = fromList;
                ActivityNavigator.startProductCheck(baseView, currentProduct);
                return;
            }
            ArrayList<SyncStockTakingItem> items = stockItemDao.queryItems("productUid=?",
                    new String[]{sdkProduct.getUid() + ""});
            if (ListUtils.isNotEmpty(items)) {
                // 该商品之前被盘点过
                final SyncStockTakingItem item = items.get(0);
                currentProduct = new Product(sdkProduct, item.getNewStock());
                Long unitUid = item.getTakingStockUnitUid();
                if (unitUid == null || unitUid == 0L) {
                    // 盘点记录中没有单位
                    this.fromList = fromList;
                    ActivityNavigator.startProductCheck(baseView, currentProduct);
                    return;
                } else {
                    // set default product unit
                    currentProduct.setProductUnitUid(unitUid);
                    // The unit name is looked up in the in-memory unit list; if no uid matches,
                    // the unit uid is set but the name stays as built.
                    for (SyncProductUnit syncUnit : RamStatic.productUnits) {
                        if (unitUid.longValue() == syncUnit.getUid()) {
                            currentProduct.setProductUnitName(syncUnit.getName());
                            break;
                        }
                    }
                    this.fromList = fromList;
                    ActivityNavigator.startProductCheck(baseView, currentProduct);
                    return;
                }
            }
        }

        addProductToCheck(sdkProduct, fromList);
    }

    /**
     * The global AppSettings.checkMode, not the field, chooses the path here. With fromList false
     * and a non-zero setting, one more unit is counted and saved; otherwise the product goes to
     * the recount popup and this method saves nothing.
     */
    public void addProductToCheck(SdkProduct sdkProduct, boolean fromList) {
        boolean increased = false;
        Product product = new Product(sdkProduct, null);
        if (!fromList && AppSettings.checkMode != 0) {
            // 盘点
            List<SdkProductCK> checks = checkDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""}
            );
            if (ListUtils.isNotEmpty(checks)) {
                // 该商品在本地盘点过
                SdkProductCK check = checks.get(0);
                product = check.converToProduct();
                // Scanning a product that was already counted adds 1 to its saved quantity, e.g. 4
                // becomes 5.
                product.setQty(product.getQty().add(BigDecimal.ONE));
                increased = true;
            }
            // In checkMode 1, the first scan of a product with a cached stock starts from that
            // stock plus one, e.g. a cached 12 saves 13, and the cached stock is also written onto
            // sdkProduct.
            if (checkMode == 1 && !increased) {
                BigDecimal stock = PopProductHasChecked.stockCache.get(sdkProduct.getUid());
                if (stock != null) {
                    // 短盘清单[盘点前总库存]
                    sdkProduct.setStock(stock);
                    product = new Product(sdkProduct, stock.add(BigDecimal.ONE));
                    increased = true;
                }
            }
            if (!increased) {
                // The first scan of any other product saves a quantity of 1.
                product.setQty(BigDecimal.ONE);
            }

            // Saved under the current plan and participant, then the subclass reloads its list.
            SdkProductCK sdkProductCK = product.productConvert2Ck(StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
            checkDao.save(sdkProductCK);
            refreshCheckList();
        } else {
            // 复盘
            List<SdkProductCK> checks = checkDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""}
            );
            if (ListUtils.isNotEmpty(checks)) {
                // 该商品在本地复盘过
                SdkProductCK check = checks.get(0);
                product = check.converToProduct();
            } else if (checkMode == 1) {
                // 短盘清单中复盘
                BigDecimal stock = PopProductHasChecked.stockCache.get(sdkProduct.getUid());
                if (stock != null) {
                    // 短盘清单[盘点前总库存]
                    sdkProduct.setStock(stock);
                    product = new Product(sdkProduct, stock);
                }
            }
            // 弹出复盘框
            Intent intentMultCheck = new Intent(baseView, PopMultiCheckActivity.class);
            // The popup receives the product as an Intent extra under the key "product".
            intentMultCheck.putExtra("product", product);
            ActivityNavigator.startMultiCheck(baseView, intentMultCheck);
        }
    }

    /**
     * Posts a status-1 LoadingEvent on the Otto bus with the given tag; the message depends on
     * RamStatic.loginData.zeroUncheckedStock.
     */
    public void postLoadingEvent(String tag) {
        String msg;
        if (RamStatic.loginData.zeroUncheckedStock) {
            msg = UiHelper.getString(R.string.checked_zero_finish);
        } else {
            msg = UiHelper.getString(R.string.checked_commit);
        }
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
        AppLogger.log("BusProvider post " + tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        AppLogger.log("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        List<String> respondContextTags = baseView.getRequestTags();
        if (!respondContextTags.contains(respondTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (respondTag.endsWith("commitStockTakingData")) {
                // Builds the print list from the page just sent, keeping each product's current
                // stock as its old stock.
                List<Product> products = new LinkedList<>();
                for (SdkProductCK item : checkedItems) {
                    Product product = item.converToProduct();
                    product.setOldStock(item.getSdkProduct().getStock());
                    products.add(product);
                }
                // 是否需要打印
                if (needPrint) {
                    StockTakingReceipt receiptPrint = new StockTakingReceipt(products, true, false);
                    HardwareService.getInstance().addPrintJob(receiptPrint);
                }
                // 检查是否完成
                if (checkedItems.size() < 500) {
                    handleCommitSuccess(respondTag);
                } else {
                    offset += 500;
                    uploadCheckedItems();
                }
            } else if (respondTag.endsWith("delExistsStockTakingData")) {
                // An exit delete ends in the subclass hook; otherwise the delete is marked done
                // and the first page is loaded again and uploaded.
                if (showExitDialog) {
                    baseView.hideLoading();
                    onExistsDeleted();
                } else {
                    existsDeleted = true;
                    uploadCheckedItems();
                }
            } else if (respondTag.endsWith("updateParticipantToCommitStatus")) {
                // For plan type 4 the status update is followed by plan completion; other types
                // finish with the LoadingEvent.
                if (StockTakingSession.currentPlan.getPlanType() == 4) {
                    PlanSyncSender.completeStockTakingPlan(baseView.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.currentPlan.getUid(),
                            1);
                    String tag = baseView.getTag() + "completeStockTakingPlan";
                    baseView.addRequestTag(tag);
                } else {
                    postLoadingEvent(baseView.getTag() + "commitStockTakingData");
                }
            } else if (respondTag.endsWith("completeStockTakingPlan")) {
                postLoadingEvent(baseView.getTag() + "commitStockTakingData");
            }
        } else {
            if (apiRespondData.getVolleyError() == null) {
                // Error code 6015 on a commit reply follows the finishing path: checkMode 0 posts
                // the final event, and any other mode completes the plan.
                if (respondTag.endsWith("commitStockTakingData") && apiRespondData.getErrorCode() != null && apiRespondData.getErrorCode() == 6015) {
                    if (checkMode == 0) {
                        postLoadingEvent(respondTag);
                    } else {
                        PlanSyncSender.completeStockTakingPlan(baseView.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.currentPlan.getUid(),
                                1);
                        String tag = baseView.getTag() + "completeStockTakingPlan";
                        baseView.addRequestTag(tag);
                    }
                    return;
                }
                // Any other failure without a Volley error posts status 2 with all error messages
                // under the commit tag.
                LoadingEvent event = new LoadingEvent();
                event.setTag(baseView.getTag() + "commitStockTakingData");
                event.setStatus(2);
                event.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            } else {
                // A Volley error closes the loading dialog and, if the activity is still active,
                // shows the account dialog.
                loadingDialog.dismissAllowingStateLoss();
                if (baseView.isActive()) {
                    AccountDialogHelper.newInstance().show(baseView);
                }
            }
        }
    }

    /**
     * Ends a commit. After a delete, the participant status is updated first; otherwise checkMode
     * 0 or plan type 1 finishes at once, and other cases complete the plan. Each network call
     * registers its tag so that onHttpRespond continues the chain.
     */
    private void handleCommitSuccess(String respondTag) {
        if (existsDeleted) {
            PlanSyncSender.updateParticipantToCommitStatus(baseView.getTag(), StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
            String tag = baseView.getTag() + "updateParticipantToCommitStatus";
            baseView.addRequestTag(tag);
        } else {
            if (checkMode == 0 || StockTakingSession.currentPlan.getPlanType() == 1) {
                postLoadingEvent(respondTag);
            } else {
                // 将计划转为完成状态
                PlanSyncSender.completeStockTakingPlan(baseView.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.currentPlan.getUid(),
                        1);
                String tag = baseView.getTag() + "completeStockTakingPlan";
                baseView.addRequestTag(tag);
            }

        }
    }

    /**
     * Called after each scan that addProductToCheck saves, so the subclass can reload its list.
     */
    public abstract void refreshCheckList();

    /**
     * Called when an exit-triggered delete succeeds, after the loading view is hidden.
     */
    public abstract void onExistsDeleted();


}
