/*
 * A timer thread runs queryNewOrders at once and then every POLL_INTERVAL, and each run enqueues
 * one request. A non-empty reply is processed on a fresh worker thread, and a RefreshEvent is then
 * posted through the application's handler. The static start and stop helpers wrap
 * Context.startService and stopService. onDestroy cancels the timer so that no further polls fire.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the server every 30 s for new and changed web and take-out orders
 * (pos/v1_02/order/queryNewOrders, reply data: [ProductOrderAndItems]) and hands them to
 * WebOrderHelper.processAutoOrders; a RefreshEvent then tells the main screen (take-out notice).
 */
public class TakeOutPollingService extends Service {
    public static final long POLL_INTERVAL = 30000L;
    /**
     * Passed to ApiRequestQueue with every poll as the request's type code.
     */
    private static final int REQUEST_TYPE = 301;

    private Timer timer;

    public static void startService(Context context) {
        context.startService(new Intent(context, TakeOutPollingService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, TakeOutPollingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Daemon timer, so its thread does not keep the process alive. A java.util.Timer runs its
        // tasks one after another on that single thread.
        timer = new Timer("take-out-polling", true);
        // A delay of 0 sends the first poll as soon as the service is created, then one every
        // 30000 ms. The task only enqueues a request, so the timer thread is not held up waiting
        // for the reply.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryNewOrders();
            }
        }, 0, POLL_INTERVAL);
    }

    private void queryNewOrders() {
        String url = ApiConfig.buildUrl(ApiConfig.apiUrl, "pos/v1_02/order/queryNewOrders");
        // Each poll gets a fresh copy of the common parameters, so anything added here stays out
        // of the shared map.
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        ApiRequestQueue.enqueue(url, this, params, ProductOrderAndItems[].class, REQUEST_TYPE, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                ProductOrderAndItems[] result = (ProductOrderAndItems[]) apiRespondData.getResult();
                // A missing or empty reply ends the round with no processing and no refresh event.
                if (result == null || result.length == 0) {
                    return;
                }
                // Arrays.asList wraps the array as a fixed-size list, so adding to or removing
                // from it throws.
                final List<ProductOrderAndItems> orders = Arrays.asList(result);
                // Each non-empty reply starts its own thread for processing, rather than using the
                // thread that delivered the reply.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WebOrderHelper.processAutoOrders(orders, new ArrayList<ProductOrderAndItems>());
                        // Posted only after processAutoOrders returns, and handed to the
                        // application's handler so that subscribers run on that handler's thread.
                        // This matters because the bus itself enforces no thread.
                        PosApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new RefreshEvent());
                            }
                        });
                    }
                }).start();
            }

            // A failed poll is dropped; the next timer run sends a new request.
            @Override
            public void error(ApiRespondData apiRespondData) {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after its process is killed. Polling
        // then restarts through onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling discards the scheduled runs and ends the timer thread. Nulling the field
        // makes a second pass through onDestroy skip this step.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
