/*
 * Keeps the held receipts of this POS in three RamStatic structures that must stay in step.
 * hangReceipts is the flat list, sameIdMap maps a sameId to the receipts of its order group, and
 * tableUidMap maps a table uid to the sameIds held on it. Adding writes the database row first,
 * then the lists, then recomputes the affected tables' totals; deleting runs the same path
 * backwards. Kitchen orders are built from product lines or ticket items and sent through
 * HardwareService.printToDevice with a device index, which is 0 unless given.
 */
package cn.valririo.www.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Hang receipts ("挂单") held on this POS: the in-memory lists in RamStatic (hangReceipts,
 * sameIdMap by order group, tableUidMap by table), their rows in HangReceiptDao, the totals shown
 * on the restaurant tables, and the kitchen-display orders (KitchenOrder) sent for them.
 */
public class HangReceiptPrinter {

    // ----------------------------------------------------------------- loading

    /** Reloads the held receipts from the database (only the host, managerCommType 0, holds any). */
    public static synchronized void reload() {
        // Terminals other than the host get fresh empty collections. They are replaced rather than
        // cleared, so any list already fetched elsewhere keeps its old contents.
        if (AppSettings.managerCommType != 0) {
            RamStatic.tableUidMap = new HashMap<>();
            RamStatic.sameIdMap = new LinkedHashMap<>();
            RamStatic.hangReceipts = new LinkedList<>();
        } else if (ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
            HangReceiptDao.getInstance().loadByTable();
        } else {
            HangReceiptDao.getInstance().loadAll();
        }
    }

    /** Leaving the checkout without paying: in-memory receipts go back to what is stored. */
    public static void onCheckoutExit() {
        reload();
    }

    /** A checkout of held receipts was paid: they are removed on this host. */
    public static void onCheckoutFinish() {
        SellingManager manager = RamStatic.loginData;
        // A copy is passed, so the deletion loops run over a list of their own. updateTables is
        // true, so the receipts' tables are recomputed as well.
        if (AppSettings.managerCommType == 0 && manager != null && ListUtils.isNotEmpty(manager.hangReceipts)) {
            deleteHangReceipts(new ArrayList<>(manager.hangReceipts), true);
        }
    }

    // ----------------------------------------------------------------- add / append

    /** A new held order from a client terminal: a new order group on its tables. */
    public static synchronized void addHangReceipt(HangReceipt receipt) {
        if (receipt == null) {
            return;
        }
        // A sameId of 0 means no group yet, so the receipt starts its own group keyed by its uid
        // (uid 123 gives sameId 123). appendHangReceipt skips this, so an appended receipt must
        // already carry its group's sameId.
        if (receipt.getSameId() == 0) {
            receipt.setSameId(receipt.getUid());
        }
        storeReceipt(receipt);
        // append and refund are both false, so the kitchen order goes out with state 0.
        printHangReceipt(receipt, false, false);
    }

    /** Items added to an existing order group ("加菜"). */
    public static synchronized void appendHangReceipt(HangReceipt receipt) {
        if (receipt == null) {
            return;
        }
        storeReceipt(receipt);
        // The kitchen order for appended items goes out with state 2.
        printHangReceipt(receipt, true, false);
    }

