/*
 * Picks at most one reward coupon for a finished DiscountResult and stores it back on that result.
 * applyCouponReward first checks eligibility from the credential's coupons and the context flag.
 * It then asks the promotion service for reward coupons matching the discount date, the discounted
 * total with additional price, the customer uid and the user id. The list is sorted by required
 * amount, largest first, and the first printable entry becomes a Coupon with a random numeric
 * code.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.entity.PromotionCoupon;
import cn.garravan.valririo.checkout.discount3.RandomStringGenerator;
import cn.garravan.valririo.checkout.vo.Coupon;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CouponRewarder {
    private DiscountResult discountResult;

    /**
     * Codes are drawn only from the ten digits; each coupon sets its own length in createCoupon.
     */
    private RandomStringGenerator codeGenerator = new RandomStringGenerator("0123456789");

    public CouponRewarder(DiscountResult discountResult) {
        this.discountResult = discountResult;
    }

    public void applyCouponReward() {
        if (!this.shouldRewardCoupon()) {
            return;
        }

        // The threshold total already includes applied discounts and additional price, so a reward
        // is judged on what the customer actually pays.
        BigDecimal totalSellPrice = this.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();

        DiscountEngine discountEngine = DiscountEngine.getInstance();
        List<PromotionCoupon> promotionCoupons = discountEngine.getPromotionService().findRewardCoupons(this.discountResult.getDiscountContext().getDiscountDate(), totalSellPrice, this.getCustomerUid(), this.discountResult.getDiscountContext().getUserId());

        // 未找到满足条件的优惠券
        if (promotionCoupons == null || promotionCoupons.isEmpty()) {
            return;
        }

        // Sorting happens before the printable filter, so the chosen coupon is the printable one
        // with the highest required amount.
        this.sortByRequiredAmount(promotionCoupons);

        for (PromotionCoupon promotionCoupon : promotionCoupons) {
            // A null or any value other than 1 counts as not printable, and the coupon is passed
            // over.
            if (promotionCoupon.getPrintable() == null || promotionCoupon.getPrintable().intValue() != 1) {
                continue;
            }

            Coupon coupon = this.createCoupon(promotionCoupon);
            // The return right after setCoupon means at most one coupon is attached; if none is
            // printable, the result is left unchanged.
            this.discountResult.setCoupon(coupon);
            return;
        }
    }

    private void sortByRequiredAmount(List<PromotionCoupon> promotionCoupons) {
        Collections.sort(promotionCoupons, new Comparator<PromotionCoupon>() {
            @Override
            public int compare(PromotionCoupon lhs, PromotionCoupon rhs) {
                return sortPromotionCoupon(lhs, rhs);
            }

            private int sortPromotionCoupon(PromotionCoupon lhs, PromotionCoupon rhs) {
                // Ascending order of negative keys puts larger required amounts first; keys are
                // ints, so the difference is an int comparison.
                return sortAmount(lhs) - sortAmount(rhs);
            }

            private int sortAmount(PromotionCoupon coupon) {
                // Coupons with printing require amount 0 get key 0 and sort after every coupon
                // with a positive required amount.
                if (coupon.getPrintingRequireAmount() == 0) {
                    return 0;
                }
                // Scaling by 1000 keeps three decimals before truncating to int, e.g. 12.345
                // becomes 12345, then -12345.
                return coupon.getRequiredAmount().multiply(BigDecimal.valueOf(1000)).intValue() * -1;
            }
        });
    }

    private Long getCustomerUid() {
        // With no customer on the context, a null uid is passed to the reward-coupon lookup.
        return this.discountResult.getDiscountContext().getCustomer() != null ? this.discountResult.getDiscountContext().getCustomer().getUid() : null;
    }

    private boolean hasCoupons() {
        return this.discountResult.getDiscountContext().getDiscountCredential().getCoupons().size() > 0;
    }

    /**
     * Rewards are allowed when the credential holds no coupons, or when it holds some and the
     * context permits rewarding alongside applied coupons.
     */
    private boolean shouldRewardCoupon() {
        if (this.hasCoupons()) {
            if (this.discountResult.getDiscountContext().isRewardCouponWhenCouponApplied()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    private Coupon createCoupon(PromotionCoupon promotionCoupon) {
        Coupon coupon = new Coupon();
        coupon.setPromotionCoupon(promotionCoupon);
        coupon.setCode(this.codeGenerator.randomString(promotionCoupon.getCodeLength()));
        return coupon;
    }
}
