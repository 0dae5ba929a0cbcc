package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cloud stand-in: stock taking (pos/v1/stockTaking/*, PlanSyncSender's requests) and the product
 * stock pages (pos/v1/product/queryProductStocks, queryProductsByUids). Plans live in the table
 * "stockTakingPlan" (planType 1 whole store, 2 group, 3 category sub-plan with parentPlanUid,
 * 4 completion; status 1 running, 20 finished; scopes inline), participants in
 * "stockTakingParticipant" (status 1 counting, 15 committed, -1 left) and committed counts in
 * "stockTakingItem". Errors the app reads: 6012 not in the plan (exit), 6013 plan not running
 * (join), 6014 a running sub-plan already covers one of the categories (create), 6015 already
 * committed, 6021 already joined.
 */
public class StockTaking implements CloudServer.Area {

    private static final String PLAN = "stockTakingPlan";
    private static final String PARTICIPANT = "stockTakingParticipant";
    private static final String ITEM = "stockTakingItem";

    @Override
    public void register(CloudServer server) {
        Store store = server.getStore();
        server.on("pos/v1/stockTaking/queryUnCompletePlan", call -> {
            JsonArray plans = new JsonArray();
            for (JsonObject plan : store.where(PLAN, "userId", userId(store, call))) {
                if (isRunning(plan) && parentOf(plan) == 0) {
                    JsonObject full = withParticipants(store, plan);
                    JsonArray children = new JsonArray();
                    for (JsonObject child : store.where(PLAN, "parentPlanUid", plan.get("uid").getAsString())) {
                        children.add(withParticipants(store, child));
                    }
                    full.add("childrenPlans", children);
                    plans.add(full);
                }
            }
            return Reply.ok(plans);
        });
        server.on("pos/v1/stockTaking/createPlan", call -> {
            JsonObject plan = call.json().getAsJsonObject("stockTakingPlan");
            String parent = plan.has("parentPlanUid") && !plan.get("parentPlanUid").isJsonNull() ? plan.get("parentPlanUid").getAsString() : null;
            if (parent != null) {
                for (JsonObject sibling : store.where(PLAN, "parentPlanUid", parent)) {
                    if (isRunning(sibling) && sharesScope(sibling, plan)) {
                        return Reply.error(6014, "该分类已有子盘点");
                    }
                }
            }
            plan.addProperty("userId", Long.parseLong(userId(store, call)));
            plan.addProperty("status", 1);
            store.insert(PLAN, plan);
            return Reply.ok(null);
        });
        server.on("pos/v1/stockTaking/cashierJoinPlan", call -> {
            JsonObject plan = store.find(PLAN, "uid", call.param("stockTakingPlanUid"));
            if (plan == null || !isRunning(plan)) {
                return Reply.error(6013, "盘点已结束");
            }
            JsonObject mine = participant(store, call.param("stockTakingPlanUid"), call.param("cashierUid"));
            if (mine != null && mine.get("status").getAsInt() != -1) {
                return Reply.error(6021, "已加入该盘点");
            }
            JsonObject participant = new JsonObject();
            participant.addProperty("uid", store.nextId());
            participant.add("userId", plan.get("userId"));
            participant.addProperty("stockTakingPlanUid", Long.parseLong(call.param("stockTakingPlanUid")));
            participant.addProperty("participantUid", Long.parseLong(call.param("cashierUid")));
            participant.addProperty("participantType", 1);
            participant.addProperty("status", 1);
            participant.addProperty("lastUpdateTime", now());
            store.insert(PARTICIPANT, participant);
            return Reply.ok(participant);
        });
        server.on("pos/v1/stockTaking/participantExitPlan", call -> {
            JsonObject participant = store.find(PARTICIPANT, "uid", call.param("participantUid"));
            if (participant == null || participant.get("status").getAsInt() == -1) {
                return Reply.error(6012, "已退出该盘点");
            }
            participant.addProperty("status", -1);
            store.table(ITEM).removeAll(items(store, call));
            return Reply.ok(null);
        });
        server.on("pos/v1/stockTaking/commitStockTakingData", call -> commit(store, call));
        server.on("pos/v1/stockTaking/commitLackStockTakingData", call -> commit(store, call));
        server.on("pos/v1/stockTaking/delExistsStockTakingData", call -> {
            store.table(ITEM).removeAll(items(store, call));
            return Reply.ok(null);
        });
        server.on("pos/v1/stockTaking/updateParticipantToCommitStatus", call -> {
            JsonObject participant = store.find(PARTICIPANT, "uid", call.param("participantUid"));
            participant.addProperty("status", 15);
            participant.addProperty("lastUpdateTime", now());
            return Reply.ok(null);
        });
        server.on("pos/v1/stockTaking/completeStockTakingPlan", call -> {
            JsonObject plan = store.find(PLAN, "uid", call.param("stockTakingPlanUid"));
            if ("1".equals(call.param("status"))) {
                plan.addProperty("status", 20);
            }
            return Reply.ok(null);
        });
        server.on("pos/v1/stockTaking/queryStockTakingData", call -> {
            long lastId = Long.parseLong(call.param("lastId"));
            int pageSize = Integer.parseInt(call.param("pageSize"));
            JsonArray page = new JsonArray();
            for (JsonObject item : items(store, call)) {
                if (item.get("id").getAsLong() > lastId && page.size() < pageSize) {
                    page.add(item);
                }
            }
            return Reply.ok(page);
        });
        // the shop's product stocks, page by page after the stock id lastId (id = the product's place)
        server.on("pos/v1/product/queryProductStocks", call -> {
            long lastId = Long.parseLong(call.param("lastId"));
            int pageSize = Integer.parseInt(call.param("pageSize"));
            List<JsonObject> products = store.where("product", "userId", userId(store, call));
            JsonArray page = new JsonArray();
            for (int id = (int) lastId + 1; id <= products.size() && page.size() < pageSize; id++) {
                JsonObject stock = new JsonObject();
                stock.addProperty("id", id);
                stock.add("productUid", products.get(id - 1).get("uid"));
                stock.add("stock", products.get(id - 1).get("stock"));
                page.add(stock);
            }
            return Reply.ok(page);
        });
        server.on("pos/v1/product/queryProductsByUids", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement uid : call.json().getAsJsonArray("productUids")) {
                JsonObject product = store.find("product", "uid", uid.getAsString());
                if (product != null) {
                    found.add(product);
                }
            }
            return Reply.ok(found);
        });
    }

    /** One page of counted items; the last page (hasMore 0) marks the participant committed. */
    private static Object commit(Store store, Call call) {
        JsonObject participant = store.find(PARTICIPANT, "uid", call.param("participantUid"));
        if (participant == null || participant.get("status").getAsInt() == -1) {
            return Reply.error(6012, "未参与该盘点");
        }
        if (participant.get("status").getAsInt() == 15) {
            return Reply.error(6015, "已提交盘点");
        }
        for (JsonElement e : call.json().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("id", store.nextId());
            item.add("userId", participant.get("userId"));
            item.addProperty("stockTakingPlanUid", Long.parseLong(call.param("stockTakingPlanUid")));
            item.addProperty("participantUid", participant.get("uid").getAsLong());
            store.insert(ITEM, item);
        }
        if ("0".equals(call.param("hasMore"))) {
            participant.addProperty("status", 15);
            participant.addProperty("lastUpdateTime", now());
        }
        return Reply.ok(null);
    }

    private static List<JsonObject> items(Store store, Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : store.where(ITEM, "participantUid", call.param("participantUid"))) {
            if (item.get("stockTakingPlanUid").getAsString().equals(call.param("stockTakingPlanUid"))) {
                items.add(item);
            }
        }
        return items;
    }

    private static JsonObject participant(Store store, String planUid, String cashierUid) {
        for (JsonObject p : store.where(PARTICIPANT, "stockTakingPlanUid", planUid)) {
            if (p.get("participantUid").getAsString().equals(cashierUid)) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject withParticipants(Store store, JsonObject plan) {
        JsonObject full = plan.deepCopy();
        JsonArray participants = new JsonArray();
        for (JsonObject p : store.where(PARTICIPANT, "stockTakingPlanUid", plan.get("uid").getAsString())) {
            participants.add(p);
        }
        full.add("participants", participants);
        return full;
    }

    private static boolean sharesScope(JsonObject a, JsonObject b) {
        for (JsonElement x : a.getAsJsonArray("scopes")) {
            for (JsonElement y : b.getAsJsonArray("scopes")) {
                if (x.getAsJsonObject().get("entityKey").getAsLong() == y.getAsJsonObject().get("entityKey").getAsLong()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRunning(JsonObject plan) {
        return plan.get("status").getAsInt() == 1;
    }

    private static long parentOf(JsonObject plan) {
        JsonElement parent = plan.get("parentPlanUid");
        return parent == null || parent.isJsonNull() ? 0 : parent.getAsLong();
    }

    private static String userId(Store store, Call call) {
        return Sync.shopOf(store, call).get("userId").getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