    private static void storeReceipt(HangReceipt receipt) {
        // A datetime already set is kept.
        if (receipt.getDatetime() == null) {
            receipt.setDatetime(DateUtils.getNowDateTimeStr());
        }
        // Amount and count are rebuilt from the lines. The count truncates fractional quantities:
        // lines of 1.5 and 2 give 3.5, stored as 3.
        receipt.setAmount(sumAmount(receipt.getProducts()));
        receipt.setCnt(sumQty(receipt.getProducts()).intValue());
        // The row is written before the in-memory lists change.
        HangReceiptDao.getInstance().insertHangReceipt(receipt);

        // The lists may still be null if reload never ran, so they are created on demand.
        if (RamStatic.hangReceipts == null) {
            RamStatic.hangReceipts = new LinkedList<>();
        }
        RamStatic.hangReceipts.add(receipt);
        if (RamStatic.sameIdMap == null) {
            RamStatic.sameIdMap = new LinkedHashMap<>();
        }
        // Appended receipts join the existing list of their group.
        List<HangReceipt> group = RamStatic.sameIdMap.get(receipt.getSameId());
        if (group == null) {
            group = new ArrayList<>();
            RamStatic.sameIdMap.put(receipt.getSameId(), group);
        }
        group.add(receipt);

        List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
        if (ListUtils.isNotEmpty(tables)) {
            if (RamStatic.tableUidMap == null) {
                RamStatic.tableUidMap = new HashMap<>();
            }
            for (SdkRestaurantTable table : tables) {
                List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
                if (sameIds == null) {
                    sameIds = new ArrayList<>();
                    RamStatic.tableUidMap.put(table.getUid(), sameIds);
                }
                // A table lists each sameId once, even when several receipts of that group sit on
                // it.
                if (!sameIds.contains(receipt.getSameId())) {
                    sameIds.add(receipt.getSameId());
                }
            }
            // Only this receipt's tables are recomputed.
            refreshTables(tables);
        }
    }

    // ----------------------------------------------------------------- item changes

    /** Records a change (2 changed, 5 removed) of one item of a receipt and tells the kitchen. */
    public static void handleProductChange(HangReceipt receipt, Product product, int changeType) {
        if (receipt == null || product == null) {
            return;
        }
        // The row is rewritten before the kitchen is told. The order carries only this one item,
        // with the receipt uid as order uid, no reservation time and device index 0.
        HangReceiptDao.getInstance().insertHangReceipt(receipt);
        List<Product> changed = new ArrayList<>(1);
        changed.add(product);
        sendKitchenOrder(receipt.getUid(), receipt.getMarkNO(), receipt.getRemark(), null, receipt.getWebOrderNo(),
                changeType, toKitchenItems(receipt.getUid(), changed));
    }

    /** The lines of one or more receipts in pricing order: receipt by receipt, empty lines dropped. */
    public static List<Product> arrangeProducts(List<Product> products) {
        // Input order is kept; only lines with a null or zero quantity are dropped. compareTo
        // ignores scale, so 0.000 counts as zero.
        List<Product> result = new ArrayList<>(products.size());
        for (Product product : products) {
            if (product.getQty() != null && product.getQty().compareTo(BigDecimal.ZERO) != 0) {
                result.add(product);
            }
        }
        return result;
    }

    /** The priced lines of a discount result, each keeping its receipt and item uid. */
    public static List<Product> applyDiscountResult(DiscountResult discountResult, List<Product> products) {
        List<Product> priced = new ArrayList<>(products.size());
        // A group with a main product contributes only that product; otherwise it contributes all
        // of its group products.
        for (GroupProduct group : SellingManager.groupBasketItems(discountResult, products)) {
            if (group.getMainProduct() != null) {
                priced.add(group.getMainProduct());
            } else if (group.getGroupProducts() != null) {
                priced.addAll(group.getGroupProducts());
            }
        }
        return priced;
    }

    /**
     * Puts the priced lines back into their receipts (amounts and counts recomputed and stored)
     * and returns the priced line of {@code product}, or null when it is gone.
     */
    public static Product updateReceipts(List<HangReceipt> receipts, Product product, List<Product> priced) {
        Product changed = null;
        // Each receipt takes the priced lines whose hangReceiptUid matches its uid. Lines with a
        // null receipt uid join no receipt. changed ends as the last line sharing the product's
        // hangItemUid, and stays null when no line does.
        for (HangReceipt receipt : receipts) {
            List<Product> lines = new ArrayList<>();
            for (Product line : priced) {
                Long receiptUid = line.getHangReceiptUid();
                if (receiptUid != null && receiptUid == receipt.getUid()) {
                    lines.add(line);
                }
                if (line.getHangItemUid() == product.getHangItemUid()) {
                    changed = line;
                }
            }
            // The receipt's lines are replaced wholesale. A receipt left with no lines is stored
            // with amount 0 and count 0, not deleted.
            receipt.setProducts(lines);
            receipt.setAmount(sumAmount(lines));
            receipt.setCnt(sumQty(lines).intValue());
            HangReceiptDao.getInstance().insertHangReceipt(receipt);
        }
        return changed;
    }

