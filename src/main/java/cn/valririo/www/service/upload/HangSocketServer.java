/*
 * Serves hang-order jobs over TCP. Each connection carries one length-prefixed JSON request and
 * gets at most one length-prefixed JSON reply. start binds the port and starts a thread whose run
 * loop handles one accepted socket at a time, until stop clears the flag and closes the listener.
 * handleConnection refuses jobs that hasConflictingReceipt ties to receipts pending in the login
 * data and sends ticket jobs through buildTicketRespond. It applies item, serving, deletion and
 * table-exchange jobs to the shared state in RamStatic, HangReceiptPrinter and
 * ProductCacheManager. Handled jobs are answered by writeRespond and then announced through
 * postHangEvent.
 */
package cn.valririo.www.service.upload;

import android.content.Context;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.database.ProductCacheManager;
import cn.valririo.www.database.RestaurantTableDao;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.anim.ByteUtil;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.HangTableExchange;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.mo.SocketHangTableExchange;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.checkout.CheckoutBasketManager;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.garravan.valririo.checkout.discount.DiscountResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Connections are handled one at a time on the thread that start launches. Jobs from this server
 * therefore never edit the shared receipt and table state at the same moment as each other.
 */
public class HangSocketServer implements HangServer, Runnable {

    /**
     * These fields are static, so each new instance overwrites them with texts read from its own
     * context. hangAccountError is the message sent back when a ticket's account differs from the
     * logged-in account.
     */
    public static String hangPhoneHostError;
    public static String hangAccountError;

    /**
     * Created in start and closed in stop. Closing it is what unblocks the accept call in
     * handleConnection, so that run can see the cleared flag.
     */
    private ServerSocket serverSocket;
    /**
     * Taken from TokenStore when a value is stored there, otherwise a fixed default.
     */
    private int port;
    /**
     * Checked by run before each accept. stop clears it and start sets it again, so a stopped
     * server can be started again.
     */
    private boolean running = true;
    /**
     * One Gson serves both directions. It parses each request several times (as HangJob and then
     * as the job's own class) and it serializes every reply.
     */
    private final Gson GSON = JsonUtil.getInstance();
    private Context context;


    /**
     * The context must stay usable for the whole life of the server, because handlers read further
     * string resources from it while building almost every reply.
     */
    public HangSocketServer(Context context) {
        this.context = context;
        hangPhoneHostError = context.getString(R.string.hang_phone_host_error);
        hangAccountError = context.getString(R.string.hang_account_error);
    }

    /**
     * Loops until stop clears running. Each pass blocks inside accept, so the loop advances once
     * per client connection rather than spinning.
     */
    @Override
    public void run() {
        while (running) {
            handleConnection();
        }
    }

