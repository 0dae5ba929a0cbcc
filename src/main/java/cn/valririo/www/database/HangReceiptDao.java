/*
 * Persists held orders and rebuilds the in-memory indexes in RamStatic from the stored rows. Both
 * load methods read every row ordered by datetime, replace RamStatic.hangReceipts and group the
 * rows by sameId through groupBySameId. loadAll resets the table-uid index to empty while
 * loadByTable fills it, so a refresh uses one or the other.
 */
package cn.valririo.www.database;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The hangreceipt table: orders put on hold ("挂单"), and their in-memory lists in RamStatic.
 */
public class HangReceiptDao extends EntityTable<HangReceipt> {
    private static HangReceiptDao instance;

    private HangReceiptDao() {
        super("hangreceipt", HangReceipt.class, "uid", true);
    }

    public static synchronized HangReceiptDao getInstance() {
        if (instance == null) {
            instance = new HangReceiptDao();
        }
        return instance;
    }

    public int insertHangReceipt(HangReceipt hangReceipt) {
        return insertOrUpdate(hangReceipt);
    }

    public int deleteHangReceipt(HangReceipt hangReceipt) {
        return delete(hangReceipt);
    }

    /**
     * Loads every held order into RamStatic.hangReceipts and groups them by sameId.
     */
    public void loadAll() {
        // Rows come oldest first, so each sameId group and each table's sameId list keep the order
        // in which the orders were held.
        List<HangReceipt> receipts = new LinkedList<>(query(null, null, "datetime ASC", 0));
        RamStatic.hangReceipts = receipts;
        RamStatic.sameIdMap = groupBySameId(receipts);
        RamStatic.tableUidMap = new HashMap<>();
    }

    /**
     * As loadAll, and maps each table uid to the sameIds of the orders held on it.
     */
    public void loadByTable() {
        List<HangReceipt> receipts = new LinkedList<>(query(null, null, "datetime ASC", 0));
        HashMap<Long, List<Long>> tableUidMap = new HashMap<>();
        for (HangReceipt receipt : receipts) {
            // Orders held without a table are skipped here but still appear in hangReceipts and
            // sameIdMap.
            if (receipt.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable restaurantTable : receipt.getSdkRestaurantTables()) {
                List<Long> sameIds = tableUidMap.get(restaurantTable.getUid());
                if (sameIds == null) {
                    sameIds = new ArrayList<>();
                    tableUidMap.put(restaurantTable.getUid(), sameIds);
                }
                // The contains check keeps each sameId once per table: two rows with sameId 7 on
                // table 3 give tableUidMap {3: [7]}.
                if (!sameIds.contains(receipt.getSameId())) {
                    sameIds.add(receipt.getSameId());
                }
            }
        }
        RamStatic.hangReceipts = receipts;
        RamStatic.sameIdMap = groupBySameId(receipts);
        RamStatic.tableUidMap = tableUidMap;
    }

    /**
     * LinkedHashMap keeps keys in first-seen order, so with rows sorted by datetime the group
     * holding the oldest order comes first; rows with sameIds 5, 8, 5 give {5: [r1, r3], 8: [r2]}.
     */
    private static LinkedHashMap<Long, List<HangReceipt>> groupBySameId(List<HangReceipt> receipts) {
        LinkedHashMap<Long, List<HangReceipt>> map = new LinkedHashMap<>();
        for (HangReceipt receipt : receipts) {
            List<HangReceipt> list = map.get(receipt.getSameId());
            if (list == null) {
                list = new ArrayList<>();
                map.put(receipt.getSameId(), list);
            }
            list.add(receipt);
        }
        return map;
    }
}
