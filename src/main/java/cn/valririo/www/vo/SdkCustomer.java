/*
 * Holds one customer's record: identity and contact strings, date strings, BigDecimal balances,
 * discount and credit values, int flags, a guider uid, a category uid with an optional category
 * object, and extra info. Equality and hashing use uid alone, and clone makes a field-by-field
 * copy through Object.clone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomer implements Serializable, Cloneable {
    private long uid;
    private String number;
    private String name;
    private String tel;
    private String address;
    private String email;
    private String qq;
    private String password;
    /**
     * Birthday, created and expiry dates are plain strings; no format is parsed or checked here,
     * so comparing them is up to callers.
     */
    private String birthday;
    private String remarks;
    private String createdDate;
    private String expiryDate;
    /**
     * Money, point, discount, credit limit and arrears are BigDecimal and start null, so callers
     * must handle null before arithmetic.
     */
    private BigDecimal money;
    private BigDecimal point;
    private BigDecimal discount;
    private BigDecimal creditLimit;
    private BigDecimal amountInArrear;
    /**
     * credit and enable are ints defaulting to 0; this class does not limit them to particular
     * values.
     */
    private int credit;
    private int enable;
    private Long guiderUid;
    /**
     * Primitive uid held apart from the sdkCustomerCategory object below; setting one does not
     * change the other, so the two can disagree.
     */
    private long customerCategoryUid;
    private SdkCustomerCategory sdkCustomerCategory;
    private SdkCustomerExt extInfo;

    public SdkCustomer() {
    }

    /**
     * Sets only uid and leaves every other field at its default, which is enough for equals and
     * hashCode.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setAmountInArrear(BigDecimal amountInArrear) {
        this.amountInArrear = amountInArrear;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public SdkCustomerExt getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(SdkCustomerExt extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares uid only, so a partly filled SdkCustomer(5) equals a full record with uid 5,
        // and a clone always equals its source.
        return o instanceof SdkCustomer && ((SdkCustomer) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: uid 4294967297 gives 0, so different uids can share a
        // hash, while equal uids always match.
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
