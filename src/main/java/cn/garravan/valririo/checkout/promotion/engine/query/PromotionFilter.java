/*
 * Lets the app narrow the list of a member's pass products before the engine sees them.
 */
package cn.garravan.valririo.checkout.promotion.engine.query;

import cn.garravan.valririo.checkout.model.PassProduct;

import java.util.List;

public interface PromotionFilter {
    List<PassProduct> filter(List<PassProduct> passProducts);
}
