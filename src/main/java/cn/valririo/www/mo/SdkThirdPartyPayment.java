/*
 * Serializable record of a third-party payment entry: a serial number, a pay uid, a numeric code,
 * a display name, two free-text reserve fields and an int status. Fields are only stored and
 * returned; nothing is derived or checked.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkThirdPartyPayment implements Serializable {
    private String sn;
    private String payUid;
    /**
     * Boxed Integer, so an unset code stays null and unboxing it into an int throws, unlike
     * status, which reads 0 when unset.
     */
    private Integer payCode;
    private String payName;
    private String reserve1;
    private String reserve2;
    private int status;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPayUid() {
        return payUid;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public Integer getPayCode() {
        return payCode;
    }

    public void setPayCode(Integer payCode) {
        this.payCode = payCode;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
