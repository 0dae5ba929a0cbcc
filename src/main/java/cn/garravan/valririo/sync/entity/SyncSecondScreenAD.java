/*
 * Bean for a second-screen ad: a file url, two int type codes, an enabled field, and a start and
 * end date-time held as strings.
 */
package cn.garravan.valririo.sync.entity;

public class SyncSecondScreenAD extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Stored as given. The class neither fetches nor validates the url.
     */
    private String fileUrl;
    /**
     * adType and rangeType are int codes whose meaning and range are not fixed here.
     */
    private int adType;
    private int rangeType;
    /**
     * Spelled enabled, where most other entities here use enable. The accessors follow this field
     * name.
     */
    private int enabled;
    /**
     * Start and end are plain strings. Nothing checks their format or that start comes before end.
     */
    private String startDateTime;
    private String endDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