    // ----------------------------------------------------------------- delete

    /** Deletes one receipt; with {@code updateTables} its tables' totals are recomputed. */
    public static synchronized void deleteHangReceipt(HangReceipt receipt, boolean updateTables) {
        List<HangReceipt> receipts = new ArrayList<>(1);
        receipts.add(receipt);
        deleteHangReceipts(receipts, updateTables);
    }

    public static synchronized void deleteHangReceipts(List<HangReceipt> receipts, boolean updateTables) {
        // Database rows go first, then the in-memory state.
        for (HangReceipt receipt : receipts) {
            HangReceiptDao.getInstance().deleteHangReceipt(receipt);
        }
        // With updateTables, removeTableHangReceipts also clears tableUidMap and refreshes the
        // tables. Otherwise only hangReceipts and sameIdMap lose the receipts.
        if (updateTables) {
            removeTableHangReceipts(receipts);
        } else {
            removeHangReceipts(receipts, true);
        }
    }

    /**
     * Deletes the order groups with these sameIds; the kitchen is told unless notKitchenPrint.
     * False when none of them is held here.
     */
    public static synchronized boolean deleteHangReceiptsByUids(List<Long> sameIds, boolean notKitchenPrint) {
        List<HangReceipt> found = new ArrayList<>();
        if (sameIds != null && RamStatic.hangReceipts != null) {
            for (HangReceipt receipt : RamStatic.hangReceipts) {
                // An id matches either a whole group by sameId or a single receipt by uid, so the
                // list may mix both kinds.
                if (sameIds.contains(receipt.getSameId()) || sameIds.contains(receipt.getUid())) {
                    found.add(receipt);
                }
            }
        }
        if (found.isEmpty()) {
            return false;
        }
        // Each receipt goes to the kitchen with state 4 and all of its lines. A receipt without
        // lines sends nothing, because sendKitchenOrder skips empty item lists.
        if (!notKitchenPrint) {
            for (HangReceipt receipt : found) {
                sendKitchenOrder(receipt.getUid(), receipt.getMarkNO(), receipt.getRemark(), null, receipt.getWebOrderNo(),
                        4, toKitchenItems(receipt.getUid(), receipt.getProducts()));
            }
        }
        // Tables are updated only when restaurant areas are set up.
        deleteHangReceipts(found, ListUtils.isNotEmpty(RamStatic.sdkRestaurantAreas));
        return true;
    }

    /** Removes receipts from the in-memory lists and the table maps, and recomputes their tables. */
    public static synchronized void removeTableHangReceipts(List<HangReceipt> receipts) {
        // Tables are gathered from every receipt, duplicates included. Duplicates are harmless,
        // because refreshTables only tests membership.
        List<SdkRestaurantTable> tables = new ArrayList<>();
        for (HangReceipt receipt : receipts) {
            if (receipt.getSdkRestaurantTables() != null) {
                tables.addAll(receipt.getSdkRestaurantTables());
            }
        }
        // Groups must be emptied first, because the loop below decides from sameIdMap whether a
        // group is gone.
        removeHangReceipts(receipts, true);
        if (RamStatic.tableUidMap != null) {
            for (SdkRestaurantTable table : tables) {
                List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
                if (sameIds == null) {
                    continue;
                }
                // A sameId leaves a table only once its group is gone from sameIdMap. A group that
                // still holds other receipts keeps the table.
                for (HangReceipt receipt : receipts) {
                    List<HangReceipt> group = RamStatic.sameIdMap == null ? null : RamStatic.sameIdMap.get(receipt.getSameId());
                    if (group == null || group.isEmpty()) {
                        sameIds.remove(receipt.getSameId());
                    }
                }
                // The table's entry is dropped when empty, so refreshTables shows the table as
                // free.
                if (sameIds.isEmpty()) {
                    RamStatic.tableUidMap.remove(table.getUid());
                }
            }
        }
        refreshTables(tables);
    }