    /**
     * Reads the configured port, binds the listening socket, and only then starts the accept
     * thread. If binding fails, for example because the port is already taken, the exception is
     * logged and no thread is started.
     */
    @Override
    public void start() {
        running = true;

        String hangToken = TokenStore.getHangServerPort();

        // An empty stored value selects the default port. Any other value must parse as an int, so
        // "9400" gives port 9400. A non-numeric value makes parseInt throw before any socket is
        // bound, since this step is outside the try.
        if (!hangToken.equals("")) {
            port = Integer.parseInt(hangToken);
        } else {
            port = 9315;
        }

        try {
            serverSocket = new ServerSocket(port);

            // The new thread runs this object's run method, so it shares serverSocket and running
            // with start and stop.
            Thread serverThread = new Thread(this);
            serverThread.start();
        } catch (IOException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Clears the flag first and then closes the listener. The blocked accept then throws,
     * handleConnection logs the exception and returns, and run sees running is false and exits.
     * Without the close, the thread would stay blocked until the next client connected.
     */
    @Override
    public void stop() {
        running = false;

        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * 判断任务是否涉及登录数据中缓存的挂单
     */
    private boolean hasConflictingReceipt(String str) {
        // Stays false unless a branch below returns early. The method returns true at the first
        // pending receipt that matches the job.
        boolean result = false;
        // Comparisons happen only when the login data holds pending receipts. With none, every job
        // passes this check.
        if (ListUtils.isNotEmpty(RamStatic.loginData.pendingHangReceipts)) {
            // Scans a copy, so changes to the shared login list during the scan cannot disturb the
            // iteration.
            List<HangReceipt> hangReceipts = new ArrayList<>(RamStatic.loginData.pendingHangReceipts);

            // The text is parsed once as HangJob to read its type, then again as the class for
            // that type. Types other than 2, 4, 5 and 6 fall through and never conflict.
            switch (GSON.fromJson(str, HangJob.class).getType()) {
                case 2: {
                    HangTicket singleTicket = GSON.fromJson(str, HangTicket.class);

                    // In numbering mode a ticket clashes by mark number: a ticket with markNO "12"
                    // conflicts with a pending receipt whose markNO is "12". In the other modes it
                    // clashes by sameId.
                    if (singleTicket.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
                        String markNO = singleTicket.getSdkSocketOrder().getMarkNO();
                        if (markNO != null) {
                            for (HangReceipt hangReceipt : hangReceipts) {
                                if (markNO.equals(hangReceipt.getMarkNO())) {
                                    return true;
                                }
                            }
                        }
                    } else {
                        // A sameId of 0 counts as unset and is never compared.
                        long sameId = singleTicket.getSdkSocketOrder().getSameId();
                        if (sameId != 0) {
                            for (HangReceipt hangReceipt : hangReceipts) {
                                if (sameId == hangReceipt.getSameId()) {
                                    return true;
                                }
                            }
                        }
                    }

                    break;
                }
                case 4: {
                    // Item changes clash when any single change targets a pending receipt through
                    // that receipt's uid.
                    HangItemChange hangItemChange = GSON.fromJson(str, HangItemChange.class);
                    List<SocketHangItemChange> socketHangItemChanges = hangItemChange.getSocketHangItemChanges();
                    for (SocketHangItemChange socketHangItemChange : socketHangItemChanges) {
                        long hangOrderUid = socketHangItemChange.getHangOrderUid();
                        for (HangReceipt hangReceipt : hangReceipts) {
                            if (hangReceipt.getUid() == hangOrderUid) {
                                return true;
                            }
                        }
                    }

                    break;
                }
                case 5: {
                    // Deletion ids are compared against each pending receipt's sameId, not against
                    // its uid.
                    HangOrderDel hangOrderDel = GSON.fromJson(str, HangOrderDel.class);
                    List<Long> deleteReceiptUids = hangOrderDel.getDeleteReceiptUids();
                    for (long deleteReceiptUid : deleteReceiptUids) {
                        for (HangReceipt hangReceipt : hangReceipts) {
                            if (hangReceipt.getSameId() == deleteReceiptUid) {
                                return true;
                            }
                        }
                    }

                    break;
                }
                case 6: {
                    // A table exchange clashes when either the source or the target table appears
                    // on any pending receipt. A null request or a null payload skips the check.
                    HangTableExchange hangTableExchange = GSON.fromJson(str, HangTableExchange.class);

                    if (hangTableExchange != null) {
                        SocketHangTableExchange socketHangTableExchange = hangTableExchange.getSocketHangTableExchange();

                        if (socketHangTableExchange != null) {
                            long fromTableUid = socketHangTableExchange.getFromTableUid();
                            long toTableUid = socketHangTableExchange.getToTableUid();

                            for (HangReceipt hangReceipt : hangReceipts) {
                                List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
                                for (SdkRestaurantTable table : tables) {
                                    long sdkTableUid = table.getUid();
                                    if (sdkTableUid == fromTableUid || sdkTableUid == toTableUid) {
                                        return true;
                                    }
                                }
                            }
                        }

                    }

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Serves exactly one request on one accepted socket, and the finally block always closes that
     * socket. Returns true when a non-conflicting job produced a reply, even if the reply's status
     * is fail. Returns false on conflicts, short or empty frames, a null ticket, and every caught
     * failure.
     */
    private boolean handleConnection() {
        boolean res = true;
        Socket hangSocket = null;
        InputStream inputStream = null;
        DataInputStream dataInput = null;
        OutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        // Declared outside the try so that the generic catch can copy the ticket's type into its
        // error reply. It stays null for every job type other than 0, 1 and 2.
        HangTicket ticket = null;

        try {
            // Blocks until a client connects, or until stop closes the listener and makes this
            // call throw.
            hangSocket = serverSocket.accept();
            // Each read waits at most 20 seconds. A silent client then causes
            // SocketTimeoutException, which is an IOException, and the connection closes without a
            // reply.
            hangSocket.setSoTimeout(20000);

            inputStream = hangSocket.getInputStream();
            outputStream = hangSocket.getOutputStream();

            dataOutputStream = new DataOutputStream(outputStream);
            dataInput = new DataInputStream(inputStream);
            byte[] lenBuffer = new byte[4];
            // The 4-byte length prefix is taken with a single read call. Processing continues only
            // when that call returns all four bytes. Otherwise res becomes false and the socket
            // closes with no reply.
            if (dataInput.read(lenBuffer, 0, 4) == 4) {
                AppLogger.log("HostFun messageLenAddress = " + lenBuffer);
                for (int i = 0; i < lenBuffer.length; i++) {
                    AppLogger.log("messageLenAddress = " + (int) lenBuffer[i]);
                }
                // ByteUtil.bytesToInt turns the prefix into the body length. writeRespond uses
                // ByteUtil.getBytes to build the matching prefix on replies.
                int LL = ByteUtil.bytesToInt(lenBuffer);
                AppLogger.log("HostFun dataLength = " + LL);

                // A zero or negative length ends the exchange without a reply. Large lengths are
                // allocated as given, and a failed allocation is caught below as OutOfMemoryError.
                if (LL > 0) {
                    byte[] dataBody = new byte[LL];
                    int hadRead = 0;
                    // Reads in a loop because one read can return fewer bytes than requested. For
                    // LL = 1000, a first read of 600 leaves needRead = 400 at offset 600. A return
                    // of -1 means the peer closed early and becomes an EOFException.
                    while (true) {
                        if (hadRead == LL) {
                            break;
                        } else {
                            int needRead = LL - hadRead;
                            int readCount = dataInput.read(dataBody, hadRead, needRead);
                            if (readCount < 0) {
                                throw new EOFException();
                            }
                            hadRead += readCount;
                        }
                    }

                    // The request body is decoded with the platform default charset, while
                    // writeRespond encodes replies explicitly as UTF-8.
                    String data = new String(dataBody);
                    AppLogger.log("DDDDDDD HostFun data = " + data);

                    // Only the type is needed to pick a branch. The action, markNO and version
                    // type that conflict and non-ticket replies echo back also come from this
                    // object.
                    HangJob hangJob = GSON.fromJson(data, HangJob.class);
                    int type = hangJob.getType();

                    // A job that touches a receipt still pending in the login data is refused
                    // before any state changes, and its event carries sameId 0.
                    if (hasConflictingReceipt(data)) {
                        SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
                        socketHangReceiptRespond.setAccount(RamStatic.valririoAccount.getAccount());
                        socketHangReceiptRespond.setHangAction(hangJob.getHangAction());
                        socketHangReceiptRespond.setMarkNO(hangJob.getMarkNO());
                        socketHangReceiptRespond.setVersionType(hangJob.getVersionType());
                        socketHangReceiptRespond.setType(type);
                        socketHangReceiptRespond.setMessage(context.getString(R.string.hang_handle_error));
                        socketHangReceiptRespond.setStatus("fail");
                        writeRespond(socketHangReceiptRespond, dataOutputStream);
                        postHangEvent(socketHangReceiptRespond, 0);
                        res = false;
                    } else {
                        // Types 0, 1 and 2 are ticket jobs and are validated by
                        // buildTicketRespond. Type 0 leads to HangReceiptPrinter.addHangReceipt,
                        // and type 2 leads to appendHangReceipt.
                        if (type == 0 || type == 2 || type == 1) {
                            SocketHangReceiptRespond hangReceiptRespond;

                            ticket = GSON.fromJson(data, HangTicket.class);

                            if (ticket != null) {
                                // Validation happens before any change. A receipt is added (type
                                // 0) or appended to (type 2) only when the reply status is exactly
                                // "success". Type 1 changes nothing.
                                hangReceiptRespond = buildTicketRespond(ticket);

                                if (type == 0) {
                                    if (hangReceiptRespond.getStatus().equals("success")) {
                                        HangReceiptPrinter.addHangReceipt(ticket.getSdkSocketOrder());
                                    }
                                } else if (type == 2) {
                                    if (hangReceiptRespond.getStatus().equals("success")) {
                                        HangReceiptPrinter.appendHangReceipt(ticket.getSdkSocketOrder());
                                    }
                                }

                                writeRespond(hangReceiptRespond, dataOutputStream);

                                // The event is posted only after the reply has been written. It
                                // carries the order's sameId, or 0 when the ticket has no order.
                                if (ticket.getSdkSocketOrder() != null) {
                                    postHangEvent(hangReceiptRespond, ticket.getSdkSocketOrder().getSameId());
                                } else {
                                    postHangEvent(hangReceiptRespond, 0);
                                }

                                res = true;
                            } else {
                                res = false;
                            }

                        } else {
                            // Defaults to 0. The item, serving and delete branches set it to tell
                            // event listeners which order changed.
                            long sameId = 0;

                            // Common reply skeleton that echoes the account, action, markNO,
                            // version type and type. Each branch below adds its own status,
                            // message and payload.
                            SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
                            socketHangReceiptRespond.setAccount(RamStatic.valririoAccount.getAccount());
                            socketHangReceiptRespond.setHangAction(hangJob.getHangAction());
                            socketHangReceiptRespond.setMarkNO(hangJob.getMarkNO());
                            socketHangReceiptRespond.setVersionType(hangJob.getVersionType());
                            socketHangReceiptRespond.setType(type);

                            if (type == 4) {//修改item的数量
                                // Each change names an order by hangOrderUid and an item by
                                // hangOrderItemUid. Every matching receipt in
                                // RamStatic.hangReceipts, and every matching product inside it, is
                                // processed.
                                HangItemChange hangItemChange = GSON.fromJson(data, HangItemChange.class);
                                List<SocketHangItemChange> socketHangItemChanges = hangItemChange.getSocketHangItemChanges();
                                // Set as soon as a named item is found, even when its quantity and
                                // price turn out unchanged. A job that changes nothing therefore
                                // still reports success.
                                boolean itemHandled = false;
                                // Collects receipts whose last product was removed. They are
                                // deleted only after all changes are applied, not during the scan.
                                List<HangReceipt> deleteReceipts = new ArrayList<>();
                                // This basket manager is used only to reprice the related receipts
                                // after a change.
                                CheckoutBasketManager basketManager = CheckoutBasketManager.instanceOf(2);
                                for (SocketHangItemChange socketHangItemChange : socketHangItemChanges) {
                                    for (int j = 0; j < RamStatic.hangReceipts.size(); ++j) {
                                        HangReceipt hangReceipt = RamStatic.hangReceipts.get(j);

                                        long hangOrderUid = socketHangItemChange.getHangOrderUid();
                                        AppLogger.log("KKKKK hangOrderUid = " + hangOrderUid);

                                        if (hangReceipt.getUid() == hangOrderUid) {
                                            // Holds the sum of the related receipts' amounts
                                            // before the change. The new discounted total minus
                                            // this sum gives the difference that is applied to the
                                            // tables.
                                            BigDecimal diffAmount = BigDecimal.ZERO;
                                            List<Product> allProducts = new ArrayList<>(16);
                                            List<HangReceipt> handleHangReceipts = new ArrayList<>(4);

                                            List<Product> products = hangReceipt.getProducts();
                                            for (int k = 0; k < products.size(); ++k) {
                                                Product product = products.get(k);

                                                if (product.getHangItemUid() == socketHangItemChange.getHangOrderItemUid()) {
                                                    BigDecimal originAmount = product.getAmount();

                                                    // The unit price is derived rather than stored: an
                                                    // amount of 30 over a qty of 3 gives 10.000000000 at
                                                    // scale 9. A stored qty of zero makes divide throw
                                                    // ArithmeticException, which ends in the generic
                                                    // error reply.
                                                    BigDecimal originUnitPrice = originAmount.divide(product.getQty(), 9, BigDecimal.ROUND_HALF_UP);
                                                    // compareTo ignores scale, so a sent price of 10
                                                    // equals 10.000000000. A change that repeats the
                                                    // current quantity and unit price therefore skips
                                                    // all repricing.
                                                    if (socketHangItemChange.getQuantity().compareTo(product.getQty()) != 0
                                                            || socketHangItemChange.getPrice().compareTo(originUnitPrice) != 0) {

                                                        // A quantity of zero means the item is removed.
                                                        if (socketHangItemChange.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                                                            // With no restaurant areas (numbering mode), the
                                                            // related receipts are those sharing this markNO,
                                                            // compared case-insensitively, including this
                                                            // receipt itself. In table mode they are the list
                                                            // RamStatic.sameIdMap holds for the receipt's
                                                            // sameId.
                                                            if (!ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                                                                for (HangReceipt hangReceipt1 : RamStatic.hangReceipts) {
                                                                    if (hangReceipt1.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                                                                        handleHangReceipts.add(hangReceipt1);
                                                                    }
                                                                }
                                                            } else {
                                                                handleHangReceipts = RamStatic.sameIdMap.get(hangReceipt.getSameId());
                                                            }

                                                            // 所有相关挂单(包含挂单自己)的金额
                                                            for (HangReceipt handleReceipt : handleHangReceipts) {
                                                                // Pooling the products loses their receipt grouping,
                                                                // so each product is first tagged with the uid of
                                                                // the receipt it came from.
                                                                List<Product> receiptProducts = handleReceipt.getProducts();
                                                                for (Product sdkProduct : receiptProducts) {
                                                                    sdkProduct.setHangReceiptUid(handleReceipt.getUid());
                                                                    allProducts.add(sdkProduct);
                                                                }

                                                                diffAmount = diffAmount.add(handleReceipt.getAmount());
                                                            }

                                                            // The removed item leaves the pool before repricing.
                                                            // If it belonged to a group batch (groupBatchUId >
                                                            // 0), the remaining items of that batch get their
                                                            // group and batch uids set to 0.
                                                            allProducts.remove(product);
                                                            if (product.getGroupBatchUId() > 0) {
                                                                for (Product sdkProduct : allProducts) {
                                                                    if (sdkProduct.getGroupBatchUId() == product.getGroupBatchUId()) {
                                                                        sdkProduct.setGroupUid(0L);
                                                                        sdkProduct.setGroupBatchUId(0L);
                                                                    }
                                                                }
                                                            }

                                                            // The printer is told with change code 5 and the
                                                            // product cache entry is dropped before the
                                                            // receipt's own product list is edited.
                                                            HangReceiptPrinter.handleProductChange(hangReceipt, product, 5);
                                                            ProductCacheManager.getInstance().removeProduct(hangReceipt, product);

                                                            // Removing the only product would leave an empty
                                                            // receipt. In that case the whole receipt is queued
                                                            // for deletion and its product list is left as is.
                                                            if (products.size() == 1) {
                                                                deleteReceipts.add(hangReceipt);
                                                            } else {
                                                                products.remove(k);
                                                            }
                                                        } else {
                                                            AppLogger.log("KKKK product.amount = " + product.getAmount());
                                                            AppLogger.log("KKKK product.qty = " + product.getQty());
                                                            AppLogger.log("KKKK change.qty = " + socketHangItemChange.getQuantity());
                                                            AppLogger.log("KKKK hangReceipt.uid = " + hangReceipt.getUid());
                                                            AppLogger.log("KKKK product.hangReceiptUid = " + product.getHangReceiptUid());

                                                            // A new price becomes a manual discount relative to
                                                            // the product's sell price. A sell price of 20 and a
                                                            // price of 15 give 15 × NO_DISCOUNT / 20, which is
                                                            // 0.75 of NO_DISCOUNT at scale 9. A zero sell price
                                                            // keeps NO_DISCOUNT.
                                                            BigDecimal price = socketHangItemChange.getPrice();
                                                            BigDecimal originSellPrice = product.getSdkProduct().getSellPrice();
                                                            BigDecimal manualDiscount = NumberUtils.NO_DISCOUNT;
                                                            if (originSellPrice.compareTo(BigDecimal.ZERO) != 0) {
                                                                manualDiscount = price.multiply(NumberUtils.NO_DISCOUNT).divide(originSellPrice, 9, BigDecimal.ROUND_HALF_UP);
                                                            }

                                                            AppLogger.log("mamualDiscount = " + manualDiscount);

                                                            // Only a ratio different from NO_DISCOUNT is stored
                                                            // with type ITEM_MANUAL_DISCOUNT. A price equal to
                                                            // the sell price resets the product to NONE with
                                                            // NO_DISCOUNT.
                                                            if (manualDiscount.compareTo(NumberUtils.NO_DISCOUNT) != 0) {
                                                                product.setManualDiscount(manualDiscount);
                                                                List<DiscountType> discountTypes = new ArrayList<>(1);
                                                                discountTypes.add(DiscountType.ITEM_MANUAL_DISCOUNT);
                                                                product.setDiscountTypes(discountTypes);
                                                            } else {
                                                                product.setManualDiscount(NumberUtils.NO_DISCOUNT);
                                                                List<DiscountType> discountTypes = new ArrayList<>(1);
                                                                discountTypes.add(DiscountType.NONE);
                                                                product.setDiscountTypes(discountTypes);
                                                            }

                                                            // The new quantity is set in place on the receipt's
                                                            // product, so the pooled products gathered next
                                                            // already include it.
                                                            product.setQty(socketHangItemChange.getQuantity());

                                                            // Related receipts are gathered the same way as in
                                                            // the removal path, this time with the updated
                                                            // product still inside its receipt.
                                                            if (!ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                                                                for (HangReceipt hangReceipt1 : RamStatic.hangReceipts) {
                                                                    if (hangReceipt1.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                                                                        handleHangReceipts.add(hangReceipt1);
                                                                    }
                                                                }
                                                            } else {
                                                                handleHangReceipts = RamStatic.sameIdMap.get(hangReceipt.getSameId());
                                                            }
                                                            // 所有相关挂单(包含挂单自己)的金额
                                                            for (HangReceipt handleReceipt : handleHangReceipts) {
                                                                List<Product> receiptProducts = handleReceipt.getProducts();
                                                                for (Product sdkProduct : receiptProducts) {
                                                                    sdkProduct.setHangReceiptUid(handleReceipt.getUid());
                                                                    allProducts.add(sdkProduct);
                                                                }

                                                                diffAmount = diffAmount.add(handleReceipt.getAmount());
                                                            }
                                                        }

                                                        // Both paths meet here. The pooled products are
                                                        // arranged and priced together for the receipt's
                                                        // customer, and the result is compared with the old
                                                        // total. Related receipts worth 100 that now price
                                                        // at 85 give diff = -15.
                                                        allProducts = HangReceiptPrinter.arrangeProducts(allProducts);
                                                        DiscountResult discountResult = basketManager.calculateDiscount(allProducts, hangReceipt.getSdkCustomer(), false);
                                                        BigDecimal toTotalAmount = discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
                                                        BigDecimal diff = toTotalAmount.subtract(diffAmount);
                                                        // updateReceipts receives the related receipts, the
                                                        // edited product and the applied discount result.
                                                        // The product it returns is the one reported and
                                                        // cached just below.
                                                        Product changedProduct = HangReceiptPrinter.updateReceipts(handleHangReceipts, product, HangReceiptPrinter.applyDiscountResult(discountResult, allProducts));

                                                        // For a removal, the printer and cache were already
                                                        // updated above. Here only a real change is
                                                        // reported, with change code 2, and written to the
                                                        // cache.
                                                        if (socketHangItemChange.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                                                            HangReceiptPrinter.handleProductChange(hangReceipt, changedProduct, 2);
                                                            ProductCacheManager.getInstance().updateProduct(hangOrderUid, changedProduct);
                                                        }

                                                        // Each of the receipt's tables that equals a table
                                                        // in the restaurant areas gets diff added to its
                                                        // amount and its update time refreshed. With no
                                                        // areas, nothing changes here.
                                                        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
                                                        AppLogger.log("tables = " + tables);
                                                        if (tables != null && tables.size() > 0) {
                                                            for (SdkRestaurantTable table : tables) {
                                                                for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
                                                                    List<SdkRestaurantTable> rTables = area.getSdkRestaurantTables();
                                                                    for (SdkRestaurantTable rTable : rTables) {
                                                                        if (table.equals(rTable)) {
                                                                            BigDecimal amountNew = rTable.getAmount().add(diff);
                                                                            rTable.setAmount(amountNew);
                                                                            rTable.setUpdatedDatetime(DateUtils.getCurrentDateTime());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    itemHandled = true;
                                                }
                                            }

                                            // Records the sameId of the last matching receipt for
                                            // the event.
                                            sameId = hangReceipt.getSameId();
                                        }
                                    }
                                }

                                // In table mode, each emptied receipt is set to status 4 and
                                // deleted on its own with flag true, and every uid is reported. In
                                // numbering mode, only the first emptied receipt gets status 4,
                                // the whole list goes to deleteHangReceipts with flag false, and
                                // only the first uid is reported.
                                if (deleteReceipts.size() > 0) {
                                    List<Long> deleteReceiptUids = new ArrayList<>(deleteReceipts.size());

                                    if (RamStatic.sdkRestaurantAreas.size() > 0) {
                                        for (HangReceipt deleteReceipt : deleteReceipts) {
                                            deleteReceipt.setStatus(4);
                                            HangReceiptPrinter.deleteHangReceipt(deleteReceipt, true);
                                            deleteReceiptUids.add(deleteReceipt.getUid());
                                        }
                                    } else {
                                        deleteReceipts.get(0).setStatus(4);
                                        HangReceiptPrinter.deleteHangReceipts(deleteReceipts, false);
                                        deleteReceiptUids.add(deleteReceipts.get(0).getUid());
                                    }

                                    socketHangReceiptRespond.setDeleteReceiptUids(deleteReceiptUids);
                                }

                                // The reply names only the first change of the job, even when the
                                // job changed several items.
                                if (itemHandled) {
                                    socketHangReceiptRespond.setHangOrderUid(socketHangItemChanges.get(0).getHangOrderUid());
                                    socketHangReceiptRespond.setHangOrderItemUid(socketHangItemChanges.get(0).getHangOrderItemUid());
                                    socketHangReceiptRespond.setStatus("success");
                                } else {
                                    socketHangReceiptRespond.setMessage(context.getString(R.string.hang_no_item_error));
                                    socketHangReceiptRespond.setStatus("fail");
                                }

                            } else if (type == 5) {//批量删除挂单
                                // Deletion by uid is handed to HangReceiptPrinter together with
                                // the job's notKitchenPrint flag. On success the requested uids
                                // are echoed back unchanged.
                                HangOrderDel hangOrderDel = GSON.fromJson(data, HangOrderDel.class);
                                List<Long> deleteReceiptUids = hangOrderDel.getDeleteReceiptUids();
                                boolean deleted = HangReceiptPrinter.deleteHangReceiptsByUids(deleteReceiptUids, hangOrderDel.isNotKitchenPrint());

                                if (deleted) {
                                    socketHangReceiptRespond.setDeleteReceiptUids(deleteReceiptUids);
                                    socketHangReceiptRespond.setStatus("success");
                                } else {
                                    socketHangReceiptRespond.setMessage(context.getString(R.string.hang_no_receipt_error));
                                    socketHangReceiptRespond.setStatus("fail");
                                }

                                // The first requested uid is what the event reports as sameId. An
                                // empty list leaves it at 0.
                                if (deleteReceiptUids.size() > 0) {
                                    sameId = deleteReceiptUids.get(0);
                                }
                            } else if (type == 3) {//修改item状态
                                HangServing hangServing = GSON.fromJson(data, HangServing.class);
                                // Every product that matches a serving entry's order uid and item
                                // uid gets the entry's flag and is saved to the product cache.
                                // Amounts and tables are not touched.
                                List<SocketHangServing> socketHangServings = hangServing.getSocketHangServings();

                                boolean statusChanged = false;
                                for (SocketHangServing servingItem : socketHangServings) {
                                    for (int j = 0; j < RamStatic.hangReceipts.size(); ++j) {
                                        HangReceipt hangReceipt = RamStatic.hangReceipts.get(j);
                                        long hangOrderUid = servingItem.getHangOrderUid();
                                        if (hangReceipt.getUid() == hangOrderUid) {
                                            List<Product> products = hangReceipt.getProducts();

                                            for (int k = 0; k < products.size(); ++k) {
                                                Product product = products.get(k);

                                                if (product.getHangItemUid() == servingItem.getHangOrderItemUid()) {
                                                    product.setFlag(servingItem.getFlag());

                                                    ProductCacheManager.getInstance().updateProduct(hangOrderUid, product);
                                                    statusChanged = true;
                                                }
                                            }

                                            sameId = hangReceipt.getSameId();
                                        }
                                    }
                                }

                                // As with item changes, the reply names only the first serving
                                // entry.
                                if (statusChanged) {
                                    socketHangReceiptRespond.setHangOrderUid(socketHangServings.get(0).getHangOrderUid());
                                    socketHangReceiptRespond.setHangOrderItemUid(socketHangServings.get(0).getHangOrderItemUid());
                                    socketHangReceiptRespond.setStatus("success");
                                } else {
                                    socketHangReceiptRespond.setMessage(context.getString(R.string.hang_no_item_error));
                                    socketHangReceiptRespond.setStatus("fail");
                                }
                            } else if (type == 6) {//换台
                                HangTableExchange hangTableExchange = GSON.fromJson(data, HangTableExchange.class);

                                if (hangTableExchange != null) {
                                    SocketHangTableExchange socketHangTableExchange = hangTableExchange.getSocketHangTableExchange();

                                    if (socketHangTableExchange != null) {
                                        long fromTableUid = socketHangTableExchange.getFromTableUid();
                                        long toTableUid = socketHangTableExchange.getToTableUid();

                                        // The source and target uids are echoed whether or not the
                                        // exchange succeeds, and postHangEvent copies them into
                                        // the event.
                                        socketHangReceiptRespond.setFromTableUid(fromTableUid);
                                        socketHangReceiptRespond.setToTableUid(toTableUid);

                                        SdkRestaurantTable fromTable = null;
                                        SdkRestaurantTable toTable = null;
                                        // Searches the tables of every area by uid. The break
                                        // leaves only the current area's inner loop once both
                                        // tables are known.
                                        for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
                                            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
                                            for (SdkRestaurantTable table : tables) {
                                                if (fromTableUid == table.getUid()) {
                                                    fromTable = table;
                                                }

                                                if (toTableUid == table.getUid()) {
                                                    toTable = table;
                                                }

                                                if (fromTable != null && toTable != null) {
                                                    break;
                                                }
                                            }
                                        }
                                        // The source table is checked first, so a job naming two
                                        // unknown tables reports only the missing source.
                                        if (fromTable == null) {
                                            socketHangReceiptRespond.setMessage(context.getString(R.string.from_table_not_found));
                                            socketHangReceiptRespond.setStatus("fail");
                                        } else if (toTable == null) {
                                            socketHangReceiptRespond.setMessage(context.getString(R.string.to_table_not_found));
                                            socketHangReceiptRespond.setStatus("fail");
                                        } else {

                                            // exchangeTables returns 0 on success. Code 4 and any
                                            // other non-zero code are both failures that differ
                                            // only in their message, and both attach the current
                                            // table-mode receipts through fillRespond.
                                            int exchangeResult = HangReceiptPrinter.exchangeTables(fromTable, toTable);
                                            AppLogger.log("XXXXXX exchangeTables result = " + exchangeResult);
                                            if (exchangeResult == 0) {
                                                socketHangReceiptRespond.setMessage(context.getString(R.string.table_exchange_success));
                                                socketHangReceiptRespond.setStatus("success");
                                            } else if (exchangeResult == 4) {
                                                socketHangReceiptRespond.setMessage(context.getString(R.string.table_exchange_only_null));
                                                HangReceiptPrinter.fillRespond(socketHangReceiptRespond, HangJob.VERSIONTYPE_TABLE);
                                                socketHangReceiptRespond.setStatus("fail");
                                            } else {
                                                socketHangReceiptRespond.setMessage(context.getString(R.string.table_exchange_only_single));
                                                HangReceiptPrinter.fillRespond(socketHangReceiptRespond, HangJob.VERSIONTYPE_TABLE);
                                                socketHangReceiptRespond.setStatus("fail");
                                            }
                                        }

                                    }

                                }
                            } else if (type == 7) {
                                // Type 7 touches no state and answers with this device's name.
                                socketHangReceiptRespond.setDeviceName(ViewUtils.getDeviceName());
                                socketHangReceiptRespond.setStatus("success");
                            } else {
                                // An unknown type still gets a fail reply and a posted event.
                                socketHangReceiptRespond.setMessage(context.getString(R.string.api_type_unkonwn));
                                socketHangReceiptRespond.setStatus("fail");
                            }

                            writeRespond(socketHangReceiptRespond, dataOutputStream);
                            postHangEvent(socketHangReceiptRespond, sameId);
                        }

                    }
                } else {
                    res = false;
                }
            } else {
                res = false;
            }
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException is caught before the generic Exception. Malformed JSON therefore
            // closes the connection with no reply, the same as I/O errors and timeouts.
            AppLogger.logException(e);
            res = false;
        } catch (IOException e) {
            AppLogger.logException(e);
            res = false;
        } catch (Exception e) {
            // Any other exception, such as a NullPointerException from a missing field, gets a
            // json_error reply built from whatever ticket was parsed. If writing that reply also
            // fails, the failure is only printed.
            AppLogger.logException(e);
            try {
                writeRespond(buildErrorRespond(ticket), dataOutputStream);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            res = false;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so only this clause catches a failed
            // body allocation. No reply is sent in that case.
            AppLogger.log("HostFun dataBody allocation failed: " + e);
            res = false;
        } finally {
            // Each stream and the socket are closed in their own try, so a failure closing one
            // still lets the rest close.
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (hangSocket != null) {
                try {
                    hangSocket.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }

        return res;
    }

    /**
     * 这个方法是根据从机传送的挂单json数据对象，建立返回给从机的json数据对象。即如果添加一个新的挂单或者排号会在此对象里面判断
     *
     * @param ticket 挂单辅助对象
     * @return 排号的json对象
     */
    private SocketHangReceiptRespond buildTicketRespond(HangTicket ticket) {
        // Several branches replace this reply with HangReceiptPrinter.buildAllReceiptsRespond, so
        // a refused client also receives the current receipt list.
        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
        respond.setAccount(RamStatic.valririoAccount.getAccount());

        // 保证主从机的账号是同一个
        if (!ticket.getAccount().equalsIgnoreCase(RamStatic.valririoAccount.getAccount())) {
            // An account mismatch returns at once, before any mode check, with only account,
            // message, status and version type set.
            respond.setMessage(hangAccountError);
            respond.setStatus("fail");
            respond.setVersionType(ticket.getVersionType());
            return respond;
        }

        // A numbering-mode ticket requires the host to have no restaurant areas. A host with areas
        // refuses it as a mode error.
        if (ticket.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {

            if (RamStatic.sdkRestaurantAreas.size() > 0) {
                respond.setMessage(context.getString(R.string.hang_mode_error));
                respond.setStatus("fail");
                respond.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return respond;
            }

            if (ticket.getType() == 1) {//返回所有已挂单
                respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_PAIHAO);
                respond.setStatus("success");
                respond.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return respond;
            }

            // A mark number must be non-empty and must not be "0". Otherwise the request fails
            // before the duplicate check.
            String markNO = ticket.getSdkSocketOrder().getMarkNO();

            if (StringUtils.isNullOrEmpty(markNO)) {
                respond.setMessage(context.getString(R.string.mark_no_can_not_null));
                respond.setStatus("fail");
            } else if (markNO.equals("0")) {
                respond.setMessage(context.getString(R.string.mark_no_can_not_zero));
                respond.setStatus("fail");
            } else {
                // A duplicate means an exact, case-sensitive markNO match somewhere in
                // RamStatic.hangReceipts.
                boolean hasSame = false;
                for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                    if (markNO.equals(hangReceipt.getMarkNO())) {
                        hasSame = true;
                        break;
                    }
                }

                AppLogger.log("CCCCC hasSame =" + hasSame);

                // A new ticket (type 0) needs an unused number and fails with "repeat" otherwise.
                // Adding dishes (type 2) needs the number to exist already. With receipts numbered
                // "7" and "9", a new ticket "7" fails, and an add to "8" fails.
                if (ticket.getType() == 0) {
                    if (hasSame == false) {
                        respond.setStatus("success");
                    } else {
                        respond.setMessage("repeat");
                        respond.setStatus("fail");
                    }
                } else if (ticket.getType() == 2) {
                    if (hasSame) {
                        respond.setStatus("success");
                    } else {
                        respond.setMessage(context.getString(R.string.hang_add_none_error));
                        respond.setStatus("fail");
                    }
                }
            }

            respond.setMarkNO(markNO);
            respond.setType(ticket.getType());
            respond.setVersionType(ticket.getVersionType());
        } else if (ticket.getVersionType() == HangJob.VERSIONTYPE_TABLE) {//审查桌台模式下的挂单

            // A table-mode ticket requires restaurant areas. Without them, the refusal carries
            // VERSIONTYPE_PAIHAO, the host's mode, instead of the ticket's mode.
            if (RamStatic.sdkRestaurantAreas.size() == 0) {
                respond.setMessage(context.getString(R.string.hang_mode_error));
                respond.setStatus("fail");
                respond.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return respond;
            }

            // For a new table ticket, the rules depend on how many tables it names and on its hang
            // action.
            if (ticket.getType() == 0) {
                List<SdkRestaurantTable> tables = ticket.getSdkSocketOrder().getSdkRestaurantTables();

                if (tables != null && tables.size() > 0) {
                    if (tables.size() == 1) {
                        int hangAction = ticket.getHangAction();

                        // The single table must also exist in RestaurantTableDao. An unknown uid
                        // fails with the table's name appended to the message and the current
                        // receipt list attached.
                        SdkRestaurantTable hostTable = tables.get(0);
                        List<SdkRestaurantTable> tables2 = RestaurantTableDao.getInstance()
                            .query("uid=?", new String[]{hostTable.getUid() + ""});
                        if (tables2.size() == 0) {
                            respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_host_no_table_error) + hostTable.getName());
                            respond.setType(ticket.getType());
                            respond.setHangAction(ticket.getHangAction());
                            respond.setVersionType(HangJob.VERSIONTYPE_TABLE);
                            return respond;
                        }

                        // Single action: allowed when the table has no order group, or when its
                        // one group has no receipts. A table holding a single-table order answers
                        // "repeat", and a table holding a combined order gets the combined-single
                        // error. A table with several groups also answers "repeat".
                        if (hangAction == HangJob.HANGACTION_SINGLE) {
                            List<Long> sameIds = RamStatic.tableUidMap.get(hostTable.getUid());
                            if (sameIds == null || sameIds.size() == 0) {
                                AppLogger.log("XXXXXXXCCCC");
                                respond.setStatus("success");//目前桌台没有挂单
                            } else {
                                AppLogger.log("XXXXXXXZZZZZ");
                                //目前桌台有挂单，只存在一个单号时获取该单号的挂单
                                if (sameIds.size() == 1) {
                                    List<HangReceipt> hostReceipt = RamStatic.sameIdMap.get(sameIds.get(0));
                                    if (hostReceipt == null || hostReceipt.size() == 0) {
                                        respond.setStatus("success");
                                    } else {
                                        if (hostReceipt.get(0).getSdkRestaurantTables().size() == 1) {
                                            respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                            respond.setMessage("repeat");
                                        } else {
                                            respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                            respond.setMessage(context.getString(R.string.hang_combined_single_error));
                                        }
                                    }
                                } else {
                                    respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage("repeat");
                                }
                            }
                        } else if (hangAction == HangJob.HANGACTION_SPLIT) {
                            // Split action: allowed when the table has no groups, more than one
                            // group, or one group that is empty or bound to this table alone. It
                            // is refused only when the one group spans several tables. A null list
                            // and an empty list both end in success.
                            List<Long> sameIds = RamStatic.tableUidMap.get(hostTable.getUid());
                            if (sameIds == null) {
                                respond.setStatus("success");
                            } else if (sameIds.size() == 1) {
                                //目前桌台有挂单，只存在一个单号，获取单号挂单
                                List<HangReceipt> hostReceipt = RamStatic.sameIdMap.get(sameIds.get(0));

                                if (hostReceipt != null && hostReceipt.size() != 0) {
                                    if (hostReceipt.get(0).getSdkRestaurantTables().size() == 1) {
                                        respond.setStatus("success");
                                    } else {
                                        respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                        respond.setStatus("fail");
                                        respond.setMessage(context.getString(R.string.hang_combined_split_error));
                                    }
                                } else {
                                    respond.setStatus("success");
                                }
                            } else {
                                respond.setStatus("success");
                            }
                        } else if (hangAction == HangJob.HANGACTION_COMBINE) {
                            // Combining needs more than one table, so a combine naming a single
                            // table always fails.
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_combined_need_more_error));
                        }
                    } else {
                        // With several tables, the single and split actions are refused outright.
                        // Only combine is checked table by table.
                        int hangAction = ticket.getHangAction();
                        if (hangAction == HangJob.HANGACTION_SINGLE) {
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_single_need_one_error));
                        } else if (hangAction == HangJob.HANGACTION_SPLIT) {
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_split_need_one_error));
                        } else if (hangAction == HangJob.HANGACTION_COMBINE) {
                            AppLogger.log("HANGACTION_COMBINE, tables.size = " + tables.size());

                            // Tables are checked in order. An unknown table returns at once and
                            // skips the common fields set at the end. The first table already
                            // holding an order stops the loop with a failure. Success requires
                            // every table to exist and be free.
                            for (SdkRestaurantTable table : tables) {
                                List<SdkRestaurantTable> tables2 = RestaurantTableDao.getInstance()
                                    .query("uid=?", new String[]{table.getUid() + ""});
                                if (tables2.size() == 0) {
                                    respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage(context.getString(R.string.hang_host_no_table_error) + table.getName());
                                    respond.setType(ticket.getType());
                                    respond.setHangAction(ticket.getHangAction());
                                    return respond;
                                }

                                List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
                                if (sameIds != null && sameIds.size() != 0) {
                                    respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage(context.getString(R.string.hang_combined_need_none_table_error));
                                    break;
                                } else {
                                    respond.setStatus("success");
                                }
                            }
                        }

                    }

                } else {
                    // A new table ticket that names no tables fails.
                    respond.setStatus("fail");
                    respond.setMessage(context.getString(R.string.hang_no_table_error));
                }
            } else if (ticket.getType() == 2) {//加菜操作

                respond.setType(2);

                List<HangReceipt> hostReceipt = RamStatic.sameIdMap.get(ticket.getSdkSocketOrder().getSameId());//查找挂单的sameId
                // Adding dishes only needs the order's sameId to have a non-empty group in
                // RamStatic.sameIdMap. The tables are not checked again.
                if (hostReceipt == null || hostReceipt.size() == 0) {
                    respond = HangReceiptPrinter.buildAllReceiptsRespond(HangJob.VERSIONTYPE_TABLE);
                    respond.setType(2);
                    respond.setStatus("fail");
                    respond.setMessage(context.getString(R.string.hang_add_none_error));
                } else {
                    respond.setStatus("success");
                }
            } else if (ticket.getType() == 1) {//获取挂单
                // A listing request replaces the reply with the receipts for the ticket's version
                // type.
                respond = HangReceiptPrinter.buildAllReceiptsRespond(ticket.getVersionType());
            }
        }

        // Overwrites type, version type and action on every reply that reaches this point,
        // including lists built by buildAllReceiptsRespond. Only the early returns above skip this
        // step.
        respond.setVersionType(ticket.getVersionType());
        respond.setType(ticket.getType());
        respond.setHangAction(ticket.getHangAction());

        AppLogger.log("respond.status = " + respond);
        return respond;
    }

    /**
     * Builds the reply sent after an unexpected failure: status fail, the json_error text, and the
     * ticket's type when a ticket was parsed.
     */
    private SocketHangReceiptRespond buildErrorRespond(HangTicket ticket) {
        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
        respond.setAccount(RamStatic.valririoAccount.getAccount());
        // ticket is null when the failed job was not a hang ticket (types 3 to 7)
        if (ticket != null) {
            respond.setType(ticket.getType());
        }
        respond.setStatus("fail");
        respond.setMessage(context.getString(R.string.json_error));

        return respond;
    }

    /**
     * 主机向从机返回数据设置
     *
     * @param respond 返回的排号辅助对象
     * @param out     数据流
     * @throws IOException IOException
     */
    private void writeRespond(SocketHangReceiptRespond respond, DataOutputStream out) throws IOException {
        String respondStr = GSON.toJson(respond);
        AppLogger.log("respondStr = " + respondStr);
        // The prefix counts UTF-8 bytes, not characters, so text with multi-byte characters gets a
        // prefix larger than the string's length.
        byte[] data = respondStr.getBytes("UTF-8");

        out.write(ByteUtil.getBytes(data.length));
        out.write(data);
        // Flushes here because the caller still posts an event before it closes the streams, and
        // the client should have its reply by then.
        out.flush();
    }

    /**
     * Translates a reply into a HangEvent and posts it, from the server thread, on the bus from
     * BusProvider. The sameId comes from the caller and is not read from the reply.
     */
    private void postHangEvent(SocketHangReceiptRespond respond, long sameId) {
        HangEvent event = new HangEvent();
        int type = respond.getType();
        event.setType(type);

        int result;

        // Only the exact status "success" maps to the first result code. Any other status gets the
        // second code.
        if (respond.getStatus().equals("success")) {
            result = 112233;
        } else {
            result = 112255;
        }

        event.setResult(result);
        event.setVersionType(respond.getVersionType());
        event.setMsg(respond.getMessage());
        event.setMarkNO(respond.getMarkNO());

        // Table uids are copied for every type, but only the exchange branch sets them, so other
        // events carry the reply's default values.
        event.setFromTableUid(respond.getFromTableUid());
        event.setToTableUid(respond.getToTableUid());

        // Type 5 events carry the deleted uids. Types 3 and 4 carry the first changed order and
        // item. Other types add nothing here.
        switch (type) {
            case 5:
                event.setDeleteReceiptUids(respond.getDeleteReceiptUids());
                break;
            case 4:
            case 3:
                event.setHangOrderUid(respond.getHangOrderUid());
                event.setHangOrderItemUid(respond.getHangOrderItemUid());
                break;
        }

        event.setSameId(sameId);
        BusProvider.getInstance().post(event);
    }

}
