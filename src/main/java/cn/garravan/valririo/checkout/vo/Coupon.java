/*
 * Carries a coupon code with the uid of its promotion coupon, an expiry date and, optionally, the
 * loaded PromotionCoupon. The uid and the entity are set separately, and nothing here keeps them
 * in step. expiredDate may be null, and the uid is 0 when unset.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.entity.PromotionCoupon;
import java.util.Date;

public class Coupon {
    private String code;
    private long promotionCouponUid;
    private Date expiredDate;
    private PromotionCoupon promotionCoupon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        // Keeps the given Date object itself, so later changes to that object show here.
        this.expiredDate = expiredDate;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

}
