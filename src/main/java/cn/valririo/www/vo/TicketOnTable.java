/*
 * Identifies the table a ticket is on: the table's uid, name and number, an area uid and a card
 * number. The table number and card number are Strings, so leading zeros or letters survive
 * unchanged. The uids are longs that read 0 until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketOnTable implements Serializable {
    private long tableUid;
    private String tableName;
    private String tableNumber;
    private long tableAreaUid;
    private String tableCardNo;

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public long getTableAreaUid() {
        return tableAreaUid;
    }

    public void setTableAreaUid(long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }
}
