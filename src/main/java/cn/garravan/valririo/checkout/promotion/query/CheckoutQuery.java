/*
 * Declares a query type that takes all its behaviour from PromotionQueryBase and adds none of its
 * own.
 */
package cn.garravan.valririo.checkout.promotion.query;

public class CheckoutQuery extends PromotionQueryBase {
}
