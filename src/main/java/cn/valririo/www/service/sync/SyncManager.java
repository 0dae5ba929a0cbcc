/*
 * Applies sync messages from the server to the local database and to the in-memory state held in
 * RamStatic and AppSettings, then posts RefreshEvent or ProductFlowEvent objects on the Otto bus
 * for subscribers to reload from. handleSync dispatches one SdkSync by its type number; type 140
 * carries a SyncDefinition that SyncService executes, and each item's entity name then decides
 * which caches to reload. Polling runs as a chain: getSyncPollInitData stores the batch size and
 * postBackKey, two daemon timers then fetch new entity keys and confirm handled ones, and every
 * HTTP reply comes back through onHttpRespond, matched by its tag. SyncRecordDao rows track each
 * key: state 0 when fetched, 1 once applied by polling, 2 once confirmed or when a push applied
 * it. handleSync, the reply loop and the confirm timer all lock on the instance, so messages and
 * the confirmation list change one at a time.
 */
package cn.valririo.www.service.sync;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.sync.SyncDSL;
import cn.garravan.valririo.sync.SyncDefinition;
import cn.garravan.valririo.sync.SyncDefinitionItem;
import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.garravan.valririo.sync.SyncService;
import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.garravan.valririo.sync.entity.SyncProductAttribute;
import cn.garravan.valririo.sync.entity.SyncProductAttributeMapping;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CaseProductDao;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CategoryDao2;
import cn.valririo.www.database.CategoryOptionDao;
import cn.valririo.www.database.CustomerPointRuleDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.PaymentMethodDao;
import cn.valririo.www.database.PointExchangeProductDao;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.ProductAttributeDao;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductOptionDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.PromotionOptionPackageTable;
import cn.valririo.www.database.QueueNumberRecordTable;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.database.SecondScreenAdDao;
import cn.valririo.www.database.SelfServiceOrderDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.database.SystemBroadcastDao;
import cn.valririo.www.database.UserOptionDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiRequest3;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSystemNotification;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductFlowEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.j.ProjectSyncRecord;
import cn.valririo.www.j.SystemBroadcastRecord;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.util.GsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRemovalEntity;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncRecord;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SyncEntityKeys;
import cn.valririo.www.vo.SyncPollInitData;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.tencent.wcdb.database.SQLiteConstraintException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时同步管理类
 * 单例模式
 */
public class SyncManager {

    /**
     * Period of the query timer in milliseconds: 5 * 60000 = 300000 ms, five minutes. It is read
     * only when startPollQuery schedules its timer, so a new value applies to timers started
     * afterwards, not to one already running.
     */
    public static long pollQueryInterval = 5 * 60000L;

    /**
     * Period of the confirm timer in milliseconds: 10 * 60000 = 600000 ms, ten minutes. Like the
     * query interval it is read once, when startPollConfirm schedules.
     */
    public static long pollConfirmInterval = 10 * 60000L;

    /**
     * The single manager. destroy sets it back to null, so the next getInstance call builds a
     * fresh manager that registers on the bus again.
     */
    private static SyncManager instance;

    /**
     * Request tag suffixes. Each request tag is this.tag plus one of these, for example
     * "SyncManager-querySyncEntityKeys", and onHttpRespond routes a reply by comparing against the
     * same concatenation, so both sides must keep building it the same way.
     */
    public final String tagQuerySyncByEntityKeys = "querySyncByEntityKeys";
    public final String tagGetSyncPollInitData = "getSyncPollInitData";
    public final String tagQuerySyncEntityKeys = "querySyncEntityKeys";
    public final String tagAddSyncConfirmed = "addSyncConfirmed";
    /**
     * Set by either start method and cleared by destroy. startPolling reads it through isPolling
     * to avoid starting a second pair of timers when a postBackKey is already stored.
     */
    private boolean polling = false;
    private Timer queryTimer;
    private Timer confirmTimer;
    /**
     * Prefix for request tags: the simple class name plus "-". The local variables named tag in
     * the request methods hide this field, and onHttpRespond reads it through this.tag.
     */
    private String tag;
    private Gson gson;
    private SyncDao syncDao;
    private ProductDao productDao;
    private RestaurantAreaDao restaurantAreaDao;
    private ProductAttributeDao productAttributeDao;
    private CaseProductDao caseProductDao;
    /**
     * The state-1 records whose keys the confirm timer sent most recently. The timer swaps this
     * list under the instance lock, and the addSyncConfirmed reply marks the same objects as state
     * 2 under that lock.
     */
    private List<SdkSyncRecord> pendingConfirmRecords;


    /**
     * Registering on the bus here is what makes onHttpRespond receive replies; without it no
     * polling reply would ever be handled, and destroy undoes the registration.
     */
    private SyncManager() {
        tag = getClass().getSimpleName() + "-";

        gson = GsonUtil.getInstance();
        syncDao = SyncDao.getInstance();
        productDao = ProductDao.getInstance();
        restaurantAreaDao = RestaurantAreaDao.getInstance();
        productAttributeDao = ProductAttributeDao.getInstance();
        caseProductDao = CaseProductDao.getInstance();
        pendingConfirmRecords = new ArrayList<>();
        AppLogger.log("chl", "===================================register");
        BusProvider.getInstance().register(this);
    }

