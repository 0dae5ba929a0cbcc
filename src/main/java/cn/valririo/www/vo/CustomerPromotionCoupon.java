/*
 * Holds a coupon code with its promotion coupon, date strings and a manualAdd flag. Equality and
 * hash use only the code, so two objects with the same code match whatever their other fields.
 * Builder fills the fields and returns the very object it built into.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class CustomerPromotionCoupon implements Serializable {
    /**
     * The Builder never sets this, so it stays 0 unless setUid is called.
     */
    private long uid;
    private long promotionCouponUid;
    private String code;
    private String expiredDate;
    private String createdDateTime;
    private boolean manualAdd;
    private SdkPromotionCoupon promotionCoupon;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public boolean isManualAdd() {
        return manualAdd;
    }

    public void setManualAdd(boolean manualAdd) {
        this.manualAdd = manualAdd;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(SdkPromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomerPromotionCoupon)) {
            return false;
        }
        CustomerPromotionCoupon other = (CustomerPromotionCoupon) o;
        // Only code decides equality, and two null codes are equal. Example: objects with code "X"
        // but different uids are equal, so a list's contains or remove finds either one.
        return code == null ? other.code == null : code.equals(other.code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    /**
     * Builds a member coupon from its code and promotion coupon; manualAdd marks one typed or
     * scanned at the till rather than taken from the member's list.
     */
    public static class Builder {
        /**
         * create returns this same instance, not a copy. Builder calls made after create still
         * change the coupon already handed out, and two create calls return one object.
         */
        private final CustomerPromotionCoupon coupon = new CustomerPromotionCoupon();

        public Builder(boolean manualAdd, String code, SdkPromotionCoupon promotionCoupon) {
            coupon.manualAdd = manualAdd;
            coupon.code = code;
            coupon.promotionCoupon = promotionCoupon;
            // A null promotion coupon leaves promotionCouponUid at its default of 0.
            if (promotionCoupon != null) {
                coupon.promotionCouponUid = promotionCoupon.getUid();
            }
        }

        public Builder expiredDate(String expiredDate) {
            coupon.expiredDate = expiredDate;
            return this;
        }

        public Builder createdDateTime(String createdDateTime) {
            coupon.createdDateTime = createdDateTime;
            return this;
        }

        public CustomerPromotionCoupon create() {
            return coupon;
        }
    }
}
