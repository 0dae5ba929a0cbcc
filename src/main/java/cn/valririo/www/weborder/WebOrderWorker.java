/*
 * A background thread takes web orders from a shared blocking queue one at a time and moves each
 * one through automatic state changes, as allowed by the TokenStore settings. handleOrder branches
 * on the order's state and sends a blocking server request. On success applyOrderState stores the
 * returned state, posts a bus event and calls handleOrder again, so one queued order can pass
 * through several steps in a row. On failure the first server message is shown as a toast, and any
 * state the server returned is stored. Network calls wait on a Volley RequestFuture, and UI work
 * is posted to the application handler.
 */
package cn.valririo.www.weborder;

import android.text.TextUtils;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest3;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络单处理的worker线程
 */

public class WebOrderWorker extends Thread {


    /**
     * Volatile so that a quit() called from another thread is seen by this loop without locking.
     */
    private volatile boolean mQuit = false;
    /**
     * WebOrderAutoExecutor fills this queue; this thread only takes from it.
     */
    private LinkedBlockingQueue<ProductOrderAndItems> orderQueue;

    public WebOrderWorker(LinkedBlockingQueue<ProductOrderAndItems> tankQueue) {
        this.orderQueue = tankQueue;
    }

    /**
     * 取消线程
     */
    public void quit() {
        // The flag is set before the interrupt, so the catch in run() already sees it as true.
        mQuit = true;
        // The interrupt ends a take() at once. Elsewhere it is swallowed by the sleeps and request
        // waits, and the loop ends at its next check of mQuit.
        interrupt();
    }

    @Override
    public void run() {
        // The loop exits when take() is interrupted after quit(), or before the next take() once
        // quit() has been called. Any other interrupt is logged, and the worker keeps taking orders.
        while (!mQuit) {
            ProductOrderAndItems contact;
            try {
                AppLogger.log("dev", "queue Take！！！！！！！！！！！！！");
                // Blocks until an order is available.
                contact=orderQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppLogger.log("dev", "InterruptedException!!!!!!!!!!!!!!!");

                if (mQuit) {
                    return;
                }
                continue;
            }
            // Runs synchronously, so the next order is taken only after this order's whole chain
            // of requests and re-entries has finished.
            handleOrder(contact);


        }

    }

