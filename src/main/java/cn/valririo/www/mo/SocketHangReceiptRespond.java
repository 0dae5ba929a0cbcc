/*
 * Serializable reply about hung receipts, carrying an account, three int codes (type, hang action,
 * version type), a mark number, message and status text and a device name. It also holds receipts
 * to add, uids of receipts to delete, and the order, item and table uids for single-item and
 * table-level changes. Nothing in the class ties a field to a given kind of reply, so any subset
 * may be filled and the rest stay null or 0.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SocketHangReceiptRespond implements Serializable {
    private String account;
    private int type;
    private int hangAction;
    private int versionType;
    private String markNO;
    private String message;
    private String status;
    private String deviceName;
    /**
     * Null until set; the getter returns the list it holds, not a copy, so a reader that edits it
     * edits this reply.
     */
    private List<Long> deleteReceiptUids;
    /**
     * Same rule as the delete list: may be null or empty, and is handed out as the list held.
     */
    private List<HangReceipt> hangReceipts;
    /**
     * These four uids are primitive longs, so a reply that does not set them reads 0; 0 is the
     * only sign that one is absent.
     */
    private long hangOrderUid;
    private long hangOrderItemUid;
    private long fromTableUid;
    private long toTableUid;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHangAction() {
        return hangAction;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public List<HangReceipt> getHangReceipts() {
        return hangReceipts;
    }

    public void setHangReceipts(List<HangReceipt> hangReceipts) {
        this.hangReceipts = hangReceipts;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
