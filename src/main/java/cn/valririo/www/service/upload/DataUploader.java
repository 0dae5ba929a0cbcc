/*
 * Runs a background loop that sends locally stored point-of-sale data to the server and records
 * each outcome in the local database. start() opens a thread on run(), which every 3 s, while the
 * network is up, makes one pass in a fixed order: new tickets, reversals, coupons, handovers,
 * tickets awaiting retry, then operation logs, hang orders and their cancel records. Every request
 * goes through postAndWait, which blocks on a Volley RequestFuture and folds the response into a
 * small integer code. Each caller maps that code to a new row state. Ticket state changes are also
 * posted on the event bus, and the static fields checkErrorTime and currentCheckTicketUid count
 * the failures of one watched ticket.
 */
package cn.valririo.www.service.upload;

import android.os.SystemClock;

import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HandoverDb;
import cn.valririo.www.database.HangOrderDb;
import cn.valririo.www.database.OperateDtoDb;
import cn.valririo.www.database.OperateLogDb;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.database.CaseProductDb;
import cn.valririo.www.database.CouponDao;
import cn.valririo.www.order.CaseProductSync;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiRequest3;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.HangOrderRecord;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkReverTicketItem;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Serves as both the lifecycle task and the thread body; if the same instance is started again,
 * the newer thread takes over the loop.
 */
public class DataUploader implements LifecycleTask, Runnable {


    /**
     * Written by start() and stop() on the caller's thread and read by the worker thread, hence
     * volatile. stop() only clears it, so the loop ends at its next check once the current step
     * and its sleeps are done.
     */
    private volatile boolean running = true;
    /** The loop thread started last; an older one leaves at its next check. */
    private volatile Thread worker;
    /**
     * Number of tickets sent per request. For example, with 23 tickets waiting and a size of 20,
     * one call sends the first 20 and a later call sends the remaining 3.
     */
    private int batchSize = 20;

    /**
     * Failed retries still allowed for the ticket in currentCheckTicketUid before it is written as
     * state 9. Each failure of that ticket while retrying state 6 lowers it by one, a result of 2
     * drops it straight to 0, and a final state of 9 or an upload sets it back to 6. Starting from
     * 6, six timeouts in a row turn the ticket to 9.
     */
    public static int checkErrorTime = 6;
    /**
     * Uid of the ticket whose failures are counted. This class only reads it, and a value of 0 or
     * less turns off the offline marking in run().
     */
    public static long currentCheckTicketUid = 0;


    private TicketDao ticketDb;
    private TicketItemDao ticketItemDb;
    private CouponDao couponDb;
    private HandoverDb handoverDb;
    /**
     * Holds the result of the latest state query. The list passed to uploadTickets may be a
     * subList view over it, so clearing that view also removes those entries here.
     */
    private List<SdkTicketAdd> pendingTickets;

