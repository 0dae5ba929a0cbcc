package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.promotion.engine.PromotionLogger;
import cn.garravan.valririo.checkout.promotion.query.PromotionQueryService;

/**
 * Holds the app's promotion logger (log output, JSON and the pass-product filter) and gives the
 * discount engine its promotion service over the database the queries are bound to.
 */
public class PromotionManager {
    private static PromotionLogger logger;

    public static PromotionLogger getLogger() {
        return logger;
    }

    public static void setLogger(PromotionLogger promotionLogger) {
        logger = promotionLogger;
        DiscountEngine.getInstance().setPromotionService(new PromotionQueryService(promotionLogger));
    }
}
