/*
 * Holds one synced project record whose fields are set either by the plain setters or by a second
 * group of setters named after queue number record columns. The column setters write into the
 * existing fields under other names, so setQueueNumber fills the value that getPrinterType later
 * returns. Fields marked @Expose(serialize = false) are read from JSON but left out when a Gson
 * instance that honors @Expose writes the object.
 */
package cn.valririo.www.j;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class ProjectSyncRecord extends Entity {

    @Expose(serialize = false)
    private String serialNo;
    @Expose(serialize = false)
    private int userId;
    @Expose(serialize = false)
    private String dateTime;
    /**
     * uid, userId and printerType are primitives, so they read as 0 when never set, unlike the
     * boxed fields, which stay null.
     */
    private long uid;
    private String shopName;

    /**
     * The boxed Integer and Long getters can return null, and unboxing such a result into an int
     * or long throws.
     */
    private Integer minPeople;
    private Integer maxPeople;
    private Integer seatCount;
    private String tablePrefix;
    private Integer sortOrder;
    @Expose(serialize = false)
    private int printerType;
    private String tel;
    private Integer pageSize;
    private String projectName;
    private Integer type;
    private Long customerUid;   //会员uid
    private String customerName; //会员名称

    private Integer tableCount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPrinterType() {
        return printerType;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Integer getMinPeople() {
        return minPeople;
    }

    public void setMinPeople(Integer minPeople) {
        this.minPeople = minPeople;
    }


    public Integer getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(Integer maxPeople) {
        this.maxPeople = maxPeople;
    }

    public Integer getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(Integer seatCount) {
        this.seatCount = seatCount;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Integer getTableCount() {
        return tableCount;
    }

    public void setTableCount(Integer tableCount) {
        this.tableCount = tableCount;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    // Column names of queuenumberrecord for the fields above.
    public void setQueueNumber(int queueNumber) {
        this.printerType = queueNumber;
    }

    /**
     * The prefix is stored in shopName; setShopName writes the same field, so whichever setter
     * runs last wins.
     */
    public void setQueueNumberPrefix(String queueNumberPrefix) {
        this.shopName = queueNumberPrefix;
    }

    /**
     * Stored in minPeople; the int is boxed, so the field is no longer null.
     */
    public void setNumberStatus(int numberStatus) {
        this.minPeople = numberStatus;
    }

    /**
     * Stored in maxPeople, read back with getMaxPeople.
     */
    public void setCurrentPeopleNumber(int currentPeopleNumber) {
        this.maxPeople = currentPeopleNumber;
    }

    /**
     * Stored in seatCount, read back with getSeatCount.
     */
    public void setTableNumber(int tableNumber) {
        this.seatCount = tableNumber;
    }

    /**
     * The table id is stored in sortOrder.
     */
    public void setTableId(int tableId) {
        this.sortOrder = tableId;
    }

    /**
     * Stored in pageSize, read back with getPageSize.
     */
    public void setWaitingCount(int waitingCount) {
        this.pageSize = waitingCount;
    }

    /**
     * The channel is stored in tableCount.
     */
    public void setChannel(int channel) {
        this.tableCount = channel;
    }

    public void setLastCallNumberTime(String lastCallNumberTime) {
        this.serialNo = lastCallNumberTime;
    }
}
