/*
 * Serializable holder of one URL string. No setter or constructor sets it, so it is filled only
 * through deserialization.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AllianceDistributeInfo implements Serializable {
    private String loadCouponDetailUrl;

    public String getLoadCouponDetailUrl() {
        return loadCouponDetailUrl;
    }
}
