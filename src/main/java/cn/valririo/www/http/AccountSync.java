/*
 * Downloads each entity named in ENTITIES from the POS sync endpoint in turn and replaces that
 * entity's local table with the result. sync walks the list in order and stops at the first entity
 * whose fetch fails. Entities before the failure keep their new rows, and those after it keep
 * their old ones. fetchEntity blocks the calling thread on a Volley RequestFuture for every
 * entity. Progress goes out on the event bus only when the sync is not a background one.
 */
package cn.valririo.www.http;

import cn.garravan.valririo.sync.SyncDSL;
import cn.garravan.valririo.sync.SyncDefinition;
import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.garravan.valririo.sync.SyncService;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;

import com.android.volley.toolbox.RequestFuture;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Full download of an account's data (pos/v1/sync/sync, one entity per call) into the local
 * tables, which it replaces. At login it reports ProgressEvent 20..100, or -1 on failure.
 */
public class AccountSync {
    /** The server entities the till keeps locally. */
    public static final String[] ENTITIES = {
            "SyncUserOption", "SyncUserConfig", "SyncApiConfig",
            "SyncCategory", "SyncCategoryOption", "SyncCate", "SyncSupplier",
            "SyncProduct", "SyncCaseProductItemForRetail", "SyncProductColorSize", "SyncProductOption", "SyncProductUnit", "SyncProductUnitExchange",
            "SyncProductAttribute", "SyncProductAttributeMapping", "SyncProductAttributePackage",
            "SyncProductCommonAttribute", "SyncProductCustomerPrice", "SyncProductTagMapping",
            "SyncCashier", "SyncCashierAuth", "SyncCashierExt", "SyncGuider",
            "SyncCustomPayMethod", "SyncPayMethodSwitch", "SyncUserFixedPayMethod", "SyncPaymentMethod",
            "SyncPromotionRule", "SyncPromotionCoupon", "SyncPromotionCouponAlliance", "SyncPromotionOptionPackage",
            "SyncPromotionCombo", "SyncPromotionComboGroup", "SyncPromotionProductDiscount",
            "SyncPromotionProductRedemption", "SyncPromotionProductRedemptionGroup", "SyncPromotionProductRedemptionNew",
            "SyncPromotionProductSelectionRule", "SyncPromotionProductSelectionRuleItem",
            "SyncPromotionRuleCustomerCategory", "SyncPromotionGradientDiscount", "SyncPromotionGradientDiscountItem",
            "SyncPromotionSecondProductHalfPrice", "SyncPromotionSecondProductHalfPriceGroup", "SyncPromotionGift", "SyncPromotionCashBack",
            "SyncRecommendationRule", "SyncRecommendationCriteria", "SyncRecommendationProduct",
            "SyncRestaurantArea", "SyncRestaurantTable", "SyncSecondScreenAD", "SyncPrinterImage",
            "SyncLabelPrintingTemplate", "SyncUserLabelPrinter", "SyncPassProduct", "SyncPassProductPromotion",
            "SyncCustomerPointRule", "SyncCustomerPointExchangeProduct", "SyncCustomerPointExchangeAmount",
            "SyncShoppingCardRule", "SyncShoppingCardBasis", "SyncChargeRule", "SyncDiscardReason",
            "SyncCustomerTag", "SyncQueueNumberSetting", "SyncQueueNumberTypeSetting", "SyncSystemBroadcast",
    };

    /**
     * @param background true for a sync started from the running app: no progress is reported
     * @param deviceInfo the device description sent along (may be null)
     * @return true when every entity was downloaded
     */
    public static boolean sync(ValririoAccount account, boolean background, Object deviceInfo) {
        // Progress runs from 20 to 100 across the entities: after entity i (0-based) succeeds, the
        // code reports 20 + 80*(i+1)/n, using integer division. For example, with n = 4 the
        // reports are 40, 60, 80 and 100, and the last report is always exactly 100 because 80*n/n
        // is 80.
        int n = ENTITIES.length;
        for (int i = 0; i < n; i++) {
            // The first failure ends the whole sync. Entities already fetched were committed in
            // their own transactions and are not rolled back.
            if (!fetchEntity(account, ENTITIES[i], deviceInfo)) {
                if (!background) {
                    postProgress(-1);
                }
                return false;
            }
            if (!background) {
                postProgress(20 + 80 * (i + 1) / n);
            }
        }
        return true;
    }

    /**
     * Sends a select-all query for one entity and stores the reply. It returns true on success
     * even when the reply carries no result, and in that case the local table is left as it was,
     * because clearEntity only runs for a non-null result.
     */
    private static boolean fetchEntity(ValririoAccount account, String entityName, Object deviceInfo) {
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/sync/sync");
        SyncDefinition syncDefinition = SyncService.buildSyncDefinition("android_pos_58",
                new QueryStep[]{SyncDSL.select(entityName).field(Field.field("*"))});
        // Works on a copy, so the per-call keys never land in the shared commonParams map.
        Map<String, Object> bodyParams = new HashMap<>(ApiConfig.commonParams);
        bodyParams.put("account", account.getAccount());
        bodyParams.put("syncDefinition", syncDefinition);
        if (deviceInfo != null) {
            bodyParams.put("deviceInfo", deviceInfo);
        }
        RequestFuture<ApiRespondData<SyncData>> future = RequestFuture.newFuture();
        String token = account.getValririoTocken() == null ? null : account.getValririoTocken().getAccessToken();
        ApiRequest3<SyncData> request = new ApiRequest3<>(url, bodyParams, SyncData.class, future, token);
        // Gives one 45-second attempt with no retry. The future below waits 60 seconds, so the
        // request's own timeout normally ends first and comes back as an exception.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(45000, 0, 1f));
        PosApplication.getRequestQueue().add(request);
        try {
            // get throws on a Volley error, on a timeout or on an interrupt. Each of these is
            // caught below and turned into false.
            ApiRespondData<SyncData> respond = future.get(60, TimeUnit.SECONDS);
            if (!respond.isSuccess()) {
                AppLogger.log("AccountSync", entityName + " failed: " + respond.getAllErrorMessage());
                return false;
            }
            SyncData syncData = respond.getResult();
            SQLiteDatabase database = DbHelper.getDatabase();
            // Clearing and persisting run in one transaction. If persisting throws, endTransaction
            // runs without setTransactionSuccessful, so the old rows are restored and the
            // exception makes the fetch return false.
            database.beginTransaction();
            try {
                if (syncData != null && syncData.getSyncDefinitionItemExecuteResults() != null) {
                    for (SyncDefinitionItemExecuteResult result : syncData.getSyncDefinitionItemExecuteResults()) {
                        if (result.getResult() == null) {
                            continue;
                        }
                        SyncService.clearEntity(entityName);
                        SyncService.persistSelectResult(entityName, result.getResult());
                    }
                }
                // The transaction is marked successful even when there was nothing to store, so an
                // empty reply commits without changing anything.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            // Any failure, whether network, parsing or database, is logged and reported only as
            // false.
            AppLogger.error(e);
            return false;
        }
    }

    private static void postProgress(int progress) {
        ProgressEvent event = new ProgressEvent();
        event.setProgress(progress);
        BusProvider.getInstance().post(event);
    }
}
