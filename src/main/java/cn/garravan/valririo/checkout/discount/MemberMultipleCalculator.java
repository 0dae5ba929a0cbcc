/*
 * Scales a base point amount by the largest multiplier that applies to the context's customer. The
 * four sources are the category's normal multiple, the member-day multiple, a category multiple
 * valid over a date range and the category's birthday multiple. The multiplier starts at 1 and
 * only rises, so a configured value below 1 never reduces points. The member-day config and the
 * range list are fetched from the promotion service on first use and cached for the life of the
 * instance.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.entity.CategoryMultipleRange;
import cn.garravan.valririo.checkout.entity.CustomerCategoryMultiple;
import cn.garravan.valririo.checkout.entity.CustomerDayConfig;
import cn.garravan.valririo.checkout.discount3.DateFormats;
import cn.garravan.valririo.checkout.discount3.MoneyUtils;
import cn.garravan.valririo.checkout.vo.Customer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MemberMultipleCalculator {
    private DiscountResult discountResult;

    private CustomerDayConfig customerDayConfig;
    /**
     * Loaded lazily by dateRangeMultiple and reused on later calls of the same instance.
     */
    List<CategoryMultipleRange> categoryMultiples;

    public MemberMultipleCalculator(DiscountResult discountResult) {
        this.discountResult = discountResult;
    }

    private Customer getCustomer() {
        return discountResult.getDiscountContext().getCustomer();
    }

    /**
     * 按会员各类倍数中的最大值放大积分。
     *
     * @param basePoint 原积分获取值
     * @return 放大后的积分
     */
    public BigDecimal calculateMemberMultiple(BigDecimal basePoint) {
        // Null or zero base points return ZERO at once, with no service lookups.
        if (basePoint == null) {
            return BigDecimal.ZERO;
        }
        if (basePoint.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal multiple = BigDecimal.ONE;
        try {
            //会员类别多倍(会员级别会员倍数)
            BigDecimal categoryMultiple = normalMultiple();
            // compareTo returning -1 means the current multiple is smaller, so the larger value is
            // kept.
            if (multiple.compareTo(categoryMultiple) == -1) {
                multiple = categoryMultiple;
            }
            //会员日倍数
            BigDecimal customerDayMultiple = customerDayMultiple();
            if (multiple.compareTo(customerDayMultiple) == -1) {
                multiple = customerDayMultiple;
            }
            //会员分类倍数
            BigDecimal dateRangeMultiple = dateRangeMultiple();
            if (multiple.compareTo(dateRangeMultiple) == -1) {
                multiple = dateRangeMultiple;
            }
            //生日多倍
            BigDecimal birthdayMultiple = birthdayMultiple();
            if (multiple.compareTo(birthdayMultiple) == -1) {
                multiple = birthdayMultiple;
            }
        } catch (Exception ex) {
            // Any exception ends the search and is only logged. The multiple found so far is kept,
            // so a failure in a later source still keeps the earlier maxima.
            DiscountEngine.logPromotion("获取会员最大倍率时出错。。" + ex);
        }
        // Example: base 12 with a best multiple of 1.5 gives 18, then rounded by roundMoney.
        return MoneyUtils.roundMoney(basePoint.multiply(multiple));
    }

    private BigDecimal birthdayMultiple() {
        // A null or blank birthday yields 1 without formatting the discount date.
        String birthday = getCustomer().getBirthday() == null ? "" : getCustomer().getBirthday().trim();
        if (birthday.isEmpty()) {
            return BigDecimal.ONE;
        }
        String date = DateFormats.formatDate(discountResult.getDiscountContext().getDiscountDate());
        BigDecimal multiple = BigDecimal.ONE;
        //只比较月-日
        if (birthday.substring(5).equalsIgnoreCase(date.substring(5))) {
            Long customerCategory = getCustomer().getCustomerCategoryUid();
            // Only a positive category uid triggers the lookup; otherwise the birthday gives
            // multiple 1 even on the day.
            if (customerCategory != null && customerCategory > 0) {
                CustomerCategoryMultiple categoryMultiple = DiscountEngine.getInstance().getPromotionService().getCustomerCategoryMultiple(discountResult.getDiscountContext().getUserId(), customerCategory);
                if (categoryMultiple != null && categoryMultiple.getBirthdayMultiple() != null) {
                    multiple = categoryMultiple.getBirthdayMultiple();
                }
            }
        }
        return multiple;
    }

    private BigDecimal customerDayMultiple() {
        if (customerDayConfig == null) {
            // The config is fetched once per instance; if the service returns null, it is fetched
            // again on each call.
            customerDayConfig = DiscountEngine.getInstance().getPromotionService().getCustomerDayConfig(discountResult.getDiscountContext().getUserId());
        }
        if (customerDayConfig == null || customerDayConfig.getCustomerDay() == null) {
            return BigDecimal.ONE;
        }
        int customerDay = customerDayConfig.getCustomerDay();
        Date discountDate = discountResult.getDiscountContext().getDiscountDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(discountDate);
        int current;
        //当前星期几
        if (customerDayConfig.isWeekly()) {
            // Calendar gives Sunday=1 through Saturday=7. Subtracting 1 gives Monday=1 to
            // Saturday=6, and Sunday's 0 becomes 7.
            current = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (current == 0) {
                current = 7;
            }
        } else if (customerDayConfig.isTenDayCycle()){
            // In a ten-day cycle, days 1, 11, 21 and 31 give 1, while days 10, 20 and 30 give 0.
            current = calendar.get(Calendar.DATE) % 10;
        }else {
            // Otherwise the configured day is compared with the day of the month.
            current = calendar.get(Calendar.DATE);
        }
        boolean isCustomerDay = MoneyUtils.equals(customerDay, current);
        if (isCustomerDay) {
            // A matching day with no configured multiple falls back to 1.
            BigDecimal multiple = customerDayConfig.getCustomerDayPointMultiple();
            if (multiple != null) {
                return multiple;
            } else {
                return BigDecimal.ONE;
            }
        } else {
            return BigDecimal.ONE;
        }
    }

    private BigDecimal normalMultiple() {
        // A null category uid gives multiple 1, so the later sources still run.
        Long customerCategory = getCustomer().getCustomerCategoryUid();
        if (customerCategory == null) {
            return BigDecimal.ONE;
        }
        CustomerCategoryMultiple categoryMultiple = DiscountEngine.getInstance().getPromotionService().getCustomerCategoryMultiple(discountResult.getDiscountContext().getUserId(), customerCategory);
        if (categoryMultiple != null && categoryMultiple.getNomalMultiple() != null) {
            return categoryMultiple.getNomalMultiple();
        }
        return BigDecimal.ONE;
    }

    private BigDecimal dateRangeMultiple() {
        BigDecimal multiple = BigDecimal.ONE;
        // A missing customer, or uid 0, gets multiple 1 before any range lookup.
        if (getCustomer() == null || getCustomer().getUid() == 0) {
            return multiple;
        }
        if (categoryMultiples == null) {
            categoryMultiples = DiscountEngine.getInstance().getPromotionService().getCategoryMultipleRanges(discountResult.getDiscountContext().getUserId());
        }
        if (categoryMultiples.isEmpty()) {
            return multiple;
        }
        Long customerCategory = getCustomer().getCustomerCategoryUid();
        if (customerCategory == null || customerCategory <= 0) {
            return multiple;
        }
        // The discount date is compared as epoch milliseconds, inclusive at both ends of each
        // range.
        long date = discountResult.getDiscountContext().getDiscountDate().getTime();

        // Only ranges for the customer's category with both dates and a multiple count. Example:
        // matching ranges of 2 and 3 that both cover the date give 3.
        for (CategoryMultipleRange range : categoryMultiples) {
            if (!MoneyUtils.longObjectsEqual(range.getCategoryUid(), customerCategory)) {
                continue;
            }
            if (range.getBeginDate() == null || range.getEndDate() == null) {
                continue;
            }
            BigDecimal tempMultiple = range.getMultiple();
            if (tempMultiple == null) {
                continue;
            }
            long begin = range.getBeginDate().getTime();
            long end = range.getEndDate().getTime();
            if (date >= begin && date <= end) {
                if (multiple.compareTo(tempMultiple) == -1) {
                    multiple = tempMultiple;
                }
            }
        }
        return multiple;
    }
}
