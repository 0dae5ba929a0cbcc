/*
 * Mutable shop-wide point settings, with separate switches for exchanging and earning points. The
 * general enable field also backs getPointExchangeEnabled and getPointExchangeEnable, so those two
 * and getEnable always return the same value, while pointRewardEnable is independent. Every value
 * is stored as given, with no range or null checks.
 */
package cn.garravan.valririo.checkout.model;

import java.math.BigDecimal;

/**
 * The shop's point settings: exchanging points (type 1 = for money, 2 = for products) and earning
 * them (reward types 1-6).
 */
public class PointExchangeConfig {
    private long uid;
    /**
     * setEnable is the only way to change what getEnable, getPointExchangeEnabled and
     * getPointExchangeEnable return.
     */
    private int enable;
    private int pointMode;
    /**
     * An int with no range check; values other than 1 and 2 are stored as given.
     */
    private int pointExchangeType;
    private BigDecimal pointExchangeOneProduct;
    /**
     * Both BigDecimals may be null and are not checked. Any ratio a caller forms between
     * pointExchangeAmount and amountToExchange must guard against null and zero.
     */
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;
    /**
     * Separate from enable, so earning can be switched on while exchange is off, or the reverse.
     */
    private int pointRewardEnable;
    /**
     * An int with no range check; values outside 1-6, including the default 0, are stored as
     * given.
     */
    private int pointRewardType;
    /**
     * Nullable, and nothing checks that it is positive.
     */
    private BigDecimal pointRewardRequiredAmount;
    /**
     * Nullable; a caller dividing by it must guard against null and zero.
     */
    private BigDecimal amountExchangePoint;
    /**
     * Primitive boolean, false when never set.
     */
    private boolean nonBarcodeItemPointEnabled;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPointMode() {
        return pointMode;
    }

    public void setPointMode(int pointMode) {
        this.pointMode = pointMode;
    }

    public int getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public int getPointRewardEnable() {
        return pointRewardEnable;
    }

    public void setPointRewardEnable(int pointRewardEnable) {
        this.pointRewardEnable = pointRewardEnable;
    }

    public int getPointRewardType() {
        return pointRewardType;
    }

    public void setPointRewardType(int pointRewardType) {
        this.pointRewardType = pointRewardType;
    }

    public BigDecimal getPointRewardRequiredAmount() {
        return pointRewardRequiredAmount;
    }

    public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
        this.pointRewardRequiredAmount = pointRewardRequiredAmount;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public boolean isNonBarcodeItemPointEnabled() {
        return nonBarcodeItemPointEnabled;
    }

    public void setNonBarcodeItemPointEnabled(boolean nonBarcodeItemPointEnabled) {
        this.nonBarcodeItemPointEnabled = nonBarcodeItemPointEnabled;
    }

    /**
     * Alias of getEnable with no matching setter.
     */
    public int getPointExchangeEnabled() {
        return enable;
    }

    /**
     * A second alias of the same enable field, returning the same value as
     * getPointExchangeEnabled.
     */
    public int getPointExchangeEnable() {
        return enable;
    }

}
