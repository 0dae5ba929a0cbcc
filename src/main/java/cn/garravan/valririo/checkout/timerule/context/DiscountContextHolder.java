/*
 * Wraps one DiscountContext, set at construction and read back through getContext, so rule
 * appliers receive the checkout state as a single object.
 */
package cn.garravan.valririo.checkout.timerule.context;

import cn.garravan.valririo.checkout.vo.DiscountContext;

public class DiscountContextHolder {

    private DiscountContext context;

    public DiscountContextHolder(DiscountContext context) {
        this.context = context;
    }

    /**
     * 获取上下文对象
     *
     * @return 上下文对象
     */
    public DiscountContext getContext() {
        return context;
    }

}