    private void handleOrder(ProductOrderAndItems order) {
        // The queue cannot hold null, but recursive calls pass the same order back in.
        if (order != null) {
            int state = order.getState();
            AppLogger.log("dev", "一键设置  state  = " + state);
            String orderNo = order.getOrderNo();
            int id = order.getId();
            // States without a case, such as 101 after a logistics order, fall through, which ends
            // the chain for this order.
            switch (state) {
                // 新订单
                case 0:
                    // Null means the order number was empty or the request failed or was
                    // interrupted; the order is then left unchanged.
                    ApiRespondData<OrderStateResult> oarl = requestNewOrderReceived(orderNo);
                    if (oarl != null) {
                        if (oarl.isSuccess()) {
                            // With both flags false, applyOrderState re-enters handleOrder with
                            // the server's new state.
                            applyOrderState(order, oarl, false, false);
                        } else {
                            applyFailedState(order, oarl);
                        }
                    }
                    break;
                // 自动确认订单
                case 1:
                    // With auto-confirm off, the order stays at state 1.
                    if (TokenStore.isAutoConfirmOrder()) {
                        ApiRespondData<OrderStateResult> oarn = requestNewOrderConfirm(orderNo);
                        if (oarn != null) {
                            if (oarn.isSuccess()) {
                                applyOrderState(order, oarn, false, false);
                            } else {
                                applyFailedState(order, oarn);
                            }
                        }
                    }

                    break;

                // 自动完成订单
                case 2:
                    // Only orders with pay type 2 are auto-completed.
                    if (TokenStore.isAutoCompleteOrder() && order.getPayType().intValue() == 2) {
                        try {
                            // A one-second pause before completing. An interrupt here is only
                            // printed, so quit() does not stop the order that is being handled.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String customerNumber = order.getCustomerNumber();
                        if (!TextUtils.isEmpty(customerNumber)) {
                            // With a customer number, completion waits on a successful search; if
                            // the search fails, the order is not completed.
                            ApiRespondData<SdkCustomerSearch> scsRet = requestCustomerSearch(customerNumber);
                            if (scsRet != null && scsRet.isSuccess()) {
                                List<SdkCustomer> sdkCustomers = scsRet.getResult().getSdkCustomers();
                                for (SdkCustomer sdkCustomer : sdkCustomers) {
                                    // Only the first customer whose number matches exactly is
                                    // stored against the order number.
                                    if (sdkCustomer.getNumber().equals(order.getCustomerNumber())) {
                                        TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, order.getOrderNo());
                                        TicketCustomerDao.getInstance().insert(ticketCustomer);
                                        break;
                                    }
                                }
                                // Completion is requested whether or not a matching customer was
                                // found.
                                ApiRespondData<OrderStateResult> oarc = requestComplete(orderNo);
                                if (oarc != null) {
                                    if (oarc.isSuccess()) {
                                        // needPrintOrderStatus is true, so after the print or
                                        // toast the chain ends here.
                                        applyOrderState(order, oarc, false, true);
                                    } else {
                                        applyFailedState(order, oarc);
                                    }
                                }
                            }
                        } else {
                            ApiRespondData<OrderStateResult> oarc = requestComplete(orderNo);
                            if (oarc != null) {
                                if (oarc.isSuccess()) {
                                    applyOrderState(order, oarc, false, true);
                                } else {
                                    applyFailedState(order, oarc);
                                }
                            }
                        }
                    }

                    break;
                case 5:
                case 8:
                    // Only the first enabled setting applies, checked in this order: kitchen, then
                    // deliver, then complete.
                    if (TokenStore.isAutoKitchenOrder()) {
                        order.setState(100);
                        // Stored and announced locally without a server call, before the kitchen
                        // dispatch.
                        OrderDao.getInstance().updateState(id, 100);
                        postAutoEvent(orderNo, 100);
                        WebOrderHelper.dispatchNewKitchenOrders(order);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Re-enters as state 100 so that delivery or completion can follow the
                        // kitchen dispatch.
                        handleOrder(order);
                    } else if (TokenStore.isAutoDeliverOrder()) {
                        // Here state 100 is set only in memory, with no database write or event.
                        order.setState(100);
                        handleOrder(order);
                    } else if (TokenStore.isAutoCompleteOrder()) {
                        order.setState(2);
                        // 自动完成订单
                        handleOrder(order);
                    }
                    break;
                case 100:
                    // Delivery types 0 and 4 count as needing delivery. A logistics order is used
                    // only when such an order meets a second deliverBeans entry whose type id is
                    // not 2; otherwise the order goes to the ship request.
                    boolean needDeliver = order.getDeliveryType() != null && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4);
                    // 判断是否开启了配送服务
                    if (needDeliver && RamStatic.deliverBeans.size() > 1 && RamStatic.deliverBeans.get(1).getTypeId() != 2) {
                        // 自动发配送
                        if (TokenStore.isAutoDeliverOrder()) {
                            // A new uid is made for each attempt; on success it is saved on the
                            // order, so the server and the local row share it.
                            long logisticsOrderUid = NumberUtils.generateUid();
                            ApiRespondData<TakeoutDeliverOrder> ador = requestAddLogisticsOrder(orderNo, logisticsOrderUid);
                            if (ador != null) {
                                if (ador.isSuccess()) {
                                    // Sets state 101, which no case handles, so the chain ends
                                    // after this.
                                    applyLogisticsResult(order, logisticsOrderUid, ador);
                                } else {
                                    // On failure only a log and a toast follow; the local order
                                    // and its row keep state 100.
                                    AppLogger.log("dev", "data status ==== " + ador.getStatus());
                                    final String[] messages = ador.getMessages();
                                    if (messages != null && messages.length > 0) {
                                        // Toasts must run on the main thread, so the message array
                                        // is captured as final and posted.
                                        PosApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PosApplication.getInstance().showToastDefault(messages[0]);
                                            }
                                        });
                                    }
                                }
                            }
                        } else if (TokenStore.isAutoCompleteOrder()) {
                            // 自动完成
                            order.setState(2);
                            // Sends the order down the completion path, which still needs the
                            // auto-complete setting and pay type 2.
                            handleOrder(order);
                        }

                    } else {
                        // 自动配送
                        if (TokenStore.isAutoDeliverOrder()) {
                            ApiRespondData<OrderStateResult> oarsip = requestShip(orderNo);
                            if (oarsip != null) {
                                if (oarsip.isSuccess()) {
                                    // needDeliver prints the ticket for delivery types 0 and 4,
                                    // then the chain continues with the server's state.
                                    applyOrderState(order, oarsip, true, false);
                                } else {
                                    applyFailedState(order, oarsip);
                                }
                            }
                        } else if (TokenStore.isAutoCompleteOrder()) {
                            // 自动完成
                            order.setState(2);
                            // Sends the order down the completion path, which still needs the
                            // auto-complete setting and pay type 2.
                            handleOrder(order);
                        }
                    }
                    break;
            }
        }
    }

    private void applyLogisticsResult(ProductOrderAndItems order, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> ador) {
        TakeoutDeliverOrder result = ador.getResult();
        // State 101 is chosen locally rather than taken from the server.
        order.setState(101);

        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(result.getLogisticsPlatform());

        // A full-row update, so the logistics fields are stored together with the new state.
        OrderDao.getInstance().updateOrder(order);
        postAutoEvent(order.getOrderNo(), order.getState());

        // The same delivery-type test as in case 100 decides whether a ticket is printed.
        if (order.getDeliveryType() != null && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4)) {
            WebOrderHelper.printOrderTicket(order);
        }
    }

    private void applyOrderState(ProductOrderAndItems order, ApiRespondData<OrderStateResult> oar, boolean needDeliver, boolean needPrintOrderStatus) {
        OrderStateResult result = oar.getResult();
        int id = order.getId();
        // The server's state, not a locally chosen one, decides the next step of the chain.
        int orderState = result.getState();
        int dirty = result.getIsDirty();
        // The database is written before the in-memory order and the event are updated.
        OrderDao.getInstance().updateState(id, orderState);
        order.setState(orderState);
        postAutoEvent(order.getOrderNo(), orderState);

        if (needDeliver) {
            if (order.getDeliveryType() != null && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4)) {
                WebOrderHelper.printOrderTicket(order);
            }
        } else if (needPrintOrderStatus) {
            // A dirty value of 0 prints a status slip when printing is enabled; any other value
            // shows a toast instead of printing.
            if (dirty == 0) {
                List<Product> products = WebOrderHelper.buildProducts(order);
                Ticket ticket = WebOrderHelper.buildTicketForItems(order, null);
                if (TokenStore.isOrderStatusPrintEnabled()) {
                    HardwareService.getInstance().addJob(new OrderStatusPrintTask(ticket, products, 0, null));
                }
            } else {
                PosApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PosApplication.getInstance().showToastResourceDefault(R.string.takeout_order_have_checkouted);
                    }
                });
            }
            // Runs for completion after the print or toast, whatever the dirty value.
            WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), orderState, order.getOrderNo());
        }

        // Only completion stops here; every other success re-enters handleOrder with the new
        // state.
        if (!needPrintOrderStatus) {
            handleOrder(order);
        }
    }

    private void applyFailedState(ProductOrderAndItems order, ApiRespondData<OrderStateResult> oarc) {
        AppLogger.log("dev", "data status ==== " + oarc.getStatus());
        final String[] messages = oarc.getMessages();
        if (messages != null && messages.length > 0) {
            PosApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PosApplication.getInstance().showToastDefault(messages[0]);
                }
            });
        }
        // A failed response can still carry the server's current state, which is written to the
        // database; the in-memory order is not changed and no event is posted.
        if (oarc.getResult() != null) {
            OrderStateResult result = oarc.getResult();
            if (result != null) {
                int orderState = result.getState();
                OrderDao.getInstance().updateState(order.getId(), orderState);
                WebOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), orderState, order.getOrderNo());
            }
        }
    }

    /**
     * An empty order number gives null without a request, and handleOrder then does nothing.
     */
    private ApiRespondData<OrderStateResult> requestNewOrderReceived(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return sendOrderRequest(ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived", orderNo);
        } else {
            return null;
        }
    }

    private ApiRespondData<OrderStateResult> requestNewOrderConfirm(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return sendOrderRequest(ApiConfig.baseUrl + "pos/v1_02/order/neworderconfirm", orderNo);
        } else {
            return null;
        }
    }

    /**
     * Unlike the order-state calls on baseUrl, this one builds its URL from baseHost.
     */
    private ApiRespondData<TakeoutDeliverOrder> requestAddLogisticsOrder(String orderNo, long logisticsOrderUid) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.buildUrl(ApiConfig.baseHost, "pos/v1/logisticsOrder/addByProductOrder");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("webOrderNo", orderNo);
            map.put("logisticsOrderUid", logisticsOrderUid);
            RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
            // The access token is read from RamStatic at call time.
            ApiRequest3 request = new ApiRequest3(url, map, TakeoutDeliverOrder.class, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
            PosApplication.getRequestQueue().add(request);
            try {
                // Blocks until Volley delivers the response; an error or an interrupt gives null.
                return future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    private ApiRespondData<OrderStateResult> requestShip(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return sendOrderRequest(ApiConfig.baseUrl + "pos/v1_02/order/ship", orderNo);
        } else {
            return null;
        }
    }

    private ApiRespondData<OrderStateResult> requestComplete(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return sendOrderRequest(ApiConfig.baseUrl + "pos/v1_02/order/complete", orderNo);
        } else {
            return null;
        }
    }

    private ApiRespondData<SdkCustomerSearch> requestCustomerSearch(String customerNumber) {

        // Has no empty check of its own, because the caller checks the customer number first.
        String url = ApiConfig.buildUrl(ApiConfig.baseHost, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("number", customerNumber);
        RequestFuture<ApiRespondData<SdkCustomerSearch>> future = RequestFuture.newFuture();
        ApiRequest3 request = new ApiRequest3(url, map, SdkCustomerSearch.class, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by the four order-state endpoints. It copies the common parameters into a new map
     * before adding orderNo, so the shared map is not changed, then blocks for the response.
     */
    private ApiRespondData<OrderStateResult> sendOrderRequest(String url, String orderNo) {
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);
        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        ApiRequest3 request = new ApiRequest3(url, map, OrderStateResult.class, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(request);
        try {
            // Errors and interrupts give null, which callers treat as no change.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void postAutoEvent(String orderNo, int state) {
        // Bus events are posted on the main thread, so subscribers run there.
        PosApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TakeOutOrderAutoEvent takeOutOrderAutoEvent = new TakeOutOrderAutoEvent(orderNo, state);
                BusProvider.getInstance().post(takeOutOrderAutoEvent);
            }
        });
    }

}
