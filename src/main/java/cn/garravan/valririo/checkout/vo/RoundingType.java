/*
 * Rounding modes a discount context can name; NONE is its default.
 */
package cn.garravan.valririo.checkout.vo;

public enum RoundingType {
    NONE,
    ROUNDING_FEN,
    ROUNDING_JIAO,
    ROUNDING_YUAN,
    WIPE_ZERO_FEN,
    WIPE_ZERO_JIAO
}
