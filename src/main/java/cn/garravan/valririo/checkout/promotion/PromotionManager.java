package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.promotion.engine.PromotionLogger;

/**
 * Holds the app's promotion logger (log output, JSON and the pass-product filter).
 */
public class PromotionManager {
    private static PromotionLogger logger;

    public static PromotionLogger getLogger() {
        return logger;
    }

    public static void setLogger(PromotionLogger promotionLogger) {
        logger = promotionLogger;
    }
}
