/*
 * One step in DiscountEngine's ordered list, changing the shared result for a context.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.DiscountContext;

public interface DiscountRule {

    void apply(DiscountContext discountContext, DiscountResult result);
}
