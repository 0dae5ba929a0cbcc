package cn.garravan.valririo.checkout.promotion.engine;

import cn.garravan.valririo.checkout.promotion.engine.query.PromotionFilter;

/**
 * Supplied by the app: where promotion log lines go, how objects become JSON, and which of a
 * member's pass products may be used.
 */
public abstract class PromotionLogger {
    private PromotionFilter filter;

    public abstract void onLog(String message);

    public abstract String toJson(Object data);

    public PromotionFilter getFilter() {
        return filter;
    }

    public void setFilter(PromotionFilter filter) {
        this.filter = filter;
    }
}
