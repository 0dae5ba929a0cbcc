/*
 * Carries a single local order number string through a plain getter and setter pair.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PosScanClientRespone implements Serializable {
    private String localOrderNo;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
