/*
 * Names a cash coupon by its code and the uid of its cash coupon rule; the uid is primitive, so it
 * is 0 when unset, never null.
 */
package cn.garravan.valririo.checkout.vo;

public class CashCoupon {
    private long cashCouponRuleUid;
    private String code;

    public long getCashCouponRuleUid() {
        return cashCouponRuleUid;
    }

    public void setCashCouponRuleUid(long cashCouponRuleUid) {
        this.cashCouponRuleUid = cashCouponRuleUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
