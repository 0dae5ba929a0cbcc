/*
 * Chooses how a group's lines come back: joined per product, or one line per unit.
 */
package cn.garravan.valririo.checkout.vo;

public enum BasketItemDiscountMergeType {
    MERGE,
    SPLIT
}
