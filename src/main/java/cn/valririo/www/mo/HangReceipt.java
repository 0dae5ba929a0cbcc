/*
 * Holds one hang receipt: its uid, a sameId, time, mark number, product lines, customer, tables,
 * amount, item count, web order number, cashier uid, flag, remark and status. The full constructor
 * sets sameId equal to uid, while the no-argument constructor leaves both at zero for later
 * setters. amount starts at BigDecimal.ZERO rather than null, so it can be added to without a null
 * check, while every other object field starts as null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;

public class HangReceipt implements Serializable {
    private long uid;
    /**
     * Only the full constructor ties sameId to uid, and setUid afterwards does not update it. For
     * example, after construction with uid 42 both fields read 42, but a later setUid(50) leaves
     * sameId at 42.
     */
    private long sameId;
    private String datetime;
    private String markNO;
    private List<Product> products;
    private SdkCustomer sdkCustomer;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * cnt is stored apart from products and is not recomputed when the list changes.
     */
    private int cnt;
    private String webOrderNo;
    private long cashierUid;
    private int flag;
    private String remark;
    private int status;

    /**
     * Leaves uid and sameId at 0 and all lists null, so callers fill the fields through setters.
     */
    public HangReceipt() {
    }

    /**
     * Stores the given list references as they are, so later changes to those lists show through
     * getProducts and getSdkRestaurantTables.
     */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer,
                       List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.sameId = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
