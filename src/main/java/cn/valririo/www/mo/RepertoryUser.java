/*
 * Holds a user id and company name, either built empty or copied from an SdkUser.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import cn.valririo.www.vo.SdkUser;

public class RepertoryUser implements Serializable {
    private long userId;
    private String company;

    public RepertoryUser() {
    }

    /**
     * Copies the two values once, so later changes to sdkUser are not seen here; a null sdkUser
     * throws NullPointerException.
     */
    public RepertoryUser(SdkUser sdkUser) {
        this.userId = sdkUser.getId();
        this.company = sdkUser.getCompany();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
