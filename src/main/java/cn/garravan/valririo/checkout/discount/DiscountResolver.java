/*
 * Lazily derives alternative discount results from one already computed result. It reruns the
 * DiscountEngine singleton on the same DiscountContext with a flag switched on, then switches the
 * flag back. One path recalculates with customer points applied. The other, used by resolve,
 * recalculates restricted to expected promotion rules when the first result does not cover every
 * requested coupon and expected rule. Both results are cached in fields after the first successful
 * call.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.util.List;

public class DiscountResolver {
    private DiscountResult customerPointResult;
    private DiscountResult expectedRuleResult;
    private DiscountResult discountResult;

    public DiscountResolver(DiscountResult discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * Recalculates only when points are not already being applied and the customer's balance is
     * above zero; a zero or null balance reuses this result. The finally block restores the flag
     * even when calculate throws, and in that case nothing is cached, so the next call tries
     * again.
     */
    public DiscountResult getCustomerPointResult() {
        if (customerPointResult == null) {
            final DiscountContext discountContext = discountResult.getDiscountContext();

            if (discountContext.isApplyCustomerPoint()) {
                customerPointResult = this.discountResult;
            } else if (discountContext.getCustomer() != null && discountContext.getCustomer().getPoint() != null && discountContext.getCustomer().getPoint().compareTo(BigDecimal.ZERO)  > 0  ) {
                discountContext.setApplyCustomerPoint(true);
                try {
                    final DiscountEngine instance = DiscountEngine.getInstance();
                    customerPointResult = instance.calculate(discountContext);
                } finally {
                    discountContext.setApplyCustomerPoint(false);
                }
            } else {
                customerPointResult = this.discountResult;
            }
        }
        return customerPointResult;
    }

    private List<Long> getExpectedUids(DiscountResult forCheckResult) {
            return forCheckResult.getPromotionRuleUids();
    }

    public DiscountResult resolve() {
        return getExpectedRuleResult();
    }

    DiscountResult getExpectedRuleResult() {
        // A result computed while the flag is set is itself the restricted recalculation, so it is
        // returned as is and never cached.
        if (discountResult.getDiscountContext().isOnlyIncludeExpetedPromotionRule()) {
            return discountResult;
        } else if (expectedRuleResult != null) {
            return expectedRuleResult;
        }
        DiscountContext context = discountResult.getDiscountContext();
        if (context.isOnlyIncludeExpetedPromotionRule()) {
            expectedRuleResult = discountResult;
        } else if (matchesExpectedRule(discountResult)) {
            expectedRuleResult = discountResult;
        } else {
            // The flag is known to be false at this point, so resetting it to false restores the
            // context. A recalculation that still does not match falls back to the original
            // result.
            context.setOnlyIncludeExpetedPromotionRule(true);
            try {
                // recalculation
                final DiscountEngine instance = DiscountEngine.getInstance();
                expectedRuleResult = instance.calculate(context);
                if (!matchesExpectedRule(expectedRuleResult)) {
                    expectedRuleResult = discountResult;
                }
            } finally {
                context.setOnlyIncludeExpetedPromotionRule(false);
            }
        }
        return expectedRuleResult;
    }

    /**
     * Every credential coupon must appear among the result's coupon codes, ignoring case, and
     * every expected rule uid must appear among its promotion rule uids; empty requirements pass.
     * For example, coupons "AB1" and "cd2" checked against codes ["ab1"] fail because the second
     * coupon is missing.
     */
    private boolean matchesExpectedRule(DiscountResult forCheckResult) {
        DiscountContext context = forCheckResult.getDiscountContext();
        boolean ok;
        if (!context.getDiscountCredential().getCoupons().isEmpty()) {
            for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
                ok = false;
                for (String couponCode : forCheckResult.getCouponCodes()) {
                    if (coupon.getCode().equalsIgnoreCase(couponCode)) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    return false;
                }
            }
        }
        if (!context.getExpectedPromotionRule().getExpectedMatchingRuleItems().isEmpty()) {
            List<Long> uids = getExpectedUids(forCheckResult);
            for (long uid : context.getExpectedPromotionRule().getExpectedMatchingRuleUids()) {
                boolean flag = false;
                for (Long dbInTransaction : uids) {
                    if (uid == dbInTransaction) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    return false;
                }
            }
        }
        return true;
    }
}
