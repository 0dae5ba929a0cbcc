/*
 * Mutable bus event about hang orders. It holds an int type and result, an optional message and
 * mark number, and optional uids for a table move (from and to), for receipts to delete, for a
 * hang order and for one of its items. There is no constructor with arguments, so every field is
 * filled through its setter and the event stays unset until then.
 */
package cn.valririo.www.otto;

import java.util.List;

public class HangEvent {

    private int type;
    private int result;
    /**
     * Boxed, so null can mean no version was given. The primitive type and result default to 0
     * instead.
     */
    private Integer versionType;
    private String msg;
    private String markNO;
    /**
     * These boxed uids stay null when the event does not concern them. Unboxing a null from one of
     * the getters into a long throws NullPointerException.
     */
    private Long fromTableUid;
    private Long toTableUid;
    private List<Long> deleteReceiptUids;
    private Long hangOrderUid;
    private Long hangOrderItemUid;
    /**
     * Primitive, unlike the uids above, so an event that never sets it carries 0 rather than null.
     */
    private long sameId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Integer getVersionType() {
        return versionType;
    }

    public void setVersionType(Integer versionType) {
        this.versionType = versionType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public Long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(Long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public Long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(Long toTableUid) {
        this.toTableUid = toTableUid;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public Long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(Long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public Long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(Long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }
}
