/*
 * Describes one promotion coupon by uid, name, start and end dates, begin and end times, a
 * description and an int enable code; apart from the uid and the code, every value is a string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPromotionCoupon implements Serializable {
    private long uid;
    private String name;
    /**
     * Dates and times are stored as plain strings, so no format is checked on set and comparing
     * them is left to callers.
     */
    private String startDate;
    private String endDate;
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String description;
    /**
     * Primitive int, so an unset coupon reads 0.
     */
    private int enable;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(String avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