    /**
     * The DAO singletons are fetched before the thread starts, so run() sees them set. Replacing
     * worker makes any earlier loop thread leave at its next check.
     */
    @Override
    public void start() {
        AppLogger.debug("QQQQQQQ DataUploaderFun start");
        ticketDb = TicketDao.getInstance();
        ticketItemDb = TicketItemDao.getInstance();
        couponDb = CouponDao.getInstance();
        handoverDb = HandoverDb.getInstance();
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Does not interrupt or join the thread, so requests in progress still wait up to their
     * timeout.
     */
    @Override
    public void stop() {
        AppLogger.debug("QQQQQQQ DataUploaderFun stop");
        running = false;
    }

    /**
     * Loads every ticket with the given sentState and uploads at most batchSize of them; an empty
     * result sends nothing. The return value is true in every case, so callers learn the outcome
     * only from the new row states.
     */
    private boolean uploadTicketsByState(int sentState) {
        pendingTickets = ticketDb.queryTicketAdds("sentState=?", new String[]{sentState + ""});
        List<SdkTicketAdd> sdkTicketAdds = new LinkedList<>();
        if (pendingTickets.size() > batchSize) {
            sdkTicketAdds = pendingTickets.subList(0, batchSize);
        } else if (pendingTickets.size() > 0) {
            sdkTicketAdds = pendingTickets;
        }

        if (sdkTicketAdds.size() > 0) {
            uploadTickets(sdkTicketAdds, sentState);
        }
        return true;
    }

    /**
     * 上传单据，和Server交互
     */
    private boolean uploadTickets(List<SdkTicketAdd> tickets, int sentState) {
        // An empty list returns true without any request or state change.
        if (tickets.size() > 0) {
            for (SdkTicketAdd ticketAdd : tickets) {
                // The reversed marker is moved to reversedFlag before upload. After a successful
                // send, that flag selects state 5 instead of 0.
                if (ticketAdd.getReversed() == 1) {
                    ticketAdd.setReversedFlag(true);
                    ticketAdd.setReversed(0);
                }

                // fix pay method
                List<SdkTicketPayment> ticketPayments = ticketAdd.getSdkTicketpayments();
                for (SdkTicketPayment ticketPayment : ticketPayments) {
                    String payMethod = ticketPayment.getPayMethod();
                    Integer payMethodCode = ticketPayment.getPayMethodCode();
                    // Payment names are rewritten only when no method code is set (null or 0): the
                    // three listed names written in traditional characters are replaced by their
                    // simplified-character forms.
                    if (payMethodCode == null || payMethodCode == 0) {
                        if (payMethod.equals("現金")) {
                            ticketPayment.setPayMethod("现金");
                        }

                        if (payMethod.equals("儲值卡")) {
                            ticketPayment.setPayMethod("储值卡");
                        }

                        if (payMethod.equals("銀聯卡") && (payMethodCode == null || payMethodCode == 0)) {
                            ticketPayment.setPayMethod("银联卡");
                        }
                    } else if (payMethodCode == -20001 || payMethodCode == -20000) {
                        ticketPayment.setPayMethodCode(null);
                    }
                }

                // Items are read for each ticket from the item table, and the ticket guider is
                // merged into each item before the items are attached.
                List<SdkTicketAddItem> ticketAddItems = ticketItemDb.queryTicketAddItems("ticketUid=?", new String[]{ticketAdd.getUid() + ""});

                // A guider uid that is null or 0 leaves every item untouched.
                Long guiderUid = ticketAdd.getGuiderUid();
                for (SdkTicketAddItem item : ticketAddItems) {
                    // 提成员工
                    if (guiderUid != null && guiderUid != 0) {
                        // With both offline mode and customer balance refund enabled, the ticket
                        // guider is added as a full SdkSaleGuider built from the local guider
                        // record; if no such record exists, the item is left as it is. Otherwise
                        // only the uid is appended to guiderUidList.
                        if (AppSettings.enableOfflineMode && AppSettings.enableCustomerBalanceRefund) {

                            ArrayList<SdkGuider> guiders = GuiderDao.getInstance().queryGuiders("uid=?", new String[]{guiderUid + ""});
                            if (ListUtils.isNotEmpty(guiders)) {
                                SdkGuider guider = guiders.get(0);

                                List<SdkSaleGuider> saleGuiders = item.getSdkSaleGuiders();
                                boolean guiderExist = false;
                                if (ListUtils.isNotEmpty(saleGuiders)) {
                                    for (SdkSaleGuider saleGuider : saleGuiders) {
                                        if (saleGuider.getGuiderUid() == guider.getUid()) {
                                            guiderExist = true;
                                            break;
                                        }
                                    }
                                }

                                // A guider already present with the same uid is not added a second
                                // time.
                                if (!guiderExist) {
                                    if (saleGuiders == null) {
                                        saleGuiders = new ArrayList<>(1);
                                        item.setSdkSaleGuiders(saleGuiders);
                                    }

                                    // The new entry copies the commission source type from the
                                    // first commission of the first existing sale guider, or uses
                                    // PRODUCT_SELL when the item has no sale guiders yet.
                                    String commissionRuleSourceType = saleGuiders.size() == 0 ? CommissionRuleSourceType.PRODUCT_SELL.toString() : saleGuiders.get(0).getSdkSchemeCommissions().get(0).getCommissionRuleSourceType();
                                    SdkSaleGuider sdkSaleGuider = buildSaleGuider(guider, commissionRuleSourceType);
                                    item.setSdkSaleGuiders(saleGuiders);
                                    saleGuiders.add(sdkSaleGuider);
                                }
                            }
                        } else {
                            // Example: guiderUidList [7, 9] with guider 12 becomes [7, 9, 12], [7,
                            // 12] stays unchanged, and a null list becomes [12].
                            Long[] guiderUidList = item.getGuiderUidList();
                            if (guiderUidList == null) {
                                item.setGuiderUidList(new Long[]{guiderUid});
                            } else {
                                boolean guiderExist = false;
                                for (Long uid : guiderUidList) {
                                    if (uid.equals(guiderUid)) {
                                        guiderExist = true;
                                        break;
                                    }
                                }

                                if (!guiderExist) {
                                    Long[] newGuiderUidList = Arrays.copyOf(guiderUidList, guiderUidList.length + 1);
                                    newGuiderUidList[newGuiderUidList.length - 1] = guiderUid;
                                    item.setGuiderUidList(newGuiderUidList);
                                }
                            }
                        }
                    }
                }

                AppLogger.debug("XXXXX ticketUid = " + ticketAdd.getUid());
                AppLogger.debug("XXXXX ticketAddItems.size = " + ticketAddItems.size());
                // Attaches the items, with their guiders merged in, so they travel inside this
                // ticket's payload.
                ticketAdd.setTicketItems(ticketAddItems);
            }

            // If stop() was called during preparation, nothing is sent and no state changes; the
            // method falls through to return true.
            if (running) {
                // 1 成功；2 请求错误；3 频繁调用；0 超时或异常；4 无网络
                int getUploadResultByBatchTickets = postTicketsRequest(tickets);
                // Starting value only; every branch below sets the state it writes.
                int ticketSentState = 6;
                // When the whole batch is accepted, each ticket becomes 5 if it carried the
                // reversed flag and 0 otherwise, and all outcomes go out in one event.
                if (getUploadResultByBatchTickets == 1) {
                    HashMap<Long, Integer> ticketUploadStats = new HashMap<>(tickets.size());
                    for (SdkTicketAdd ticket : tickets) {
                        if (ticket.getReversedFlag()) {
                            ticketSentState = 5;
                        } else {
                            ticketSentState = 0;
                        }
                        ticketDb.updateSentState(ticket, ticketSentState);
                        ticketUploadStats.put(ticket.getUid(), ticketSentState);
                    }
                    // Clears the batch list; when it is a subList view, this also removes those
                    // tickets from pendingTickets.
                    tickets.clear();

                    // The failure countdown restarts if the watched ticket was in this batch.
                    if (ticketUploadStats.get(currentCheckTicketUid) != null) {
                        checkErrorTime = 6;
                        AppLogger.debug("1111 reset checkErrorTime");
                    }
                    postTicketUploadEvent(ticketUploadStats);

                    return true;
                } else {
                    // A failed batch of several tickets is sent again one ticket at a time, 5 s
                    // apart, so one rejected ticket does not hold back the others. Each ticket
                    // gets its own state write and its own event.
                    if (tickets.size() > 1) {
                        AppLogger.debug("multi");
                        int count = 0;
                        List<SdkTicketAdd> singleTicket = new ArrayList<>(1);
                        while (count < tickets.size()) {
                            singleTicket.clear();
                            SdkTicketAdd ticket = tickets.get(count);
                            singleTicket.add(ticket);
                            HashMap<Long, Integer> ticketUploadStats = new HashMap<>(1);

                            getUploadResultByBatchTickets = postTicketsRequest(singleTicket);
                            if (getUploadResultByBatchTickets == 1) {
                                if (ticket.getReversedFlag()) {
                                    ticketSentState = 5;
                                } else {
                                    ticketSentState = 0;
                                }
                                ticketDb.updateSentState(ticket, ticketSentState);
                            } else {
                                // A failure counts against checkErrorTime only when retrying
                                // tickets already in state 6 and the ticket is the watched one. In
                                // every other failure the ticket is written as 6, so a state-1
                                // ticket that fails moves to the retry queue.
                                if (sentState == 6) {
                                    if (currentCheckTicketUid == ticket.getUid()) {
                                        if (getUploadResultByBatchTickets == 2) {
                                            checkErrorTime = 0;
                                        } else {
                                            checkErrorTime--;
                                        }
                                        AppLogger.debug("1111 checkErrorTime-- = " + checkErrorTime);
                                        if (checkErrorTime == 0) {
                                            ticketSentState = 9;
                                        } else {
                                            ticketSentState = 6;
                                        }
                                    } else {
                                        ticketSentState = 6;
                                    }
                                } else {
                                    ticketSentState = 6;
                                }
                            }
                            ticketDb.updateSentState(ticket, ticketSentState);
                            // Any final state other than 6 (uploaded, or 9 after the countdown ran
                            // out) restarts the countdown for the watched ticket.
                            if (ticketSentState != 6) {
                                if (currentCheckTicketUid == ticket.getUid()) {
                                    checkErrorTime = 6;
                                    AppLogger.debug("2222 reset checkErrorTime");
                                }
                            }

                            ticketUploadStats.put(ticket.getUid(), ticketSentState);
                            postTicketUploadEvent(ticketUploadStats);

                            // Blocks the worker for 5 s per ticket, so with the pause below, a
                            // failed batch of 20 holds it for at least 110 s plus request time.
                            SystemClock.sleep(5000);
                            count++;
                        }
                    } else {
                        AppLogger.debug("only one");
                        // A single-ticket batch is not sent again; its state comes from the result
                        // already received. Example with the watched ticket in state 6 and
                        // checkErrorTime at 6: a timeout (0) lowers the count to 5 and keeps state
                        // 6, while a result of 2 sets the count to 0, writes state 9 and resets
                        // the count to 6.
                        SdkTicketAdd ticket = tickets.get(0);
                        if (sentState == 6) {
                            if (currentCheckTicketUid == ticket.getUid()) {
                                if (getUploadResultByBatchTickets == 2) {
                                    checkErrorTime = 0;
                                } else {
                                    checkErrorTime--;
                                }
                                AppLogger.debug("1111 checkErrorTime-- = " + checkErrorTime);
                                if (checkErrorTime == 0) {
                                    ticketSentState = 9;
                                    if (currentCheckTicketUid == ticket.getUid()) {
                                        checkErrorTime = 6;
                                        AppLogger.debug("3333 reset checkErrorTime");
                                    }
                                } else {
                                    ticketSentState = 6;
                                }
                            } else {
                                ticketSentState = 6;
                            }
                        } else {
                            ticketSentState = 6;
                        }
                        ticketDb.updateSentState(ticket, ticketSentState);

                        HashMap<Long, Integer> ticketUploadStats = new HashMap<>(1);
                        ticketUploadStats.put(ticket.getUid(), ticketSentState);
                        postTicketUploadEvent(ticketUploadStats);
                    }

                    // Every failed batch ends with a 10 s pause and returns false.
                    SystemClock.sleep(10000);

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the entry used in offline mode for a ticket guider: guider type RANDOM, append mode
     * 0, and one commission carrying the given source type.
     */
    private SdkSaleGuider buildSaleGuider(SdkGuider guider, String commissionRuleSourceType) {
        SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
        sdkSaleGuider.setGuiderUid(guider.getUid());
        sdkSaleGuider.setGuiderName(guider.getName());
        sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());
        sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
        sdkSaleGuider.setAppendMode(0);

        SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
        sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
        sdkSchemeCommission.setCommissionRuleSourceType(commissionRuleSourceType);
        ArrayList<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
        sdkSchemeCommissions.add(sdkSchemeCommission);
        sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);

        return sdkSaleGuider;
    }

    /**
     * Sends state-1 tickets batch after batch, 100 ms apart, until none remain, then sends the
     * queued case-product requests once and returns. Each batch writes every one of its tickets to
     * another state, whether it succeeds or fails, so the count falls every round. The loop also
     * ends when stop() is called.
     */
    private void uploadPendingTickets() {

        while (running) {
            if (ticketDb.countBySentState(1) > 0) {
                uploadTicketsByState(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                uploadCaseProducts();

                break;
            }
        }
    }


    /**
     * Re-sends reversals for reversed tickets in state 8, 0 or 5; a failed query counts as no
     * tickets.
     */
    private void retryReversedTickets() {
        List<Ticket> ticketList;
        try {
            ticketList = ticketDb.queryTickets("reversed=? AND (sentState=? OR sentState=? OR sentState=?)", new String[]{"1", "8", "0", "5"});
        } catch (Exception e) {
            e.printStackTrace();
            ticketList = new ArrayList<>(0);
        }

        // The whole list is tried at once first; on failure each ticket is tried alone, 5 s apart.
        // Success writes 4 and failure writes 8, so failed tickets are picked up again on the next
        // pass.
        if (ticketList.size() > 0 && running) {
            if (reverseTickets(ticketList)) {
                HashMap<Long, Integer> ticketUploadStats = new HashMap<>(ticketList.size());
                for (Ticket ticket : ticketList) {
                    ticket.setSentState(4);
                    ticketDb.updateTicket(ticket);
                    ticketUploadStats.put(ticket.getSdkTicket().getUid(), 4);
                }
                postTicketUploadEvent(ticketUploadStats);
            } else {
                int count = 0;
                List<Ticket> singleTicket = new ArrayList<>(1);
                while (count < ticketList.size()) {
                    singleTicket.clear();
                    Ticket ticket = ticketList.get(count);
                    singleTicket.add(ticket);
                    HashMap<Long, Integer> ticketUploadStats = new HashMap<>(1);
                    if (reverseTickets(singleTicket)) {
                        ticket.setSentState(4);
                        ticketDb.updateTicket(ticket);
                        ticketUploadStats.put(ticket.getSdkTicket().getUid(), 4);
                    } else {
                        ticket.setSentState(8);
                        ticketDb.updateTicket(ticket);
                        ticketUploadStats.put(ticket.getSdkTicket().getUid(), 8);
                    }
                    postTicketUploadEvent(ticketUploadStats);
                    SystemClock.sleep(5000);
                    count++;
                }
            }
        }
    }

    /*
   * 上传优惠码
   * */
    public boolean uploadCoupons() {
        // Each coupon with sendState 0 is sent on its own and marked 1 only on success; failures
        // keep 0 and are tried again on the next pass. The method returns true whatever happens.
        List<SdkCreateCoupon> couponList = couponDb.queryCoupons("sendState=?", new String[]{"0"});
        if (couponList.size() > 0) {
            for (SdkCreateCoupon coupon : couponList) {
                if (uploadCoupon(coupon)) {
                    coupon.setSendState(1);
                    CouponDao.getInstance().updateCoupon(coupon);
                }
            }
        }
        return true;
    }

    /**
     * Sends every handover with status 0. uploadHandover marks status 1 on success, so failed ones
     * come back on the next pass.
     */
    private void uploadHandovers() {
        List<SdkHandover> handoverList = handoverDb.queryHandovers("status=?", new String[]{"0"});

        if (handoverList.size() > 0) {
            for (SdkHandover handover : handoverList) {
                uploadHandover(handover);
            }
        }
    }

    /**
     * Sends at most one batch of state-6 tickets per pass of run(), followed by a 100 ms pause;
     * the rest wait for later passes.
     */
    private void uploadRetryTickets() {
        if (ticketDb.countBySentState(6) > 0) {
            uploadTicketsByState(6);
            SystemClock.sleep(100);
        }
    }

    /**
     * Sends all stored operation logs in one request and deletes them one by one only after result
     * 1; on any other result they stay for the next pass. Returns false when there is nothing to
     * send.
     */
    private boolean uploadOperateLogs() {
        List<OperateLog> oplogs = OperateLogDb.getInstance().queryOperateLogs();
        AppLogger.debug("sendOperateLog...........check...");
        int uploadResult = 0;

        if (oplogs != null && oplogs.size() > 0) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/addOperateLogs");
            // The common parameters are put in here and added again by postAndWait.
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("operateLogs", LogUtil.toJsonString(oplogs));
            map.put("applyErrorReceive", 1);
            uploadResult = postAndWait(url, map, 30000);

            if (uploadResult == 1) {
                for (int i = 0; i < oplogs.size(); i++) {
                    OperateLogDb.getInstance().deleteOperateLog(oplogs.get(i));
                }
            }
        }

        return (uploadResult == 1);
    }

    private void uploadHangOrdersAndRecords() {
        // When uploads are disabled, logs, hang orders and hang-order operations are all skipped
        // for this pass.
        if (ViewUtils.isUploadDisabled()) {
            return;
        }

        uploadOperateLogs();

        ArrayList<HangOrderRecord> hangOrderRecords = HangOrderDb.getInstance().queryHangOrders("status=?", new String[]{"0"});
        if (ListUtils.isNotEmpty(hangOrderRecords)) {
            for (HangOrderRecord hangOrderRecord : hangOrderRecords) {
                uploadHangOrder(hangOrderRecord);
            }
        }

        // Operation records are read with no filter, so every stored record is tried on each pass
        // until a success deletes it.
        ArrayList<OperateDtoRecord> records = OperateDtoDb.getInstance().queryOperateDtos(null, null);
        if (ListUtils.isNotEmpty(records)) {
            for (OperateDtoRecord operateDtoRecord : records) {
                uploadOperateRecord(operateDtoRecord);
            }
        }
    }

    @Override
    public void run() {
        // The second condition lets an older thread leave once start() has made a newer thread the
        // worker.
        while (running && worker == Thread.currentThread()) {
            if (NetworkUtil.isNetworkAvailable()) {
                // Type 2 lowers batchSize to 5 for every later batch of this instance.
                if (NetworkUtil.getNetworkType() == 2) {
                    batchSize = 5;
                }

                // Each step blocks on its own requests, and most wait up to 30 s, so one pass can
                // take far longer than the 3 s pause between passes.
                uploadPendingTickets();
                retryReversedTickets();
                uploadCoupons();
                uploadHandovers();
                uploadRetryTickets();
                uploadHangOrdersAndRecords();
            } else {
                // While offline, the ticket being checked is marked 9 at once unless it is already
                // uploaded (0, 4 or 5). This repeats every 3 s until the network returns.
                AppLogger.debug("DataUploaderFun currentCheckTicketUid = " + currentCheckTicketUid);
                if (currentCheckTicketUid > 0) {
                    List<Ticket> ticketList = TicketDao.getInstance().queryTickets("uid=?", new String[]{currentCheckTicketUid + ""});
                    AppLogger.debug("tickets = " + ticketList);
                    if (ticketList.size() > 0) {
                        for (Ticket ticket : ticketList) {
                            if (ticket.getSentState() != 0 && ticket.getSentState() != 4 && ticket.getSentState() != 5) {
                                ticket.setSentState(9);
                                ticketDb.updateTicket(ticket);
                                HashMap<Long, Integer> ticketUploadStats = new HashMap<>(1);
                                ticketUploadStats.put(ticket.getSdkTicket().getUid(), 9);
                                postTicketUploadEvent(ticketUploadStats);
                                LogUtil.logError("单据上传网络出错");
                            }
                        }
                    }
                }
            }
            // Pauses between passes, both online and offline. An interrupt is only printed, and
            // the loop goes on.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 4 after a 5 s pause when there is no network. Otherwise it returns the code from
     * postAndWait, with the batch under the key "tickets" and a 30 s timeout.
     */
    private int postTicketsRequest(List<SdkTicketAdd> ticketAdds) {
        if (!NetworkUtil.isNetworkAvailable()) {
            AppLogger.debug("EEEEE NONET");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 4;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tickets", ticketAdds);
        return postAndWait(ApiConfig.ticketUploadUrl, map, 30000);
    }

    /**
     * Sends one reversal item per ticket in a single request and returns true only on result 1.
     * With no network it returns false after a 5 s pause.
     */
    private boolean reverseTickets(List<Ticket> tickets) {
        if (!NetworkUtil.isNetworkAvailable()) {
            AppLogger.debug("EEEEE NONET");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        boolean success = true;
        List<SdkReverTicketItem> reverTickets = new LinkedList<>();
        for (Ticket ticket : tickets) {
            SdkReverTicketItem reverTicket = new SdkReverTicketItem();
            reverTicket.setTicketUid(ticket.getSdkTicket().getUid());
            Long reverCashierUid = ticket.getReverCashierUid();
            // A missing reversal cashier (null or 0) falls back to the ticket's own cashier. A
            // null or empty reversal time becomes the current time, and a null remark becomes an
            // empty string.
            if (reverCashierUid == null || reverCashierUid == 0) {
                reverCashierUid = ticket.getSdkTicket().getSdkCashier().getUid();
            }
            reverTicket.setCashierUid(reverCashierUid);

            String reverTime = ticket.getReverTime();
            if (reverTime == null || reverTime.equals("")) {
                reverTime = DateUtils.getCurrentDateTime();
            }
            reverTicket.setReverTime(reverTime);

            String reverRemark = ticket.getReverRemark();
            if (reverRemark == null) {
                reverRemark = "";
            }
            reverTicket.setRemark(reverRemark);
            reverTickets.add(reverTicket);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("reverTicketItems", reverTickets);
        int getUploadResult = postAndWait(ApiConfig.buildAuthUrl("auth/tickets/reverse/v2"), map, 30000);


        // 同时刷新会员信息
        success = (getUploadResult == 1);
        if (success) {
            // After a successful reversal, the logged-in member, if there is one, is refreshed
            // asynchronously; the return value does not wait for the refresh.
            if (RamStatic.loginData != null && RamStatic.loginData.loginInfo != null && RamStatic.loginData.loginInfo.loginMember != null) {
                String memberUid = String.valueOf(RamStatic.loginData.loginInfo.loginMember.getUid());
                CouponConverter.refreshCustomer(memberUid, PosApplication.getInstance(), new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        // A returned customer replaces the member in RamStatic, and a
                        // CustomerEvent of type 13 notifies listeners; a null result changes
                        // nothing.
                        SdkCustomer customer = (SdkCustomer) respondData.getResult();
                        if (customer != null) {
                            RamStatic.loginData.loginInfo.loginMember = customer;
                            CustomerEvent event = new CustomerEvent();
                            event.setType(13);
                            BusProvider.getInstance().post(event);
                            AppLogger.debug("lll----->会员刷新成功");
                        }
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        AppLogger.debug("lll------->会员数据刷新异常" + respondData.getAllErrorMessage());
                    }
                });
            }
        }
        return success;
    }

    /*
  * 上传优惠码
  * */
    private boolean uploadCoupon(SdkCreateCoupon coupon) {
        boolean success = false;
        int networkType = NetworkUtil.getNetworkType();
        // Only network types 1 and 2 are tried. Any other type returns false without a request,
        // and the coupon stays at sendState 0.
        if (networkType == 2 || networkType == 1) {
            Map<String, Object> map = new HashMap<>();
            map.putAll(ViewUtils.toParamMap(coupon));
            int getUploadResult = postAndWait(ApiConfig.buildAuthUrl("auth/promotioncouponcode/add/"), map, 30000);
            success = (getUploadResult == 1);
        } else {
            AppLogger.debug("EEEEE NONET");
        }
        return success;
    }

    /**
     * Action 0 replays a cashier sign-in with job number, password and start time; any other
     * action sends a handover with cash amounts and times. Only network types 1 and 2 are tried.
     */
    private boolean uploadHandover(SdkHandover handover) {
        boolean success = false;
        int networkType = NetworkUtil.getNetworkType();
        if (networkType == 2 || networkType == 1) {
            Map<String, Object> map = new HashMap<>();
            int getUploadResult = -1;
            if (handover.getAction() == 0) {
                map.put("edition", RamStatic.getEdition());
                map.put("cashierJobNumber", handover.getJobNumber());
                map.put("cashierPassword", handover.getPassword());
                map.put("loginDatetime", handover.getStartDatetime());
                getUploadResult = postAndWait(ApiConfig.buildAuthUrl("auth/pad/cashier/signin/"), map, 30000);
                if (getUploadResult == 1) {
                    success = true;
                }
            } else {
                map.put("cashierUid", handover.getCashierUid());
                map.put("revolvingAmount", handover.getRevolvingAmount());
                map.put("startDatetime", handover.getStartDatetime());
                map.put("endDatetime", handover.getEndDatetime());

                // For a blind handover, the real cash from the cashier data is sent as a single
                // CashierInputAmount of type 1.
                if (handover.getCashierData() != null && handover.getCashierData().isBlindHandover()) {
                    CashierInputAmount cashierInputAmount = new CashierInputAmount(1, handover.getCashierData().getRealCash());
                    List<CashierInputAmount> cashierInputAmounts = new ArrayList<>(1);
                    cashierInputAmounts.add(cashierInputAmount);
                    map.put("cashierInputAmount", cashierInputAmounts);
                }
                getUploadResult = postAndWait(ApiConfig.buildAuthUrl("auth/pad/cashier/handover/"), map, 30000);
                if (getUploadResult == 1) {
                    success = true;
                }
            }

            // Status 1 keeps the record out of the next status-0 query; failures leave it for a
            // later pass.
            if (success) {
                HandoverDb.getInstance().updateStatus(handover.getId(), 1);
            }
        } else {
            AppLogger.debug("EEEEE NONET");
        }

        return success;
    }

    /**
     * Blocks until the response arrives or the timeout passes, and folds the result into a code: 1
     * for success, 2 or 3 for rejected requests, 0 for any exception. As a side effect, the
     * caller's map gains the common parameters.
     */
    private int postAndWait(String url, Map<String, Object> map, int timeout) {
        // 日志中不输出收银员密码
        Map<String, Object> logMap = new HashMap<>(map);
        if (logMap.containsKey("cashierPassword")) {
            logMap.put("cashierPassword", "***");
        }
        AppLogger.debug("getUploadResult url = " + url + ", map = " + JsonUtil.getInstance().toJson(logMap));
        // Added after the log copy is made, so the common parameters never appear in the debug
        // line.
        map.putAll(ApiConfig.commonParams);
        // The future receives the parsed response, and the tag lets a failure cancel the request
        // below.
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest3 request = new ApiRequest3(url, map, null, future, RamStatic.loginAccount.getValririoTocken().getAccessToken());
        request.setTag("DataUploader");
        PosApplication.getRequestQueue().add(request);
        try {
            ApiRespondData respondData = (ApiRespondData) future.get(timeout, TimeUnit.MILLISECONDS);
            AppLogger.debug("XXXX getUploadResult.respondData = " + JsonUtil.getInstance().toJson(respondData));

            // Some rejections count as success: an empty error message, or one containing any of
            // the listed duplicate-order or coupon phrases. Such rows are marked as sent and not
            // retried. An exact request-parameter message gives 2, an exact frequent-call message
            // gives 3, and anything else, including a null message, gives 2.
            if (respondData.isSuccess()) {
                return 1;
            } else {
                String errorMessage = respondData.getAllErrorMessage();
                if (errorMessage != null) {
                    if (errorMessage.equals("") || errorMessage.contains("订单重复") || errorMessage.contains("优惠券失效")
                            || errorMessage.contains("优惠券已停用") || errorMessage.contains("优惠券号不足") || errorMessage.contains("优惠券号已经存在")) {
                        return 1;
                    } else if (errorMessage.equals("请求参数错误")) {
                        return 2;
                    } else if (errorMessage.equals("频繁调用")) {
                        return 3;
                    }
                }
                return 2;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through an exception, including the timeout. It cancels every queued
        // request tagged "DataUploader", not just this one.
        PosApplication.getRequestQueue().cancelAll("DataUploader");
        return 0;
    }

    /**
     * Subscribers receive a map from ticket uid to the state just written.
     */
    private void postTicketUploadEvent(HashMap<Long, Integer> ticketUploadStats) {
        TicketUploadEvent ticketUploadEvent = new TicketUploadEvent(ticketUploadStats);
        BusProvider.getInstance().post(ticketUploadEvent);
    }

    /**
     * Sends each queued case-product request on its own with a 30 s wait, and success deletes it.
     * An error with no Volley error and a code from 5011 to 5016 also deletes it and, when the
     * server returned data, passes those responses to CaseProductSync. Other errors and exceptions
     * keep the request for a later call.
     */
    public void uploadCaseProducts() {
        List<SdkCaseProductRequest> sdkCaseProductRequestList = CaseProductDb.getInstance().queryCaseProducts(null, null);
        for (SdkCaseProductRequest request : sdkCaseProductRequestList) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/product/unPackByNeedStock");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("unPackUid", request.getUnPackUid());
            map.put("caseItemProductUid", request.getCaseItemProductUid());
            map.put("atLeastNeedCaseItemProductStock", request.getAtLeastNeedCaseItemProductStock());
            map.put("createTime", request.getCreateTime());
            map.put("caseProductItemRuleUId", request.getCaseProductItemRuleUId());
            // The response body is parsed as an array of SdkCaseProductResponse, which the error
            // branch below reads.
            Class resClass = SdkCaseProductResponse[].class;
            RequestFuture uploadResult = RequestFuture.newFuture();
            ApiRequest3 apiRequest = new ApiRequest3(url, map, resClass, uploadResult, RamStatic.loginAccount.getValririoTocken().getAccessToken());
            // Unlike postAndWait, this request sets the default retry policy, and no tag is set
            // here.
            apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            PosApplication.getRequestQueue().add(apiRequest);
            try {
                ApiRespondData respondData = (ApiRespondData) uploadResult.get(30000, TimeUnit.MILLISECONDS);
                if (respondData.isSuccess()) {
                    CaseProductDb.getInstance().deleteCaseProduct(request);
                    AppLogger.log("chl", "CaseForOffline 删除成功");
                } else {
                    if (respondData.getVolleyError() == null) {
                        int errorCode = respondData.getErrorCode();
                        AppLogger.log("chl", "errorCOde >>> " + errorCode);

                        if (errorCode == 5011
                                || errorCode == 5012
                                || errorCode == 5013
                                || errorCode == 5014
                                || errorCode == 5015
                                || errorCode == 5016) {
                            CaseProductDb.getInstance().deleteCaseProduct(request);
                            AppLogger.log("chl", "CaseForOffline 删除成功");


                            if (respondData.getResult() != null) {
                                SdkCaseProductResponse[] responses = (SdkCaseProductResponse[]) respondData.getResult();
                                ArrayList<SdkCaseProductResponse> sdkCaseProductResponses = new ArrayList<>(Arrays.asList(responses));

                                if (ListUtils.isNotEmpty(sdkCaseProductResponses)) {
                                    CaseProductSync.syncCaseProducts(sdkCaseProductResponses);
                                }
                            }
                        }

                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends one hang order with a 10 s timeout. Result 1 sets status 1 and result 2 sets status 2,
     * and either keeps the order out of the next status-0 query. Any other code leaves status 0,
     * so the order is sent again.
     */
    private boolean uploadHangOrder(HangOrderRecord hangOrderRecord) {
        int uploadResult = -1;

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/addHangOrder");
        Map<String, Object> map = new HashMap<>(2);
        map.put("hangOrder", hangOrderRecord);
        AppLogger.debug("uploadHangOrderRecord url = " + url + ", map = " + JsonUtil.getInstance().toJson(map));
        map.putAll(ApiConfig.commonParams);
        uploadResult = postAndWait(url, map, 10000);

        if (uploadResult == 1) {
            HangOrderDb.getInstance().updateStatus(hangOrderRecord.getUid(), 1);
        } else if (uploadResult == 2) {
            HangOrderDb.getInstance().updateStatus(hangOrderRecord.getUid(), 2);
        }

        return (uploadResult == 1);
    }

    /**
     * Type 0 cancels a whole hang order and type 1 a single item, each with a 10 s timeout.
     * Records that fail stay stored and are sent again on the next pass.
     */
    private boolean uploadOperateRecord(OperateDtoRecord operateDtoRecord) {
        int uploadResult = -1;
        String url = null;
        int operateDtoType = operateDtoRecord.getType();
        if (operateDtoType == 0) {
            url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/cancelHangOrder");
        } else if (operateDtoType == 1) {
            url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/cancelHangOrderItem");
        }

        Map<String, Object> map = new HashMap<>(2);
        map.put("operateDto", operateDtoRecord);
        AppLogger.debug("getUploadOperateRecord url = " + url + ", map = " + JsonUtil.getInstance().toJson(map));
        map.putAll(ApiConfig.commonParams);
        uploadResult = postAndWait(url, map, 10000);

        // On success, a type-0 record removes every record of that hang order and the hang order
        // itself. A type-1 record removes only itself, and the hang order is deleted only when
        // RamStatic.hangReceipts holds no HangReceipt with that uid.
        if (uploadResult == 1) {
            if (operateDtoType == 0) {
                OperateDtoDb.getInstance().deleteByHangOrderUid(operateDtoRecord.getHangOrderUid());
                HangOrderDb.getInstance().deleteHangOrder(operateDtoRecord.getHangOrderUid());
            } else if (operateDtoType == 1) {
                OperateDtoDb.getInstance().deleteOperateDto(operateDtoRecord);

                boolean hasReceipt = false;
                for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                    if (hangReceipt.getUid() == operateDtoRecord.getHangOrderUid()) {
                        hasReceipt = true;
                        break;
                    }
                }
                if (!hasReceipt) {
                    HangOrderDb.getInstance().deleteHangOrder(operateDtoRecord.getHangOrderUid());
                }

            }
        }

        return (uploadResult == 1);
    }
}
