/*
 * Stores point-of-sale tickets in a local SQLite table named ticket and rebuilds them as Ticket
 * objects, upload objects or promotion totals. insertTicket saves a ticket's customer, payment,
 * shopping-card and prepaid-card rows and then the ticket row, all inside one transaction.
 * updateTicket and updateSentState rewrite existing rows, and deleteTicket and
 * deleteExpiredTickets remove them. Every reader queries the table with all columns and parses
 * rows largely by column position, so the column order fixed in createTable is shared by the
 * schema and every parser. Each full parser also calls the companion DAOs to reattach cashier,
 * customer, payments and card costs by sn or ticket uid.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One shared instance is obtained through getInstance. insertTicket, deleteTicket, updateSentState
 * and updateTicket are synchronized on that instance, so these writes run one at a time. The query
 * methods and deleteExpiredTickets are not synchronized.
 */
public class TicketDao {
    /**
     * Database handle from DbHelper, taken in the constructor and taken again in createTable.
     * Every query and write in this class goes through it.
     */
    private SQLiteDatabase db;
    private static TicketDao ticketDao;
    /**
     * Milliseconds of the last insertTicket attempt. It is static and kept only in memory, and it
     * is used to log the gap between attempts when an insert fails.
     */
    private static long lastInsertTime;

    private TicketDao() {
        db = DbHelper.getDatabase();
    }

    /**
     * Lazily creates the single instance. The class-level lock stops two threads from creating two
     * instances at once.
     */
    public synchronized static TicketDao getInstance() {
        if (ticketDao == null) {
            ticketDao = new TicketDao();
        }
        return ticketDao;
    }

    /**
     * Always returns true. A failing execSQL throws an exception rather than returning a value.
     */
    public boolean createTable() {
        // Re-reads the handle so the table is created on the database DbHelper returns now, and
        // later calls on this instance use that same handle.
        db = DbHelper.getDatabase();

        // IF NOT EXISTS leaves an existing table untouched, so editing this column list does not
        // change databases that already hold the table. The readers rely on this column order: for
        // example, uid is at position 2, sn at 4, markNo at 32 and shippingFee at 48. UNIQUE(uid)
        // makes a second row with the same uid fail to insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS ticket (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "deliveryId INTEGER," +
                "sn TEXT," +
                "datetime TEXT," +
                "totalAmount decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "discount decimal(10,5)," +
                "rounding decimal(10,5)," +
                "payMethod TEXT," +
                "reversed INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "refund INTEGER DEFAULT 0," +
                "cashierUid INTEGER," +
                "customerUid INTEGER," +
                "takeMoney decimal(10,5)," +
                "changeMoney decimal(10,5)," +
                "customerBalance decimal(10,5)," +
                "customerPoint decimal(10,5)," +
                "sentState INTEGER," +
                "printState INTEGER," +
                "webOrderNo TEXT," +
                "lakalaOrderNo TEXT," +
                "remark VCHAR(256)," +
                "sellTicketUid INT(19)," +
                "alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0," +
                "customerRewardPoint decimal(10,5) DEFAULT 0," +
                "reverCashierUid INT(19) DEFAULT 0," +
                "reverTime VARCHAR(19)," +
                "reverRemark VARCHAR(200)," +
                "appliedMoneyFromCustomerPoint decimal(10,5) DEFAULT 0," +
                "markNo VARCHAR(32) DEFAULT ''," +
                "tables TEXT DEFAULT '[]'," +
                "taxFee decimal(10,5)," +
                "serviceFee decimal(10,5)," +
                "peopleNum INTEGER DEFAULT NULL," +
                "spendOutStore INT(2) DEFAULT 0," +
                "sdkGuider TEXT DEFAULT NULL," +
                "userTicketTagUids TEXT DEFAULT NULL," +
                "surchargeAmount decimal(10,5)," +
                "stockFlowType INT DEFAULT 1," +
                "prePay INTEGER DEFAULT 0," +
                "warehouseUserId INTEGER," +
                "warehouseUserName TEXT," +
                "externalOrderNo TEXT," +
                "localOrderNo TEXT," +
                "isHangReceipt INT DEFAULT 0," +
                "shippingFee decimal(10,5)," +
                "pickupType TINYINT DEFAULT 0," +
                "UNIQUE(uid)" +
                ");");

