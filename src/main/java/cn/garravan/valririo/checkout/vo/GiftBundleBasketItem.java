/*
 * A BasketItem subtype that adds no fields or behaviour of its own.
 */
package cn.garravan.valririo.checkout.vo;

public class GiftBundleBasketItem extends BasketItem {
}
