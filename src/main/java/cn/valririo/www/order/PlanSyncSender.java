package cn.valririo.www.order;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stock-taking requests to the POS server. Each answer goes on the bus under the caller's tag plus
 * the request's name (e.g. tag + "createPlan"). The stock and product downloads are prepared with
 * saveQuery / recordQuery / hasMore and sent with send(tag + suffix).
 */
public class PlanSyncSender {

    public static final int STOCK_PAGE_SIZE = 1000;
    public static final int PRODUCT_PAGE_SIZE = 500;

    /** When products and stocks were last downloaded; 0 = never in this run. */
    public static long lastSyncTime;

    private static final Map<String, ApiRequest<?>> preparedRequests = new HashMap<>();
    private static final List<Long> pendingProductUids = new ArrayList<>();

    private static Map<String, Object> params() {
        return new HashMap<String, Object>(ApiConfig.commonParams);
    }

    private static String url(String action) {
        return ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/stockTaking/" + action);
    }

    private static void post(String action, Map<String, Object> params, Class<?> resultClass, String tag) {
        PosApplication.getRequestQueue().add(new ApiRequest<>(url(action), params, resultClass, tag));
    }

    // ---------------------------------------------------------------- plans

    public static void requestCreatePlan(String tag, SyncStockTakingPlan plan) {
        Map<String, Object> params = params();
        params.put("stockTakingPlan", plan);
        post("createPlan", params, null, tag + "createPlan");
    }

    public static void requestUnCompletePlan(String tag) {
        post("queryUnCompletePlan", params(), SyncStockTakingPlan[].class, tag + "queryUnCompletePlan");
    }

    public static void sendJoinPlan(String tag, long planUid, long cashierUid) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("cashierUid", cashierUid);
        post("cashierJoinPlan", params, SyncStockTakingPlanParticipant.class, tag + "cashierJoinPlan");
    }

    public static void participantExitPlan(String tag, long planUid, long participantUid) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        post("participantExitPlan", params, null, tag + "PARTICIPANT_EXIT_PLAN");
    }

    public static void completeStockTakingPlan(String tag, long cashierUid, long planUid, int status) {
        Map<String, Object> params = params();
        params.put("cashierUid", cashierUid);
        params.put("stockTakingPlanUid", planUid);
        params.put("status", status);
        post("completeStockTakingPlan", params, null, tag + "completeStockTakingPlan");
    }

    // ---------------------------------------------------------------- counted data

    /**
     * One page of counted items; hasMore is 1 while further pages follow.
     */
    public static void commitStockTakingData(String tag, long planUid, long participantUid, List<SyncStockTakingPlanStockItem> items, int hasMore) {
        commit("commitStockTakingData", tag, planUid, participantUid, items, hasMore);
    }

    /**
     * The same for a shortage count (only the products that were counted short).
     */
    public static void commitLackStockTakingData(String tag, long planUid, long participantUid, List<SyncStockTakingPlanStockItem> items, int hasMore) {
        commit("commitLackStockTakingData", tag, planUid, participantUid, items, hasMore);
    }

    private static void commit(String action, String tag, long planUid, long participantUid, List<SyncStockTakingPlanStockItem> items, int hasMore) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("items", items);
        params.put("hasMore", hasMore);
        post(action, params, null, tag + "commitStockTakingData");
    }

    public static void delExistsStockTakingData(String tag, long planUid, long participantUid) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        post("delExistsStockTakingData", params, null, tag + "delExistsStockTakingData");
    }

    public static void updateParticipantToCommitStatus(String tag, long planUid, long participantUid) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        post("updateParticipantToCommitStatus", params, null, tag + "updateParticipantToCommitStatus");
    }

    /**
     * A page of a participant's committed items after the item id lastId.
     */
    public static void queryStockTakingData(String tag, long planUid, long participantUid, long lastId, int pageSize) {
        Map<String, Object> params = params();
        params.put("stockTakingPlanUid", planUid);
        params.put("participantUid", participantUid);
        params.put("lastId", lastId);
        params.put("pageSize", pageSize);
        post("queryStockTakingData", params, SyncStockTakingPlanStockItem[].class, tag + "queryStockTakingData");
    }

    // ---------------------------------------------------------------- downloads sent by tag

    /**
     * Forgets every prepared download and the sync time.
     */
    public static synchronized void resetSyncState() {
        lastSyncTime = 0;
        preparedRequests.clear();
        resetPaging();
    }

    /**
     * Prepares the stock page after stock id lastStockId, sent as tag + "update-stock".
     */
    public static synchronized void saveQuery(String tag, int lastStockId) {
        Map<String, Object> params = params();
        params.put("lastId", lastStockId);
        params.put("pageSize", STOCK_PAGE_SIZE);
        String requestTag = tag + "update-stock";
        preparedRequests.put(requestTag, new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/product/queryProductStocks"),
                params, ProductStock[].class, requestTag));
    }

    /**
     * Prepares the query of the unfinished plans, sent as tag + "queryUnCompletePlan".
     */
    public static synchronized void recordQuery(String tag) {
        String requestTag = tag + "queryUnCompletePlan";
        preparedRequests.put(requestTag, new ApiRequest<>(url("queryUnCompletePlan"), params(), SyncStockTakingPlan[].class, requestTag));
    }

    /**
     * Products whose details must still be downloaded.
     */
    public static synchronized void addProductUids(Collection<Long> productUids) {
        pendingProductUids.addAll(productUids);
    }

    /**
     * Whether product details remain to download; if so the next page is prepared as
     * tag + "queryProductsByUids".
     */
    public static synchronized boolean hasMore(String tag) {
        if (pendingProductUids.isEmpty()) {
            return false;
        }
        int end = Math.min(PRODUCT_PAGE_SIZE, pendingProductUids.size());
        List<Long> page = new ArrayList<>(pendingProductUids.subList(0, end));
        pendingProductUids.subList(0, end).clear();
        Map<String, Object> params = params();
        params.put("productUids", page);
        String requestTag = tag + "queryProductsByUids";
        preparedRequests.put(requestTag, new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/product/queryProductsByUids"),
                params, SdkProduct[].class, requestTag));
        return true;
    }

    public static synchronized void resetPaging() {
        pendingProductUids.clear();
    }

    /**
     * Sends the download prepared under requestTag; false when none was prepared.
     */
    public static synchronized boolean send(String requestTag) {
        ApiRequest<?> request = preparedRequests.remove(requestTag);
        if (request == null) {
            return false;
        }
        PosApplication.getRequestQueue().add(request);
        return true;
    }
}