        return true;
    }

    /**
     * 单独分出的简单插入逻辑，不附带项
     *
     * @param ticket 单据主体
     */
    public synchronized void insertTicket(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        AppLogger.debug("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        AppLogger.debug("JJJJJ insertTicket sn = " + sdkTicket.getSn());

        // 避免插入重复的单据
        List<Ticket> tmp = TicketDao.getInstance().queryTickets("sn=?", new String[]{sdkTicket.getSn() + ""});
        // If any row already holds this sn, the call does nothing at all: neither the ticket nor
        // its customer, payment or card-cost rows are written. The existence test fully parses the
        // matching rows, child lookups included.
        if (tmp.size() > 0) {
            return;
        }

        // The transaction starts after the duplicate check, so that read is not part of it.
        db.beginTransaction();
        try {
        // 顾客表信息插入
        long customerUid = sdkTicket.getSdkCustomer().getUid();
        // A customer uid of 0 means no customer. parseTickets mirrors this by building a
        // placeholder customer with uid 0 instead of reading the ticket-customer table.
        if (customerUid != 0) {
            TicketCustomer ticketCustomer = new TicketCustomer(sdkTicket.getSdkCustomer(), sdkTicket.getSn());
            TicketCustomerDao.getInstance().insertTicketCustomer(ticketCustomer);
        }

        // 支付方式项信息插入
        List<SdkTicketPayment> tp = ticket.getSdkTicketpayments();
        if (tp != null && tp.size() > 0) {
            AppLogger.debug("QQQQQQ insert payments");
            TicketPaymentDao tpDao = TicketPaymentDao.getInstance();

            // Each payment is linked by the ticket sn, which is the key parseTickets and
            // queryTicketAdds use to read payments back.
            for (SdkTicketPayment t : tp) {
                tpDao.insertPayment(t, ticket.getSdkTicket().getSn());
            }
        }

        List<ShoppingCardCost> shoppingCardCosts = ticket.getShoppingCardCostList();
        if (shoppingCardCosts != null && shoppingCardCosts.size() > 0) {
            for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                // No sn or uid is passed here, so each cost must already carry its link.
                // parseTickets and queryTicketAdds read shopping-card costs back by ticketUid
                // equal to the ticket uid.
                ShoppingCardCostDao.getInstance().insertShoppingCardCost(shoppingCardCost);
            }
        }

        List<PrepaidCardCost> prepaidCardCosts = ticket.getPrepaidCardCostList();
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                // Prepaid-card costs are read back by sn, so each cost must carry the ticket sn.
                PrepaidCardCostDao.getInstance().insertPrepaidCardCost(prepaidCardCost);
            }
        }

        // The child rows above are already written at this point. They share one transaction with
        // the insert below and are rolled back if it fails.
        ContentValues cv = new ContentValues();
        // userId is always written as 0. parseTickets reads column 1 but does not use it.
        cv.put("userId", 0);
        cv.put("uid", sdkTicket.getUid());
        AppLogger.debug("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        // A missing delivery type is stored as 0. parseTickets turns the stored id back into a
        // type through SdkTicketDeliveryTypeEnum.
        cv.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() != null ? sdkTicket.getSdkTicketDeliveryType().getId() : 0L);
        cv.put("sn", sdkTicket.getSn());
        cv.put("datetime", sdkTicket.getDatetime());
        cv.put("totalAmount", NumberUtils.formatDecimal(sdkTicket.getTotalAmount()));
        cv.put("totalProfit", NumberUtils.formatDecimal(sdkTicket.getTotalProfit()));
        cv.put("discount", NumberUtils.formatDecimal(sdkTicket.getDiscount()));
        cv.put("rounding", NumberUtils.formatDecimal(sdkTicket.getRounding()));
        cv.put("payMethod", sdkTicket.getPayMethod());
        cv.put("reversed", sdkTicket.getReversed());
        cv.put("locked", sdkTicket.getLocked());
        cv.put("refund", sdkTicket.getRefund());
        // Cashier and customer are dereferenced without null checks, so the ticket must carry
        // both.
        cv.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        AppLogger.debug("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        cv.put("customerUid", sdkTicket.getSdkCustomer().getUid());
        cv.put("takeMoney", NumberUtils.formatDecimal(ticket.getTakeMoney()));
        cv.put("changeMoney", NumberUtils.formatDecimal(ticket.getChangeMoney()));
        cv.put("customerBalance", NumberUtils.formatDecimal(ticket.getCustomerBalance()));
        cv.put("customerPoint", NumberUtils.formatDecimal(ticket.getCustomerPoint()));
        cv.put("sentState", ticket.getSentState());
        cv.put("printState", ticket.getPrintedState());

        AppLogger.debug("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());

        cv.put("webOrderNo", sdkTicket.getWebOrderNo());
        cv.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        cv.put("sellTicketUid", ticket.getSellTicketUid());
        cv.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        cv.put("customerRewardPoint", NumberUtils.formatDecimal(ticket.getCustomerRewardPoint()));
        cv.put("reverCashierUid", ticket.getReverCashierUid());
        cv.put("reverTime", ticket.getReverTime());
        cv.put("reverRemark", ticket.getReverRemark());
        cv.put("appliedMoneyFromCustomerPoint", NumberUtils.formatDecimal(ticket.getAppliedMoneyFromCustomerPoint()));
        cv.put("markNo", ticket.getMarkNO());
        // Tables, guider and tag uids are stored as JSON text. The readers parse them back with
        // JsonUtil and Gson TypeTokens.
        cv.put("tables", JsonUtil.getInstance().toJson(ticket.getSdkRestaurantTables()));
        cv.put("remark", ticket.getRemark());
        cv.put("taxFee", NumberUtils.formatDecimal(sdkTicket.getTaxFee()));
        cv.put("serviceFee", NumberUtils.formatDecimal(sdkTicket.getServiceFee()));
        cv.put("peopleNum", sdkTicket.getPeopleNum());
        cv.put("spendOutStore", sdkTicket.getSpendOutStore());
        cv.put("sdkGuider", JsonUtil.getInstance().toJson(ticket.getSdkGuider()));
        cv.put("userTicketTagUids", JsonUtil.getInstance().toJson(ticket.getUserTicketTagUids()));
        // Surcharge is written with formatAmount, unlike the other decimals. The readers parse it
        // back with NumberUtils.parseDecimal rather than new BigDecimal.
        cv.put("surchargeAmount", NumberUtils.formatAmount(ticket.getSurchargeAmount()));
        cv.put("stockFlowType", ticket.getStockFlowType());
        cv.put("prePay", ticket.getPrePay());
        AppLogger.log("chl", "insert ticket  prepay = == " + ticket.getPrePay());
        cv.put("warehouseUserId", ticket.getWarehouseUserId());
        cv.put("warehouseUserName", ticket.getWarehouseUserName());
        cv.put("externalOrderNo", ticket.getExternalOrderNo());
        cv.put("localOrderNo", ticket.getLocalOrderNo());
        cv.put("isHangReceipt", ticket.getIsHangReceipt());
        cv.put("shippingFee", NumberUtils.formatDecimal(sdkTicket.getShippingFee()));
        cv.put("pickupType", ticket.getPickupType());

        // insert returns -1 on failure, for example a uid that collides with UNIQUE(uid). The
        // failure is logged, together with the milliseconds since the previous insert, and the
        // child rows written above are rolled back.
        long result = db.insert("ticket", null, cv);
        if (result == -1) {
            LogUtil.saveLog("单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + result + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertTime));
        } else {
            db.setTransactionSuccessful();
        }
        // Updated after failures too, so the gap logged for a failed insert is measured from the
        // previous attempt, whether that attempt succeeded or not.
        lastInsertTime = System.currentTimeMillis();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Two separate deletes outside a transaction: first the ticket row by sn, then its item rows
     * by ticket uid.
     */
    public synchronized void deleteTicket(Ticket ticket) {
        db.delete("ticket", "sn=?", new String[]{ticket.getSdkTicket().getSn()});
        db.delete("ticketitem", "ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
    }

    /**
     * Matches rows by sn only. No row changes when the sn is not stored.
     */
    public synchronized void updateSentState(SdkTicketAdd ticketAdd, int sentState) {
        ContentValues cv = new ContentValues();
        cv.put("sentState", sentState);
        db.update("ticket", cv, "sn=?", new String[]{ticketAdd.getSn()});
    }

    /**
     * Rewrites every column of an existing ticket row from the given object. Child rows such as
     * payments and card costs are left as they are.
     */
    public synchronized void updateTicket(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        AppLogger.debug("RRRRR editData, uid = " + sdkTicket.getUid());
        AppLogger.debug("DDDDDD NNNN state = " + ticket.getSentState());
        // 但单据不存在，则直接忽略
        List<Ticket> tmp = TicketDao.getInstance().queryTickets("sn=?", new String[]{sdkTicket.getSn() + ""});
        // Existence is tested by sn, but the update below matches by uid. A ticket whose sn is
        // stored but whose uid is not stored therefore changes nothing.
        if (tmp.size() == 0) {
            AppLogger.debug("DDDDDD NNNN");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        // uid is written back too. Because the WHERE clause matches this same uid, its value in
        // the row does not change.
        cv.put("uid", sdkTicket.getUid());
        cv.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId());
        cv.put("sn", sdkTicket.getSn());
        cv.put("datetime", sdkTicket.getDatetime());
        cv.put("totalAmount", NumberUtils.formatDecimal(sdkTicket.getTotalAmount()));
        cv.put("totalProfit", NumberUtils.formatDecimal(sdkTicket.getTotalProfit()));
        cv.put("discount", NumberUtils.formatDecimal(sdkTicket.getDiscount()));
        cv.put("rounding", NumberUtils.formatDecimal(sdkTicket.getRounding()));
        cv.put("payMethod", sdkTicket.getPayMethod());
        cv.put("reversed", sdkTicket.getReversed());
        cv.put("locked", sdkTicket.getLocked());
        cv.put("refund", sdkTicket.getRefund());
        cv.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        AppLogger.debug("DDDPK customerUid = " + sdkTicket.getSdkCustomer().getUid());
        cv.put("customerUid", sdkTicket.getSdkCustomer().getUid());
        cv.put("takeMoney", NumberUtils.formatDecimal(ticket.getTakeMoney()));
        cv.put("changeMoney", NumberUtils.formatDecimal(ticket.getChangeMoney()));
        cv.put("customerBalance", NumberUtils.formatDecimal(ticket.getCustomerBalance()));
        cv.put("customerPoint", NumberUtils.formatDecimal(ticket.getCustomerPoint()));
        // sentState and printState are taken from the Ticket object. An update can therefore
        // overwrite a state set earlier through updateSentState.
        cv.put("sentState", ticket.getSentState());
        cv.put("printState", ticket.getPrintedState());
        cv.put("webOrderNo", sdkTicket.getWebOrderNo());
        cv.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        cv.put("sellTicketUid", ticket.getSellTicketUid());
        cv.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        cv.put("customerRewardPoint", NumberUtils.formatDecimal(ticket.getCustomerRewardPoint()));
        cv.put("reverCashierUid", ticket.getReverCashierUid());
        cv.put("reverTime", ticket.getReverTime());
        cv.put("reverRemark", ticket.getReverRemark());
        cv.put("appliedMoneyFromCustomerPoint", NumberUtils.formatDecimal(ticket.getAppliedMoneyFromCustomerPoint()));
        cv.put("markNo", ticket.getMarkNO());
        cv.put("tables", JsonUtil.getInstance().toJson(ticket.getSdkRestaurantTables()));
        cv.put("remark", ticket.getRemark());
        cv.put("taxFee", NumberUtils.formatDecimal(sdkTicket.getTaxFee()));
        cv.put("serviceFee", NumberUtils.formatDecimal(sdkTicket.getServiceFee()));
        cv.put("peopleNum", sdkTicket.getPeopleNum());
        cv.put("spendOutStore", sdkTicket.getSpendOutStore());
        cv.put("sdkGuider", JsonUtil.getInstance().toJson(ticket.getSdkGuider()));
        cv.put("userTicketTagUids", JsonUtil.getInstance().toJson(ticket.getUserTicketTagUids()));
        cv.put("surchargeAmount", NumberUtils.formatAmount(ticket.getSurchargeAmount()));
        cv.put("stockFlowType", ticket.getStockFlowType());
        cv.put("prePay", ticket.getPrePay());
        cv.put("warehouseUserId", ticket.getWarehouseUserId());
        cv.put("warehouseUserName", ticket.getWarehouseUserName());
        cv.put("externalOrderNo", ticket.getExternalOrderNo());
        cv.put("localOrderNo", ticket.getLocalOrderNo());
        cv.put("isHangReceipt", ticket.getIsHangReceipt());
        cv.put("shippingFee", NumberUtils.formatDecimal(sdkTicket.getShippingFee()));
        cv.put("pickupType", ticket.getPickupType());

        db.update("ticket", cv, "uid=?", new String[]{sdkTicket.getUid() + ""});
    }

    /**
     * Turns every row of a full-column ticket cursor into a Ticket with cashier, customer,
     * delivery type, payments, card costs, tables, guider and tags attached, then closes the
     * cursor. A null cursor or a cursor with no rows gives an empty list. Columns 1 to 40 are read
     * by position and later ones by name, so this depends on the cursor holding all columns in
     * createTable order.
     */
    private List<Ticket> parseTickets(Cursor cursor) {
        List<Ticket> tickets = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                AppLogger.debug("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                CashierDao cashierDao = CashierDao.getInstance();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    int delieveryId = cursor.getInt(3);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    // These decimal columns are parsed with new BigDecimal, so every stored row
                    // must hold numeric text in them. insertTicket fills them through
                    // NumberUtils.formatDecimal.
                    BigDecimal totalAmount = new BigDecimal(cursor.getString(6));
                    BigDecimal totalProfit = new BigDecimal(cursor.getString(7));
                    BigDecimal discount = new BigDecimal(cursor.getString(8));
                    BigDecimal rounding = new BigDecimal(cursor.getString(9));
                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);
                    long cashierUid = cursor.getLong(14);
                    long customerUid = cursor.getLong(15);
                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    long sellTicketUid = cursor.getLong(25);
                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));
                    // peopleNum and spendOutStore keep a stored NULL as null rather than turning
                    // it into a number.
                    Integer peopleNum = cursor.isNull(36) ? null : cursor.getInt(36);
                    Integer spendOutStore = cursor.isNull(37) ? null : cursor.getInt(37);
                    String guiderJson = cursor.getString(38);
                    SdkGuider guider = null;
                    if (StringUtils.isNotEmpty(guiderJson)) {
                        guider = JsonUtil.getInstance().fromJson(guiderJson, SdkGuider.class);
                    }

                    String userTicketTagUidsJson = cursor.getString(39);

                    String surchargeAmountStr = cursor.getString(40);
                    // From stockFlowType onward, columns are located by name rather than by
                    // position.
                    int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
                    int prepay = cursor.getInt(cursor.getColumnIndex("prePay"));
                    long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
                    String warehouseUserName = cursor.getString(cursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));
                    int isHangReceipt = cursor.getInt(cursor.getColumnIndex("isHangReceipt"));
                    BigDecimal shippingFee = new BigDecimal(cursor.getString(cursor.getColumnIndex("shippingFee")));
                    int pickupType = cursor.getInt(cursor.getColumnIndex("pickupType"));

                    // 获取此条单据对应的收银员
                    ArrayList<SdkCashier> sdkCashiers = cashierDao.queryCashiers("uid=?", new String[]{cashierUid + ""});
                    // If no cashier matches cashierUid, the ticket is built with a null cashier. A
                    // found cashier gets an empty auth list on the copy attached here.
                    SdkCashier cashier = null;
                    if (sdkCashiers.size() > 0) {
                        cashier = sdkCashiers.get(0);
                        cashier.setSdkCashierAuths(new ArrayList<>());
                    }
                    // 获取此条单据对应的顾客
                    SdkCustomer customer;
                    TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
                    // Customer details come from the ticket-customer rows keyed by sn. When the
                    // uid is 0, or no row exists for the sn, a placeholder with uid 0 and created
                    // date 1970-01-01 00:00:00 is used.
                    if (customerUid != 0) {
                        List<TicketCustomer> customerList = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{sn});
                        if (customerList.size() > 0) {
                            customer = customerList.get(0).getSdkCustomer();
                        } else {
                            customer = new SdkCustomer(0L);
                            customer.setCreatedDate("1970-01-01 00:00:00");
                        }
                    } else {
                        customer = new SdkCustomer(0L);
                        customer.setCreatedDate("1970-01-01 00:00:00");
                    }

                    // Maps the stored deliveryId back to a delivery type; insertTicket stored 0
                    // when the ticket had none.
                    SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(delieveryId);
                    SdkTicket sdkTicket = new SdkTicket(uid, cashier, customer, deliveryType, sn, datetime,
                            totalAmount, totalProfit, discount, rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setPeopleNum(peopleNum);
                    sdkTicket.setSpendOutStore(spendOutStore);
                    sdkTicket.setShippingFee(shippingFee);

                    BigDecimal takeMoney = new BigDecimal(cursor.getString(16));
                    BigDecimal changeMoney = new BigDecimal(cursor.getString(17));
                    BigDecimal customerBalance = new BigDecimal(cursor.getString(18));
                    BigDecimal customerPoint = new BigDecimal(cursor.getString(19));
                    int sentState = cursor.getInt(20);
                    int printState = cursor.getInt(21);

                    BigDecimal customerRewardPoint = new BigDecimal(cursor.getString(27));
                    Long reverCashierUid = cursor.getLong(28);
                    String reverTime = cursor.getString(29);
                    String reverRemark = cursor.getString(30);
                    BigDecimal appliedMoneyFromCustomerPoint = new BigDecimal(cursor.getString(31));
                    String markNo = cursor.getString(32);

                    String tablesJson = cursor.getString(33);
                    String remark = cursor.getString(24);
                    Type type = new TypeToken<List<SdkRestaurantTable>>() {
                    }.getType();
                    // The TypeToken lets Gson build a List of SdkRestaurantTable rather than a
                    // list of generic maps.
                    List<SdkRestaurantTable> sdkRestaurantTables = JsonUtil.getInstance().fromJson(tablesJson, type);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);
                    ticket.setCustomerRewardPoint(customerRewardPoint);
                    ticket.setReverCashierUid(reverCashierUid);
                    ticket.setReverTime(reverTime);
                    ticket.setReverRemark(reverRemark);
                    ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
                    ticket.setMarkNO(markNo);
                    ticket.setSdkRestaurantTables(sdkRestaurantTables);
                    ticket.setRemark(remark);

                    // Child rows use different keys: payments and prepaid-card costs are looked up
                    // by sn, and shopping-card costs by ticket uid.
                    ticket.setSdkTicketpayments(TicketPaymentDao.getInstance().queryPayments("sn=?", new String[]{sn}));
                    ticket.setShoppingCardCostList(ShoppingCardCostDao.getInstance().queryShoppingCardCosts("ticketUid=?", new String[]{uid + ""}));
                    ticket.setSdkGuider(guider);
                    if (StringUtils.isNotEmpty(userTicketTagUidsJson)) {
                        Type userTicketTagUidsType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> userTicketTagUids = JsonUtil.getInstance().fromJson(userTicketTagUidsJson, userTicketTagUidsType);
                        ticket.setUserTicketTagUids(userTicketTagUids);
                    }
                    // Surcharge is parsed with NumberUtils.parseDecimal rather than new
                    // BigDecimal, matching how it was written with formatAmount.
                    ticket.setSurchargeAmount(NumberUtils.parseDecimal(surchargeAmountStr));

                    ticket.setStockFlowType(stockFlowType);
                    ticket.setPrePay(prepay);

                    ticket.setWarehouseUserId(warehouseUserId);
                    ticket.setWarehouseUserName(warehouseUserName);

                    ticket.setExternalOrderNo(externalOrderNo);
                    ticket.setLocalOrderNo(localOrderNo);

                    ticket.setSellTicketUid(sellTicketUid);

                    ticket.setIsHangReceipt(isHangReceipt);

                    // The list is set only when at least one prepaid-card cost exists for this sn.
                    ArrayList<PrepaidCardCost> prepaidCardCostList = PrepaidCardCostDao.getInstance().queryPrepaidCardCosts("sn=?", new String[]{sn});
                    if (ListUtils.isNotEmpty(prepaidCardCostList)) {
                        ticket.setPrepaidCardCostList(prepaidCardCostList);
                    }
                    ticket.setPickupType(pickupType);

                    tickets.add(ticket);

                    cursor.moveToNext();
                }
            }

            // The cursor is closed only after all rows are parsed, so the child queries above run
            // while it is still open.
            cursor.close();
        }

        return tickets;
    }

    /**
     * Lighter parse for recent-ticket lists. Cashier, customer and delivery type stay null, and
     * only payments, markNo and sellTicketUid are attached beyond the core amounts. shippingFee is
     * read at position 48, its place in the createTable order.
     */
    private List<Ticket> parseSimpleTickets(Cursor cursor) {
        List<Ticket> tickets = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                AppLogger.debug("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    BigDecimal totalAmount = new BigDecimal(cursor.getString(6));
                    BigDecimal totalProfit = new BigDecimal(cursor.getString(7));
                    BigDecimal discount = new BigDecimal(cursor.getString(8));
                    BigDecimal rounding = new BigDecimal(cursor.getString(9));
                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);
                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    long sellTicketUid = cursor.getLong(25);
                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));
                    BigDecimal shippingFee = new BigDecimal(cursor.getString(48));

                    // Because cashier, customer and delivery type are null here, callers of
                    // queryRecentTickets must not dereference them.
                    SdkTicket sdkTicket = new SdkTicket(uid, null, null, null, sn, datetime,
                            totalAmount, totalProfit, discount, rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);
                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    BigDecimal takeMoney = new BigDecimal(cursor.getString(16));
                    BigDecimal changeMoney = new BigDecimal(cursor.getString(17));
                    BigDecimal customerBalance = new BigDecimal(cursor.getString(18));
                    BigDecimal customerPoint = new BigDecimal(cursor.getString(19));
                    int sentState = cursor.getInt(20);
                    int printState = cursor.getInt(21);

                    String markNo = cursor.getString(32);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printState);

                    ticket.setSdkTicketpayments(TicketPaymentDao.getInstance().queryPayments("sn=?", new String[]{sn}));
                    ticket.setMarkNO(markNo);
                    ticket.setSellTicketUid(sellTicketUid);

                    tickets.add(ticket);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tickets;
    }

    /**
     * 根据条件查询单据
     */
    public List<Ticket> queryTickets(String selection, String[] selectionArgs) {
        // A null column list returns every column in table order, which the positional reads in
        // parseTickets need.
        return parseTickets(db.query("ticket", null, selection, selectionArgs, null, null, null));
    }

    /**
     * 根据条件查询单据,精简的
     */
    public List<Ticket> queryRecentTickets(String selection, String[] selectionArgs) {
        // Returns at most the 100 newest matching rows, ordered by datetime text descending. That
        // order is chronological only while every row uses the same datetime format.
        return parseSimpleTickets(db.query("ticket", null, selection, selectionArgs, null, null, "datetime DESC", "100"));
    }

    /**
     * 根据单据条件，查询这些单据对应的上传对象
     */
    public List<SdkTicketAdd> queryTicketAdds(String selection, String[] selectionArgs) {
        // Builds one upload object per matching row. Each carries payments, merged shopping-card
        // costs, prepaid-card costs, table info, tags and surcharge, plus stock-flow data in
        // wholesale mode. It does not change sentState; updateSentState does that by sn.
        List<SdkTicketAdd> result = new LinkedList<>();
        Cursor cursor = db.query("ticket", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                AppLogger.debug("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    cursor.getInt(3);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    // Unlike parseTickets, the main amounts here use NumberUtils.parseDecimal.
                    // Tax, service, shipping and point-money columns still use new BigDecimal.
                    BigDecimal totalAmount = NumberUtils.parseDecimal(cursor.getString(6));
                    BigDecimal totalProfit = NumberUtils.parseDecimal(cursor.getString(7));
                    BigDecimal discount = NumberUtils.parseDecimal(cursor.getString(8));
                    BigDecimal rounding = NumberUtils.parseDecimal(cursor.getString(9));
                    cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);
                    long cashierUid = cursor.getLong(14);
                    long customerUid = cursor.getLong(15);
                    NumberUtils.parseDecimal(cursor.getString(16));
                    NumberUtils.parseDecimal(cursor.getString(17));
                    // The upload's customerMoney comes from the customerBalance column.
                    BigDecimal customerMoney = NumberUtils.parseDecimal(cursor.getString(18));
                    BigDecimal customerPoint = NumberUtils.parseDecimal(cursor.getString(19));
                    String webOrderNo = cursor.getString(22);
                    cursor.getString(23);
                    String remark = cursor.getString(24);
                    long sellTicketUid = cursor.getLong(25);
                    int alreadCalculatePointToMoney = cursor.getInt(26);
                    BigDecimal taxFee = new BigDecimal(cursor.getString(34));
                    BigDecimal serviceFee = new BigDecimal(cursor.getString(35));

                    String guiderJson = cursor.getString(38);
                    SdkGuider guider = null;
                    if (StringUtils.isNotEmpty(guiderJson)) {
                        guider = JsonUtil.getInstance().fromJson(guiderJson, SdkGuider.class);
                    }

                    Integer peopleNum = cursor.isNull(36) ? null : cursor.getInt(36);
                    Integer spendOutStore = cursor.isNull(37) ? null : cursor.getInt(37);
                    String userTicketTagUidsJson = cursor.getString(39);
                    String surchargeAmountStr = cursor.getString(40);
                    int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
                    long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
                    cursor.getString(cursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));
                    BigDecimal shippingFee = new BigDecimal(cursor.getString(cursor.getColumnIndex("shippingFee")));

                    // tableCardNo is the markNo column. It is used as the card number only when no
                    // tables are stored.
                    String tableCardNo = cursor.getString(32);
                    String tablesJson = cursor.getString(33);
                    TicketOnTable ticketOnTable = null;
                    // When the tables column is empty or '[]', a TicketOnTable holding only the
                    // card number is made. If markNo is also empty or '0', ticketOnTable stays
                    // null.
                    if (!StringUtils.isNotEmpty(tablesJson) || "[]".equals(tablesJson)) {
                        if (StringUtils.isNotEmpty(tableCardNo) && !tableCardNo.equals("0")) {
                            ticketOnTable = new TicketOnTable();
                            ticketOnTable.setTableCardNo(tableCardNo);
                        }
                    } else {
                        Type type = new TypeToken<List<SdkRestaurantTable>>() {
                        }.getType();
                        List<SdkRestaurantTable> sdkRestaurantTables = JsonUtil.getInstance().fromJson(tablesJson, type);
                        //只取第一个桌台
                        if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                            ticketOnTable = new TicketOnTable();
                            // Uid, name, number and area are taken from the first table only.
                            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);
                            ticketOnTable.setTableUid(sdkRestaurantTable.getUid());
                            ticketOnTable.setTableName(sdkRestaurantTable.getName());
                            ticketOnTable.setTableNumber(sdkRestaurantTable.getNumber());
                            ticketOnTable.setTableAreaUid(sdkRestaurantTable.getRestaurantAreaUid());
                            // The card text is the first table's area name followed by every
                            // table's name, separated by spaces. For example, area Hall with
                            // tables A1 and A2 gives 'Hall A1 A2' once the trailing space is
                            // removed.
                            StringBuilder cardNo = new StringBuilder(32);
                            cardNo.append(sdkRestaurantTable.getRestaurantAreaName()).append(' ');
                            for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                                cardNo.append(restaurantTable.getName()).append(' ');
                            }
                            if (cardNo.length() > 0) {
                                cardNo.deleteCharAt(cardNo.length() - 1);
                            }
                            ticketOnTable.setTableCardNo(cardNo.toString());
                        }
                    }

                    BigDecimal moneyFromCustomerPoint = new BigDecimal(cursor.getString(31));

                    SdkTicketAdd sdkTicketAdd = new SdkTicketAdd();
                    sdkTicketAdd.setUid(uid);
                    sdkTicketAdd.setSn(sn);
                    // datetime is reformatted through DateUtils.formatDatetime before upload.
                    sdkTicketAdd.setDatetime(DateUtils.formatDatetime(datetime));
                    sdkTicketAdd.setTotalAmount(totalAmount);
                    sdkTicketAdd.setTotalProfit(totalProfit);
                    sdkTicketAdd.setDiscount(discount);
                    sdkTicketAdd.setRounding(rounding);
                    sdkTicketAdd.setReversed(reversed);
                    sdkTicketAdd.setLocked(locked);
                    sdkTicketAdd.setRefund(refund);
                    sdkTicketAdd.setCashierUid(cashierUid);
                    sdkTicketAdd.setCustomerUid(customerUid);
                    sdkTicketAdd.setWebOrderNo(webOrderNo);
                    sdkTicketAdd.setSellTicketUid(sellTicketUid);
                    sdkTicketAdd.setAlreadyCalculatePointToMoney(alreadCalculatePointToMoney);
                    sdkTicketAdd.setCustomerMoney(customerMoney);
                    sdkTicketAdd.setCustomerPoint(customerPoint);
                    sdkTicketAdd.setRemark(remark);
                    sdkTicketAdd.setTaxFee(taxFee);
                    sdkTicketAdd.setServiceFee(serviceFee);
                    sdkTicketAdd.setPeopleNum(peopleNum);
                    sdkTicketAdd.setSpendOutStore(spendOutStore);
                    sdkTicketAdd.setTicketOnTable(ticketOnTable);
                    sdkTicketAdd.setMoneyFromCustomerPoint(moneyFromCustomerPoint);
                    sdkTicketAdd.setShippingFee(shippingFee);

                    // Only the guider's uid is sent, and only when guider JSON was stored.
                    if (guider != null) {
                        sdkTicketAdd.setGuiderUid(guider.getUid());
                    }

                    // Empty external and local order numbers are left unset rather than sent as
                    // empty strings.
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        sdkTicketAdd.setExternalOrderNo(externalOrderNo);
                    }
                    if (!TextUtils.isEmpty(localOrderNo)) {
                        sdkTicketAdd.setLocalOrderNo(localOrderNo);
                    }

                    List<SdkTicketPayment> payments = TicketPaymentDao.getInstance().queryPayments("sn=?", new String[]{sn});
                    for (SdkTicketPayment payment : payments) {
                        // A pay method code of 0 is sent as null.
                        if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == 0) {
                            payment.setPayMethodCode(null);
                        }
                    }
                    sdkTicketAdd.setSdkTicketpayments(payments);

                    // 相同购物卡的消费金额合并
                    List<ShoppingCardCost> dbShoppingCardCosts = ShoppingCardCostDao.getInstance().queryShoppingCardCosts("ticketUid=?", new String[]{uid + ""});
                    // Costs that share a uid are folded into the first one seen by adding their
                    // amounts. For example, entries of 10 and 3 for the same card uid become one
                    // entry of 13, and the first object's amount is changed in place.
                    List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(dbShoppingCardCosts.size());
                    for (ShoppingCardCost shoppingCardCost : dbShoppingCardCosts) {
                        boolean sameCuFound = false;
                        for (ShoppingCardCost scc : shoppingCardCosts) {
                            if (scc.getUid() == shoppingCardCost.getUid()) {
                                scc.setAmount(scc.getAmount().add(shoppingCardCost.getAmount()));
                                sameCuFound = true;
                                break;
                            }
                        }
                        if (!sameCuFound) {
                            shoppingCardCosts.add(shoppingCardCost);
                        }
                    }
                    sdkTicketAdd.setShoppingCardCostList(shoppingCardCosts);

                    // Tag uids are set only when the JSON parses to a non-empty list.
                    if (StringUtils.isNotEmpty(userTicketTagUidsJson)) {
                        Type userTicketTagUidsType = new TypeToken<List<Long>>() {
                        }.getType();
                        List<Long> userTicketTagUids = JsonUtil.getInstance().fromJson(userTicketTagUidsJson, userTicketTagUidsType);
                        if (ListUtils.isNotEmpty(userTicketTagUids)) {
                            sdkTicketAdd.setUserTicketTagUidList(userTicketTagUids);
                        }
                    }

                    BigDecimal surchargeAmount = NumberUtils.parseDecimal(surchargeAmountStr);
                    sdkTicketAdd.setExtraCharge(surchargeAmount);

                    // Stock-flow data is attached only in wholesale mode. warehouseUserId is
                    // narrowed to int for the DTO.
                    if (RamStatic.isWholesaleIndustry()) {
                        TicketStockFlowDto stockFlowDto = new TicketStockFlowDto();
                        stockFlowDto.setStockFlowType(stockFlowType);
                        stockFlowDto.setWarehouseUserId((int) warehouseUserId);
                        sdkTicketAdd.setStockFlow(stockFlowDto);
                    }

                    // Prepaid-card costs are attached as returned, even when the list is empty,
                    // unlike in parseTickets.
                    List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().queryPrepaidCardCosts("sn=?", new String[]{sn});
                    sdkTicketAdd.setPrepaidCardCostList(prepaidCardCosts);

                    result.add(sdkTicketAdd);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Counts the rows with the given sentState by opening a full-column cursor and reading its row
     * count. Returns 0 when the cursor is null.
     */
    public int countBySentState(int sentState) {
        List<Ticket> tickets = new LinkedList<>();
        Cursor cursor = db.query("ticket", null, "sentState=?", new String[]{sentState + ""}, null, null, null);
        if (cursor != null) {
            int cursorLength = cursor.getCount();
            cursor.close();
            return cursorLength;
        }

        return 0;
    }

    /**
     * 对数据库中的资料进行营销汇总
     *
     * @param fromData 起始日期
     * @param toDate   结束日期
     * @return 汇总信息
     */
    public List<PromotionSummary> queryPromotionSummaries(String fromData, String toDate) {
        // Builds one summary per discount type name for tickets dated in [fromData, toDate). Each
        // summary holds a signed amount, a signed item quantity and the number of distinct
        // tickets.
        List<PromotionSummary> result = new ArrayList<>(14);
        // The join keeps only items whose discountTypes is non-empty and is not '[]' or
        // '["NONE"]'. The datetime bounds are compared as text, so they must use the stored
        // format.
        Cursor cursor = db.query("ticket t JOIN ticketitem ti ON t.uid=ti.ticketUid",
                new String[]{"t.uid", "t.reversed", "t.refund", "ti.totalAmount", "ti.quantity", "ti.discountTypes"},
                "t.datetime>=? AND t.datetime<? AND (ti.discountTypes IS NOT NULL AND ti.discountTypes<>'' AND ti.discountTypes<>'[]' AND ti.discountTypes<>'[\"NONE\"]')",
                new String[]{fromData, toDate},
                null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                AppLogger.debug("DDDDD cursor.getCount() = " + cursor.getCount());
                cursor.moveToFirst();
                Type discountTypesType = new TypeToken<List<String>>() {
                }.getType();
                while (!cursor.isAfterLast()) {
                    // Columns are read in the order of the projection above.
                    int i = 0;
                    long ticketUid = cursor.getLong(i++);
                    int reversed = cursor.getInt(i++);
                    int refund = cursor.getInt(i++);
                    BigDecimal amount = NumberUtils.parseDecimal(cursor.getString(i++));
                    BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(i++));
                    String discountTypes = cursor.getString(i);
                    List<String> discountTypesList = JsonUtil.getInstance().fromJson(discountTypes, discountTypesType);
                    if (ListUtils.isNotEmpty(discountTypesList)) {
                        //是否退完款
                        boolean reversedDone = (reversed + refund) % 2 == 1;
                        // An odd sum of the reversed and refund flags flips the item's sign. With
                        // reversed 1 and refund 0 the sum is 1, so amount and quantity count as
                        // negative; with both at 1 the sum is 2, so the item counts as positive.
                        if (reversedDone) {
                            amount = amount.negate();
                            quantity = quantity.negate();
                        }
                        for (String discountType : discountTypesList) {
                            PromotionSummary promotionSummary = new PromotionSummary();
                            promotionSummary.setPromotionName(discountType);
                            // indexOf finds an existing summary through PromotionSummary.equals. A
                            // new entry starts from this item's amount and quantity with a receipt
                            // count of 1.
                            int index = result.indexOf(promotionSummary);
                            if (index == -1) {
                                promotionSummary.setAmount(amount);
                                promotionSummary.setItemQty(quantity);
                                promotionSummary.setReceiptCnt(1);
                                promotionSummary.getReceiptUids().add(ticketUid);
                                result.add(promotionSummary);
                            } else {
                                PromotionSummary toChangePromotionSummary = result.get(index);
                                toChangePromotionSummary.setAmount(toChangePromotionSummary.getAmount().add(amount));
                                toChangePromotionSummary.setItemQty(toChangePromotionSummary.getItemQty().add(quantity));
                                List<Long> receiptUids = toChangePromotionSummary.getReceiptUids();
                                // A ticket counts once per discount type. Two discounted items on
                                // the same ticket add both amounts and quantities but only one
                                // receipt.
                                if (!receiptUids.contains(ticketUid)) {
                                    receiptUids.add(ticketUid);
                                    toChangePromotionSummary.setReceiptCnt(toChangePromotionSummary.getReceiptCnt() + 1);
                                }
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * 清除数据库中过期的单据和单据项
     */
    public void deleteExpiredTickets() {
        // Retention by stored setting: 1 keeps 10 days, 2 keeps 15, 3 keeps 30, and any other
        // value keeps 7. The value is held as a negative day offset.
        int saveTimeType = TokenStore.getTicketSaveTimeType();
        int ticketSaveTimeValue = -7;
        switch (saveTimeType) {
            case 3:
                ticketSaveTimeValue = -30;
                break;
            case 2:
                ticketSaveTimeValue = -15;
                break;
            case 1:
                ticketSaveTimeValue = -10;
                break;
            default:
                break;
        }

        AppLogger.debug("jcs---->ticketSaveTimeValue=" + ticketSaveTimeValue);

        //默认保存7天单据
        String dateWithoutTime = DateUtils.getDateByDayOffset(ticketSaveTimeValue);

        // The cutoff is 00:00:00 on the date DateUtils returns for the offset. Only rows with
        // sentState 0, 2 or 4 are removed; rows in other states are kept whatever their age.
        String subTicketItemSql = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + dateWithoutTime + " 00:00:00" + "' AND (sentState=0 OR sentState=2 OR sentState=4))";
        // Items are deleted first because their selection is a subquery on ticket. Deleting the
        // tickets first would leave the subquery nothing to match.
        db.delete("ticketitem", subTicketItemSql, null);

        // Uses the same cutoff and states as the item delete, bound here as arguments. The two
        // deletes are not in one transaction.
        db.delete("ticket", "datetime<? AND (sentState=? OR sentState=? OR sentState=?)", new String[]{dateWithoutTime + " 00:00:00", String.valueOf(0), String.valueOf(2), String.valueOf(4)});
    }

}
