/*
 * Process-wide single owner of the web-order queue and the worker thread that drains it. Callers
 * add orders from any thread. start() first stops any earlier worker and clears the queue, then
 * launches a new WebOrderWorker on the same queue, and stop() signals the worker to quit and
 * discards pending orders.
 */
package cn.valririo.www.weborder;

import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络单处理类，有队列，有处理线程
 */

public class WebOrderAutoExecutor {
    private final LinkedBlockingQueue<ProductOrderAndItems> orderQueue = new LinkedBlockingQueue<>();
    private WebOrderWorker worker;

    private WebOrderAutoExecutor() {
    }

    public static WebOrderAutoExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start() {
        AppLogger.log("dev"    , "WebOrderAutoExecutor STart");
        // A restart therefore drops any orders still waiting.
        stop();

        worker = new WebOrderWorker(orderQueue);
        worker.start();
    }

    public void stop() {
        AppLogger.log("dev"    , "WebOrderAutoExecutor Stop");
        if (worker != null) {
            worker.quit();
        }
        orderQueue.clear();
    }

    public void enqueue(List<ProductOrderAndItems> order) {
        // enqueue for processing
        if (ListUtils.isNotEmpty(order)) {
            // The queue is unbounded, and adding wakes a worker blocked in take().
            orderQueue.addAll(order);
        }
    }

    private static class SingletonHolder {
        private static final WebOrderAutoExecutor INSTANCE = new WebOrderAutoExecutor();
    }
}
