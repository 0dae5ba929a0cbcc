/*
 * Collects the coupons, cash coupons and shopping cards presented for one calculation and derives
 * uid lists from them. The three lists start empty and are returned live; addCouponCode builds and
 * appends a Coupon, while cash coupons and shopping cards are added through their getters. The
 * rule uid lists drop duplicates, keeping first-seen order.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the customer presents at checkout: promotion coupons, cash coupons and shopping cards.
 */
public class DiscountCredential {
    private List<Coupon> coupons = new ArrayList<Coupon>();
    private List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
    private List<ShoppingCard> shoppingCards = new ArrayList<ShoppingCard>();

    /**
     * Appends without checking for duplicates, so the same code added twice yields two coupons.
     */
    public void addCouponCode(long promotionCouponUid, String code, Date expiredAt) {
        Coupon coupon = new Coupon();
        coupon.setPromotionCouponUid(promotionCouponUid);
        coupon.setCode(code);
        coupon.setExpiredDate(expiredAt);
        coupons.add(coupon);
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public List<CashCoupon> getCashCoupons() {
        return cashCoupons;
    }

    public List<ShoppingCard> getShoppingCards() {
        return shoppingCards;
    }

    /**
     * The promotion coupon uid of each coupon, in the order the coupons were added: a uid comes
     * once per coupon of it, as the product discount counts its coupons by it.
     */
    public List<Long> getCouponUids() {
        List<Long> uids = new ArrayList<Long>();
        for (Coupon coupon : coupons) {
            uids.add(coupon.getPromotionCouponUid());
        }
        return uids;
    }

    /**
     * Distinct rule uids in first-seen order: cash coupons with rule uids 7, 7 and 9 give [7, 9].
     */
    public List<Long> getCashCouponRuleUids() {
        List<Long> uids = new ArrayList<Long>();
        for (CashCoupon cashCoupon : cashCoupons) {
            // contains compares the boxed Long values by equals, so equal uids are caught even as
            // separate Long objects.
            if (!uids.contains(cashCoupon.getCashCouponRuleUid())) {
                uids.add(cashCoupon.getCashCouponRuleUid());
            }
        }
        return uids;
    }

    /**
     * True as soon as one cash coupon is present, whatever its rule.
     */
    public boolean isApplyCashCoupon() {
        return !cashCoupons.isEmpty();
    }

    /**
     * Same de-duplication as for cash coupons, by shopping card rule uid.
     */
    public List<Long> getShoppingCardRuleUids() {
        List<Long> uids = new ArrayList<Long>();
        for (ShoppingCard shoppingCard : shoppingCards) {
            if (!uids.contains(shoppingCard.getShoppingCardRuleUid())) {
                uids.add(shoppingCard.getShoppingCardRuleUid());
            }
        }
        return uids;
    }

    /**
     * Returns the first card whose uid equals the argument, or null; cards with a null uid are
     * skipped, and a null argument matches none.
     */
    public ShoppingCard getShoppingCard(Long uid) {
        for (ShoppingCard shoppingCard : shoppingCards) {
            if (shoppingCard.getUid() != null && shoppingCard.getUid().equals(uid)) {
                return shoppingCard;
            }
        }
        return null;
    }
}
