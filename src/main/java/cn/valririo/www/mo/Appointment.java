/*
 * Serializable holder for a pickup type and a begin and end time, both kept as text with no
 * parsing or ordering check.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class Appointment implements Serializable {
    /**
     * An int code, 0 on a new object.
     */
    private int pickupType;
    private String beginDateTime;
    private String endDateTime;

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
