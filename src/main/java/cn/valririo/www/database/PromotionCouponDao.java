/*
 * Reads and writes promotioncoupon rows as SdkPromotionCoupon objects through one shared
 * EntityTable instance, declaring the end date, enable, printing and required amount, and code
 * length columns.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionCoupon;

/**
 * The promotioncoupon table.
 */
public class PromotionCouponDao extends EntityTable<SdkPromotionCoupon> {
    private static PromotionCouponDao instance;

    private PromotionCouponDao() {
        super("promotioncoupon", SdkPromotionCoupon.class, "uid", true, "endDate TEXT", "enable INTEGER",
                "printable INTEGER", "printingRequireAmount INTEGER", "requiredAmount NUMERIC", "codeLength INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized PromotionCouponDao getInstance() {
        if (instance == null) {
            instance = new PromotionCouponDao();
        }
        return instance;
    }
}
