/*
 * Turns web and takeout orders (ProductOrderAndItems) into local POS effects: per-source and
 * per-state counts, order status calls to the server, tickets and ticket items, cashier basket
 * contents, kitchen and label print jobs, and hang receipts bound to restaurant tables.
 * parseSocketOrders converts socket payloads into orders. processAutoOrders stores those orders,
 * hands new ones to auto processing or reports them received, and reverses and reprints cancelled
 * takeout orders. createTicket is the core builder behind buildTicket, printOrderTicket and
 * buildAndSaveTicket. Shared state lives in RamStatic, the DAOs and pendingOrders, and the three
 * static synchronized methods share the class lock.
 */
package cn.valririo.www.order;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hardware.printer.PrintRouteKey;
import cn.valririo.www.hardware.print.receipt.KitchenPrintTask;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.helper.ProductPrinter;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.upload.HangOrderManager;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.weborder.WebOrderAutoExecutor;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * All members are static, so the class keeps no instance state of its own. Shared data sits in
 * pendingOrders and in the RamStatic globals it reads and writes.
 */
public class WebOrderHelper {

    /**
     * Orders waiting to become hang receipts. flushHangOrders passes the whole list to
     * placeHangOrders and then empties it, so orders that placeHangOrders skips are dropped as
     * well. It is a plain ArrayList with no locking, so it must not be changed from two threads at
     * once.
     */
    public static List<ProductOrderAndItems> pendingOrders = new ArrayList<ProductOrderAndItems>(1);

    /**
     * Rebuilds the caller's list in place. The list is cleared, then filled with one OrderSource
     * per source code, each carrying the number of local orders stored with that code. Three
     * sources are always added and the fourth only when offline mode is off, so the list ends with
     * three or four entries. Display names come from the application's string resources.
     */
    public static void loadOrderSources(Context context, List<OrderSource> orderSources) {
        orderSources.clear();
        String sourceNameSelf = PosApplication.getInstance().getString(R.string.order_source_ziying);
        String sourceNameEle = PosApplication.getInstance().getString(R.string.order_source_ele);
        String sourceNameMeituan = PosApplication.getInstance().getString(R.string.order_source_meituan);
        String sourceNameKoubei = PosApplication.getInstance().getString(R.string.order_source_koubei);
        long start = System.currentTimeMillis();
        //自营
        orderSources.add(countOrdersBySource(new OrderSource(sourceNameSelf, "ZIYING_WAIMAI")));
        //饿了么
        orderSources.add(countOrdersBySource(new OrderSource(sourceNameEle, "ELEME_WAIMAI")));
        //美团
        orderSources.add(countOrdersBySource(new OrderSource(sourceNameMeituan, "MEITUAN_WAIMAI")));

        // In offline mode the fourth source is left out of the list entirely; it is not shown with
        // a zero count.
        if (!AppSettings.enableOfflineMode) {
            //口碑
            orderSources.add(countOrdersBySource(new OrderSource(sourceNameKoubei, "KOUBEI_WAIMAI")));
        }

        // Logs the elapsed milliseconds for all the source counts, which cost one OrderDao count
        // query per source.
        AppLogger.debug("chl", "来源分类耗时 ： " + (System.currentTimeMillis() - start));
    }

    /**
     * Clears the caller's list and refills it with six state buckets in a fixed order, each
     * counted by countOrdersByState. A bucket matches an order whose state equals any code in its
     * list, and a null orderSource counts across all sources. State 8 is in both the second and
     * the third bucket, so an order in that state is counted twice and the bucket totals can
     * exceed the number of orders.
     */
    public static void loadOrderStates(Context context, List<OrderState> orderStates, OrderSource orderSource) {
        orderStates.clear();

        String stayReceive = PosApplication.getInstance().getString(R.string.stay_receive);
        String stayKds = PosApplication.getInstance().getResources().getString(R.string.stay_kds);
        String stayShip = PosApplication.getInstance().getResources().getString(R.string.stay_ship);
        String stayCheckout = PosApplication.getInstance().getResources().getString(R.string.stay_checkout);
        String orderCancel = PosApplication.getInstance().getResources().getString(R.string.order_canceled);
        String orderComplete = PosApplication.getInstance().getResources().getString(R.string.order_completed);

        // Each list holds the stored state codes for one bucket, and the resource string built
        // above gives the bucket's label.
        List<Integer> receiveArray = new ArrayList<>();
        receiveArray.add(0);
        receiveArray.add(1);
        List<Integer> kdsArray = new ArrayList<>();
        kdsArray.add(8);
        List<Integer> shipArray = new ArrayList<>();
        shipArray.add(101);
        shipArray.add(-1);
        shipArray.add(8);
        shipArray.add(100);
        List<Integer> checkoutArray = new ArrayList<>();
        checkoutArray.add(2);
        List<Integer> cancelArray = new ArrayList<>();
        cancelArray.add(3);
        List<Integer> completeArray = new ArrayList<>();
        completeArray.add(4);

        orderStates.add(countOrdersByState(new OrderState(receiveArray, stayReceive), orderSource));
        orderStates.add(countOrdersByState(new OrderState(kdsArray, stayKds), orderSource));
        orderStates.add(countOrdersByState(new OrderState(shipArray, stayShip), orderSource));
        orderStates.add(countOrdersByState(new OrderState(checkoutArray, stayCheckout), orderSource));
        orderStates.add(countOrdersByState(new OrderState(cancelArray, orderCancel), orderSource));
        orderStates.add(countOrdersByState(new OrderState(completeArray, orderComplete), orderSource));
    }

    /**
     * Counts rows whose orderSource column equals the source code and stores the count on the same
     * object. The object is returned so callers can add it to a list in one step. The code is
     * bound as a query argument and never concatenated into the clause.
     */
    public static OrderSource countOrdersBySource(OrderSource orderSource) {
        OrderDao orderDao = OrderDao.getInstance();
        int n = 0;
        String whereClause = "orderSource=?";
        String[] whereArgs = new String[]{orderSource.getOrderSource()};
        n = orderDao.countOrders(whereClause, whereArgs);
        AppLogger.debug("chl", "count === " + n);
        orderSource.setOrderNum(n);
        return orderSource;
    }

