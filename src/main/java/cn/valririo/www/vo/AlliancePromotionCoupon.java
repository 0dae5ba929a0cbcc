/*
 * Serializable bean for a promotion coupon. It holds names, company details, dates and an enable
 * value, all as strings, plus commission fields. companyLogo, generateCodeUrl and the commission
 * fields have getters only, so they get values only through deserialization. The uids are boxed
 * Longs that can be null, while the quantities are ints that default to 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AlliancePromotionCoupon implements Serializable {
    /**
     * Boxed, so it is null when absent; unboxing a null here throws NullPointerException.
     */
    private Long uid;
    private String name;
    private String address;
    private String company;
    private String companyLogo;
    private String defaultImagePath;
    /**
     * Kept as text rather than a boolean, so callers compare strings.
     */
    private String enable;
    /**
     * Start and end dates stay as unparsed strings; no ordering between them is checked.
     */
    private String startDate;
    private String endDate;
    private String generateCodeUrl;
    private Long commissionUid;
    /**
     * A primitive int, so a missing value reads as 0 and not null.
     */
    private int commissionQuantity;
    private int commissionCreatedQuantity;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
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

    public String getGenerateCodeUrl() {
        return generateCodeUrl;
    }

    public Long getCommissionUid() {
        return commissionUid;
    }

    public int getCommissionQuantity() {
        return commissionQuantity;
    }

    public int getCommissionCreatedQuantity() {
        return commissionCreatedQuantity;
    }
}