    /** Removes receipts from RamStatic.hangReceipts and, with {@code fromGroups}, from sameIdMap. */
    public static synchronized void removeHangReceipts(List<HangReceipt> receipts, boolean fromGroups) {
        for (HangReceipt receipt : receipts) {
            // Receipts are matched by uid, not by identity, so a reloaded object with the same uid
            // is removed too.
            removeByUid(RamStatic.hangReceipts, receipt.getUid());
            if (fromGroups && RamStatic.sameIdMap != null) {
                List<HangReceipt> group = RamStatic.sameIdMap.get(receipt.getSameId());
                if (group != null) {
                    removeByUid(group, receipt.getUid());
                    // An emptied group is removed, so later lookups find no group at all.
                    if (group.isEmpty()) {
                        RamStatic.sameIdMap.remove(receipt.getSameId());
                    }
                }
            }
        }
    }

    private static void removeByUid(List<HangReceipt> list, long uid) {
        if (list == null) {
            return;
        }
        // Walking backwards keeps each removal from shifting the next index, and every entry with
        // the uid is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUid() == uid) {
                list.remove(i);
            }
        }
    }

    // ----------------------------------------------------------------- tables

    /**
     * Moves the order held on {@code from} to the empty table {@code to}. Returns 0 when moved, 4
     * when the target table is not empty, 1 when the source holds no single order on one table.
     */
    public static synchronized int exchangeTables(SdkRestaurantTable from, SdkRestaurantTable to) {
        // With no table map, nothing is held, so the answer is 1.
        if (RamStatic.tableUidMap == null) {
            return 1;
        }
        List<Long> toSameIds = RamStatic.tableUidMap.get(to.getUid());
        // An occupied target gives 4 before the source is even checked.
        if (toSameIds != null && !toSameIds.isEmpty()) {
            return 4;
        }
        List<Long> fromSameIds = RamStatic.tableUidMap.get(from.getUid());
        // The source must hold exactly one group: none, or two or more, gives 1.
        if (fromSameIds == null || fromSameIds.size() != 1) {
            return 1;
        }
        List<HangReceipt> group = RamStatic.sameIdMap.get(fromSameIds.get(0));
        if (group == null || group.isEmpty()) {
            return 1;
        }
        // Every receipt of the group must sit on exactly one table. All of them are checked before
        // any is changed, so a failure leaves nothing half moved.
        for (HangReceipt receipt : group) {
            List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
            if (tables == null || tables.size() != 1) {
                return 1;
            }
        }
        // Each receipt gets its own one-table list, and its row is rewritten.
        for (HangReceipt receipt : group) {
            List<SdkRestaurantTable> tables = new ArrayList<>(1);
            tables.add(to);
            receipt.setSdkRestaurantTables(tables);
            HangReceiptDao.getInstance().insertHangReceipt(receipt);
        }
        RamStatic.tableUidMap.remove(from.getUid());
        // The same sameIds list object moves to the new table's key.
        RamStatic.tableUidMap.put(to.getUid(), fromSameIds);
        List<SdkRestaurantTable> changed = new ArrayList<>(2);
        changed.add(from);
        changed.add(to);
        // Both tables are recomputed: the source comes out empty, and the target gets the group's
        // totals.
        refreshTables(changed);
        return 0;
    }

    /** Recomputes show state, count and amount of the given tables from the receipts held on them. */
    private static void refreshTables(List<SdkRestaurantTable> tables) {
        // Only table objects found in RamStatic.sdkRestaurantAreas are updated, chosen with
        // contains (equals). Those objects are the ones changed, which may differ from the objects
        // passed in.
        if (RamStatic.sdkRestaurantAreas == null) {
            return;
        }
        String now = DateUtils.getNowDateTimeStr();
        for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
            if (area.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                if (!tables.contains(table)) {
                    continue;
                }
                // Totals add up every receipt of every group on the table. For example, group A
                // with 30.00 (cnt 2) and 12.50 (cnt 1) plus group B with 20.00 (cnt 3) gives 62.50
                // and 6. A receipt on two tables counts in full on each.
                BigDecimal amount = BigDecimal.ZERO;
                int cnt = 0;
                List<Long> sameIds = RamStatic.tableUidMap == null ? null : RamStatic.tableUidMap.get(table.getUid());
                if (sameIds != null) {
                    for (Long sameId : sameIds) {
                        List<HangReceipt> group = RamStatic.sameIdMap.get(sameId);
                        if (group == null) {
                            continue;
                        }
                        for (HangReceipt receipt : group) {
                            amount = amount.add(receipt.getAmount() == null ? BigDecimal.ZERO : receipt.getAmount());
                            cnt += receipt.getCnt();
                        }
                    }
                }
                // A held table gets showState 5, serviceState 2 and its first sameId; a free one
                // gets 0, 0 and null.
                boolean held = sameIds != null && !sameIds.isEmpty();
                table.setShowState(held ? 5 : 0);
                table.setServiceState(held ? 2 : 0);
                table.setAmount(amount);
                table.setCnt(cnt);
                table.setSameId(held ? sameIds.get(0) : null);
                table.setUpdatedDatetime(now);
            }
        }
    }

    // ----------------------------------------------------------------- replies to client terminals

    /** Puts every held receipt into the reply. */
    public static synchronized void fillRespond(SocketHangReceiptRespond respond, int versionType) {
        respond.setVersionType(versionType);
        // The reply gets a copy of the list, so later changes to RamStatic.hangReceipts don't
        // reach it; the receipt objects themselves are shared.
        respond.setHangReceipts(RamStatic.hangReceipts == null
                ? new ArrayList<HangReceipt>() : new ArrayList<>(RamStatic.hangReceipts));
    }

    public static SocketHangReceiptRespond buildAllReceiptsRespond(int versionType) {
        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
        respond.setAccount(RamStatic.valririoAccount == null ? null : RamStatic.valririoAccount.getAccount());
        respond.setType(1);
        fillRespond(respond, versionType);
        respond.setStatus("success");
        return respond;
    }

    // ----------------------------------------------------------------- kitchen display orders

    /** Sends the whole receipt to the kitchen display of index 0. */
    public static void printHangReceipt(HangReceipt receipt, boolean append, boolean refund) {
        // A receipt without lines sends nothing.
        if (receipt == null || ListUtils.isEmpty(receipt.getProducts())) {
            return;
        }
        String tableName = null;
        // The kitchen sees the first table's name, or the receipt's markNO when there is no table
        // or the name is null.
        if (ListUtils.isNotEmpty(receipt.getSdkRestaurantTables())) {
            tableName = receipt.getSdkRestaurantTables().get(0).getName();
        }
        // refund wins over append, so passing both gives state 1.
        sendKitchenOrder(receipt.getUid(), tableName != null ? tableName : receipt.getMarkNO(), receipt.getRemark(), null,
                receipt.getWebOrderNo(), refund ? 1 : (append ? 2 : 0), toKitchenItems(receipt.getUid(), receipt.getProducts()));
    }

    /** Sends sold lines to the kitchen display {@code index} (1-3 kitchens, 0 the default, or a printer uid). */
    public static void print(Ticket ticket, List<Product> products, HangReceipt receipt, long index, int orderState,
                             String remark, String reservationTime) {
        // The order uid is the ticket's uid.
        long orderUid = ticket.getSdkTicket().getUid();
        // A non-null remark or reservation time replaces the ticket's own.
        sendKitchenOrder(orderUid, ticket.getMarkNO(), remark != null ? remark : ticket.getRemark(),
                reservationTime != null ? reservationTime : ticket.getReservationTime(),
                ticket.getSdkTicket().getWebOrderNo(), orderState, toKitchenItems(orderUid, products), index);
    }

    /** As print, for stored ticket items. */
    public static void printKitchenOrder(Ticket ticket, HangReceipt receipt, List<SdkTicketItem> items, long index,
                                         int orderState, String remark, String reservationTime) {
        long orderUid = ticket.getSdkTicket().getUid();
        String datetime = DateUtils.getNowDateTimeStr();
        List<SdkKitchenProductItem> kitchenItems = new ArrayList<>(items.size());
        for (SdkTicketItem ticketItem : items) {
            SdkProduct sdkProduct = ticketItem.getSdkProduct();
            SdkKitchenProductItem item = new SdkKitchenProductItem();
            // An item uid of 0 is replaced with a fresh uid, and orderItemId takes the ticket
            // item's kitchen order item uid.
            item.setUid(ticketItem.getUid() == 0 ? NumberUtils.generateUid() : ticketItem.getUid());
            item.setName(sdkProduct.getName());
            item.setPrice(ticketItem.getTotalAmount());
            item.setQty(ticketItem.getQuantity());
            item.setRemarks(ticketItem.getRemarks());
            item.setSdkProductAttributes(ticketItem.getSdkProductAttributes());
            item.setOrderUid(orderUid);
            item.setDatetime(datetime);
            item.setProductUid(sdkProduct.getUid());
            item.setOrderItemId(ticketItem.getKitchenOrderItemUid());
            kitchenItems.add(item);
        }
        sendKitchenOrder(orderUid, ticket.getMarkNO(), remark != null ? remark : ticket.getRemark(),
                reservationTime != null ? reservationTime : ticket.getReservationTime(),
                ticket.getSdkTicket().getWebOrderNo(), orderState, kitchenItems, index);
    }

    private static List<SdkKitchenProductItem> toKitchenItems(long orderUid, List<Product> products) {
        String datetime = DateUtils.getNowDateTimeStr();
        // Null products give an empty list, which sendKitchenOrder then skips.
        List<SdkKitchenProductItem> items = new ArrayList<>(products == null ? 0 : products.size());
        if (products == null) {
            return items;
        }
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkKitchenProductItem item = new SdkKitchenProductItem();
            // A hangItemUid of 0 gets a generated item uid, but orderItemId still receives 0.
            item.setUid(product.getHangItemUid() == 0 ? NumberUtils.generateUid() : product.getHangItemUid());
            item.setName(sdkProduct.getName());
            item.setPrice(product.getAmount());
            item.setQty(product.getQty());
            item.setRemarks(product.getRemarks());
            item.setSdkProductAttributes(product.getTags());
            item.setOrderUid(orderUid);
            item.setDatetime(datetime);
            item.setProductUid(sdkProduct.getUid());
            item.setOrderItemId(product.getHangItemUid());
            items.add(item);
        }
        return items;
    }

    private static void sendKitchenOrder(long orderUid, String numberName, String remarks, String reservationTime,
                                         String webOrderNo, int orderState, List<SdkKitchenProductItem> items) {
        sendKitchenOrder(orderUid, numberName, remarks, reservationTime, webOrderNo, orderState, items, 0L);
    }

    private static void sendKitchenOrder(long orderUid, String numberName, String remarks, String reservationTime,
                                         String webOrderNo, int orderState, List<SdkKitchenProductItem> items, long index) {
        // An empty item list sends nothing. items must not be null; the list builders here never
        // return null.
        if (items.isEmpty()) {
            return;
        }
        KitchenOrder order = new KitchenOrder();
        order.setUid(orderUid);
        order.setAccount(RamStatic.valririoAccount == null ? null : RamStatic.valririoAccount.getAccount());
        order.setMealnotice(0);
        order.setDatetime(DateUtils.getNowDateTimeStr());
        order.setOrderState(orderState);
        order.setRemarks(remarks);
        order.setNumberName(numberName);
        order.setReservationTime(reservationTime);
        order.setWebOrderNo(webOrderNo);
        order.setProductItems(items);
        // The order goes to HardwareService with the device index: 0 from the short overload,
        // otherwise the caller's value.
        HardwareService.getInstance().printToDevice(order, index);
    }

    /**
     * Null amounts are skipped, and an empty or null list sums to ZERO; sumQty below works the
     * same way for quantities.
     */
    private static BigDecimal sumAmount(List<Product> products) {
        BigDecimal sum = BigDecimal.ZERO;
        if (products != null) {
            for (Product product : products) {
                if (product.getAmount() != null) {
                    sum = sum.add(product.getAmount());
                }
            }
        }
        return sum;
    }

    private static BigDecimal sumQty(List<Product> products) {
        BigDecimal sum = BigDecimal.ZERO;
        if (products != null) {
            for (Product product : products) {
                if (product.getQty() != null) {
                    sum = sum.add(product.getQty());
                }
            }
        }
        return sum;
    }
}