    /**
     * Double-checked creation: the first null check skips the lock once the manager exists, and
     * the second one, inside the lock, stops two threads that both saw null from each building
     * one.
     */
    public static SyncManager getInstance() {
        if (null == instance) {
            synchronized (SyncManager.class) {
                if (null == instance) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public boolean isPolling() {
        return polling;
    }

    /**
     * Dispatches one message on its sync type number and parses its json payload in the shape that
     * type expects. Holding the instance lock keeps this from interleaving with the reply loop and
     * the confirm timer. isPollQuery matters only for type 140: it picks the duplicate check and
     * decides whether a failure is rethrown. Types with no case fall into default and change
     * nothing.
     */
    public synchronized void handleSync(SdkSync sdkSync, boolean isPollQuery) {
        AppLogger.debug("XXXXXXX sdkSync.getSyncTypeNumber() = " + sdkSync.getSyncTypeNumber());
        //开启时只处理同步类型 140
        if (AppSettings.enableExtraSync && sdkSync.getSyncTypeNumber() != 140) {
            return;
        }

        String json = sdkSync.getJson();

        switch (sdkSync.getSyncTypeNumber()) {
            case 20:
            case 21:
                try {
                    // The payload is a JSON array; each element is turned back into text and read
                    // by Gson into an SdkCategory, saved, and collected. A JSONException is logged
                    // and no event is posted, but elements saved before a bad element stay saved.
                    JSONArray jsonArray = new JSONArray(json);
                    int n = jsonArray.length();
                    CategoryDao2 categoryDao = CategoryDao2.getInstance();
                    List<SdkCategory> sdkCategories = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        JSONObject sdkCategoryJsonObj = jsonArray.getJSONObject(i);
                        SdkCategory sdkCategory = gson.fromJson(sdkCategoryJsonObj.toString(), SdkCategory.class);
                        categoryDao.insertOrUpdate(sdkCategory);
                        sdkCategories.add(sdkCategory);
                    }

                    // Type 10 carries the categories just saved, so subscribers get the changed
                    // rows along with the notice.
                    RefreshEvent event = new RefreshEvent();
                    event.setType(10);
                    event.setSdkCategories(sdkCategories);
                    BusProvider.getInstance().post(event);
                } catch (JSONException e) {
                    AppLogger.error(e);
                }
                break;
            case 111: { // 修改桌台
                // Saves the table, then rebuilds the in-memory area list from areas whose areaType
                // is null or "0" and reloads HangReceiptPrinter. The two maps are created only
                // when null, so existing entries survive.
                SdkRestaurantArea sdkRestaurantArea = gson.fromJson(json, SdkRestaurantArea.class);
                restaurantAreaDao.insertOrUpdate(sdkRestaurantArea);
                RamStatic.sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
                HangReceiptPrinter.reload();
                if (RamStatic.sameIdMap == null) {
                    RamStatic.sameIdMap = new HashMap<>();
                }
                if (RamStatic.tableUidMap == null) {
                    RamStatic.tableUidMap = new HashMap<>();
                }
                break;
            }
            case 121: { //添加属性
                // Saves one attribute, then posts type 14 with no payload, so subscribers must
                // read attributes again themselves.
                SdkProductAttribute sdkProductAttribute = gson.fromJson(json, SdkProductAttribute.class);
                productAttributeDao.insertOrUpdate(sdkProductAttribute);
                RefreshEvent event = new RefreshEvent();
                event.setType(14);
                BusProvider.getInstance().post(event);
                break;
            }
            case 12:   //删除商品库存
            case 13: { //添加商品库存

                // With managerCommType 2 the message is dropped with return, so it is neither
                // saved nor applied.
                if (AppSettings.managerCommType == 2) {
                    return;
                }
                // The whole message is stored before its items, and every stock row below gets the
                // message uid as its syncUid, tying each row back to the message that created it.
                syncDao.save(sdkSync);

                ProductCkDao productCkdao = ProductCkDao.getInstance();
                Type type = new TypeToken<List<SdkProductCK>>() {
                }.getType();
                List<SdkProductCK> sdkProductCks = gson.fromJson(json, type);
                if (sdkProductCks != null && sdkProductCks.size() > 0) {
                    for (SdkProductCK sdkProductCK : sdkProductCks) {
                        sdkProductCK.setSyncUid(sdkSync.getUid());
                        productCkdao.insert(sdkProductCK);
                    }

                    // A flow event goes out only after handover is done and only with
                    // managerCommType 0, and only when the payload held at least one row. Type 12
                    // maps to flow type 0 and 13 to flow type 1, so a 13 message gives setType(1).
                    if (RamStatic.handoverDone && AppSettings.managerCommType == 0) {
                        ProductFlowEvent productFlowEvent = new ProductFlowEvent();
                        if (sdkSync.getSyncTypeNumber() == 12) {
                            productFlowEvent.setType(0);
                        } else {
                            productFlowEvent.setType(1);
                        }
                        productFlowEvent.setSdkSync(sdkSync);
                        BusProvider.getInstance().post(productFlowEvent);
                    }
                }
                break;
            }
            case 10:
            case 11:
                try {
                    // Same shape as the category case: each array element is re-read as an
                    // SdkProduct and saved. The type 11 event carries no rows, unlike the category
                    // event, so subscribers reload products as a whole.
                    JSONArray jsonArray = new JSONArray(json);
                    int n = jsonArray.length();
                    ProductDao dao = ProductDao.getInstance();
                    for (int i = 0; i < n; i++) {
                        JSONObject sdkProductJsonObj = jsonArray.getJSONObject(i);
                        dao.insertOrUpdate(gson.fromJson(sdkProductJsonObj.toString(), SdkProduct.class));
                    }

                    RefreshEvent event = new RefreshEvent();
                    event.setType(11);
                    BusProvider.getInstance().post(event);
                } catch (JSONException e) {
                    AppLogger.error(e);
                }
                break;
            case 40: // 修改收银员
            case 41:
                try {
                    CashierDao cashierDao = CashierDao.getInstance();
                    // Parsing into a JSONObject first makes a malformed payload end in the logged
                    // JSONException instead of reaching Gson.
                    JSONObject sdkCashierJsonObj = new JSONObject(json);
                    SdkCashier sdkCashier = gson.fromJson(sdkCashierJsonObj.toString(), SdkCashier.class);
                    cashierDao.insertOrUpdate(sdkCashier);
                    SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
                    // The in-memory login cashier is replaced only when the saved cashier equals
                    // it by SdkCashier.equals; only then is type 15 posted. Changes to other
                    // cashiers are saved silently.
                    if (loginCashier != null && sdkCashier.equals(loginCashier)) {
                        RamStatic.cashierData.setLoginCashier(sdkCashier);
                        RefreshEvent event = new RefreshEvent();
                        event.setType(15);
                        BusProvider.getInstance().post(event);
                    }
                } catch (JSONException e) {
                    AppLogger.error(e);
                }
                break;
            case 50://修改导购员
            case 51: {
                try {
                    GuiderDao guiderDao = GuiderDao.getInstance();
                    JSONObject sdkGuiderJsonObj = new JSONObject(json);
                    SdkGuider sdkGuider = gson.fromJson(sdkGuiderJsonObj.toString(), SdkGuider.class);
                    guiderDao.insertOrUpdate(sdkGuider);
                    // The guider cache is rebuilt right after the save. The type 13 event below
                    // sits outside the try, so it is posted even when the payload failed to parse.
                    RamStatic.refreshGuiders();
                } catch (JSONException e) {
                    AppLogger.error(e);
                }
                RefreshEvent event = new RefreshEvent();
                event.setType(13);
                BusProvider.getInstance().post(event);
                break;
            }
            case 15:
            case 22:
            case 32:
            case 42:
            case 52:
            case 82:
            case 112:
            case 122:
            case 132: {
                // All of these types share one payload shape, a SdkRemovalEntity listing uids. The
                // list is named for products but holds the uids of whatever entity the inner
                // switch deletes.
                List<Long> productUids = gson.fromJson(json, SdkRemovalEntity.class).getUids();
                switch (sdkSync.getSyncTypeNumber()) {
                    //删除套餐商品
                    case 132: {
                        // Each delete gets a new SdkCaseProductItem carrying only the uid; no
                        // event follows this deletion.
                        for (Long productUid : productUids) {
                            SdkCaseProductItem caseProductItem = new SdkCaseProductItem();
                            caseProductItem.setUid(productUid);
                            caseProductDao.delete(caseProductItem);
                        }
                    }
                    break;
                    //删除商品
                    case 15: {
                        for (Long productUid : productUids) {
                            // The second argument 0 is passed to ProductDao.delete as it stands.
                            // After all deletions one type 11 event marked as a delete carries the
                            // removed uids, so subscribers can drop exactly those products.
                            SdkProduct product = new SdkProduct(productUid);
                            productDao.delete(product, 0);
                        }

                        RefreshEvent event1 = new RefreshEvent();
                        event1.setType(11);
                        event1.setIsDelete(true);
                        event1.setUids(productUids);
                        BusProvider.getInstance().post(event1);
                    }
                    break;
                    //删除导购员
                    case 52: {
                        // Guiders are deleted one by one and the guider cache is rebuilt once
                        // after the loop. No RefreshEvent is posted for this case.
                        GuiderDao guiderDao = GuiderDao.getInstance();
                        for (Long guiderUid : productUids) {
                            guiderDao.delete(new SdkGuider(guiderUid));
                        }
                        RamStatic.refreshGuiders();
                    }
                    break;
                    //删除类目
                    case 22: {
                        // Categories are deleted through a SyncCategory entity holding only the
                        // uid, then a type 10 delete event carries the uids.
                        CategoryDao2 categoryDao = CategoryDao2.getInstance();
                        for (Long categoryUid : productUids) {
                            SyncCategory entityCategory = new SyncCategory();
                            entityCategory.setUid(categoryUid);
                            categoryDao.delete(entityCategory);
                        }

                        RefreshEvent event1 = new RefreshEvent();
                        event1.setType(10);
                        event1.setIsDelete(true);
                        event1.setUids(productUids);
                        BusProvider.getInstance().post(event1);
                    }
                    break;

                    //删除收银员
                    case 42: {
                        CashierDao cashierDao = CashierDao.getInstance();
                        // The uids are unboxed to long here and each cashier is deleted by a new
                        // SdkCashier built from the uid; no event is posted.
                        for (long cashierUid : productUids) {
                            cashierDao.delete(new SdkCashier(cashierUid));
                        }
                    }
                    break;

                    //删除桌台
                    case 112: {
                        // The area list is re-read after every single delete. If no area of type
                        // null or "0" is left afterwards, the hang receipts are reloaded from
                        // HangReceiptDao with no filter.
                        for (Long tableUid : productUids) {
                            restaurantAreaDao.delete(new SdkRestaurantArea(tableUid));
                            RamStatic.sdkRestaurantAreas = restaurantAreaDao.query("areaType is null OR areaType=?", new String[]{"0"});
                        }
                        if (RamStatic.sdkRestaurantAreas == null || RamStatic.sdkRestaurantAreas.size() == 0) {
                            RamStatic.hangReceipts = HangReceiptDao.getInstance().query(null, null);
                        }
                    }
                    break;

                    //删除属性
                    case 122: {
                        // Attributes are deleted by uid; the type 14 event is marked as a delete
                        // but, unlike the product and category events, carries no uids.
                        for (Long attributeUid : productUids) {
                            SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                            sdkProductAttribute.setUid(attributeUid);
                            productAttributeDao.delete(sdkProductAttribute);
                        }

                        RefreshEvent event1 = new RefreshEvent();
                        event1.setType(14);
                        event1.setIsDelete(true);
                        BusProvider.getInstance().post(event1);
                    }
                    break;

                }
                break;
            }
            case 16: {
                // The payload is a list of product options; each is saved, and type 16 carries the
                // whole list to subscribers.
                Type syncPlTp = new TypeToken<List<SyncProductOption>>() {
                }.getType();
                List<SyncProductOption> syncProductOptions = gson.fromJson(json, syncPlTp);
                AppLogger.debug("XXXXXXXX syncProductOptions.size = " + syncProductOptions.size());
                for (SyncProductOption productOption : syncProductOptions) {
                    ProductOptionDao.getInstance().insertOrUpdate(productOption);
                }
                RefreshEvent event3 = new RefreshEvent();
                event3.setType(16);
                event3.setSyncProductOptions(syncProductOptions);
                BusProvider.getInstance().post(event3);
                break;
            }

            case 140://表示修改解析指令为解析语法树
            {
                // Builds the duplicate-check key from id, toUserId and uid; for id 5, toUserId 7
                // and uid 9 it is "id:5_toUserid:7_uid:9". The record queries below only match
                // rows whose key is exactly this string.
                String syncKey = String.format("id:%1$d_toUserid:%2$d_uid:%3$d", sdkSync.getId(), sdkSync.getToUserId(), sdkSync.getUid());
                AppLogger.log("chl", "syncKey======" + syncKey);

                if (!isPollQuery) {
                    //publishsync 时对于已经执行成功的消息无需处理
                    int countSucceeded = SyncRecordDao.getInstance().query("key=? AND state=?", new String[]{syncKey, "2"}).size();
                    if (countSucceeded != 0) {
                        break;
                    }

                    SdkSyncRecord sdkSyncRecord = new SdkSyncRecord();
                    sdkSyncRecord.setId(sdkSync.getId());
                    sdkSyncRecord.setUid(sdkSync.getUid());
                    sdkSyncRecord.setUserId(sdkSync.getFromUserId());
                    sdkSyncRecord.setToUserId(sdkSync.getToUserId());
                    sdkSyncRecord.setKey(syncKey);
                    sdkSyncRecord.setDatetime(sdkSync.getDatetime());
                    sdkSyncRecord.setState(2);
                    sdkSyncRecord.setCreateDate(DateUtils.getDateTimeStr());
                    SyncRecordDao.getInstance().insert(sdkSyncRecord);
                } else {
                    //queryByKeys queryToken 时对于正在处理中的消息无需处理
                    int countRecords = SyncRecordDao.getInstance().query("key=? AND state>?", new String[]{syncKey, "0"}).size();
                    if (countRecords > 0) {
                        break;
                    }
                }

                AppLogger.log("chl", "==========sync==========");
                SyncDefinition syncDefinition = gson.fromJson(json, SyncDefinition.class);
                AppLogger.debug("XXXXXXXXX syncDefinition = " + json);
                try {
                    // SyncService executes the whole definition before the loop below runs, so the
                    // loop only decides which caches and screens to refresh; it does not write the
                    // entities itself.
                    SyncService.consumeWithoutException(syncDefinition);

                    // Flags gather the needed refreshes so that each reload or event happens once
                    // after the loop, even when several items touch the same entity.
                    boolean shouldRefreshCategories = false;
                    boolean shouldRefreshTree = false;
                    boolean shouldRefreshUserOption = false;
                    boolean shouldRefreshProducts = false;
                    boolean shouldRefreshSecondScreenAds = false;
                    boolean shouldRefreshPayMethods = false;
                    boolean shouldRefreshCashier = false;
                    boolean shouldRefreshPromotionOptionPackages = false;
                    boolean shouldRefreshCoupon = false;
                    boolean shouldRefreshProductUnit = false;
                    boolean shouldRefreshProductAttribute = false;
                    boolean shouldRefreshCouponCount = false;
                    boolean shouldRefreshLabelTemplate = false; //刷新标签模板
                    boolean shouldRefreshQueueRecordNum = false; //排号实时同步
                    boolean shouldRefreshQueueType = false;  //排号实时同步
                    boolean shouldRefreshQueueSetting = false; //排号实时同步
                    boolean shouldRefreshApiCofig = false;
                    boolean syshouldRefreshSelfServiceOrder = false;
                    int selfServiceOrderCnt = 0;


                    // Items are visited in definition order and each entity name is compared
                    // ignoring case. Only the first matching branch runs for an item, and names
                    // that match no branch are passed over.
                    for (SyncDefinitionItem syncDefinitionItem : syncDefinition.getSyncDefinitionItems()) {

                        String entityName = syncDefinitionItem.getEntityName();

                        AppLogger.debug("entityName = " + entityName);

                        //促销组合包
                        if (entityName.equalsIgnoreCase("SyncPromotionComboGroup") ||
                                entityName.equalsIgnoreCase("SyncPromotionCombo")) {
                            shouldRefreshPromotionOptionPackages = true;
                        }

                        //支付方式
                        else if (entityName.equalsIgnoreCase("SyncCustomPayMethod") ||
                                entityName.equalsIgnoreCase("SyncPayMethodSwitch") ||
                                entityName.equalsIgnoreCase("SyncUserFixedPayMethod")) {
                            shouldRefreshPayMethods = true;
                        }

                        //领取商品
                        else if (entityName.equalsIgnoreCase("SyncPassProduct")) {
                            // Pass products are re-read at once for each such item rather than
                            // through a flag.
                            RamStatic.passProducts = PassProductDao.getInstance().queryPassProducts();
                        }

                        //收银员, 权限
                        else if (entityName.equalsIgnoreCase("SyncCashier") ||
                                entityName.equalsIgnoreCase("SyncCashierAuth") ||
                                entityName.equalsIgnoreCase("SyncCashierExt")) {
                            // This break leaves the item loop: items after a cashier entity get no
                            // refresh handling, but their data was already written by SyncService,
                            // and the refreshes below still run for flags set so far.
                            shouldRefreshCashier = true;
                            // 收银员变更后不再处理后续条目
                            break;
                        }

                        //会员积分规则
                        else if (entityName.equalsIgnoreCase("SyncCustomerPointRule")) {
                            // The first customer point rule row becomes the in-memory system
                            // config; an empty table leaves the previous config in place.
                            List<PointExchangeConfig> list = CustomerPointRuleDao.getInstance().query(null, null);
                            if (list != null && list.size() > 0) {
                                RamStatic.systemConfig = list.get(0);
                            }
                        }
                        //会员积分置换优惠
                        else if (entityName.equalsIgnoreCase("SyncCustomerPointExchangeProduct")) {
                            RamStatic.couponGroups = PointExchangeProductDao.getInstance().query(null, null);
                        }

                        else if (entityName.equalsIgnoreCase("SyncPromotionOptionPackage")) {
                            RamStatic.promotionOptionPackages = PromotionOptionPackageTable.getInstance().query(null, null);
                            AppLogger.debug("ManagerComm.promotionOptionPackages = " + RamStatic.promotionOptionPackages);
                            shouldRefreshPromotionOptionPackages = true;
                        } else if (entityName.equalsIgnoreCase("SyncCate")) {
                            shouldRefreshTree = true;
                        }
                        //类目 类目选项
                        else if (entityName.equalsIgnoreCase("SyncCategory")
                                || entityName.equalsIgnoreCase("SyncCategoryOption")) {
                            shouldRefreshCategories = true;
                        } else if (entityName.equalsIgnoreCase("SyncUserConfig")) {
                            //之前的配置
                            boolean addProductTemp = AppSettings.enableOrderRemark;
                            AppSettings.loadUserConfigs();
                            AppLogger.log("chl", "addProductTemp = " + addProductTemp + ";;;;AppConfig.addProduct =" + AppSettings.enableOrderRemark);
                            //重新赋值后不相等 说明配置有改变
                            if (addProductTemp != AppSettings.enableOrderRemark) {
                                shouldRefreshProducts = true;
                            }
                            shouldRefreshUserOption = true;
                        } else if (entityName.equalsIgnoreCase("SyncUserOption")) {
                            shouldRefreshUserOption = true;
                            // Printer templates are reloaded and rounding is updated from
                            // RamStatic.userOption as it stands in memory; this branch does not
                            // re-read the user option row itself.
                            AppSettings.loadPrinterTemplates();
                            RamStatic.updateRounding(RamStatic.userOption);
                        }
                        //门店餐饮更新区域及餐桌
                        else if (entityName.equalsIgnoreCase("SyncRestaurantArea") ||
                                entityName.equalsIgnoreCase("SyncRestaurantTable")) {
                            // Besides the same area reload as type 111, this sets the coupon-count
                            // flag, which later re-reads coupons and posts type 25.
                            shouldRefreshCouponCount = true;
                            RamStatic.sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
                            HangReceiptPrinter.reload();
                            if (RamStatic.sameIdMap == null) {
                                RamStatic.sameIdMap = new HashMap<>();
                            }

                            if (RamStatic.tableUidMap == null) {
                                RamStatic.tableUidMap = new HashMap<>();
                            }
                        }
                        //在售商品
                        else if (entityName.equalsIgnoreCase("SyncProduct")
                                || entityName.equalsIgnoreCase("SyncProductOption")) {
                            shouldRefreshProducts = true;
                        }

                        else if (entityName.equalsIgnoreCase("SyncUser")
                                || entityName.equalsIgnoreCase("SyncSystemNotification")) { //通知信息
                            String onlineServiceType = null;
                            // Scans the assignments. A password assignment stores the current
                            // account name with the new password in TokenStore and in memory, and
                            // the account name is copied into the common request parameters so
                            // later requests use it.
                            for (Expression expression : syncDefinitionItem.getAssignExpressions()) {
                                if (expression.getField().getName().equals("password")) {
                                    ValririoAccount valririoAccount = new ValririoAccount();
                                    valririoAccount.setAccount(RamStatic.valririoAccount.getAccount());
                                    valririoAccount.setPassword(expression.getFinalParameter().toString());
                                    TokenStore.saveAccount(valririoAccount);
                                    RamStatic.valririoAccount.setAccount(valririoAccount.getAccount());
                                    RamStatic.valririoAccount.setPassword(valririoAccount.getPassword());
                                    ApiConfig.commonParams.put("account", RamStatic.valririoAccount.getAccount());
                                } else if ("typeNumber".equals(expression.getField().getName())) {
                                    onlineServiceType = expression.getFinalParameter().toString();
                                    // Type "200" makes handleAttributeNotification re-download
                                    // attribute data from the server, on a thread of its own,
                                    // because fetchEntities waits on the response. Any other type
                                    // number only posts type 26.
                                    if ("200".equals(onlineServiceType)) {
                                        handleAttributeNotification(syncDefinitionItem);
                                    } else {
                                        RefreshEvent event = new RefreshEvent();
                                        event.setType(26);
                                        BusProvider.getInstance().post(event);
                                    }
                                    AppLogger.log("chl", "value === " + onlineServiceType);
                                }
                            }


                        }


                        //收银机屏幕广告
                        else if (entityName.equalsIgnoreCase("SyncSecondScreenAD")) {
                            shouldRefreshSecondScreenAds = true;
                        }

                        //商品单位
                        else if (entityName.equalsIgnoreCase("SyncProductUnit")
                                || entityName.equalsIgnoreCase("SyncProductUnitExchange")) {
                            shouldRefreshProductUnit = true;
                        }


                        //小票图片
                        else if (entityName.equalsIgnoreCase("SyncPrinterImage")) {
                            // Reloads printer images from the table and then starts
                            // RamStatic.downloadPrinterImages for them.
                            RamStatic.printerImages = PrinterImageDao.getInstance().query(null, null);
                            RamStatic.downloadPrinterImages();
                        }
                        else if (entityName.equalsIgnoreCase("SyncPrinterImage")) {
                            RamStatic.printerImages = PrinterImageDao.getInstance().query(null, null);
                            RamStatic.downloadPrinterImages();
                        }


                        //属性
                        else if (entityName.equalsIgnoreCase("SyncProductAttribute")
                                || entityName.equalsIgnoreCase("SyncProductAttributeMapping")
                                || entityName.equalsIgnoreCase("SyncProductAttributePackage")) {
                            shouldRefreshProductAttribute = true;
                        }

                        //优惠券
                        else if (entityName.equalsIgnoreCase("SyncPromotionCoupon")
                                || entityName.equalsIgnoreCase("SyncPromotionCouponAlliance")
                                ) {
                            shouldRefreshCoupon = true;
                        }
                        //标签模板
                        else if (entityName.equalsIgnoreCase("SyncLabelPrintingTemplate")) {
                            shouldRefreshLabelTemplate = true;
                        }
                        //排号实时同步
                        else if (entityName.equalsIgnoreCase("SyncQueueNumberRecord")) {
                            // Acts only on an update action whose numberStatus assignment is "3".
                            // It takes the first uid condition, loads that local queue record and
                            // uses its serialNo as a time stamp: when serialNo is empty, or
                            // getSecondsBetween gives 5 or more, serialNo is set to now and type
                            // 35 is posted with that uid. With a gap of 3 seconds nothing is
                            // posted.
                            List<Expression> expressions = syncDefinitionItem.getAssignExpressions();
                            if ("update".equals(syncDefinitionItem.getActionName())) {
                                for (Expression expression : expressions) {
                                    if ("numberStatus".equals(expression.getField().getName())) {
                                        if ("3".equals(expression.getFinalParameter().toString())) {
                                            List<Long> uids = new ArrayList<>();

                                            for (ConditionExpression conditionExpression : syncDefinitionItem.getCondition().getConditionExpressions()) {
                                                if (!"uid".equals(conditionExpression.getField().getName())) {
                                                    continue;
                                                }

                                                // The uid condition parameter must be a boxed Long
                                                // for this cast; any exception here ends in the
                                                // catch at the bottom of this case.
                                                long uid = (long) conditionExpression.getFinalParameter();
                                                List<ProjectSyncRecord> queueNumberRecords = QueueNumberRecordTable.getInstance().query("uid=?", new String[]{String.valueOf(uid)});
                                                String date = ViewUtils.getCurrentTimeStr();
                                                boolean shouldDeleteLocalData = true;
                                                if (!TextUtils.isEmpty(queueNumberRecords.get(0).getSerialNo())) {
                                                    long second = ViewUtils.getSecondsBetween(date, queueNumberRecords.get(0).getSerialNo());
                                                    if (second >= 5) {
                                                        shouldDeleteLocalData = true;
                                                    } else {
                                                        shouldDeleteLocalData = false;
                                                    }
                                                }
                                                if (shouldDeleteLocalData) {
                                                    queueNumberRecords.get(0).setSerialNo(date);
                                                    QueueNumberRecordTable.getInstance().updateRecord(queueNumberRecords.get(0));
                                                    uids.add(uid);

                                                    RefreshEvent event1 = new RefreshEvent();
                                                    event1.setType(35);
                                                    event1.setUids(uids);
                                                    BusProvider.getInstance().post(event1);
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // The queue record refresh flag is set for every SyncQueueNumberRecord
                            // item, whether or not the status-3 handling above posted anything.
                            shouldRefreshQueueRecordNum = true;


                        }
                        //排号实时同步  号码段
                        else if (entityName.equalsIgnoreCase("SyncQueueNumberTypeSetting")) {
                            shouldRefreshQueueType = true;
                        }
                        //排号实时同步  排号设置
                        else if (entityName.equalsIgnoreCase("SyncQueueNumberSetting")) {
                            shouldRefreshQueueSetting = true;
                        }
                        //人脸识别
                        else if (entityName.equalsIgnoreCase("SyncApiConfig")) {
                            shouldRefreshApiCofig = true;
                        }
                        //自助点餐
                        else if (entityName.equalsIgnoreCase("SyncSelfServiceOrder")) {
                            syshouldRefreshSelfServiceOrder = true;
                            selfServiceOrderCnt++;
                        }
                        //物流订单状态改变
                        else if (entityName.equalsIgnoreCase("LogisticsOrderDistributionInfo")) {
                            // Only the first currentStatus assignment counts: "-1" marks a cancel
                            // and stops the scan, "100" marks the end, and any other value sets
                            // neither, so nothing below runs.
                            List<Expression> expressions = syncDefinitionItem.getAssignExpressions();
                            boolean ending = false;
                            boolean cancel = false;
                            for (Expression expression : expressions) {
                                if ("currentStatus".equals(expression.getField().getName())) {
                                    String value = expression.getFinalParameter().toString();
                                    if ("-1".equals(value)) {
                                        cancel = true;
                                        break;
                                    }

                                    if ("100".equals(value)) {
                                        ending = true;
                                    }

                                    break;
                                }
                            }

                            if (ending || cancel) {
                                for (Expression expression : expressions) {
                                    if ("logisticsOrderUid".equals(expression.getField().getName())) {
                                        final String logisticsUid = expression.getFinalParameter().toString();
                                        if (cancel) {
                                            OrderDao orderDao = OrderDao.getInstance();
                                            // A cancel looks up the local order by
                                            // logisticsOrderUid and uses only the first one
                                            // returned. It is changed only when its state is not 3
                                            // and its logisticsOrderType is not 1; it then gets
                                            // state -1 and logistics type 2, is saved, and type 37
                                            // is posted.
                                            List<ProductOrderAndItems> productOrderAndItems = orderDao.query("logisticsOrderUid=?", new String[]{"" + logisticsUid}, 1);
                                            if (ListUtils.isNotEmpty(productOrderAndItems)) {
                                                if (productOrderAndItems.get(0).getState() != 3) {
                                                    ProductOrderAndItems productOrderAndItem = productOrderAndItems.get(0);
                                                    if (productOrderAndItem.getLogisticsOrderType() != 1) {
                                                        productOrderAndItem.setState(-1);
                                                        productOrderAndItem.setLogisticsOrderType(2);
                                                        OrderDao.getInstance().update(productOrderAndItem);

                                                        RefreshEvent event1 = new RefreshEvent();
                                                        event1.setType(37);
                                                        BusProvider.getInstance().post(event1);
                                                    }
                                                }
                                            }
                                        }

                                        if (ending) {
                                            // For an ended delivery the order state is asked from
                                            // the server; on success the local order gets that
                                            // state and type 38 is posted with the logistics uid
                                            // as content. The error callback does nothing, so the
                                            // local state stays as it was.
                                            List<ProductOrderAndItems> productOrderAndItems = OrderDao.getInstance().query("logisticsOrderUid=?", new String[]{"" + logisticsUid}, 1);
                                            if (ListUtils.isNotEmpty(productOrderAndItems)) {
                                                final ProductOrderAndItems productOrderAndItem = productOrderAndItems.get(0);
                                                WebOrderHelper.queryOrderState(productOrderAndItem.getOrderNo(), 5, new ApiCallback() {
                                                    @Override
                                                    public void success(ApiRespondData data) {
                                                        OrderStateResult orderStateResult = (OrderStateResult) data.getResult();
                                                        productOrderAndItem.setState(orderStateResult.getState());
                                                        OrderDao.getInstance().updateState(productOrderAndItem.getId(), productOrderAndItem.getState());

                                                        RefreshEvent event1 = new RefreshEvent();
                                                        event1.setContent(logisticsUid);
                                                        event1.setType(38);
                                                        BusProvider.getInstance().post(event1);
                                                    }

                                                    @Override
                                                    public void error(ApiRespondData data) {
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (entityName.equalsIgnoreCase("SyncSystemBroadcast")) {
                            handleSystemBroadcast(syncDefinitionItem);
                        }
                    }

                    // The option packages are re-read into memory before type 12 is posted, so
                    // subscribers reading RamStatic see the new list.
                    if (shouldRefreshPromotionOptionPackages) {
                        RamStatic.promotionOptionPackages = PromotionOptionPackageTable.getInstance().query(null, null);
                        AppLogger.debug("ManagerComm.promotionOptionPackages = " + RamStatic.promotionOptionPackages);

                        RefreshEvent event = new RefreshEvent();
                        event.setType(12);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshPayMethods) {
                        // The payment method table is cleared first, then RamStatic reloads
                        // payment methods and cashierData updates its payments, before type 18 is
                        // posted.
                        PaymentMethodDao.getInstance().deleteAllData();
                        RamStatic.reloadPayMethods();
                        RamStatic.cashierData.updatePayments();

                        RefreshEvent event = new RefreshEvent();
                        event.setType(18);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshTree) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(20);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshCategories) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(10);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshCashier) {
                        if (RamStatic.cashierData != null) {
                            if (RamStatic.cashierData.getLoginCashier() != null) {
                                // Re-reads the logged-in cashier by uid. checkAuthChange must run
                                // before setLoginCashier, because afterwards the old cashier with
                                // its old permissions is no longer held. If the cashier row is
                                // gone, nothing changes.
                                ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{RamStatic.cashierData.getLoginCashier().getUid() + ""});
                                if (cashiers.size() > 0) {
                                    checkAuthChange(RamStatic.cashierData.getLoginCashier(), cashiers.get(0));
                                    RamStatic.cashierData.setLoginCashier(cashiers.get(0));
                                    // Point exchange coupon groups are loaded only when the system
                                    // config is enabled (1) with exchange type 2; any other
                                    // setting, or no config, empties the list.
                                    if (RamStatic.systemConfig != null && RamStatic.systemConfig.getEnable() == 1 && RamStatic.systemConfig.getPointExchangeType() == 2) {
                                        RamStatic.couponGroups = PointExchangeProductDao.getInstance().query(null, null);
                                    } else {
                                        RamStatic.couponGroups = new ArrayList<>();
                                    }
                                }
                            }
                        }
                    }

                    if (shouldRefreshProducts) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(11);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshUserOption) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(22);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshSecondScreenAds) {
                        String nowFull = DateUtils.getDateTimeStr();
                        // Keeps ads with enabled "1" whose optional start and end surround now.
                        // The times are compared as text, so stored values must use the same
                        // format as DateUtils.getDateTimeStr for the window check to hold.
                        RamStatic.secondScreenAds = SecondScreenAdDao.getInstance().query("enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)",
                                new String[]{"1", nowFull, nowFull});
                        RefreshEvent event = new RefreshEvent();
                        event.setType(28);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshProductUnit) {
                        RamStatic.productUnits = ProductUnitDao.getInstance().query(null, null);
                    }

                    if (shouldRefreshProductAttribute) {
                        RamStatic.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
                        RefreshEvent event = new RefreshEvent();
                        event.setType(14);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshCoupon) {
                        RamStatic.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
                    }

                    if (shouldRefreshCouponCount) {
                        // Coupons are re-read here as well, so the coupon list is current when
                        // type 25 is posted.
                        RamStatic.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
                        RefreshEvent event = new RefreshEvent();
                        event.setType(25);
                        BusProvider.getInstance().post(event);

                    }
                    if (shouldRefreshLabelTemplate) {
                        AppSettings.loadLabelTemplates();
                    }
                    //排号实时同步
                    if (shouldRefreshQueueRecordNum) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(30);
                        BusProvider.getInstance().post(event);
                    }
                    if (shouldRefreshQueueType) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(31);
                        BusProvider.getInstance().post(event);
                    }
                    if (shouldRefreshQueueSetting) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(34);
                        BusProvider.getInstance().post(event);
                    }

                    if (shouldRefreshApiCofig) {
                        FaceController.faceDetectInit();
                    }

                    if (syshouldRefreshSelfServiceOrder) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(32);
                        // The number of SyncSelfServiceOrder items in this definition is passed as
                        // the third query argument, and only orders with a table name are read.
                        // The orders travel inside the type 32 event.
                        ArrayList<SyncSelfServiceOrder> selfServiceOrders = SelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null, selfServiceOrderCnt);
                        AppLogger.log("chl", "====selfServiceOrderCnt ==" + selfServiceOrderCnt);
                        event.setSyncSelfServiceOrders(selfServiceOrders);
                        BusProvider.getInstance().post(event);
                    }

                } catch (Exception e) {
                    // Any exception from consuming or refreshing is printed. For a polled
                    // message it is rethrown, so the caller does not move its record to state 1.
                    // For a pushed message, the state-2 record written above stays, so the
                    // message is not retried through the push path.
                    e.printStackTrace();
                    if (isPollQuery) {
                        throw new RuntimeException(e);
                    }
                }
            }
            break;

            case 101: { // 修改某商品的商品选项分类关系
                // Saves each category option from the payload list; type 17 is posted even when
                // the list is null or empty.
                CategoryOptionDao categoryOptionDao = CategoryOptionDao.getInstance();
                Type tp = new TypeToken<List<SdkCategoryOption>>() {
                }.getType();
                List<SdkCategoryOption> sdkCategoryOptions = gson.fromJson(json, tp);
                if (sdkCategoryOptions != null && sdkCategoryOptions.size() > 0) {
                    for (SdkCategoryOption sdkCategoryOption : sdkCategoryOptions) {
                        categoryOptionDao.insertOrUpdate(sdkCategoryOption);
                    }
                }
                RefreshEvent event = new RefreshEvent();
                event.setType(17);
                BusProvider.getInstance().post(event);
                break;
            }
            case 62: {
                // Saves each coupon, then replaces the in-memory coupon list with a full re-read
                // of the table.
                PromotionCouponDao promotionCouponDao = PromotionCouponDao.getInstance();
                Type type = new TypeToken<List<SdkPromotionCoupon>>() {
                }.getType();
                List<SdkPromotionCoupon> sdkPromotionCoupons = gson.fromJson(json, type);
                for (SdkPromotionCoupon sdkPromotionCoupon : sdkPromotionCoupons) {
                    promotionCouponDao.insertOrUpdate(sdkPromotionCoupon);
                }
                RamStatic.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
                break;
            }
            case 91: {
                // Account and password come from the SdkUser payload and are stored in TokenStore
                // and memory; the account name also goes into the common request parameters.
                SdkUser sdkUser = gson.fromJson(json, SdkUser.class);
                ValririoAccount valririoAccount = new ValririoAccount();
                valririoAccount.setAccount(sdkUser.getAccount());
                valririoAccount.setPassword(sdkUser.getPassword());
                TokenStore.saveAccount(valririoAccount);
                RamStatic.valririoAccount.setAccount(valririoAccount.getAccount());
                RamStatic.valririoAccount.setPassword(valririoAccount.getPassword());
                ApiConfig.commonParams.put("account", RamStatic.valririoAccount.getAccount());
                break;
            }
            case 92: {
                // Tests for the two-character JSON escapes backslash-r backslash-n, not for real
                // line breaks. When none is present, every escaped \n in the JSON text becomes
                // \r\n before Gson reads it, so a value written as "a\nb" is parsed with a CR LF
                // pair. If any \r\n escape is already there, nothing is replaced.
                if (!json.contains("\\r\\n")) {
                    json = json.replace("\\n", "\\r\\n");
                }
                SyncUserOption syncUserOption = gson.fromJson(json, SyncUserOption.class);
                // After saving, printer templates are reloaded and rounding is updated from the
                // option just parsed, not from the previous in-memory one.
                UserOptionDao.getInstance().insertOrUpdate(syncUserOption);
                AppSettings.loadPrinterTemplates();
                RamStatic.updateRounding(syncUserOption);
                break;
            }
            case 131: {
                Type type = new TypeToken<List<SdkCaseProductItem>>() {
                }.getType();
                // Saves each case product item from the list; no event is posted for this type.
                List<SdkCaseProductItem> sdkCaseProductItems = gson.fromJson(json, type);
                for (SdkCaseProductItem sdkCaseProductItem : sdkCaseProductItems) {
                    caseProductDao.insertOrUpdate(sdkCaseProductItem);
                }
                break;
            }


            default:
                break;
        }

    }

    /**
     * Handles a system broadcast item in two scans. The first uid assignment finds the local
     * broadcast: when it is already read the method returns before any event, otherwise it is
     * marked read and saved. The first content assignment is then posted as type 36. With no uid
     * assignment the content event is still posted.
     */
    public void handleSystemBroadcast(SyncDefinitionItem syncDefinitionItem) {

        for (Expression expression : syncDefinitionItem.getAssignExpressions()) {
            if (!"uid".equals(expression.getField().getName())) {
                continue;
            }

            // The uid parameter must be a boxed Long for this cast, and the local table is read
            // for the broadcast row with this uid.
            long uid = (long) expression.getFinalParameter();
            List<SystemBroadcastRecord> systemBroadcastRecords = SystemBroadcastDao.getInstance().query("uid=?", new String[]{String.valueOf(uid)});
            SystemBroadcastRecord systemBroadcastRecord = systemBroadcastRecords.get(0);
            if (systemBroadcastRecord.getReadState() == 1) {
                //该条公告已读，直接返回。
                return;
            }

            systemBroadcastRecord.setReadState(1);
            SystemBroadcastDao.getInstance().update(systemBroadcastRecord);

            break;
        }

        for (Expression expression : syncDefinitionItem.getAssignExpressions()) {
            if (!"content".equals(expression.getField().getName())) {
                continue;
            }

            String code = expression.getFinalParameter().toString();

            RefreshEvent event = new RefreshEvent();
            event.setType(36);
            event.setContent(code);
            BusProvider.getInstance().post(event);

            break;
        }
    }

    /**
     * Compares only the update-product permission of the old and new login cashier; a change posts
     * type 10. In offline mode nothing is compared.
     */
    private void checkAuthChange(SdkCashier oldCashier, SdkCashier newCashier) {
        //离线模式时，不监听权限的变化
        if (AppSettings.enableOfflineMode) {
            return;
        }

        //更新商品权限
        boolean oldAuthUpdateProduct = oldCashier.hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
        boolean newAuthUpdateProduct = newCashier.hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
        AppLogger.log("chl", "oldAuthUpdateProduct >>>>  " + oldAuthUpdateProduct);
        AppLogger.log("chl", "newAuthUpdateProduct >>>>  " + newAuthUpdateProduct);

        if (oldAuthUpdateProduct != newAuthUpdateProduct) {
            RefreshEvent event = new RefreshEvent();
            event.setType(10);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Otto delivers every ApiRespondData posted on the bus here; only successful replies whose tag
     * matches one of the four request tags are handled, and failed replies are ignored.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + tagQuerySyncByEntityKeys)) {
                // The reply's raw JSON is parsed for the list under "data". Each message is
                // applied and marked under the instance lock, so the confirm timer cannot read
                // state-1 records in between.
                List<SdkSync> sdkSyncs = JsonUtil.parseList(apiRespondData.getRaw(), "data", SdkSync.class);
                for (SdkSync sdkSync : sdkSyncs) {
                    synchronized (this) {
                        //先处理消息，再更新记录状态
                        try {
                            handleSync(sdkSync, true);
                        } catch (RuntimeException e) {
                            // A RuntimeException, such as the rethrow from the type 140 poll path,
                            // skips the state update, so the record stays unconfirmed and the next
                            // message is tried.
                            AppLogger.error(e);
                            continue;
                        }
                        // The state is updated by the key carried in the message, which ties it to
                        // the record stored from the key list.
                        SyncRecordDao.getInstance().updateState(sdkSync.getKey(), 1);
                    }
                }
            } else if (tag.equals(this.tag + tagGetSyncPollInitData)) {
                SyncPollInitData syncPollInitData = (SyncPollInitData) apiRespondData.getResult();
                if (null != syncPollInitData) {
                    // The batch size and postBackKey are stored before the timers start, because
                    // the first query tick runs at once and reads both. A null result starts
                    // nothing.
                    TokenStore.setMaxSizeOfQuerySyncByEntityKeys(syncPollInitData.getMaxSizeOfQuerySyncByEntityKeys());
                    TokenStore.setPostBackKey(syncPollInitData.getPostBackKey());
                    startPollQuery();
                    startPollConfirm();
                }
            } else if (tag.equals(this.tag + tagQuerySyncEntityKeys)) {
                SyncEntityKeys syncEntityKeys = (SyncEntityKeys) apiRespondData.getResult();
                AppLogger.log("chl", "syncEntityKeys ====== getNeedQueryNextPage  " + syncEntityKeys.getNeedQueryNextPage());
                List<SyncEntityKeys.SyncEntityKeysBean> list = syncEntityKeys.getSyncEntityKeys();
                if (ListUtils.isNotEmpty(list)) {
                    // 先把未处理的消息记录保存在本地，再分批查询消息内容
                    List<SdkSyncRecord> records = new ArrayList<>(list.size());
                    // A key that already has a state-1 record is skipped; every other key gets a
                    // new state-0 record and is queued for a content request.
                    for (SyncEntityKeys.SyncEntityKeysBean entityKeysBean : list) {
                        List<SdkSyncRecord> tempList = SyncRecordDao.getInstance().query("key=? AND state=?", new String[]{entityKeysBean.getKey(), "1"});
                        if (tempList.size() == 0) {
                            SdkSyncRecord sdkSyncRecord = new SdkSyncRecord();
                            sdkSyncRecord.setDatetime(entityKeysBean.getDatetime());
                            sdkSyncRecord.setState(0);
                            sdkSyncRecord.setKey(entityKeysBean.getKey());
                            sdkSyncRecord.setCreateDate(DateUtils.getDateTimeStr());
                            SyncRecordDao.getInstance().insert(sdkSyncRecord);
                            records.add(sdkSyncRecord);
                        }
                    }
                    // Splits the queued records into requests of at most size keys. For n = 450
                    // and size = 200: quotient 2 and remainder 50 give the ranges 0 to 200, 200 to
                    // 400, then 400 to 450. When n is at most size, one request carries them all.
                    int n = records.size();
                    int size = TokenStore.getMaxSizeOfQuerySyncByEntityKeys();
                    if (n > size) {
                        int quotient = n / size;
                        int remainder = n % size;

                        for (int i = 0; i < quotient; i++) {
                            int start = i * size;
                            int end = (i + 1) * size;
                            if (records.size() < end || start > end) {
                                continue;
                            }
                            List<SdkSyncRecord> subRecords = records.subList(start, end);
                            querySyncByEntityKeys(subRecords);
                        }
                        if (0 != remainder) {
                            int start = quotient * size;
                            if (records.size() >= n && start <= n) {
                                List<SdkSyncRecord> subRecords = records.subList(start, n);
                                querySyncByEntityKeys(subRecords);
                            }
                        }
                    } else {
                        querySyncByEntityKeys(records);
                    }
                }
                // The new postBackKey is stored even when the key list was empty, so the next
                // query continues from this point.
                TokenStore.setPostBackKey(syncEntityKeys.getPostBackKey());

                // When the server says another page waits, the next page is requested at once
                // instead of waiting for the next timer tick.
                if (syncEntityKeys.getNeedQueryNextPage() == 1) {
                    querySyncEntityKeys();
                }
            } else if (tag.equals(this.tag + tagAddSyncConfirmed)) {
                synchronized (this) {
                    if (ListUtils.isNotEmpty(pendingConfirmRecords)) {
                        // pendingConfirmRecords is the list the confirm timer loaded and sent
                        // most recently; the timer replaces it only while holding this lock.
                        for (SdkSyncRecord sdkSyncRecord : pendingConfirmRecords) {
                            // Marking the sent records as state 2 takes them out of the next
                            // confirm tick, which selects state 1 only.
                            sdkSyncRecord.setState(2);
                            SyncRecordDao.getInstance().update(sdkSyncRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * The timer is a daemon (true), and the first tick runs immediately with delay 0 and then
     * every pollQueryInterval. The task only queues a request; its reply arrives later through
     * onHttpRespond. Each call creates a new Timer and the field keeps only the newest, the one
     * destroy cancels.
     */
    public void startPollQuery() {
        polling = true;
        queryTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.log("chl", "startPollQuery ========================== ");
                querySyncEntityKeys();
            }
        };
        queryTimer.schedule(timerTask, 0, pollQueryInterval);
    }

    /**
     * Each tick, under the instance lock, replaces the pending list with all state-1 records and
     * sends their keys; the lock keeps the reply handler from marking the list while it is being
     * swapped.
     */
    public void startPollConfirm() {
        polling = true;
        confirmTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.log("chl", "startPollConfirm ================== ");
                synchronized (SyncManager.this) {
                    pendingConfirmRecords.clear();
                    pendingConfirmRecords = SyncRecordDao.getInstance().query("state=?", new String[]{"1"});
                    addSyncConfirmed();
                }
            }
        };
        confirmTimer.schedule(timerTask, 0, pollConfirmInterval);
    }

    /**
     * A null or empty list sends nothing. The body is a copy of the common parameters plus the
     * keys, so the shared map is left unchanged. No response class is given; the reply is read
     * from its raw JSON in onHttpRespond.
     */
    public void querySyncByEntityKeys(List<SdkSyncRecord> sdkSyncRecords) {
        if (ListUtils.isNotEmpty(sdkSyncRecords)) {
            List<String> entityKeys = new ArrayList<>(sdkSyncRecords.size());
            for (SdkSyncRecord sdkSyncRecord : sdkSyncRecords) {
                entityKeys.add(sdkSyncRecord.getKey());
            }
            String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/querySyncByEntityKeys");
            String tag = this.tag + tagQuerySyncByEntityKeys;
            Map<String, Object> bodyParams = new HashMap<>(ApiConfig.commonParams);
            bodyParams.put("entityKeys", entityKeys);
            ApiRequest apiRequest = new ApiRequest(url, bodyParams, null, tag);
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    public void getSyncPollInitData() {
        // The response class SyncPollInitData lets onHttpRespond read the result directly as that
        // type.
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/getSyncPollInitData");
        String tag = this.tag + tagGetSyncPollInitData;
        Map<String, Object> bodyParams = new HashMap<>(ApiConfig.commonParams);
        ApiRequest apiRequest = new ApiRequest<>(url, bodyParams, SyncPollInitData.class, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    public void querySyncEntityKeys() {
        // Sends the stored postBackKey so the server returns keys after that point; the reply
        // stores a new one.
        String postBackKey = TokenStore.getPostBackKey();
        AppLogger.log("chl", " 11111111111111111querySyncEntityKeys postBackKey ======== " + postBackKey);
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/querySyncEntityKeys");
        String tag = this.tag + tagQuerySyncEntityKeys;
        Map<String, Object> bodyParams = new HashMap<>(ApiConfig.commonParams);
        bodyParams.put("postBackKey", postBackKey);
        ApiRequest apiRequest = new ApiRequest(url, bodyParams, SyncEntityKeys.class, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    public void addSyncConfirmed() {
        AppLogger.log("chl", "=======================addSyncConfirmed===============");
        // Reads pendingConfirmRecords without its own lock; the confirm timer calls it while
        // holding the instance lock. The device number is sent with the keys.
        if (ListUtils.isNotEmpty(pendingConfirmRecords)) {
            List<String> list = new ArrayList<>(pendingConfirmRecords.size());
            for (SdkSyncRecord record : pendingConfirmRecords) {
                list.add(record.getKey());
            }
            String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/addSyncConfirmed");
            String tag = this.tag + tagAddSyncConfirmed;
            Map<String, Object> bodyParams = new HashMap<>(ApiConfig.commonParams);
            bodyParams.put("deviceNumber", ViewUtils.getDeviceNumber());
            bodyParams.put("entityKeys", list);
            ApiRequest apiRequest = new ApiRequest(url, bodyParams, null, tag);
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * After unregistering, replies still in flight no longer reach this manager. Clearing instance
     * lets getInstance build a new one, and both timers are cancelled and dropped.
     */
    public void destroy() {
        AppLogger.log("chl", "===================================unregister");
        BusProvider.getInstance().unregister(this);
        instance = null;
        polling = false;
        if (null != queryTimer) {
            queryTimer.cancel();
            queryTimer = null;
        }
        if (null != confirmTimer) {
            confirmTimer.cancel();
            confirmTimer = null;
        }
    }

    //启动轮询拉取数据
    public void startPolling() {
        // Polling starts only when enablePointRedeem is on. Without a stored postBackKey the init
        // data is fetched first and its reply starts the timers; with one, the timers start
        // directly unless already polling. It acts through getInstance, so after destroy it drives
        // the new manager.
        if (AppSettings.enablePointRedeem) {
            String postBackKey = TokenStore.getPostBackKey();
            if (TextUtils.isEmpty(postBackKey)) {
                SyncManager.getInstance().getSyncPollInitData();
            } else {
                if (!SyncManager.getInstance().isPolling()) {
                    SyncManager.getInstance().startPollQuery();
                    SyncManager.getInstance().startPollConfirm();
                }
            }
        }
    }

    // 属性、属性关联关系、属性包更新的通知，重新拉取对应的数据
    private void handleAttributeNotification(SyncDefinitionItem syncDefinitionItem) {
        // Builds a notification from the assignments; uid and typeNumber are parsed from the
        // serialized parameter, so a non-numeric value throws NumberFormatException, while title,
        // content and dateTime are cast from the raw parameter.
        List<Expression> expressionList = syncDefinitionItem.getAssignExpressions();
        if (ListUtils.isNotEmpty(expressionList)) {
            SdkSystemNotification notification = new SdkSystemNotification();
            for (Expression expression : expressionList) {
                String key = expression.getField().getName();
                AppLogger.log("chl", "==== " + expression.getSerializedParameter());
                if ("uid".equals(key)) {
                    notification.setUid(Long.parseLong(expression.getSerializedParameter()));
                } else if ("typeNumber".equals(key)) {
                    notification.setTypeNumber(Integer.parseInt(expression.getSerializedParameter()));
                } else if ("title".equals(key)) {
                    notification.setTitle((String) expression.getParameter());
                } else if ("content".equals(key)) {
                    notification.setContent((String) expression.getParameter());
                } else if ("dateTime".equals(key)) {
                    notification.setDateTime((String) expression.getParameter());
                }
            }

            if (notification.getTypeNumber() == 200) {
                //根据content的内容判断是属性，属性关联关系还是属性包更新了
                String entity = notification.getContent();
                if (!TextUtils.isEmpty(entity)) {
                    List<Class<? extends Entity>> entities = new ArrayList<>();
                    if (entity.contains(",")) {
                        String[] ss = entity.split(",");
                        for (int i = 0; i < ss.length; i++) {
                            //属性
                            if (SyncProductAttribute.class.getSimpleName().equals(ss[i])) {
                                entities.add(SyncProductAttribute.class);
                            }
                            //属性关联关系
                            else if (SyncProductAttributeMapping.class.getSimpleName().equals(ss[i])) {
                                entities.add(SyncProductAttributeMapping.class);
                            }
                            //属性包
                            else if (SyncProductAttributePackage.class.getSimpleName().equals(ss[i])) {
                                entities.add(SyncProductAttributePackage.class);
                            }
                        }

                    } else {
                        //属性
                        if (SyncProductAttribute.class.getSimpleName().equals(entity)) {
                            entities.add(SyncProductAttribute.class);
                        }
                        //属性关联关系
                        else if (SyncProductAttributeMapping.class.getSimpleName().equals(entity)) {
                            entities.add(SyncProductAttributeMapping.class);
                        }
                        //属性包
                        else if (SyncProductAttributePackage.class.getSimpleName().equals(entity)) {
                            entities.add(SyncProductAttributePackage.class);
                        }
                    }
                    // off the main thread, which delivers the replies fetchEntities waits for
                    new Thread(() -> syncEntities(entities)).start();
                }
            }
        }
    }

    /**
     * Downloads each entity on its own, in pages of up to 2000 rows. A page of exactly 2000 means
     * more may follow, so order advances by 2000 and the entity's next page is fetched. Any smaller
     * count ends that entity. A negative result stops all remaining entities.
     */
    private void syncEntities(final List<Class<? extends Entity>> entities) {
        int n = entities.size();
        for (int i = 0; i < n; i++) {
            List<Class<? extends Entity>> singleEntities = new ArrayList<>();
            singleEntities.add(entities.get(i));
            int status;
            int order = 0;
            // With 4500 rows: order 0 returns 2000, order 2000 returns 2000, order 4000 returns
            // 500 and the entity ends. If the last page holds exactly 2000, one more request
            // returns 0, which also ends it.
            do {
                status = fetchEntities(RamStatic.valririoAccount, singleEntities, order);
                AppLogger.debug("KKKKKK sync status result:" + status);
                if (status >= 0) {
                    if (2000 == status) {
                        order += 2000;
                    } else {
                        break;
                    }
                } else {
                    // A negative result returns at once, so the package reload and type 14 event
                    // below do not happen.
                    return;
                }
            } while (status == 2000);
        }

        // the attribute packages are kept in memory, as after a type-140 change
        RamStatic.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
        RefreshEvent event = new RefreshEvent();
        event.setType(14);
        BusProvider.getInstance().post(event);
    }

    /**
     * Fetches the page of up to 2000 rows from offset on. Blocks the calling thread for up to 45
     * seconds while it waits for the response. It returns the row count of the last item result, 0
     * when there are no item results, or -1 on a failed response or any exception.
     */
    private int fetchEntities(ValririoAccount valririoAccount, List<Class<? extends Entity>> entities, int offset) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/sync");
        QueryStep[] steps = new QueryStep[entities.size()];

        for (int ii = 0; ii < entities.size(); ii++) {
            // Each entity becomes a select of all fields paged from offset with page size 2000.
            // The reply's item ids are read as 1-based positions in this order, which is why
            // itemId - 1 indexes entities below.
            steps[ii] = SyncDSL.select(entities.get(ii)).field(Field.field("*")).page(offset, 2000);
        }
        SyncDefinition syncDefinition = SyncService.buildSyncDefinition("android_pos_58", steps);
        // Only account and syncDefinition are sent; the common parameters are not copied into this
        // body, unlike the other requests here.
        Map<String, Object> bodyParams = new HashMap<>(3);
        bodyParams.put("account", valririoAccount.getAccount());
        bodyParams.put("syncDefinition", syncDefinition);
        Class responseDataClz = SyncData.class;
        RequestFuture requestFuture = RequestFuture.newFuture();
        // The access token of the given account authorizes this request, so its ValririoTocken must
        // be present.
        ApiRequest3 apiRequest = new ApiRequest3(url, bodyParams, responseDataClz, requestFuture, valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(apiRequest);
        AppLogger.debug("updateEntities 444 = " + DbHelper.dataCache.size());
        try {
            // Blocks until the reply arrives or 45 seconds pass. Volley delivers replies on the
            // main thread by default, so waiting there would never see the reply, which is why the
            // caller runs this on its own thread.
            ApiRespondData apiRespondData = (ApiRespondData) requestFuture.get(45, TimeUnit.SECONDS);
            AppLogger.debug("updateEntities 555 = " + DbHelper.dataCache.size());
            if (apiRespondData.isSuccess()) {
                SyncData syncData = (SyncData) apiRespondData.getResult();
                List<SyncDefinitionItemExecuteResult> itemResults = syncData.getSyncDefinitionItemExecuteResults();
                int n = 0;
                if (null != itemResults && itemResults.size() > 0) {
                    // The offset == 0 term in the loop header limits the clearing to the first
                    // page, so later pages add to the rows already persisted.
                    for (int i = 0; offset == 0 && i < entities.size(); i++) {
                        Class entityClz = entities.get(i);
                        // Each requested table is emptied before its first page is persisted, so
                        // the download fully replaces the local data.
                        if (entityClz == SyncProductAttributePackage.class) {
                            ProductAttributePackageDao.getInstance().deleteAllData();
                        } else if (entityClz == SyncProductAttribute.class) {
                            ProductAttributeDao.getInstance().deleteAllData();
                        } else if (entityClz == SyncProductAttributeMapping.class) {
                            ProductAttributeMappingDao.getInstance().deleteAllData();
                        }
                    }
                    SQLiteDatabase database = DbHelper.getDatabase();
                    // All item results are persisted in one transaction. A
                    // SQLiteConstraintException from one item is printed and the loop goes on, so
                    // the transaction still commits; any other exception skips
                    // setTransactionSuccessful and endTransaction rolls it back.
                    database.beginTransaction();
                    try {
                        for (SyncDefinitionItemExecuteResult result : itemResults) {
                            SelectResult syncData1 = result.getResult();
                            int itemId = result.getItemId();
                            String tbName = entities.get(itemId - 1).getSimpleName();
                            try {
                                SyncService.persistSelectResult(tbName, syncData1);
                            } catch (SQLiteConstraintException ex) {
                                ex.printStackTrace();
                            }
                            // n is overwritten for each item, so the result is the row count of
                            // the last item; syncEntities passes one entity per call, so it is
                            // that entity's page size.
                            n = syncData1.getRowResults().size();
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    AppLogger.debug("updateEntities 666 = " + DbHelper.dataCache.size());
                    return n;
                }
                return 0;
            }
            // A reply that is not successful gives -1, which makes syncEntities stop.
            return -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any caught exception, including a timeout after 45 seconds, so every
        // failure reads as -1 to the caller.
        return -1;
    }

}
