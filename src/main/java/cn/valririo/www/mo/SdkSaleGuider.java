/*
 * Describes a sales guider: uid, name, job number, type text, an int append mode and a list of
 * SdkSchemeCommission entries.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SdkSaleGuider implements Serializable {
    private long guiderUid;
    private String guiderName;
    private String guiderJobNumber;
    /**
     * Plain text; nothing here ties it to the SaleGuiderType enum.
     */
    private String guiderType;
    /**
     * An int with no values defined or checked here; it starts at 0.
     */
    private int appendMode;
    /**
     * Starts null. The setter stores the caller's list itself and the getter returns it, so
     * changes on either side are shared.
     */
    private List<SdkSchemeCommission> sdkSchemeCommissions;

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public String getGuiderJobNumber() {
        return guiderJobNumber;
    }

    public void setGuiderJobNumber(String guiderJobNumber) {
        this.guiderJobNumber = guiderJobNumber;
    }

    public String getGuiderType() {
        return guiderType;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public int getAppendMode() {
        return appendMode;
    }

    public void setAppendMode(int appendMode) {
        this.appendMode = appendMode;
    }

    public List<SdkSchemeCommission> getSdkSchemeCommissions() {
        return sdkSchemeCommissions;
    }

    public void setSdkSchemeCommissions(List<SdkSchemeCommission> sdkSchemeCommissions) {
        this.sdkSchemeCommissions = sdkSchemeCommissions;
    }
}
