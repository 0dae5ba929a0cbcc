/*
 * Holds four fixed Boolean switches: Beta and Gamma are on, Alpha and Delta off.
 */
package cn.valririo.www.i;

/**
 * 功能开关
 */
public final class FeatureFlags {

    public final static Boolean flagAlpha = Boolean.FALSE;

    public final static Boolean flagBeta = Boolean.TRUE;

    public final static Boolean flagGamma = Boolean.TRUE;

    public final static Boolean flagDelta = Boolean.FALSE;
}