    /**
     * Builds a parameterized where clause from the bucket's state list and counts matching orders.
     * Without a source, the clause is the states joined by or, with one argument per state. With a
     * source, a single state gives state=? AND orderSource=?. Several states are wrapped in
     * parentheses so the or binds before AND: states [2, 5] give (state=? or state=?) AND
     * orderSource=? with arguments 2, 5 and the source.
     */
    public static OrderState countOrdersByState(OrderState orderState, OrderSource orderSource) {
        OrderDao orderDao = OrderDao.getInstance();
        int n = 0;
        String whereClause = "";
        String[] whereArgs = null;
        List<Integer> payloads = orderState.getOrderState();
        String state = "state=?";
        String uest = " or ";
        String and = " AND ";
        String orderSourceStr = "orderSource=?";
        String leftSmall = "(";
        String rightSmall = ")";
        int size = payloads.size();
        StringBuilder sb = new StringBuilder();
        if (orderSource == null) {
            whereArgs = new String[size];
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    sb.append(state);
                } else {
                    sb.append(state).append(uest);
                }
                whereArgs[i] = String.valueOf(payloads.get(i));
            }
        } else {
            whereArgs = new String[size + 1];

            if (size == 1) {
                sb.append(state).append(and).append(orderSourceStr);
                whereArgs[0] = String.valueOf(payloads.get(0));
                whereArgs[1] = orderSource.getOrderSource();
            } else {
                // For two or more states the loop walks size + 1 slots. Slot 0 opens the
                // parenthesis, slot size - 1 closes it and appends AND, slots in between add
                // state=? or, and the last slot adds the source clause.
                for (int i = 0; i < whereArgs.length; i++) {
                    if (i == 0) {
                        sb.append(leftSmall).append(state).append(uest);
                    } else if (i == size - 1) {
                        sb.append(state).append(rightSmall).append(and);
                    } else if (i == whereArgs.length - 1) {
                        sb.append(orderSourceStr);
                    } else {
                        sb.append(state).append(uest);
                    }

                    // The argument array mirrors the clause: the last slot holds the source code
                    // and every earlier slot the state at the same index.
                    if (i == whereArgs.length - 1) {
                        whereArgs[i] = orderSource.getOrderSource();
                    } else {
                        whereArgs[i] = String.valueOf(payloads.get(i));
                    }

                }
            }
        }

        whereClause = sb.toString();
        n = orderDao.countOrders(whereClause, whereArgs);
        AppLogger.debug("chl", orderState.getName() + " : " + n);
        orderState.setOrderNum(n);

        return orderState;
    }

    /**
     * 商家收到订单时调用
     */
    public static void postNewOrderReceived(String orderId, Integer tag, ApiCallback apiCallback) {
        // An empty or null order number returns at once, before any request is built, so the
        // callback is never invoked in that case.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // The received, confirm, ship, complete and query calls all go through postOrderStatus.
        // They differ only in the endpoint path appended to ApiConfig.apiUrl.
        String url = ApiConfig.apiUrl + "pos/v1_02/order/NewOrderReceived";
        postOrderStatus(url, orderId, tag, apiCallback);
    }

    /**
     * 商家接单时调用
     *
     * @param tag         用作请求的标识
     * @param apiCallback callback
     */
    public static void postOrderConfirm(String orderId, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String url = ApiConfig.apiUrl + "pos/v1_02/order/neworderconfirm";
        postOrderStatus(url, orderId, tag, apiCallback);
    }

    /**
     * 商家配送时调用
     */
    public static void postOrderShip(String orderId, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String url = ApiConfig.apiUrl + "pos/v1_02/order/ship";
        postOrderStatus(url, orderId, tag, apiCallback);
    }

    /**
     * 商家配送完成时调用
     *
     * @param tag         用作请求标识
     * @param apiCallback callback
     */
    public static void postOrderComplete(String orderId, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String url = ApiConfig.apiUrl + "pos/v1_02/order/complete";
        postOrderStatus(url, orderId, tag, apiCallback);
    }

    /**
     * Asks the server for the current state of an order (OrderStateResult).
     */
    public static void queryOrderState(String orderId, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String url = ApiConfig.apiUrl + "pos/v1_02/order/queryOrderState";
        postOrderStatus(url, orderId, tag, apiCallback);
    }

    /**
     * Copies ApiConfig.commonParams into a new HashMap before adding orderNo, so the shared common
     * parameters are not changed by each call. Every caller's reply is parsed as OrderStateResult,
     * including the received, confirm, ship and complete calls. The tag is passed through
     * unchanged as the request identifier.
     */
    private static void postOrderStatus(String url, String orderId, Integer tag, ApiCallback apiCallback) {
        Map<String, Object> payloads = new HashMap<>(ApiConfig.commonParams);
        payloads.put("orderNo", orderId);
        ApiRequestQueue.enqueue(url, PosApplication.getInstance(), payloads, OrderStateResult.class, tag, apiCallback);
    }


    /**
     * Searches customers by number on the customer API host rather than on apiUrl, and parses the
     * reply as SdkCustomerSearch. Unlike the order status calls, it does not check the number
     * before building the request.
     */
    public static void queryCustomerByNumber(String customerNo, Integer tag, ApiCallback apiCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.customerApiUrl, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> payloads = new HashMap<>(ApiConfig.commonParams);
        payloads.put("number", customerNo);
        ApiRequestQueue.enqueue(url, PosApplication.getInstance(), payloads, SdkCustomerSearch.class, tag, apiCallback);
    }

    /**
     * 开始退款流程。
     */
    public static void requestRefund(long cashierUid, String webOrderNo, BigDecimal totalAmount, int payMethodCode, String tag) {
        // Unlike the order calls, this does not use ApiRequestQueue.enqueue. It adds an ApiRequest
        // straight to the application request queue, passing null as the third argument, and there
        // is no callback parameter, so nothing in this method reacts to the response.
        String url = ApiConfig.buildUrl(ApiConfig.apiUrl, "pos/v1/payment/refund");
        Map<String, Object> payloads = new HashMap<>(ApiConfig.commonParams);
        payloads.put("cashierUid", cashierUid);
        payloads.put("webOrderNo", webOrderNo);
        payloads.put("totalAmount", totalAmount);
        payloads.put("paymethodCode", payMethodCode);
        ApiRequest apiRequest = new ApiRequest(url, payloads, null, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * status 为 0 时打印标签；为 1 或 6 时按退单处理
     */
    private static void dispatchKitchenOrders(ProductOrderAndItems orderItems, int status) {
        // buildTicket fills ticketItemList through createTicket. The list is empty on entry and
        // holds one SdkTicketItem per order item afterwards, and all kitchen routing below works
        // on that list.
        List<SdkTicketItem> ticketItemList = new ArrayList<>();
        Ticket ticket = buildTicket(orderItems, ticketItemList);
        // Only status 0 prints labels. The cancel passes (1 and 6) reprint kitchen output with the
        // cancel flag but print no labels.
        if (status == 0) {
            printLabels(ticket, orderItems);
        }
        HardwareService hardwareService = HardwareService.getInstance();
        // kitchenOrderFlag becomes the KitchenOrder state: 0 normally and -1 for statuses 1 and 6.
        // labelReprint is the matching 0 or 1 cancel flag set on each KitchenPrintTask. Any other
        // status leaves both at 0 and is routed like a new order, but without labels.
        int kitchenOrderFlag = 0;
        if (status == 1) {
            kitchenOrderFlag = -1;
        }
        //退单
        if (status == 6) {
            kitchenOrderFlag = -1;
        }
        int labelReprint = 0;
        if (status == 1 || status == 6) {
            labelReprint = 1;
        }
        // Nothing is printed when the order has no items.
        if (ListUtils.isNotEmpty(ticketItemList)) {
            // With barcode scanning enabled, items are routed by the printer uids configured on
            // their categories. Otherwise they are routed by product attributes 2 to 4 onto the
            // fixed printer indexes 0 to 3.
            if (AppSettings.enableBarcodeScan) {
                //按分类去打印
                CategoryDao categoryDao = CategoryDao.getInstance();
                List<SdkTicketItem> tmpItemList;
                Map<Long, List<SdkTicketItem>> kitchenPrintItems = new HashMap<>();
                for (SdkTicketItem item : ticketItemList) {
                    // Each item's product uid is looked up in the synced category table. A product
                    // may belong to several categories, and each category lists printer uids as a
                    // comma-separated string; empty or null lists are skipped.
                    List<SyncCate> syncCateList = categoryDao.querySyncCates("productUid=?", new String[]{"" + item.getSdkProduct().getUid()});
                    if (syncCateList.size() > 0) {
                        for (SyncCate syncCate : syncCateList) {
                            if (syncCate.getPrinterUids() == null || syncCate.getPrinterUids().equals("")) {
                                continue;
                            }
                            // Each printer uid must parse as a long, or Long.parseLong throws and
                            // the whole dispatch stops. The item is appended to the list kept
                            // under that uid, so a category listing 3,5 puts the item in the lists
                            // for printers 3 and 5.
                            String[] usedPrinterUids = syncCate.getPrinterUids().split(",");
                            for (String printerUid : usedPrinterUids) {
                                long printerLongUid = Long.parseLong(printerUid);
                                tmpItemList = kitchenPrintItems.get(printerLongUid);
                                if (tmpItemList == null) {
                                    tmpItemList = new ArrayList<SdkTicketItem>(5);
                                }
                                tmpItemList.add(item);
                                kitchenPrintItems.put(printerLongUid, tmpItemList);
                            }
                        }
                    }
                }

                // Only uids that match a loaded local printer are used, and the break stops at the
                // first match; uids with no match are skipped silently. Device type 0 gets a
                // KitchenPrintTask carrying the cancel flag. Any other device type gets a
                // KitchenOrder built by buildKitchenOrder with the order state flag.
                for (Long key : kitchenPrintItems.keySet()) {
                    tmpItemList = kitchenPrintItems.get(key);
                    if (tmpItemList != null && tmpItemList.size() != 0) {
                        for (LocalUserPrinter localUserPrinter : RamStatic.localUserPrinters) {
                            if (localUserPrinter.getSyncUserPrinter().getUid() == key.longValue()) {
                                if (localUserPrinter.getDeviceType() == 0) {
                                    KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(ticket, kitchenPrintItems.get(key), key.longValue(), true);
                                    kitchenPrintTask.setCancelFlag(labelReprint);
                                    hardwareService.printToDevice(kitchenPrintTask, key.longValue());
                                } else {
                                    buildKitchenOrder(orderItems, kitchenPrintItems.get(key), key.longValue(), kitchenOrderFlag);
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                // 按商品属性2~4分到厨打1~3，需要厨打的商品另外归入索引0
                List<SdkTicketItem> kitchenUid1Items = new ArrayList<>();
                List<SdkTicketItem> kitchenUid2Items = new ArrayList<>();
                List<SdkTicketItem> kitchenUid3Items = new ArrayList<>();
                List<SdkTicketItem> kitchenUid4Items = new ArrayList<>();
                // kitchenUid1Items gathers every item that goes to any kitchen and is sent to
                // index 0, and hasAdded keeps each item in it at most once. For example, an item
                // with attributes 3 and 4 both set to y lands in the index 2 and index 3 lists and
                // once in the index 0 list. Matching ignores case, and a null attribute counts as
                // not set.
                for (SdkTicketItem sdkTicketItem : ticketItemList) {
                    boolean hasAdded = false;
                    String kitchenPrintAttribute2 = sdkTicketItem.getSdkProduct().getAttribute2();
                    if (kitchenPrintAttribute2 != null && kitchenPrintAttribute2.equalsIgnoreCase("y")) {
                        hasAdded = true;
                        kitchenUid1Items.add(sdkTicketItem);
                        kitchenUid2Items.add(sdkTicketItem);
                    }

                    String kitchenPrintAttribute3 = sdkTicketItem.getSdkProduct().getAttribute3();
                    if (kitchenPrintAttribute3 != null && kitchenPrintAttribute3.equalsIgnoreCase("y")) {
                        kitchenUid3Items.add(sdkTicketItem);

                        if (!hasAdded) {
                            hasAdded = true;
                            kitchenUid1Items.add(sdkTicketItem);
                        }
                    }

                    String kitchenPrintAttribute4 = sdkTicketItem.getSdkProduct().getAttribute4();
                    if (kitchenPrintAttribute4 != null && kitchenPrintAttribute4.equalsIgnoreCase("y")) {
                        kitchenUid4Items.add(sdkTicketItem);

                        if (!hasAdded) {
                            kitchenUid1Items.add(sdkTicketItem);
                        }
                    }
                }
                // The two route keys are created for index 1 and then moved with setIndex to 2, 3
                // and 0, so the order of the blocks below decides which index each key holds when
                // it is checked. For each index, the KitchenOrder route and the KitchenPrintTask
                // route are checked separately, so an index with both routes available gets both
                // outputs.
                PrintRouteKey kitchenPrintTaskRouteKey = new PrintRouteKey(KitchenPrintTask.class, 1L);
                PrintRouteKey kitchenOrderRouteKey = new PrintRouteKey(KitchenOrder.class, 1L);
                if (kitchenUid2Items.size() > 0) {
                    if (hardwareService.isRouteAvailable(kitchenOrderRouteKey)) {
                        buildKitchenOrder(orderItems, kitchenUid2Items, 1L, kitchenOrderFlag);
                    }

                    if (hardwareService.isRouteAvailable(kitchenPrintTaskRouteKey)) {
                        KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(ticket, kitchenUid2Items, 1L, true);
                        kitchenPrintTask.setCancelFlag(labelReprint);
                        hardwareService.printToDevice(kitchenPrintTask, 1L);
                    }
                }

                if (kitchenUid3Items.size() > 0) {
                    kitchenPrintTaskRouteKey.setIndex(2L);
                    kitchenOrderRouteKey.setIndex(2L);
                    if (hardwareService.isRouteAvailable(kitchenOrderRouteKey)) {
                        buildKitchenOrder(orderItems, kitchenUid3Items, 2L, kitchenOrderFlag);
                    }
                    if (hardwareService.isRouteAvailable(kitchenPrintTaskRouteKey)) {
                        KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(ticket, kitchenUid3Items, 2L, true);
                        kitchenPrintTask.setCancelFlag(labelReprint);
                        hardwareService.printToDevice(kitchenPrintTask, 2L);
                    }
                }
                if (kitchenUid4Items.size() > 0) {
                    kitchenPrintTaskRouteKey.setIndex(3L);
                    kitchenOrderRouteKey.setIndex(3L);
                    if (hardwareService.isRouteAvailable(kitchenOrderRouteKey)) {
                        buildKitchenOrder(orderItems, kitchenUid4Items, 3L, kitchenOrderFlag);
                    }
                    if (hardwareService.isRouteAvailable(kitchenPrintTaskRouteKey)) {
                        KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(ticket, kitchenUid4Items, 3L, true);
                        kitchenPrintTask.setCancelFlag(labelReprint);
                        hardwareService.printToDevice(kitchenPrintTask, 3L);
                    }
                }
                // The index 0 list, which holds every kitchen item once, is sent last, after
                // indexes 1 to 3.
                if (kitchenUid1Items.size() > 0) {
                    kitchenPrintTaskRouteKey.setIndex(0L);
                    kitchenOrderRouteKey.setIndex(0L);
                    if (hardwareService.isRouteAvailable(kitchenOrderRouteKey)) {
                        buildKitchenOrder(orderItems, kitchenUid1Items, 0L, kitchenOrderFlag);
                    }
                    if (hardwareService.isRouteAvailable(kitchenPrintTaskRouteKey)) {
                        KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(ticket, kitchenUid1Items, 0L, true);
                        kitchenPrintTask.setCancelFlag(labelReprint);
                        hardwareService.printToDevice(kitchenPrintTask, 0L);
                    }
                }
            }
        }
    }

    /**
     * Entry point for a newly accepted order. Status 0 prints labels and kitchen output without
     * the cancel flag.
     */
    public static void dispatchNewKitchenOrders(ProductOrderAndItems orderItems) {
        dispatchKitchenOrders(orderItems, 0);
    }

    /**
     * Turns a set of ticket items into one KitchenOrder and sends it to the printer index or
     * printer uid given in kitchenPrintIndex. The order uid is parsed from the order number after
     * its first four characters. The number must therefore be longer than four characters and
     * numeric from the fifth on, or parseLong throws; an order number of four letters followed by
     * 123456 gives uid 123456.
     */
    private static void buildKitchenOrder(ProductOrderAndItems orderItems, List<SdkTicketItem> sdkTicketItems, long kitchenPrintIndex, int queryFlag) {
        List<SdkKitchenProductItem> productItems = new Stack<SdkKitchenProductItem>();
        long orderUid = Long.parseLong(orderItems.getOrderNo().substring(4, orderItems.getOrderNo().length()));
        // One timestamp is taken once and shared by every line and by the order, so all lines of a
        // kitchen order carry the same time.
        String datetime = DateUtils.getNowDateTimeStr();
        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            SdkKitchenProductItem kitchenOrderItem = new SdkKitchenProductItem();
            SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
            // A ticket item whose uid is 0 gets a freshly generated uid, so every kitchen line has
            // a non-zero id.
            long kitchenOrderItemUid = sdkTicketItem.getUid();
            if (kitchenOrderItemUid == 0) {
                kitchenOrderItemUid = NumberUtils.generateUid();
            }
            kitchenOrderItem.setUid(kitchenOrderItemUid);
            kitchenOrderItem.setName(sdkProduct.getName());
            kitchenOrderItem.setPrice(sdkTicketItem.getTotalAmount());
            kitchenOrderItem.setQty(sdkTicketItem.getQuantity());
            kitchenOrderItem.setRemarks(sdkTicketItem.getRemarks());
            kitchenOrderItem.setSdkProductAttributes(sdkTicketItem.getSdkProductAttributes());
            kitchenOrderItem.setOrderUid(orderUid);
            kitchenOrderItem.setDatetime(datetime);
            kitchenOrderItem.setProductUid(sdkProduct.getUid());
            // orderItemId links the kitchen line back to the order item. buildTicketItem stores
            // the order item id in this field.
            kitchenOrderItem.setOrderItemId(sdkTicketItem.getKitchenOrderItemUid());

            // For items whose discount types name the combo promotion, the combo name comes from
            // the first loaded combo group whose promotion rule uid matches the item's rule. With
            // no combo groups loaded, or no match, the name stays unset. The item's
            // SdkPromotionRule must be set in this case, because its uid is read directly.
            if (sdkTicketItem.getDiscountTypes() != null && sdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())) {
                if (ListUtils.isNotEmpty(RamStatic.loginData.sdkPromotionComboGroups)) {
                    long uid = sdkTicketItem.getSdkPromotionRule().getUid();
                    AppLogger.log("XXXX222 comboUid = " + uid);
                    SdkPromotionComboGroup sdkPromotionComboGroup = null;
                    for (SdkPromotionComboGroup comboGroup : RamStatic.loginData.sdkPromotionComboGroups) {
                        if (comboGroup.getSdkPromotionRule().getUid() == uid) {
                            sdkPromotionComboGroup = comboGroup;
                            break;
                        }
                    }
                    if (sdkPromotionComboGroup != null) {
                        kitchenOrderItem.setComboName(sdkPromotionComboGroup.getComboName());
                    }
                }
            }
            productItems.add(kitchenOrderItem);
        }

        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(productItems);
        kitchenOrder.setUid(orderUid);
        kitchenOrder.setAccount(RamStatic.loginAccount.getAccount());
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setDatetime(datetime);
        // The order state is the flag chosen by dispatchKitchenOrders: 0 for new output and -1 for
        // the cancel passes.
        kitchenOrder.setOrderState(queryFlag);
        // The order type comes from resolveDeliveryType, so every takeout source shows the takeout
        // type regardless of the stored delivery type.
        kitchenOrder.setOrderType(resolveDeliveryType(orderItems.getOrderSource(), orderItems.getDeliveryType()).getName());
        // Remarks join the source label from getTakeoutOrderFrom and the order comment with two
        // spaces; a null comment becomes empty.
        kitchenOrder.setRemarks(getTakeoutOrderFrom(orderItems.getOrderSource()) + "  " + (orderItems.getComment() == null ? "" : orderItems.getComment()));
        String customerTel = orderItems.getCustomerTel();
        String numberName;
        // By default the number name is the last four characters of the phone, so "5551234" gives
        // "1234". Shorter or missing numbers are used as they are.
        if (customerTel != null && customerTel.length() >= 4) {
            numberName = customerTel.substring(customerTel.length() - 4);
        } else {
            numberName = customerTel;
        }
        kitchenOrder.setNumberName(numberName);
        kitchenOrder.setOrderId(orderItems.getId());
        kitchenOrder.setReservationTime(orderItems.getReservationTime() != null ? DateUtils.formatDateTime(orderItems.getReservationTime()) : null);
        // The number name is chosen in three steps, each later one overriding the earlier: the
        // phone tail, then the day sequence or area.table, then the address, which is used only
        // when both of those are null. With area A and table 5 the name is A.5, even when a day
        // sequence exists.
        String daySeq = orderItems.getDaySeq();
        //优先用餐桌号
        if (orderItems.getRestaurantAreaName() != null && orderItems.getRestaurantTableName() != null) {
            daySeq = orderItems.getRestaurantAreaName() + "." + orderItems.getRestaurantTableName();
        }

        // When there is no day sequence or table, an address containing the fixed marker text has
        // that text removed and is used, and any other address containing a dot is used whole.
        // Otherwise the phone tail set earlier remains.
        if (daySeq != null) {
            kitchenOrder.setNumberName(daySeq);
        } else {
            //没有桌号时根据地址解析出桌号
            String customerAddress = orderItems.getCustomerAddress();
            if (customerAddress != null && customerAddress.contains("手机点餐.")) {
                kitchenOrder.setNumberName(customerAddress.replace("手机点餐.", ""));
            } else if (customerAddress != null && customerAddress.contains(".")) {
                kitchenOrder.setNumberName(customerAddress);
            }
        }
        AppLogger.debug("chl", "==== numberName == " + kitchenOrder.getNumberName());

        AppLogger.debug("chl", "printer index = " + kitchenPrintIndex);
        // The web order number is carried as text alongside the numeric uid parsed from it above.
        kitchenOrder.setWebOrderNo(orderItems.getOrderNo());
        HardwareService.getInstance().printToDevice(kitchenOrder, kitchenPrintIndex);
    }

    /**
     * Returns the formatted from-source label used in remarks. The mini-app code gives an empty
     * string. The wholesale code gives its own resource string without a source name. Any unknown
     * or null code is labelled as the self-run source.
     */
    public static String getTakeoutOrderFrom(String orderSource) {
        Context app = PosApplication.getInstance();
        String ziying = app.getResources().getString(R.string.order_source_ziying);
        String eleme = app.getResources().getString(R.string.order_source_ele);
        String meituan = app.getResources().getString(R.string.order_source_meituan);
        String baidu = app.getResources().getString(R.string.order_source_baidu);
        String KOUBEI = app.getResources().getString(R.string.order_source_koubei);

        String takeoutOrderFrom = "";
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.takeout_order_from, baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.takeout_order_from, meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.takeout_order_from, eleme);
        } else if ("ZIYING_MINIAPP".equals(orderSource)) {
            takeoutOrderFrom = "";
        } else if ("ZIYING_WHOLESALE".equals(orderSource)) {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.order_from_whole);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.takeout_order_from, KOUBEI);
        } else {
            takeoutOrderFrom = PosApplication.getInstance().getString(R.string.takeout_order_from, ziying);
        }
        return takeoutOrderFrom;
    }

    /**
     * Maps a source code to its display name. Only the four takeout codes have their own names;
     * every other code, including null and the wholesale and mini-app codes, gets the self-run
     * name.
     */
    public static String getOrderSourceName(String orderSource) {
        String orderSourceName = "";
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            orderSourceName = PosApplication.getInstance().getString(R.string.order_source_baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            orderSourceName = PosApplication.getInstance().getString(R.string.order_source_meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            orderSourceName = PosApplication.getInstance().getString(R.string.order_source_ele);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            orderSourceName = PosApplication.getInstance().getString(R.string.order_source_koubei);
        } else {
            orderSourceName = PosApplication.getInstance().getString(R.string.order_source_ziying);
        }
        return orderSourceName;
    }

    /**
     * Returns the attributes for an item. A non-empty list is returned as the same list after each
     * entry's current value has been copied into its original value, so the caller's objects are
     * changed in place. Otherwise a non-empty comment is split on commas into new attributes with
     * value 0, so Less ice,No onion yields two. When both are empty, the result is null.
     */
    private static List<SdkProductAttribute> parseProductAttributes(List<SdkProductAttribute> source, String comment) {
        if (ListUtils.isNotEmpty(source)) {
            for (SdkProductAttribute sdkProductAttribute : source) {
                sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
            }
            return source;
        }
        if (!TextUtils.isEmpty(comment)) {
            // String.split keeps empty entries between or before commas but drops trailing ones,
            // so a,,b yields three names, one of them empty, while a,b, yields two.
            String[] attributes = comment.split(",");
            if (attributes != null) {
                List<SdkProductAttribute> attributeList = new ArrayList<>();
                SdkProductAttribute sdkProductAttribute;
                for (int i = 0; i < attributes.length; i++) {
                    AppLogger.debug("chl", "attr == " + attributes[i]);
                    sdkProductAttribute = new SdkProductAttribute();
                    sdkProductAttribute.setAttributeName(attributes[i]);
                    sdkProductAttribute.setAttributeValue("0");
                    sdkProductAttribute.setOriginalAttributeValue("0");
                    attributeList.add(sdkProductAttribute);
                }
                return attributeList;
            }
        }

        return null;
    }

    /**
     * Builds cashier basket Products from the order's items. Each item's barcode selects a local
     * product. When none is found, a new SdkProduct with a generated uid and an empty barcode is
     * built from the item's own prices and flags.
     */
    public static List<Product> buildProducts(ProductOrderAndItems orderItems) {
        List<Product> products = new ArrayList<>();
        for (Item item : orderItems.getOrderItems()) {
            ProductDao productDao = ProductDao.getInstance();
            // The barcode is turned into text with "" +, so a null barcode is queried as the text
            // null. buildTicketItem, by contrast, skips the lookup for empty barcodes.
            SdkProduct sdkProduct = productDao.queryProduct("barcode=?", new String[]{"" + item.getProductBarcode()});

            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(NumberUtils.generateUid());
                sdkProduct.setName(item.getProductName());
                sdkProduct.setBarcode("");
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
                sdkProduct.setSellPrice(item.getProductSellPrice());
                sdkProduct.setCustomerPrice(item.getCustomerPrice());
                sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            }

            // Wholesale shops always take the buy price from the order item, even for products
            // found locally.
            if (RamStatic.isWholesaleIndustry()) {
                AppLogger.log("buyPrice......批发进货价使用接口返回的=" + item.getProductBuyPrice());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }

            // The e-shop sell price takes precedence over the item's sell price. The price is
            // written onto the SdkProduct object returned by the query, not only onto the Product.
            if (item.getProductEShopSellPrice() != null) {
                sdkProduct.setSellPrice(item.getProductEShopSellPrice());
            } else {
                sdkProduct.setSellPrice(item.getProductSellPrice());
            }

            // Quantity comes from the item and the amount from the item's total, so the basket
            // carries the order's own line totals.
            Product product = new Product(sdkProduct, item.getProductQuantity());
            product.setAmount(item.getProductTotalAmount());
            //如果有手动折扣。
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            product.setProductUnitName(item.getUnit());
            product.setOrder(item.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            // Items with structured attributes show them as tags, and the rest put the free-text
            // comment into remarks, so this method never sets both on one product.
            if (ListUtils.isNotEmpty(item.getSdkProductAttributes())) {
                product.setTags(parseProductAttributes(item.getSdkProductAttributes(), null));
            } else {
                product.setRemarks(item.getComment());
            }

            //处理折扣信息
            String discountTypes = item.getDiscountTypes();
            // Discount types hold a JSON array of SdkDiscountDetail. The anonymous TypeToken
            // subclass keeps the generic list type so the parser can build a List of
            // SdkDiscountDetail.
            if (discountTypes != null) {
                Type listType = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                List<SdkDiscountDetail> discountDetails = JsonUtil.getInstance().fromJson(discountTypes, listType);
                product.setDiscountDetails(discountDetails);
            }

            products.add(product);
        }
        return products;
    }

    /**
     * Builds the payment list for a ticket. Takeout sources always yield exactly one payment for
     * the order total, and buildAndSaveTicket relies on this when it rewrites payment 0. Other
     * sources yield one payment per recorded pay info, or, when there are none, a single payment
     * derived from the payment method string.
     */
    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems orderItems) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        String orderSource = orderItems.getOrderSource();
        if (isTakeoutSource(orderSource)) {
            SdkTicketPayment payment = new SdkTicketPayment();
            // Pay type 1 is cash on delivery with code 6. This branch also sets the order's
            // payment method to Cash, so the order object changes and later reads of
            // getPaymentMethod see that value.
            if (orderItems.getPayType() == 1) {
                orderItems.setPaymentMethod("Cash");
                payment.setPayMethod("货到付款");
                payment.setPayMethodCode(6);
            } else {
                // With no payment method recorded, the code is picked per takeout source, and the
                // takeout source not matched by name falls to the last branch with code 41. A
                // recorded method of any value is treated as online payment with code -20001.
                if (TextUtils.isEmpty(orderItems.getPaymentMethod())) {
                    if ("MEITUAN_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("美团外卖");
                        payment.setPayMethodCode(39);
                    } else if ("ELEME_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("饿了么外卖");
                        payment.setPayMethodCode(40);
                    } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("口碑外卖");
                        payment.setPayMethodCode(-193);
                    } else {
                        payment.setPayMethod("百度外卖");
                        payment.setPayMethodCode(41);
                    }
                } else {
                    payment.setPayMethod("在线支付");
                    payment.setPayMethodCode(-20001);
                }
            }
            payment.setAmount(orderItems.getTotalAmount());
            payments.add(payment);
        } else {
            // Each pay info keeps its own amount, so these payments sum to whatever the server
            // sent rather than to the order total. getPayMethodName is called on each entry's
            // method name, which must not be null.
            List<OrderPayInfo> orderPayInfos = orderItems.getOrderPayinfos();
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setAmount(orderPayInfo.getPayAmount());
                    sdkTicketPayment.setName(orderPayInfo.getPayMethodName());
                    sdkTicketPayment.setPayMethod(getPayMethodName(orderPayInfo.getPayMethodName()));
                    sdkTicketPayment.setPayMethodCode(orderPayInfo.getPayMethodCode());
                    payments.add(sdkTicketPayment);
                }
            } else {
                String paymentMethod = orderItems.getPaymentMethod();
                SdkTicketPayment payment = new SdkTicketPayment();
                // Matching ignores case. An unrecognised method keeps its raw text as the name
                // with code -20000. A null method also lands there, because each equalsIgnoreCase
                // is called on the literal rather than on the method.
                if ("Cash".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("货到付款");
                    payment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店会员储值");
                    payment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(paymentMethod) || "FastAliPay".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店支付宝");
                    payment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店微信");
                    payment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod(PosApplication.getInstance().getString(R.string.pay_type_shopping_card));
                    payment.setPayMethodCode(19);
                } else {
                    payment.setPayMethod(paymentMethod);
                    payment.setPayMethodCode(-20000);
                }
                payment.setAmount(orderItems.getTotalAmount());
                payments.add(payment);
            }
        }
        return payments;
    }

    /**
     * 获取支付方式名称
     */
    public static String getPayMethodName(String paymentMethod) {
        String payMethod = null;
        // Unlike buildPayments, this calls methods on the argument itself, so a null method throws
        // NullPointerException. Any method not listed falls back to the online payment string.
        if (paymentMethod.equalsIgnoreCase("Cash")) {
            //现金
            payMethod = PosApplication.getInstance().getString(R.string.pay_face);
        } else if (paymentMethod.equalsIgnoreCase("CustomerBalance")) {
            //余额支付
            payMethod = PosApplication.getInstance().getString(R.string.pay_type_estore_customer);
        } else if (paymentMethod.equalsIgnoreCase("AliPay")
                || paymentMethod.equalsIgnoreCase("FastAliPay")) {
            //支付宝
            payMethod = PosApplication.getInstance().getString(R.string.pay_type_estore_alipay);
        } else if (paymentMethod.equalsIgnoreCase("Wxpay")) {
            //微信
            payMethod = PosApplication.getInstance().getString(R.string.pay_type_estore_weixin);
        } else if (paymentMethod.startsWith("pospalopenpay")) {//其他支付方式
            // The prefix test is case-sensitive, unlike the other checks. Such methods are
            // expected to have three dot-separated parts, and the middle one is shown:
            // prefix.Card.01 gives Card, while two or four parts fall back to the online payment
            // string.
            String[] names = paymentMethod.split("\\.");
            if (names.length == 3) {
                payMethod = names[1];
            } else {
                //如果名称不规范，则显示在线支付
                payMethod = PosApplication.getInstance().getString(R.string.online_pay);
            }
        } else if (paymentMethod.equalsIgnoreCase("购物卡")) {
            payMethod = PosApplication.getInstance().getString(R.string.pay_type_shopping_card);
        } else {
            payMethod = PosApplication.getInstance().getString(R.string.online_pay);
        }
        return payMethod;
    }

    /**
     * Builds an unsaved ticket for printing, with payments from buildPayments and createTicket
     * called with both flags false, so the sn stays empty and the customer comes from the order.
     * As a static synchronized method, it shares the WebOrderHelper class lock with addHangReceipt
     * and processAutoOrders, so these three never run at the same time.
     */
    public static synchronized Ticket buildTicket(ProductOrderAndItems orderItems, List<SdkTicketItem> ticketItemList) {
        List<SdkTicketPayment> sdkTicketpayments = WebOrderHelper.buildPayments(orderItems);
        return createTicket(orderItems, sdkTicketpayments, ticketItemList, false, false);
    }

    /**
     * 将订单的详细条目载入收银台。
     */
    public static void loadOrderIntoCashier(ProductOrderAndItems orderItems) {
        // The shared login cashier state is overwritten. The basket and resultPlus both receive
        // the same Product objects, and the quantity and amount are taken from the order totals.
        List<Product> result = buildProducts(orderItems);

        RamStatic.loginData.state.basketProducts.clear();
        RamStatic.loginData.state.basketProducts.addAll(result);
        RamStatic.loginData.state.resultPlus.clear();
        RamStatic.loginData.state.resultPlus.addAll(result);
        RamStatic.loginData.state.totalQuantity = orderItems.getTotalQuantity();
        RamStatic.loginData.state.amount = orderItems.getTotalAmount();

        // markNo follows the ticket rule: area.table when both names exist, otherwise the day
        // sequence.
        String daySeq = orderItems.getDaySeq();
        //优先用将餐桌号
        if (orderItems.getRestaurantAreaName() != null && orderItems.getRestaurantTableName() != null) {
            daySeq = orderItems.getRestaurantAreaName() + "." + orderItems.getRestaurantTableName();
        }
        RamStatic.loginData.state.markNo = daySeq;
        //加载会员信息
        TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
        // The member is taken from the first ticket customer stored under this order number. When
        // there is none, the previous loginMember is left in place, not cleared.
        List<TicketCustomer> ticketCustomers = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{orderItems.getOrderNo()});
        if (ticketCustomers.size() > 0) {
            SdkCustomer sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
            RamStatic.loginData.state.loginMember = sdkCustomer;
        }
    }


    /**
     * 将订单载入指定的收银状态并计算优惠。
     */
    private static void loadOrderIntoCashierState(ProductOrderAndItems orderItems, SellingManager sellingManager) {
        // Loads the order the same way as loadOrderIntoCashier, but into a caller-supplied
        // SellingManager, so the global cashier state is untouched. buildAndSaveTicket uses it to
        // compute reward points.
        List<Product> result = buildProducts(orderItems);

        sellingManager.state.basketProducts.clear();
        sellingManager.state.basketProducts.addAll(result);
        sellingManager.state.resultPlus.clear();
        sellingManager.state.resultPlus.addAll(result);
        sellingManager.state.totalQuantity = orderItems.getTotalQuantity();
        sellingManager.state.amount = orderItems.getTotalAmount();

        String daySeq = orderItems.getDaySeq();
        //优先用将餐桌号
        if (orderItems.getRestaurantAreaName() != null && orderItems.getRestaurantTableName() != null) {
            daySeq = orderItems.getRestaurantAreaName() + "." + orderItems.getRestaurantTableName();
        }
        sellingManager.state.markNo = daySeq;
        //加载会员信息
        if (sellingManager != null) {
            TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
            // The stored ticket customers are read here, before buildAndSaveTicket deletes them,
            // which is why that method calls this one first.
            List<TicketCustomer> ticketCustomers = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{orderItems.getOrderNo()});
            AppLogger.debug("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
            if (ticketCustomers.size() > 0) {
                SdkCustomer sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                sellingManager.state.loginMember = sdkCustomer;
            }
            // The member is present only while the discounts are calculated, so the discount
            // result reflects member pricing but the state keeps no member afterwards.
            sellingManager.calculateDiscounts(true);
            //计算优惠后会员赋空
            sellingManager.state.loginMember = null;
        }

    }

    /**
     * Loads an order into the login cashier state together with its guider. It differs from
     * buildProducts in three ways: wholesale shops take the product's second sell price, the
     * e-shop price is not used, and discount details are not parsed. Customer data is not loaded.
     */
    public static void loadOrderWithGuider(ProductOrderAndItems orderItems) {
        List<Product> result = new ArrayList<Product>();
        Product product;
        SdkProduct sdkProduct;
        for (Item item : orderItems.getOrderItems()) {
            ProductDao productDao = ProductDao.getInstance();
            sdkProduct = productDao.queryProduct("barcode=?", new String[]{"" + item.getProductBarcode()});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(NumberUtils.generateUid());
                sdkProduct.setName(item.getProductName());
                sdkProduct.setBarcode("");
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
                sdkProduct.setSellPrice(item.getProductSellPrice());
                sdkProduct.setCustomerPrice(item.getCustomerPrice());
                sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            }

            if (RamStatic.isWholesaleIndustry()) {
                // The second sell price replaces the sell price on the SdkProduct object itself,
                // including one returned by the query.
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }

            product = new Product(sdkProduct, item.getProductQuantity());
            product.setAmount(item.getProductTotalAmount());
            //如果有手动折扣。
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            product.setProductUnitName(item.getUnit());
            product.setOrder(item.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            if (ListUtils.isNotEmpty(item.getSdkProductAttributes())) {
                product.setTags(parseProductAttributes(item.getSdkProductAttributes(), null));
            } else {
                product.setRemarks(item.getComment());
            }
            result.add(product);
        }

        RamStatic.loginData.state.basketProducts.clear();
        RamStatic.loginData.state.basketProducts.addAll(result);
        RamStatic.loginData.state.resultPlus.clear();
        RamStatic.loginData.state.resultPlus.addAll(result);
        RamStatic.loginData.state.totalQuantity = orderItems.getTotalQuantity();
        RamStatic.loginData.state.amount = orderItems.getTotalAmount();

        //加载导购信息
        GuiderDao guiderDao = GuiderDao.getInstance();
        // The guider uid is turned into text for the query. When no guider matches, the guider
        // already in the state is kept.
        ArrayList<SdkGuider> sdkGuiders = guiderDao.queryGuiders("uid=?", new String[]{"" + orderItems.getGuiderUid()});
        if (sdkGuiders != null && sdkGuiders.size() > 0) {
            RamStatic.loginData.state.guider = sdkGuiders.get(0);
        }
    }

    /**
     * Prints an order status slip without saving anything. createTicket fills a fresh item list,
     * and the slip is sent as type 2 through HardwareService.print rather than to a chosen device.
     */
    public static void printOrderTicket(ProductOrderAndItems orderItems) {
        List<SdkTicketPayment> sdkTicketpayments = buildPayments(orderItems);
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = createTicket(orderItems, sdkTicketpayments, sdkTicketItems, false, false);
        OrderStatusPrintTask task = new OrderStatusPrintTask(ticket, sdkTicketItems, 2, null);
        HardwareService.getInstance().print(task);
    }

    /**
     * Saves a ticket that is not marked as a hang receipt.
     */
    public static  Ticket buildTicketForItems(ProductOrderAndItems orderItems, List<SdkTicketItem> ticketItems) {
        return buildAndSaveTicket(orderItems, ticketItems, false);
    }

    /**
     * 构建小票对象
     */
    public static Ticket buildAndSaveTicket(ProductOrderAndItems orderItems, List<SdkTicketItem> ticketItems, boolean isHangReceipt) {
        // Payments are built first so the takeout branch can adjust the amount on payment 0. A
        // null item list is replaced with a new local list that the caller cannot see, so callers
        // that need the items must pass their own list.
        List<SdkTicketPayment> sdkTicketpayments = buildPayments(orderItems);
        if (ticketItems == null) {
            ticketItems = new ArrayList<>();
        }
        // With loadLoginCashier true, createTicket assigns a daily sn, uses the locally stored
        // customer and stamps the current time.
        Ticket ticket = createTicket(orderItems, sdkTicketpayments, ticketItems, true, isHangReceipt);
        BigDecimal amount = orderItems.getTotalAmount();
        String orderSource = orderItems.getOrderSource();
        //外卖平台结算
        if (isTakeoutSource(orderSource)) {
            //计算商品原始总额
            BigDecimal totalAmount = BigDecimal.ZERO;
            // The item total is the sum of each item's total amount as sent with the order, before
            // any settlement change.
            List<Item> orderItemList = orderItems.getOrderItems();
            if (ListUtils.isNotEmpty(orderItemList)) {
                for (Item item : orderItemList) {
                    totalAmount = totalAmount.add(item.getProductTotalAmount());
                }
            }
            // serviceFeeRate chooses the amount credited. Setting 1 gives the amount the store
            // receives plus the absolute service fee. Setting 2 gives the amount received alone.
            // Any other value gives the item total. With 80.00 received and a service fee of
            // -5.00, setting 1 gives 85.00. The setting must not be null, because equals is called
            // on it.
            if (AppSettings.serviceFeeRate.equals("1")) {
                amount = orderItems.getPoiReceive().add(orderItems.getServiceFee().abs());
            } else if (AppSettings.serviceFeeRate.equals("2")) {
                amount = orderItems.getPoiReceive();
            } else {
                amount = totalAmount;
            }

            // The settled amount is written to payment 0, to the ticket's take money and to the
            // order itself. The order's total therefore changes for everything that follows,
            // including loadOrderIntoCashierState.
            sdkTicketpayments.get(0).setAmount(amount);
            ticket.setTakeMoney(amount);
            orderItems.setTotalAmount(amount);

            // This is the ratio of the settled amount to the item total, rounded half-up to three
            // decimals and scaled by NumberUtils.discountScale. With items summing to 50.00 and a
            // settled amount of 45.00, the ratio is 0.900. Each item total is multiplied by the
            // scaled value and divided back by the scale, so a 20.00 item becomes 18.00.
            // Items that add up to 0 (free items only) keep the full rate.
            BigDecimal discount = totalAmount.signum() == 0 ? NumberUtils.discountScale
                    : amount.divide(totalAmount, 3, BigDecimal.ROUND_HALF_UP).multiply(NumberUtils.discountScale);
            BigDecimal totalBuyPrice = BigDecimal.ZERO;
            // Every ticket item gets the same ratio. Each item's profit is its rescaled total
            // minus buy price times quantity: an item at 18.00 with buy price 4.00 and quantity 2
            // has profit 10.00. The ticket profit is the settled amount minus the summed buy cost.
            for (SdkTicketItem ticketItem : ticketItems) {
                ticketItem.setDiscount(discount);
                BigDecimal itemBuyMoney = ticketItem.getBuyPrice().multiply(ticketItem.getQuantity());
                ticketItem.setTotalAmount(ticketItem.getTotalAmount().multiply(discount).divide(NumberUtils.discountScale));
                ticketItem.setTotalProfit(ticketItem.getTotalAmount().subtract(itemBuyMoney));
                totalBuyPrice = totalBuyPrice.add(itemBuyMoney);
            }
            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(amount);
            sdkTicket.setDiscount(discount);
            sdkTicket.setTotalProfit(amount.subtract(totalBuyPrice));
            sdkTicket.setServiceFee(BigDecimal.ZERO);
        }


        //保存小票凭证。
        RamStatic.cashierData.saveReceiptData(false, false, amount, sdkTicketpayments, orderItems.getOrderNo(), BigDecimal.ZERO, BigDecimal.ZERO, null);
        // A private SellingManager computes discounts for this order only, so the login cashier's
        // state is not disturbed. The reward point stays zero when no discount result is produced.
        SellingManager sellingManager = new SellingManager();
        loadOrderIntoCashierState(orderItems, sellingManager);
        //计算积分并存到ticket里面去以便查询、打印
        BigDecimal rewardPoint = BigDecimal.ZERO;
        if (sellingManager.state.discountResult != null) {
            rewardPoint = sellingManager.state.discountResult.getCustomerRewardPoint();
        }
        ticket.setCustomerRewardPoint(rewardPoint);
        // The ticket and its items pass through ProductPrinter after the reward point is set and
        // before the ticket is returned.
        ProductPrinter.processTicket(ticket, ticketItems);
        ProductPrinter.processTicketItems(ticketItems, true);
        // When the order has a customer number, the ticket customer rows stored under this order
        // number are deleted. This must stay after createTicket and loadOrderIntoCashierState,
        // because both read those rows.
        if (!StringUtils.isNullOrEmpty(orderItems.getCustomerNumber())) {
            TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
            List<TicketCustomer> ticketCustomers = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{orderItems.getOrderNo()});
            if (ticketCustomers.size() > 0) {
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    TicketCustomerDao.getInstance().deleteTicketCustomer(ticketCustomer);
                }
            }
        }
        return ticket;
    }


    /**
     * Core builder behind the ticket methods. It appends one SdkTicketItem per order item to the
     * caller's list, fills an SdkTicket from the order and wraps it in a Ticket; a null order
     * returns null and adds nothing. loadLoginCashier chooses between a saved ticket, with a daily
     * sn, stored customer and current time, and a display ticket, with an empty sn and the
     * customer and time from the order.
     */
    public static Ticket createTicket(ProductOrderAndItems orderItems, List<SdkTicketPayment> sdkTicketpayments, List<SdkTicketItem> ticketItems, boolean loadLoginCashier, boolean isHangReceipt) {
        Ticket ticket = null;
        if (orderItems != null) {
            SdkTicketItem sdkTicketItem;

            // A guider with uid 0 and an epoch creation time is made once, and the same list
            // instance is given to every item of the ticket.
            SdkGuider sdkGuider = new SdkGuider(0L);
            sdkGuider.setCreatedDatetime("1970-01-01 00:00:00");
            List<SdkGuider> sdkGuiders = new ArrayList<>(1);
            sdkGuiders.add(sdkGuider);
            for (Item item : orderItems.getOrderItems()) {
                sdkTicketItem = buildTicketItem(item, sdkGuiders);
                // Items are appended rather than replacing existing entries, so a non-empty list
                // grows.
                ticketItems.add(sdkTicketItem);
            }

            // The ticket uid is derived from the web order number, so building the same order
            // twice gives the same uid.
            SdkTicket sdkTicket = new SdkTicket(WebOrderHelper.getWebOrderTicketUid(orderItems.getOrderNo()));
            // The copy returned by deepCopy has its auth list replaced with an empty one before it
            // is attached, so the ticket does not carry the cashier's auth list.
            SdkCashier c = RamStatic.cashierData.getLoginCashier().deepCopy();
            c.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(c);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For saved tickets, the customer is the first stored ticket customer of this order.
            // Otherwise a customer with uid 0 and an epoch creation date is attached, so the
            // ticket always has a customer.
            if (loadLoginCashier) {
                TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
                List<TicketCustomer> ticketCustomers = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{orderItems.getOrderNo()});
                SdkCustomer sdkCustomer = null;
                if (ticketCustomers.size() > 0) {
                    sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                }
                if (sdkCustomer != null) {
                    sdkTicket.setSdkCustomer(sdkCustomer);
                } else {
                    sdkCustomer = new SdkCustomer(0L);
                    sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                    sdkTicket.setSdkCustomer(sdkCustomer);
                }
                sdkTicket.setDatetime(DateUtils.getNowDateTimeStr());

            } else {
                // For display tickets, the customer is built from the order fields. customerId
                // must be non-null because intValue is called on it, and the order datetime is
                // formatted with the local yyyy-MM-dd HH:mm:ss pattern.
                SdkCustomer sdkCustomer = new SdkCustomer(orderItems.getCustomerId().intValue());
                sdkCustomer.setNumber(orderItems.getCustomerNumber());
                sdkCustomer.setName(orderItems.getCustomerName());
                sdkCustomer.setTel(orderItems.getCustomerTel());
                sdkCustomer.setMoney(orderItems.getCustomerMoneyAfterPayment());
                sdkTicket.setSdkCustomer(sdkCustomer);
                sdkTicket.setDatetime(dateFormatter.format(orderItems.getDatetime()));
            }
            sdkTicket.setDiscount(orderItems.getDiscount());
            sdkTicket.setLocked(0);
            sdkTicket.setRefund(0);
            sdkTicket.setReversed(0);
            sdkTicket.setWebOrderNo(orderItems.getOrderNo());
            sdkTicket.setTotalAmount(orderItems.getTotalAmount());
            sdkTicket.setRounding(new BigDecimal(0));
            sdkTicket.setTotalProfit(orderItems.getTotalProfit());
            sdkTicket.setSpendOutStore(1);
            //非外卖订单记录配送费
            if (!isTakeoutSource(orderItems.getOrderSource())) {
                sdkTicket.setShippingFee(orderItems.getShippingFee());
            }
            // The sn counter restarts at 1 on the first saved ticket of a new day, or when no day
            // is recorded, and increments after that. The sn is the date sn followed by the
            // counter padded to four digits, so the seventh ticket ends in 0007; from 10000 on,
            // the counter simply prints more digits. The counter is kept only in RamStatic by this
            // code.
            if (loadLoginCashier) {
                if (RamStatic.loginDateKey != null && DateUtils.getNowDateStr().equals(RamStatic.loginDateKey)) {
                    RamStatic.cashierNum++;
                } else {
                    RamStatic.cashierNum = 1;
                    RamStatic.loginDateKey = DateUtils.getNowDateStr();
                }
                DecimalFormat snFormat = new DecimalFormat("0000");
                String sn = DateUtils.getNowDateSn() + snFormat.format(RamStatic.cashierNum);
                sdkTicket.setSn(sn);
            } else {
                sdkTicket.setSn("");
            }
            //批发进销存类型
            if ("ZIYING_WHOLESALE".equals(orderItems.getOrderSource())) {
                // Wholesale orders always use the order number as sn, overriding both branches
                // above.
                sdkTicket.setSn(orderItems.getOrderNo());
            }
            sdkTicket.setPayMethod(orderItems.getPaymentMethod());

            // Each item is pointed at this SdkTicket, so the items and the ticket share one
            // object.
            for (SdkTicketItem item : ticketItems) {
                item.setSdkTicket(sdkTicket);
            }

            String daySeq = orderItems.getDaySeq();
            //优先用桌号
            if (orderItems.getRestaurantAreaName() != null && orderItems.getRestaurantTableName() != null) {
                daySeq = orderItems.getRestaurantAreaName() + "." + orderItems.getRestaurantTableName();
            }

            String orderSource = orderItems.getOrderSource();
            // Takeout orders get a takeout delivery type, with one takeout source code given its
            // own type. All other orders map their numeric delivery type through getDeliveryType.
            if (isTakeoutSource(orderSource)) {
                if ("KOUBEI_WAIMAI".equals(orderSource)) {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
                } else {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }
            } else {
                sdkTicket.setSdkTicketDeliveryType(getDeliveryType(orderItems.getDeliveryType()));
            }

            // The ticket amount is the SdkTicket total at this point. For takeout,
            // buildAndSaveTicket later replaces both the SdkTicket total and the take money.
            ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), 1, -999);

            // Contact name, phone, address and comment are copied only for display tickets.
            if (!loadLoginCashier) {
                ticket.setOrderName(orderItems.getCustomerName());
                ticket.setOrderTel(orderItems.getCustomerTel());
                ticket.setOrderAddress(orderItems.getCustomerAddress());
                ticket.setOrderComment(getTakeoutOrderFrom(orderItems.getOrderSource()) + "  " + (orderItems.getComment() == null ? "" : orderItems.getComment()));
            }
            // The mark number follows the table-first rule, while daySeq keeps the raw day
            // sequence.
            ticket.setMarkNO(daySeq);
            ticket.setPaymentMethod(orderItems.getPaymentMethod());
            ticket.setSdkTicketpayments(sdkTicketpayments);
            ticket.setCustomerRewardPoint(BigDecimal.ZERO);
            ticket.setRemark(getTakeoutOrderFrom(orderItems.getOrderSource()) + "  " + (orderItems.getComment() == null ? "" : orderItems.getComment()));
            ticket.setDaySeq(orderItems.getDaySeq());

            // The reservation time prefers the order's reservation time and falls back to its
            // delivery time; with neither, it stays unset.
            if (orderItems.getReservationTime() != null) {
                ticket.setReservationTime(dateFormatter.format(orderItems.getReservationTime()));
            } else if (orderItems.getDeliveryTime() != null) {
                ticket.setReservationTime(dateFormatter.format(orderItems.getDeliveryTime()));
            }

            // The order source is stored as its display name, not as its code.
            ticket.setOrderSource(getOrderSourceName(orderItems.getOrderSource()));
            ticket.setOrderSourceSn(orderItems.getOrderSourceSn());

            if ("ZIYING_WHOLESALE".equals(orderItems.getOrderSource())) {
                ticket.setStockFlowType(orderItems.getStockFlowType());
                ticket.setWarehouseUserName(orderItems.getWarehouseUserName() == null ? "" : orderItems.getWarehouseUserName());
            }

            // 1 marks a hang receipt ticket and 0 any other.
            ticket.setIsHangReceipt(isHangReceipt ? 1 : 0);
        }

        return ticket;
    }

    /**
     * Builds one ticket item from an order item. The product is the first local match on a
     * non-empty barcode. Otherwise a new SdkProduct is made with a generated uid, a generated
     * barcode number, and the item's prices and flags. A found product keeps its own buy price but
     * has its sell price overwritten with the item's.
     */
    private static SdkTicketItem buildTicketItem(Item item, List<SdkGuider> sdkGuiders) {
        ProductDao productDao = ProductDao.getInstance();
        SdkProduct sdkProduct = null;
        if (!TextUtils.isEmpty(item.getProductBarcode())) {
            List<SdkProduct> sdkProductList = productDao.queryProducts("barcode=?", new String[]{item.getProductBarcode()});
            if (ListUtils.isNotEmpty(sdkProductList)) {
                sdkProduct = sdkProductList.get(0);
            }
        }
        // Every ticket item gets a freshly generated uid, so building the same order twice gives
        // different item uids.
        SdkTicketItem sdkTicketItem = new SdkTicketItem(NumberUtils.generateUid());

        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(NumberUtils.generateUid());
            sdkProduct.setName(item.getProductName());
            sdkProduct.setBarcode("" + NumberUtils.generateBarcodeNumber());
            sdkProduct.setBuyPrice(item.getProductBuyPrice());
            sdkProduct.setSellPrice(item.getProductSellPrice());
            sdkProduct.setCustomerPrice(item.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
        } else {
            sdkProduct.setSellPrice(item.getProductSellPrice());
        }

        // The order item id becomes the kitchen item id that buildKitchenOrder reads back as
        // orderItemId.
        sdkTicketItem.setKitchenOrderItemUid(item.getId().intValue());
        sdkTicketItem.setBuyPrice(sdkProduct.getBuyPrice());
        sdkTicketItem.setName(sdkProduct.getName());
        sdkTicketItem.setCustomerDiscount(item.getCustomerDiscount());
        sdkTicketItem.setCustomerPrice(item.getCustomerPrice());
        // A missing product discount means 100, that is, no discount. A manual discount, when
        // present, replaces either value further down.
        sdkTicketItem.setDiscount(item.getProductDiscount() == null ? new BigDecimal(100) : item.getProductDiscount());
        sdkTicketItem.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        sdkTicketItem.setIsCustomerPoint(item.getCustomerPoint() ? 1 : 0);
        sdkTicketItem.setQuantity(item.getProductQuantity());
        sdkTicketItem.setSdkProduct(sdkProduct);

        // The sell price prefers the e-shop price, as in buildProducts.
        if (item.getProductEShopSellPrice() != null) {
            sdkTicketItem.setSellPrice(item.getProductEShopSellPrice());
        } else {
            sdkTicketItem.setSellPrice(item.getProductSellPrice());
        }
        sdkTicketItem.setTotalAmount(item.getProductTotalAmount());
        sdkTicketItem.setTotalProfit(item.getProductTotalProfit());
        sdkTicketItem.setSdkGuiders(sdkGuiders);
        sdkTicketItem.setProductAttribute1(sdkProduct.getAttribute1());
        sdkTicketItem.setProductAttribute2(sdkProduct.getAttribute2());
        // Attributes come from the structured list when present and otherwise from the
        // comma-separated comment, both through parseProductAttributes.
        sdkTicketItem.setSdkProductAttributes(parseProductAttributes(item.getSdkProductAttributes(), item.getComment()));
        sdkTicketItem.setTaxFee(BigDecimal.ZERO);
        sdkTicketItem.setServiceFee(BigDecimal.ZERO);
        if (item.getManualDiscount() != null) {
            sdkTicketItem.setDiscount(item.getManualDiscount());
        }

        //处理折扣信息
        String discountTypes = item.getDiscountTypes();
        if (discountTypes != null) {
            Type listType = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> discountDetails = JsonUtil.getInstance().fromJson(discountTypes, listType);
            sdkTicketItem.setDiscountDetails(discountDetails);
        }

        sdkTicketItem.setProductionDate(sdkProduct.getProductionDate());
        sdkTicketItem.setShelfLife(sdkProduct.getShelfLife());
        return sdkTicketItem;
    }

    /**
     * Converts socket order payloads into ProductOrderAndItems. A null or empty list returns null
     * rather than an empty list. Every parsed order starts in state 1, falls back to the self-run
     * takeout source when its source is blank, and gets pay type 1 only for a payment method
     * exactly equal to Cash, and 2 otherwise.
     */
    public static List<ProductOrderAndItems> parseSocketOrders(List<SdkSocketOrder> sdkSocketOrders) {
        if (ListUtils.isNotEmpty(sdkSocketOrders)) {
            ProductOrderAndItems orderItems;
            List<ProductOrderAndItems> orderAndItemsList = new ArrayList<>(sdkSocketOrders.size());
            List<Item> items;
            // One date formatter is made per call and reused for every order in it. It parses
            // yyyy-MM-dd HH:mm:ss in the default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (SdkSocketOrder sdkSocketOrder : sdkSocketOrders) {
                orderItems = new ProductOrderAndItems();
                orderItems.setId((int) sdkSocketOrder.getId());
                // Both dates share one try block, so a malformed datetime also skips the
                // reservation time. The error is printed and the order is kept with those dates
                // unset.
                try {
                    if (!TextUtils.isEmpty(sdkSocketOrder.getDatetime())) {
                        orderItems.setDatetime(dateFormat.parse(sdkSocketOrder.getDatetime()));
                    }
                    if (!TextUtils.isEmpty(sdkSocketOrder.getReservationTime())) {
                        orderItems.setReservationTime(dateFormat.parse(sdkSocketOrder.getReservationTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                orderItems.setCustomerName(sdkSocketOrder.getCustomerName());
                orderItems.setCustomerNumber(sdkSocketOrder.getCustomerNumber());
                // A null customer uid becomes 0.
                orderItems.setCustomerId(sdkSocketOrder.getCustomerUid() != null ? sdkSocketOrder.getCustomerUid().intValue() : 0);
                orderItems.setCustomerTel(sdkSocketOrder.getCustomerTel());
                orderItems.setCustomerAddress(sdkSocketOrder.getCustomerAddress());
                orderItems.setDiscount(NumberUtils.toBigDecimal(sdkSocketOrder.getDiscount()));
                orderItems.setTotalAmount(NumberUtils.toBigDecimal(sdkSocketOrder.getTotalAmount()));
                orderItems.setTotalProfit(NumberUtils.toBigDecimal(sdkSocketOrder.getTotalProfit()));
                orderItems.setTotalQuantity(NumberUtils.toBigDecimal(sdkSocketOrder.getTotalQuantity()));
                orderItems.setOrderNo(sdkSocketOrder.getOrderNo());
                orderItems.setPaymentMethod(sdkSocketOrder.getPaymentMethod());
                orderItems.setComment(sdkSocketOrder.getComment());
                orderItems.setDeliveryType(sdkSocketOrder.getDeliveryType());
                orderItems.setState(1);
                AppLogger.debug("chl", "OrderSource === " + sdkSocketOrder.getOrderSource());
                if (!TextUtils.isEmpty(sdkSocketOrder.getOrderSource())) {
                    orderItems.setOrderSource(sdkSocketOrder.getOrderSource());
                } else {
                    orderItems.setOrderSource("ZIYING_WAIMAI");
                }
                orderItems.setTaxFee(sdkSocketOrder.getTaxFee());
                orderItems.setServiceFee(sdkSocketOrder.getServiceFee());
                orderItems.setShippingFee(sdkSocketOrder.getShippingFee());
                orderItems.setRestaurantAreaName(sdkSocketOrder.getRestaurantAreaName());
                orderItems.setRestaurantTableName(sdkSocketOrder.getRestaurantTableName());
                orderItems.setStockFlowType(sdkSocketOrder.getStockFlowType());
                orderItems.setWarehouseUserName(sdkSocketOrder.getWarehouseUserName() == null ? "" : sdkSocketOrder.getWarehouseUserName());
                orderItems.setWarehouseUserId(sdkSocketOrder.getWarehouseUserId());
                orderItems.setGuiderUid(sdkSocketOrder.getGuiderUid());

                // This comparison is case-sensitive, unlike the payment mapping in buildPayments,
                // so cash in lower case gives pay type 2.
                if ("Cash".equals(sdkSocketOrder.getPaymentMethod())) {
                    orderItems.setPayType(1);
                } else {
                    orderItems.setPayType(2);
                }
                orderItems.setDaySeq(sdkSocketOrder.getDaySeq());
                orderItems.setWebOrderNo(sdkSocketOrder.getWebOrderNo());
                orderItems.setOrderPayinfos(sdkSocketOrder.getOrderPayinfos());
                List<SdkSocketOrderItem> sdkSocketOrderItems = sdkSocketOrder.getSdkSocketOrderItems();
                // Orders without items are still returned, with no item list set.
                if (ListUtils.isNotEmpty(sdkSocketOrderItems)) {
                    Item item;
                    items = new ArrayList<>();
                    for (SdkSocketOrderItem sdkOrderItem : sdkSocketOrderItems) {
                        item = new Item();
                        item.setId(sdkOrderItem.getId());
                        item.setProductName(sdkOrderItem.getProductName());
                        item.setProductBarcode(sdkOrderItem.getProductBarcode());
                        item.setProductUid(sdkOrderItem.getProductUid());
                        // The socket product price fills both the price and the sell price, and
                        // the product discount fills both the discount and the manual discount.
                        // buildProducts and buildTicketItem therefore see a manual discount
                        // whenever toBigDecimal gives a non-null value.
                        item.setProductPrice(NumberUtils.toBigDecimal(sdkOrderItem.getProductPrice()));
                        item.setProductSellPrice(NumberUtils.toBigDecimal(sdkOrderItem.getProductPrice()));
                        item.setProductQuantity(NumberUtils.toBigDecimal(sdkOrderItem.getProductQuantity()));
                        item.setProductDiscount(NumberUtils.toBigDecimal(sdkOrderItem.getProductDiscount()));
                        item.setManualDiscount(NumberUtils.toBigDecimal(sdkOrderItem.getProductDiscount()));
                        item.setProductTotalAmount(NumberUtils.toBigDecimal(sdkOrderItem.getProductTotalAmount()));
                        item.setProductTotalProfit(NumberUtils.toBigDecimal(sdkOrderItem.getProductTotalProfit()));
                        item.setIsCustomerDiscount(sdkOrderItem.getIsCustomerDiscount());
                        item.setCustomerDiscount(sdkOrderItem.getCustomerDiscount());
                        item.setCustomerPrice(sdkOrderItem.getCustomerPrice());
                        item.setPromotionRuleUid(sdkOrderItem.getPromotionRuleUid());
                        item.setCustomerPoint(sdkOrderItem.getIsCustomerPoint());
                        item.setProductBuyPrice(sdkOrderItem.getProductBuyPrice());
                        item.setDiscountTypes(sdkOrderItem.getDiscountTypes());
                        item.setEshopSellPrice(sdkOrderItem.getEshopsellprice());
                        item.setProductEShopSellPrice(sdkOrderItem.getProductEShopSellPrice());
                        item.setSdkProductAttributes(sdkOrderItem.getSdkProductAttributes());
                        items.add(item);
                    }
                    orderItems.setOrderItems(items);
                }
                orderAndItemsList.add(orderItems);
            }
            return orderAndItemsList;
        } else {
            return null;
        }
    }

    /**
     * Joins attribute names with commas and skips empty or null names, so Hot, an empty name and
     * Large give Hot,Large. A null or empty list returns null, while a list of only empty names
     * returns an empty string.
     */
    public static String joinAttributeNames(List<SdkProductAttribute> sdkProductAttributes) {
        if (ListUtils.isNotEmpty(sdkProductAttributes)) {
            StringBuilder sb = new StringBuilder();
            String attrName;
            for (int i = 0; i < sdkProductAttributes.size(); i++) {
                attrName = sdkProductAttributes.get(i).getAttributeName();
                if (!TextUtils.isEmpty(attrName)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(attrName);
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Prints one label task with all order items at uid 0 through print, then one task per label
     * printer configured on the items' categories. Label routing uses the order's raw items and
     * their product uids, whereas kitchen routing uses ticket items.
     */
    private static void printLabels(Ticket ticket, ProductOrderAndItems orderItems) {
        HardwareService hardwareService = HardwareService.getInstance();
        // Missing delivery or order times are passed as empty strings rather than null.
        String datetime = "";
        String deliveryTime = "";
        if (orderItems.getDeliveryTime() != null) {
            deliveryTime = DateUtils.formatDateTime(orderItems.getDeliveryTime());
        }
        if (orderItems.getDatetime() != null) {
            datetime = DateUtils.formatDateTime(orderItems.getDatetime());
        }

        LabelPrintTask labelPrintTask = new LabelPrintTask(ticket, orderItems.getOrderItems(), datetime, orderItems.getDaySeq(), WebOrderHelper.getOrderSourceName(orderItems.getOrderSource()), deliveryTime, orderItems.getComment(), 0L);
        hardwareService.print(labelPrintTask);

        //按分类去打印标签
        CategoryDao categoryDao = CategoryDao.getInstance();
        Map<Long, List<Item>> labelPrintItems = new HashMap<>();
        for (Item item : orderItems.getOrderItems()) {
            List<SyncCate> syncCateList = categoryDao.querySyncCates("productUid=?", new String[]{"" + item.getProductUid()});
            if (syncCateList.size() > 0) {
                for (SyncCate syncCate : syncCateList) {
                    if (TextUtils.isEmpty(syncCate.getLabelPrinterUids())) {
                        continue;
                    }
                    // Label printer uids are comma-separated and must parse as longs. Each uid
                    // collects the items of every category that lists it.
                    String[] usedPrinterUids = syncCate.getLabelPrinterUids().split(",");
                    for (String printerUid : usedPrinterUids) {
                        long printerLongUid = Long.parseLong(printerUid);
                        List<Item> tmpLabelItemList = labelPrintItems.get(printerLongUid);
                        if (tmpLabelItemList == null) {
                            tmpLabelItemList = new ArrayList<Item>(5);
                        }
                        tmpLabelItemList.add(item);
                        labelPrintItems.put(printerLongUid, tmpLabelItemList);
                    }
                }
            }
        }

        for (Long key : labelPrintItems.keySet()) {
            List<Item> tmpLabelItems = labelPrintItems.get(key);
            if (tmpLabelItems == null || tmpLabelItems.size() == 0) {
                continue;
            }


            // Only uids matching a loaded user label printer are printed, and the first match gets
            // the task before the loop stops.
            for (SdkUserLabelPrinter sdkUserLabelPrinter : RamStatic.userLabelPrinters) {
                long labelPrinterUid = sdkUserLabelPrinter.getUid();
                if (labelPrinterUid == key.longValue()) {
                    LabelPrintTask task = new LabelPrintTask(ticket, tmpLabelItems, datetime, orderItems.getDaySeq(), WebOrderHelper.getOrderSourceName(orderItems.getOrderSource()), deliveryTime, orderItems.getComment(), labelPrinterUid);
                    hardwareService.printToDevice(task, labelPrinterUid);
                    break;
                }
            }

        }

    }

    /**
     * Maps a numeric delivery type to a ticket delivery type: 1 gives SELF_ORDER, 2 INSTORE_ORDER
     * and 3 SUBSCRIBE_ORDER. null, 0 and any other value give WEB_ORDER.
     */
    private static SdkTicketDeliveryType getDeliveryType(Integer deliveryType) {
        SdkTicketDeliveryType sdkTicketDeliveryType;
        if (deliveryType == null || deliveryType == 0) {
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        } else if (deliveryType == 1) {
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        } else {
            if (deliveryType == 2) {
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
            } else if (deliveryType == 3) {
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
            } else {
                sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
            }
        }
        return sdkTicketDeliveryType;
    }

    /**
     * Every takeout source yields TAKEOUT_ORDER here, including the source that createTicket gives
     * its own type. Other sources are passed to getDeliveryType.
     */
    public static SdkTicketDeliveryType resolveDeliveryType(String orderSource, Integer deliveryType) {
        SdkTicketDeliveryType sdkTicketDeliveryType;
        if (isTakeoutSource(orderSource)) {//外卖来源
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        } else {
            sdkTicketDeliveryType = getDeliveryType(deliveryType);
        }
        return sdkTicketDeliveryType;
    }

    /**
     * 将订单添加到挂单。
     */
    public static void placeHangOrders(List<ProductOrderAndItems> orderAndItemsList) {
        // Runs only when managerCommType is 0; any other value makes the method do nothing.
        // perAuth is true only when all four order permissions are held. In that case orders with
        // pay type 2 are skipped, so online-paid orders become hang receipts only when some
        // permission is missing.
        if (AppSettings.managerCommType == 0) {
            boolean perAuth = TokenStore.hasOrderReceiveAuth() && TokenStore.hasOrderConfirmAuth()
                    && TokenStore.hasOrderShipAuth() && TokenStore.hasOrderCompleteAuth();

            if (ListUtils.isNotEmpty(orderAndItemsList)) {
                for (ProductOrderAndItems orderAndItems : orderAndItemsList) {
                    int state = orderAndItems.getState();
                    //已取消或已完成的订单不处理
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    if (perAuth && orderAndItems.getPayType() == 2) {
                        continue;
                    }
                    HangReceipt hangReceipt;
                    // A new table list is made for each order and ends with exactly one table, the
                    // one found by area name and table name.
                    List<SdkRestaurantTable> restaurantTables = new ArrayList<SdkRestaurantTable>(orderAndItemsList.size());
                    // Only delivery type 1 becomes a hang receipt. An order is also skipped when
                    // its table is not found or when the table's show state is neither 0 nor 5.
                    if (orderAndItems.getDeliveryType() == null || orderAndItems.getDeliveryType() != 1) {
                        continue;
                    } else {
                        restaurantTables.clear();
                        // The area and the table are each matched by exact name, so both names
                        // must match loaded data.
                        List<SdkRestaurantArea> restaurantAreas = findRestaurantAreas(orderAndItems.getRestaurantAreaName());
                        SdkRestaurantTable restaurantHangTable = findRestaurantTable(orderAndItems.getRestaurantTableName(), restaurantAreas);
                        if (restaurantHangTable == null) {
                            continue;
                        } else if (restaurantHangTable.getShowState() != 0 && restaurantHangTable.getShowState() != 5) {//桌台不可用
                            continue;
                        } else {
                            restaurantTables.add(restaurantHangTable);
                        }
                    }
                    // Each product gets its own generated hang item uid.
                    List<Product> products = buildProducts(orderAndItems);
                    //为每一个item添加唯一id。
                    for (Product product : products) {
                        product.setHangItemUid(NumberUtils.generateUid());
                    }
                    String nowDatetime = DateUtils.getNowDateTimeStr();
                    // The receipt gets a fresh uid and a fresh sameId. addHangReceipt files the
                    // sameId under the table, and deleteHangReceiptRemote sends it for deletion.
                    hangReceipt = new HangReceipt(NumberUtils.generateUid(), nowDatetime, "", products, null, restaurantTables);

                    hangReceipt.setAmount(orderAndItems.getTotalAmount());
                    hangReceipt.setSameId(NumberUtils.generateUid());

                    hangReceipt.setSdkRestaurantTables(restaurantTables);
                    hangReceipt.setFlag(0);
                    if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                        hangReceipt.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
                    }

                    hangReceipt.setRemark(orderAndItems.getComment());
                    hangReceipt.setWebOrderNo(orderAndItems.getOrderNo());

                    // customerId must be non-null. The customer's address is taken from the order
                    // address.
                    SdkCustomer sdkCustomer = new SdkCustomer(orderAndItems.getCustomerId().intValue());
                    sdkCustomer.setName(orderAndItems.getCustomerName());
                    sdkCustomer.setAddress(orderAndItems.getCustomerAddress());
                    sdkCustomer.setNumber(orderAndItems.getCustomerNumber());
                    sdkCustomer.setTel(orderAndItems.getCustomerTel());
                    hangReceipt.setSdkCustomer(sdkCustomer);
                    // The receipt datetime is replaced with the order's datetime, which
                    // addHangReceipt then writes onto the table.
                    hangReceipt.setDatetime(DateUtils.formatDateTime(orderAndItems.getDatetime()));

                    // A web order number already in RAM returns false, so repeated pushes of the
                    // same order neither add a receipt nor print. A new online-paid receipt is
                    // printed once.
                    boolean isNew = addHangReceipt(hangReceipt);//是否为新挂单
                    int paymentMethod = orderAndItems.getPayType();

                    if (isNew && paymentMethod == 2) {
                        AppLogger.debug("chl", " >>>>>>>>>>>>>>>>>>>> printHangReceipt ");
                        HangReceiptPrinter.printHangReceipt(hangReceipt, false, false);
                    }
                }
            }
        }
    }

    /**
     * Returns every loaded area whose name equals tagName exactly, in load order. An empty name,
     * or no loaded areas, gives an empty list, never null.
     */
    public static List<SdkRestaurantArea> findRestaurantAreas(String tagName) {
        List<SdkRestaurantArea> sdkRestaurantAreas = new ArrayList<SdkRestaurantArea>(1);

        if (!TextUtils.isEmpty(tagName) && ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
            for (SdkRestaurantArea sdkRestaurantArea : RamStatic.sdkRestaurantAreas) {
                if (tagName.equals(sdkRestaurantArea.getName())) {
                    sdkRestaurantAreas.add(sdkRestaurantArea);
                }
            }
        }

        return sdkRestaurantAreas;
    }

    /**
     * Returns the first table with the given name across the given areas, searched in list order.
     * It returns null when the name is empty, the list is empty or nothing matches.
     */
    public static SdkRestaurantTable findRestaurantTable(String tableTag, List<SdkRestaurantArea> sdkRestaurantAreas) {
        SdkRestaurantTable restaurantHangTable = null;

        if (!TextUtils.isEmpty(tableTag) && ListUtils.isNotEmpty(sdkRestaurantAreas)) {
            for (SdkRestaurantArea sdkRestaurantArea : sdkRestaurantAreas) {
                List<SdkRestaurantTable> sdkRestaurantTables = sdkRestaurantArea.getSdkRestaurantTables();
                if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                    for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                        if (tableTag.equals(sdkRestaurantTable.getName())) {
                            restaurantHangTable = sdkRestaurantTable;
                            return restaurantHangTable;
                        }
                    }
                }
            }
        }

        return restaurantHangTable;
    }

    /**
     * 将挂单加入到RAM中
     *
     * @return 挂单是否为新加入的
     */
    private static synchronized boolean addHangReceipt(HangReceipt hangReceipt) {
        // A receipt whose web order number is already in RAM is not new, and nothing is stored.
        for (HangReceipt originalHangReceipt : RamStatic.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(originalHangReceipt.getWebOrderNo())) {
                return false;
            }
        }
        // The database insert happens before any RAM bookkeeping, so every later return leaves the
        // row inserted.
        HangReceiptDao.getInstance().insertHangReceipt(hangReceipt);
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // The count, datetime and sameId are read from the receipt to update the table below.
        int cnt = hangReceipt.getCnt();
        String nowDatetime = hangReceipt.getDatetime();
        long newSameId = hangReceipt.getSameId();
        List<HangReceipt> hangReceiptList;
        SdkRestaurantTable tmpSdkRestaurantTable = null;
        // Table bookkeeping runs only when restaurant areas are loaded. The receipt is filed under
        // its sameId in sameIdMap, and its sameId is added to the list kept under the first
        // table's uid.
        if (ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
            hangReceiptList = new ArrayList<HangReceipt>();
            hangReceiptList.add(hangReceipt);
            RamStatic.sameIdMap.put(newSameId, hangReceiptList);

            if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                tmpSdkRestaurantTable = sdkRestaurantTables.get(0);
                List<Long> tmpSameId = RamStatic.tableUidMap.get(tmpSdkRestaurantTable.getUid());
                // When the first table has no list yet, one list is created and put under every
                // table of the receipt, so those tables share a single list. Otherwise the sameId
                // is appended to the first table's existing list only.
                if (tmpSameId == null) {
                    tmpSameId = new ArrayList<Long>();
                    tmpSameId.add(newSameId);
                    for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                        RamStatic.tableUidMap.put(sdkRestaurantTable.getUid(), tmpSameId);
                    }
                } else {
                    tmpSameId.add(newSameId);
                }
                SdkRestaurantArea sdkRestaurantArea = null;
                for (SdkRestaurantArea sdkRestaurantArea1 : RamStatic.sdkRestaurantAreas) {
                    if (sdkRestaurantArea1.getUid() == tmpSdkRestaurantTable.getRestaurantAreaUid()) {
                        sdkRestaurantArea = sdkRestaurantArea1;
                        break;
                    }
                }
                // If the first table's area is not loaded, the method returns false and the RAM
                // list is not updated.
                if (sdkRestaurantArea == null) {
                    return false;
                }
                List<SdkRestaurantTable> tmpTables = sdkRestaurantArea.getSdkRestaurantTables();

                // The table state changes only for single-table receipts. A table in state 0 moves
                // to state 5 with this receipt's count and amount. A table already in state 5 adds
                // them, so 2 and 30.00 on a table holding 3 and 50.00 gives 5 and 80.00. Both
                // cases get a new sameId and the receipt time, and service state becomes 2
                // whatever the show state.
                if (sdkRestaurantTables.size() == 1) {
                    for (SdkRestaurantTable sdkRestaurantTable : tmpTables) {
                        if (sdkRestaurantTable.getUid() == tmpSdkRestaurantTable.getUid()) {
                            if (sdkRestaurantTable.getShowState() == 0) {
                                sdkRestaurantTable.setShowState(5);
                                sdkRestaurantTable.setCnt(cnt);
                                sdkRestaurantTable.setAmount(hangReceipt.getAmount());
                                sdkRestaurantTable.setDatetime(nowDatetime);
                                sdkRestaurantTable.setSameId(NumberUtils.generateUid());
                            } else if (sdkRestaurantTable.getShowState() == 5) {
                                sdkRestaurantTable.setShowState(5);
                                sdkRestaurantTable.setCnt(cnt + sdkRestaurantTable.getCnt());
                                sdkRestaurantTable.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable.getAmount()));
                                sdkRestaurantTable.setDatetime(nowDatetime);
                                sdkRestaurantTable.setSameId(NumberUtils.generateUid());
                            }
                            sdkRestaurantTable.setServiceState(2);
                            break;
                        }
                    }
                }
            }
        }

        // The web order number is checked again just before the RAM list changes. The add itself
        // is done while holding the HangReceiptPrinter class monitor, on top of the WebOrderHelper
        // class lock this method already holds.
        for (HangReceipt originalHangReceipt : RamStatic.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(originalHangReceipt.getWebOrderNo())) {
                return false;
            }
        }

        synchronized (HangReceiptPrinter.class) {
            RamStatic.hangReceipts.add(hangReceipt);
        }

        return true;
    }

    /**
     * 当后台删除或取消订单时，删除挂单数据。
     */
    public static void deleteHangWebReceipt(int orderType, int orderStatus, String webOrderNo) {
        // Only orderType 1 with status 3 or 4 removes a hang receipt. The first receipt in RAM
        // with the same web order number is removed locally when managerCommType is 0 and through
        // HangOrderManager when it is 1; other values do nothing.
        if (orderType == 1 && (orderStatus == 3 || orderStatus == 4)) {
            AppLogger.debug("chl", "deleteHangeWebReceipt == " + webOrderNo);
            if (TextUtils.isEmpty(webOrderNo)) {
                return;
            }
            HangReceipt deleteHangWebReceipt = null;
            for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                if (webOrderNo.equals(hangReceipt.getWebOrderNo())) {
                    deleteHangWebReceipt = hangReceipt;
                    break;
                }
            }
            if (deleteHangWebReceipt != null) {
                if (AppSettings.managerCommType == 0) {
                    deleteHangReceiptLocal(deleteHangWebReceipt);
                } else if (AppSettings.managerCommType == 1) {
                    deleteHangReceiptRemote(deleteHangWebReceipt);
                }

            }
        }
    }

    /**
     * 删除挂单
     */
    public static void deleteHangReceiptLocal(HangReceipt hangReceipts) {
        // Loaded areas select the table-aware removal helper, otherwise the plain one. The
        // database row is deleted after the RAM removal.
        List<HangReceipt> hangReceiptList = new ArrayList<>();
        hangReceiptList.add(hangReceipts);
        if (RamStatic.sdkRestaurantAreas != null && RamStatic.sdkRestaurantAreas.size() > 0) {
            HangReceiptPrinter.removeTableHangReceipts(hangReceiptList);
        } else {
            HangReceiptPrinter.removeHangReceipts(hangReceiptList, true);
        }

        HangReceiptDao.getInstance().deleteHangReceipt(hangReceipts);
    }

    /**
     * @param hangReceipt 挂单对象
     */
    public static void deleteHangReceiptRemote(HangReceipt hangReceipt) {
        // Builds a deletion request listing the receipt's sameId, with isNotKitchenPrint set to
        // false, and hands it to HangOrderManager. Nothing is removed locally in this method.
        HangOrderDel hangOrderDel = new HangOrderDel();
        hangOrderDel.setIsNotKitchenPrint(false);
        List<Long> sameIds = new ArrayList<Long>(1);
        sameIds.add(hangReceipt.getSameId());
        hangOrderDel.setDeleteReceiptUids(sameIds);
        HangOrderManager.deleteHangOrder(hangOrderDel);
    }

    /**
     * 是否是外卖来源
     */
    public static boolean isTakeoutSource(String orderSource) {
        // Exactly four source codes count as takeout. null and every other code, including the
        // self-run and wholesale ones, do not.
        return "BAIDU_WAIMAI".equals(orderSource) || "ELEME_WAIMAI".equals(orderSource) || "MEITUAN_WAIMAI".equals(orderSource) || "KOUBEI_WAIMAI".equals(orderSource);
    }


    /**
     * Places every pending order, then clears the list whether or not each order became a hang
     * receipt.
     */
    public static void flushHangOrders() {
        AppLogger.debug("chl", "hangOrders size == " + WebOrderHelper.pendingOrders.size());
        if (WebOrderHelper.pendingOrders.size() > 0) {
            WebOrderHelper.placeHangOrders(WebOrderHelper.pendingOrders);
            WebOrderHelper.pendingOrders.clear();
        }
    }

    public static void cancelWebOrderTicket(ProductOrderAndItems orderAndItems) {
        // Acts only on takeout orders in state 3, and state must be non-null because equals is
        // called on it. The first non-reversed local ticket with this web order number is
        // reversed, a type 6 cancel slip is printed from its stored items, and cancel kitchen
        // output follows. When no such ticket exists, nothing happens.
        if (WebOrderHelper.isTakeoutSource(orderAndItems.getOrderSource()) && orderAndItems.getState().equals(3)) { //外卖订单被取消时打印取消小票
            TicketDao ticketDao = TicketDao.getInstance();
            List<Ticket> ticketList = ticketDao.queryTickets("reversed=? AND webOrderNo=?", new String[]{"0", orderAndItems.getOrderNo()});
            if (ticketList.size() > 0) {
                Ticket ticket = ticketList.get(0);
                // The slip's items are loaded from the database by the stored ticket's uid.
                List<SdkTicketItem> sdkTickets = TicketItemDao.getInstance().queryTicketItems("ticketUid=?", new String[]{"" + ticket.getSdkTicket().getUid()});
                ticket.setReverRemark(PosApplication.getInstance().getString(R.string.customer_cancel_web_order));
                RamStatic.loginData.reverseTicket(ticket, sdkTickets);
                // The kitchen cancel that follows rebuilds its own ticket from the order through
                // buildTicket instead of using this stored ticket.
                OrderStatusPrintTask task = new OrderStatusPrintTask(ticket, sdkTickets, 6, null);
                HardwareService.getInstance().print(task);

                //打印废单厨打小票
                dispatchKitchenOrders(orderAndItems, 6);
            }
        }
    }

    /**
     * 将新到达的订单保存到本地数据库，新插入的订单交给自动处理；
     * 被取消的外卖订单加入 canceledOrders。
     */
    public static synchronized List<ProductOrderAndItems> processAutoOrders(List<ProductOrderAndItems> orders, List<ProductOrderAndItems> canceledOrders) {
        // insertOrUpdate result 1 marks an order as newly stored, and result 0 sends it through
        // cancellation handling; any other result is ignored. Cancelled takeout orders are also
        // added to canceledOrders when the caller passes a list, which may be null.
        List<ProductOrderAndItems> allAutoOrders = new ArrayList<ProductOrderAndItems>();
        for (ProductOrderAndItems productOrderAndItems : orders) {
            int result = OrderDao.getInstance().insertOrUpdate(productOrderAndItems);
            if (result == 1) {
                allAutoOrders.add(productOrderAndItems);
            } else if (result == 0) {
                //废单处理
                cancelWebOrderTicket(productOrderAndItems);

                if (isTakeoutSource(productOrderAndItems.getOrderSource()) && productOrderAndItems.getState().equals(3) && canceledOrders != null) {
                    canceledOrders.add(productOrderAndItems);
                }
            }
        }
        AppLogger.debug("chl", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + allAutoOrders.size());
        // New orders go to WebOrderAutoExecutor when auto processing is on; otherwise the server
        // is told they were received. The returned list holds only the new orders, in input order.
        if (TokenStore.isAutoProcessOrder()) {
            WebOrderAutoExecutor.getInstance().enqueue(allAutoOrders);
        } else {
            //通知服务端已收到订单
            signOrdersReceived(allAutoOrders);
        }
        return allAutoOrders;
    }

    /**
     * 发布通知商家已收到订单
     */
    protected static void signOrdersReceived(List<ProductOrderAndItems> orders) {
        // Only state 0 orders are reported, each with its own request and a null tag. On success
        // the server's state is written to the local order. A null result or an error changes
        // nothing locally.
        for (ProductOrderAndItems orderAndItems : orders) {
            //只确认待接单状态
            if (orderAndItems.getState() == 0) {
                // orderNo is final so the anonymous callback can capture it.
                final String orderNo = orderAndItems.getOrderNo();
                WebOrderHelper.postNewOrderReceived(orderNo, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        OrderStateResult o = (OrderStateResult) data.getResult();
                        if (o != null) {
                            int orderState = o.getState();
                            AppLogger.debug("chl", "signOrderReceived state = " + orderState);
                            OrderDao.getInstance().updateOrderState(orderNo, orderState);
                        }
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        AppLogger.debug("chl", "received error");
                    }
                });
            }
        }
    }


    /**
     * Derives a ticket uid by dropping the last three characters of the web order number and
     * parsing the rest as a long, so 123456789 gives 123456. The number must be longer than three
     * characters and numeric before the last three, or substring or parseLong throws. The
     * generated uid is used only for a null or empty number, although one is generated on every
     * call.
     */
    public static long getWebOrderTicketUid(String webOrderNo) {
        long uid = NumberUtils.generateUid();
        AppLogger.debug("chl", "getWebOrderTicketUid orderNo === " + webOrderNo);
        if (!TextUtils.isEmpty(webOrderNo)) {
            String str = webOrderNo.substring(0, webOrderNo.length() - 3);
            uid = Long.parseLong(str);
            AppLogger.debug("chl", "getWebOrderTicketUid uid === " + uid);
        }
        return uid;
    }

    /**
     * Alias of getWebOrderTicketUid.
     */
    public static long toTicketUid(String webOrderNo) {
        return getWebOrderTicketUid(webOrderNo);
    }

    /**
     * Returns the localised deliverer name for types 0 to 4, where type 0 uses the self-delivery
     * resource. Any other type returns null.
     */
    public static String getDeliverName(int type) {
        String deliverName = null;

        switch (type) {
            case 0:
                deliverName = PosApplication.getInstance().getString(R.string.deliver_self);
                break;
            case 1:
                deliverName = PosApplication.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                deliverName = PosApplication.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                deliverName = PosApplication.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                deliverName = PosApplication.getInstance().getString(R.string.deliver_sf);
                break;
        }

        return deliverName;
    }
}
